package dranovel.jobserver.core.flow;

import java.sql.SQLException;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.SeqKeeper;

/**
 * This class is a central counter used to generate job runtime run id. 
 * A run id is a unique id of the runs that is attached to all the elements that 
 * are constructed during that run time.
 * This class is a singleton; the ids come from SeqKeeper.
 */

public class RunIdCounter
{
	private  static   RunIdCounter   _oInstance = null;
	private  long     _lCounter = 0;

	/**
	 * Synchronized, so only one instance is ever created.
	 */
	public synchronized static RunIdCounter getInstance()
	{
		if (_oInstance == null)
			_oInstance = new RunIdCounter();

		return _oInstance;
	}


	private RunIdCounter ()
	{
		super ();
	}

	public synchronized long getNextRunIdFast(DbConnection oDB)  throws SQLException
	{
	        // The id comes from SeqKeeper; this method is synchronized on the single instance.
	        return SeqKeeper.getNextSeq(oDB, 5);
	}

    /**
     * Does nothing; the run id counter is kept by SeqKeeper.
     * @param oDB
     */
	public void loadInitialCounter(DbConnection oDB) throws SQLException
	{
	}
}
