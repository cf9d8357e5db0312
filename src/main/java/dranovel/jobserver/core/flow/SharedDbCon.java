/*
 * Lazily builds one process-wide pair of DbWrapper objects, a writer and a reader, with the same
 * retry time and driver settings. getInstance is synchronized so that concurrent first calls build
 * one instance. closeInstance closes both wrappers and drops the instance, so the next getInstance
 * builds a new pair.
 */
package dranovel.jobserver.core.flow;

import dranovel.common.db.DbWrapper;
import dranovel.jobserver.util.ResourceFactory;

public class SharedDbCon{

	private static SharedDbCon _oSelf = null;
	private DbWrapper _oDbWrapWriter = null;
	private DbWrapper _oDbWrapReader = null;
	
	private SharedDbCon(){  
		_oDbWrapWriter =  new DbWrapper(ResourceFactory.getInstance().getDBErrorRetryTime(),1,ResourceFactory.getInstance().getDriver());
		_oDbWrapReader =  new DbWrapper(ResourceFactory.getInstance().getDBErrorRetryTime(),1,ResourceFactory.getInstance().getDriver());
	}
	
	public static final synchronized SharedDbCon getInstance(){
		if (_oSelf==null){
			_oSelf = new SharedDbCon();
		}
		return _oSelf;
	}
	
	public static final void closeInstance(){
		if (_oSelf!=null){
			_oSelf._oDbWrapWriter.close();
			_oSelf._oDbWrapReader.close();
			_oSelf=null;
			
		}
	}
	public DbWrapper getDbWrapperReader(){
		return _oDbWrapReader;
	}
	
	public DbWrapper getDbWrapperWriter(){
		return _oDbWrapWriter;
	}	
}
