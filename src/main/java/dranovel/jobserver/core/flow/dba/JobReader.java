/*
 * Builds a job query from the constructor's arguments, runs it at once, and then serves as a
 * forward-only cursor over the job rows. Each constructor stores its filters in fields and calls
 * queryExecute with one of three builders: buildColumnAll for filtered lists, buildColumnSingle
 * for one job, or buildColumnList for an id list. The caller then loops on next(), reading the
 * current row through the column getters or getJobModelRaw, and finally calls close(). The
 * Statement and ResultSet stay open in fields between these calls, so every getter depends on a
 * successful next() and on close() not having been called.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import dranovel.common.db.DbConnection;
import dranovel.common.db.InClause;
import dranovel.common.db.SqlBuilder;
import dranovel.jobserver.util.Schema;

public class JobReader
{
	// The following parameters are used for building "WHERE"
	//   clause in the flow definition query statement
	public static final int NO_WILD_CARD    = 0;  // the default
	public static final int LEFT_WILD_CARD  = 1;  // ... like '%abc'
	public static final int RIGHT_WILD_CARD = 2;  // ... like 'abc%'
	public static final int BOTH_WILD_CARD  = 4;  // ... like '%abc%'
	public static final int NUMBER_SEARCH   = 5;  // ... idJob = 12345
	public static final int MULTI_NUMBER_SEARCH  = 6;

	// The static and final variables below are for choosing the ordering of
	//   (Display) select rows
	// By default, the ordering is by dtNext, and optionally can also order by stName
	private static final int ORDERBY_DATE = 0;
	private static final int ORDERBY_NAME = 1;

	/**
	 * The statement and its result set are created by queryExecute and stay open until close();
	 * closing the statement also closes its current result set under JDBC rules.
	 */
	private ResultSet _oResultSet = null;
	private Statement _oStmt = null;
	private DbConnection _oDbCon = null;

	/**
	 * A value of -1 means that filter is not applied in buildColumnAll.
	 */
	private long _lDomainId = -1;
	private long _lJobGroupId = -1;
	private boolean _bLoadDateInfo = false;
	private String _stPattern = null;
	private int _iWildCard = NO_WILD_CARD;
	private String _stUsername = null;
	private int _iOrderByRule = ORDERBY_DATE;
	/**
	 * Passed to Statement.setMaxRows when it is not -1, so -1 means no row cap.
	 */
	private int _iMaxReadSize = -1;
	private String _stMatchingDepRuleName = null;
	/**
	 * Only consulted when _bGetAppType is FALSE: null leaves tRetired unfiltered, TRUE selects
	 * tRetired 2 and FALSE selects tRetired 1.
	 */
	private Boolean _bRetired = null;

	private Boolean _bGetAppType = null;  // null=all, true=apps, false=procs

	 /**
	  * Qualifying idjobgroup with the job table and aliasing it keeps the column unambiguous when
	  * buildColumnAll joins the user job-group table, which has its own idJobGroup, and gives
	  * getJobGroup a stable label.
	  */
	 private static String stJobColNames = "stname, idjob, stdescr, tstatus, " +
			  										   "tsched, dtstart, dtnext, dtlast, " +
													   "iexpireval,iresourcegrp," + Schema.JOB + ".idjobgroup " +
													   "AS idjobgroup, " +

													   "ichoose,ifield0,ifield1,ifield2,ifield3," +
													   "dtendby,ieffoffset,iprioreffoffset," +
													   "ischedmax,ischedcounter,ischedtotal," +

													   "trelative,tskip,stdepend1," +
													   "stdepend2,stdepend3," +
													   "stalertaddresses,ipriority,iworktype,ijobschedenabled," +
													   "ijobrunmode,iapplaunchenabled,toneattime,texpirelogging," +
													   "tExtJvmMode,iExtJvmMaxMem,tExtJvmUseMuleLoader," +
													   "tExtJvmUseContListener,tRetired,tRetryConfig,iRetryLimit";

	private static String stJobTableName = Schema.JOB;
	private static String stUserJobGroupTableName = Schema.USER_GROUP;
	private static String stUserDomainTableName = Schema.USER_PARTITION;
	private static String stUserTable = Schema.JUSER;

	JobReader(boolean bGetAppType,
			  DbConnection oDbCon,
			  String stPattern,
			  String stUsername,
			  int iWildCard,
			  long lDomainId,
			  long lJobGroupId,
			  boolean bLoadDateInfo,
			  int iMaxReadSize,
			  Boolean bRetired,
			  String stMatchingDepRuleName) throws SQLException
	{
		_iMaxReadSize = iMaxReadSize;
		_bGetAppType = new Boolean(bGetAppType);
		// This search constructor is the only one that orders by stName; the others keep the
		// default dtNext ordering.
		_iOrderByRule = ORDERBY_NAME;
		_stUsername = stUsername;
		_stPattern = stPattern;
		_iWildCard = iWildCard;
		_bLoadDateInfo = bLoadDateInfo;
		_lDomainId = lDomainId;
		_lJobGroupId = lJobGroupId;
		_oDbCon = oDbCon;
		_bRetired = bRetired;
		_stMatchingDepRuleName = stMatchingDepRuleName;

		// The user lookup inside buildColumnAll reads _oDbCon, so the connection field must be
		// assigned before the query is built.
		queryExecute(oDbCon, buildColumnAll());
	}

	JobReader(DbConnection oDbCon,
					 long lJobGroupId) throws SQLException
	{
		// _bGetAppType stays null here, so jobs of both work types in the group are returned.
		_lJobGroupId=lJobGroupId;
		queryExecute(oDbCon, buildColumnAll());
	}

	JobReader(DbConnection oDbCon,
			long lDomainId,
			long lJobGroupId,
			boolean bLoadDateInfo) throws SQLException
	{
		this(false, oDbCon, lDomainId, lJobGroupId, bLoadDateInfo);
	}

	JobReader(boolean bGetAppType,
					 DbConnection oDbCon,
					 long lDomainId,
					 long lJobGroupId,
					 boolean bLoadDateInfo) throws SQLException
	{
		_bGetAppType = new Boolean(bGetAppType);

		_bLoadDateInfo = bLoadDateInfo;
		_lJobGroupId = lJobGroupId;
		_lDomainId = lDomainId;

		queryExecute(oDbCon, buildColumnAll());
	}

	public JobReader(DbConnection oDbCon,
			boolean bLoadDateInfo) throws SQLException
	{
		this(false, oDbCon, bLoadDateInfo);
	}

	JobReader(boolean bGetAppType,
					 DbConnection oDbCon,
					 boolean bLoadDateInfo) throws SQLException
	{
		_bGetAppType = new Boolean(bGetAppType);

		_bLoadDateInfo = bLoadDateInfo;

		queryExecute(oDbCon, buildColumnAll());
	}

	JobReader(long lJobId,
					 DbConnection oDbCon,
					 boolean bLoadDateInfo) throws SQLException
	{
		_bLoadDateInfo = bLoadDateInfo;

		// No work-type filter is added, because _bGetAppType stays null in this constructor.
		queryExecute(oDbCon, buildColumnSingle(lJobId));
	}

	JobReader(boolean bGetAppType,
					 long lJobId,
					 DbConnection oDbCon,
					 boolean bLoadDateInfo) throws SQLException
	{
		_bGetAppType = new Boolean(bGetAppType);

		_bLoadDateInfo = bLoadDateInfo;

		queryExecute(oDbCon, buildColumnSingle(lJobId));
	}

	JobReader(ArrayList arJobIds,
			  DbConnection oDbCon,
			  boolean bLoadDateInfo) throws SQLException
	{
		_bLoadDateInfo = bLoadDateInfo;
		queryExecute(oDbCon, buildColumnList(arJobIds));
	}

	// Single job
	private SqlBuilder buildColumnSingle(long lJobId)
	{
		SqlBuilder oSQL = new SqlBuilder();
		oSQL.addSelect(stJobColNames);
		oSQL.addFrom(stJobTableName);
		oSQL.addWhere("idJob=" + lJobId);

		// A job whose iworktype does not match the requested kind yields no row, so the first
		// next() returns false.
		if (_bGetAppType != null)
		{
			if (_bGetAppType.booleanValue())
			{
				oSQL.addWhere(stJobTableName + ".iworktype=" + 2);
			}
			else
			{
				oSQL.addWhere(stJobTableName + ".iworktype=" + 1);
			}
		}

		return oSQL;
	}

	private SqlBuilder buildColumnAllStdSQL()
	{
		return null;
	}

	// Doubles single quotes so a value can be embedded in an SQL string literal
	private static String escapeSql(String st)
	{
		// For example, O'Brien becomes O''Brien, so the quote does not end the literal early.
		return st.replace("'", "''");
	}

	// Parses a job id given as search text
	private static long parseJobId(String st) throws SQLException
	{
		try
		{
			// Surrounding blanks are trimmed first, so " 34" parses as 34; text such as "x" raises
			// SQLException "Invalid job id: x" rather than NumberFormatException.
			return Long.parseLong(st.trim());
		}
		catch (NumberFormatException e)
		{
			throw new SQLException("Invalid job id: " + st);
		}
	}

	/**
	 * Every filter below is added only when its field was set, so a reader built with all defaults
	 * returns every job ordered by dtNext.
	 */
	private SqlBuilder buildColumnAll() throws SQLException
	{
		SqlBuilder oSQL = new SqlBuilder();

		oSQL.addSelect(stJobColNames);

		oSQL.addFrom(stJobTableName);

		if (_lDomainId != -1)
		{
			oSQL.addWhere(stJobTableName + ".iresourcegrp=" + _lDomainId);
		}

		if (_lJobGroupId != -1)
		{
			oSQL.addWhere(stJobTableName + ".idJobGroup=" + _lJobGroupId);
		}

		if (_bGetAppType != null)
		{
			if (_bGetAppType.booleanValue())
			{
				// TRUE restricts to iworktype 2 and FALSE to iworktype 1; the retired filter below
				// is reached only in the FALSE branch.
				oSQL.addWhere(stJobTableName + ".iworktype=" + 2);
			}
			else
			{
				oSQL.addWhere(stJobTableName + ".iworktype=" + 1);

				if (_bRetired != null)
				{
					if (_bRetired.booleanValue())
					{
						oSQL.addWhere(stJobTableName + ".tRetired=" + 2);
					}
					else
					{
						oSQL.addWhere(stJobTableName + ".tRetired=" + 1);
					}
				}

			}
		}

		if (_stUsername != null)
		{
			// The user named admin gets no group or partition restriction, and neither does a null
			// username.
			if (!_stUsername.equals("admin"))
			{
				boolean bAllGrp=false;
				boolean bAllDomain=false;

				// Check if this user can see all job groups or all partitions
				//   to determine if these associations will have to be explicitly
				//   determined from the Table(s)
				String st = "SELECT bAllPartition, bAllJobGroup FROM " + stUserTable +
							" WHERE stUserName=?";
				PreparedStatement stmt = _oDbCon.getJdbcConnection().prepareStatement(st);
				stmt.setString(1, _stUsername);

				ResultSet rs = stmt.executeQuery();

				// A username with no row in the user table fails the whole construction instead of
				// returning an empty list.
				if (!rs.next())
				{
					stmt.close();
					throw new SQLException("User " +
												_stUsername +
												" not found in db");
				}

				if (rs.getInt("BALLPARTITION") == 1)
				{
					bAllDomain=true;
				}

				if (rs.getInt("BALLJOBGROUP") == 1)
				{
					bAllGrp=true;
				}

				// Only the two flags are needed, so the lookup statement is closed before the main
				// query is built.
				stmt.close();

				// Users without the all-groups flag see only jobs whose group is paired with their
				// name in the user job-group table, through an implicit join in FROM/WHERE.
				if (!bAllGrp)
				{
					oSQL.addFrom(stUserJobGroupTableName);
					oSQL.addWhere(stUserJobGroupTableName + ".stUsername=" +
								  "'"+escapeSql(_stUsername)+"'");
					oSQL.addWhere(stUserJobGroupTableName + ".idJobGroup=" +
								  stJobTableName + ".idJobGroup");
				}

				// Partitions are matched the same way, linking idPartition to the job's
				// iresourcegrp.
				if (!bAllDomain)
				{
					oSQL.addFrom(stUserDomainTableName);
					oSQL.addWhere(stUserDomainTableName + ".stUsername=" +
								  "'"+escapeSql(_stUsername)+"'");
					oSQL.addWhere(stUserDomainTableName + ".idPartition=" +
								  stJobTableName + ".iresourcegrp");
				}
			}
		}

		if (_stPattern != null)
		{
			if (_iWildCard == NO_WILD_CARD)
			{
				// Pattern abc gives stName='abc' here; LEFT gives like '%abc', RIGHT like 'abc%'
				// and BOTH like '%abc%'.
				oSQL.addWhere(stJobTableName + ".stName=" +
							  "'"+escapeSql(_stPattern)+"'");
			}
			else if (_iWildCard == LEFT_WILD_CARD)
			{
				oSQL.addWhere(stJobTableName + ".stName like " +
							  "'%"+escapeSql(_stPattern)+"'");
			}
			else if (_iWildCard == RIGHT_WILD_CARD)
			{
				oSQL.addWhere(stJobTableName + ".stName like " +
							  "'"+escapeSql(_stPattern)+"%'");
			}
			else if (_iWildCard == BOTH_WILD_CARD)
			{
				oSQL.addWhere(stJobTableName + ".stName like " +
							  "'%"+escapeSql(_stPattern)+"%'");
			}
			else if(_iWildCard == NUMBER_SEARCH)
			{
				// Unlike the name modes, the id is parsed and inserted as a number, so bad text
				// fails before any query is sent.
				oSQL.addWhere(stJobTableName + ".idJob=" + parseJobId(_stPattern));
			}
			else if(_iWildCard == MULTI_NUMBER_SEARCH)
			{
				// For example, "12, 34" splits into "12" and " 34", each is parsed to a long, and
				// the IN clause gets 12 and 34; an empty piece such as the middle of "12,,34"
				// throws SQLException.
				String[] stKeys = _stPattern.split(",");
				boolean bFirst = true;

				InClause oIn = new InClause(stJobTableName + ".idJob", false);

				for(int i = 0; i < stKeys.length; i++)
				{
					oIn.addIn(String.valueOf(parseJobId(stKeys[i])));
				}

				oSQL.addWhere(oIn.toString());
			}
		}

		if (_stMatchingDepRuleName != null)
		{
			String stDepRule = escapeSql(_stMatchingDepRuleName);
			// The job matches if any of its three dependency columns equals the escaped rule name.
			String stDepWhere = "(" +
			stJobTableName + ".stdepend1=" +
			"'" + stDepRule +"'" + " OR " +

			stJobTableName + ".stdepend2=" +
			"'" + stDepRule +"'" + " OR " +

			stJobTableName + ".stdepend3=" +
			"'" + stDepRule +"'" + " " +

			")";

			oSQL.addWhere(stDepWhere);
		}

		// _iOrderByRule is ORDERBY_NAME only when the search constructor ran.
		if (_iOrderByRule == ORDERBY_DATE)
		{
			oSQL.addOrderBy("dtNext");
		}
		else
		{
			oSQL.addOrderBy("stName");
		}

		return oSQL;
	}

	private SqlBuilder buildColumnList(ArrayList arJobIds)
	{
		// Ids are joined with commas using each element's toString, so [5, 7, 9] yields idJob IN
		// (5,7,9); no work-type, user or ordering filter is applied on this path.
		StringBuffer oSB = new StringBuffer();
		boolean bComma = false;

		// We assume no duplicate jobId values in the supplied list
		for (Iterator iObj = arJobIds.iterator(); iObj.hasNext(); )
		{
			if (bComma)
			{
				oSB.append(",");
			}
			else
			{
				bComma = true;
			}

			oSB.append(iObj.next().toString());
		}

		SqlBuilder oSQL = new SqlBuilder();
		oSQL.addSelect(stJobColNames);
		oSQL.addFrom(stJobTableName);
		oSQL.addWhere("idJob IN (" + oSB.toString() + ")");

		return oSQL;
	}

	private void queryExecute(DbConnection oDbCon, SqlBuilder oSQL) throws SQLException
	{
		_oDbCon = oDbCon;
		// The statement is kept in a field because the getters read from its result set after this
		// method returns.
		_oStmt = _oDbCon.getJdbcConnection().createStatement();

		try
		{
			if (_iMaxReadSize != -1)
			{
				// The cap makes the driver drop rows past the limit; it sets no ordering, so which
				// rows survive follows the ORDER BY from buildColumnAll.
				_oStmt.setMaxRows(_iMaxReadSize);
			}

			_oResultSet = _oStmt.executeQuery(oSQL.toString());
		}
		catch (SQLException e)
		{
			// On failure the statement is closed here, since the constructor throws and the caller
			// never gets an object to close; a close error is dropped so the query's exception is
			// the one thrown.
			try
			{
				_oStmt.close();
			}
			catch (SQLException eClose)
			{
				// keep the original exception
			}
			throw e;
		}
	}

	public String getDescr() throws SQLException
	{
		// Every column getter reads the current row by upper-cased column label and needs a prior
		// next() that returned true.
		return _oResultSet.getString("stdescr".toUpperCase());
	}

	public int getSched() throws SQLException
	{
		return _oResultSet.getInt("tsched".toUpperCase());
	}

	public long getJobId() throws SQLException
	{
		return _oResultSet.getLong("idjob".toUpperCase());
	}

	public String getName() throws SQLException
	{
		return _oResultSet.getString("stname".toUpperCase());
	}

	public int getStatus() throws SQLException
	{
		return _oResultSet.getInt("tstatus".toUpperCase());
	}

	public Date getStart() throws SQLException
	{
		return _oResultSet.getTimestamp("dtstart".toUpperCase());
	}

	public Date getNext() throws SQLException
	{
		return _oResultSet.getTimestamp("dtnext".toUpperCase());
	}

	public Date getLast() throws SQLException
	{
		return _oResultSet.getTimestamp("dtlast".toUpperCase());
	}

	public long getExpireInterval() throws SQLException
	{
		return _oResultSet.getLong("iexpireval".toUpperCase());
	}

	public long getResourceGrp() throws SQLException
	{
		return _oResultSet.getLong("iresourcegrp".toUpperCase());
	}

	public long getJobGroup() throws SQLException
	{
		return _oResultSet.getLong("idjobgroup".toUpperCase());
	}

	public int getChoose() throws SQLException
	{
		return _oResultSet.getInt("ichoose".toUpperCase());
	}

	public long getField0() throws SQLException
	{
		return _oResultSet.getLong("ifield0".toUpperCase());
	}

	public long getField1() throws SQLException
	{
		return _oResultSet.getLong("ifield1".toUpperCase());
	}

	public long getField2() throws SQLException
	{
		return _oResultSet.getLong("ifield2".toUpperCase());
	}

	public long getField3() throws SQLException
	{
		return _oResultSet.getLong("ifield3".toUpperCase());
	}

	public Date getEndBy() throws SQLException
	{
		return _oResultSet.getTimestamp("dtendby".toUpperCase());
	}

	public long getEffOffset() throws SQLException
	{
		return _oResultSet.getLong("ieffoffset".toUpperCase());
	}

	public long getPriorEffOffset() throws SQLException
	{
		return _oResultSet.getLong("iprioreffoffset".toUpperCase());
	}

	public long getSchedMax() throws SQLException
	{
		return _oResultSet.getLong("ischedmax".toUpperCase());
	}

	public long getSchedCounter() throws SQLException
	{
		return _oResultSet.getLong("ischedcounter".toUpperCase());
	}

	public long getSchedTotal() throws SQLException
	{
		return _oResultSet.getLong("ischedtotal".toUpperCase());
	}

	public int getRelative() throws SQLException
	{
		return _oResultSet.getInt("trelative".toUpperCase());
	}

	public int getSkip() throws SQLException
	{
		return _oResultSet.getInt("tskip".toUpperCase());
	}

	public String getDepend1() throws SQLException
	{
		return _oResultSet.getString("stdepend1".toUpperCase());
	}

	public String getDepend2() throws SQLException
	{
		return _oResultSet.getString("stdepend2".toUpperCase());
	}

	public String getDepend3() throws SQLException
	{
		return _oResultSet.getString("stdepend3".toUpperCase());
	}

	public String getAlertAddresses() throws SQLException
	{
		return _oResultSet.getString("stalertaddresses".toUpperCase());
	}

	public int getPriority() throws SQLException
	{
		return _oResultSet.getInt("ipriority".toUpperCase());
	}

	public int getWorkType() throws SQLException
	{
		return _oResultSet.getInt("iworktype".toUpperCase());
	}

	public int getJobSchedEnabled() throws SQLException
	{
		return _oResultSet.getInt("ijobschedenabled".toUpperCase());
	}

	public int getJobRunMode() throws SQLException
	{
		return _oResultSet.getInt("ijobrunmode".toUpperCase());
	}

	public int getAppLaunchEnabled() throws SQLException
	{
		return _oResultSet.getInt("iapplaunchenabled".toUpperCase());
	}

	public int getOneAtTime() throws SQLException
	{
		return _oResultSet.getInt("toneattime".toUpperCase());
	}

	public int getExpireLogging() throws SQLException
	{
		return _oResultSet.getInt("texpirelogging".toUpperCase());
	}

	public int getExternalJVM() throws SQLException
	{
		return _oResultSet.getInt("tExtJvmMode".toUpperCase());
	}

	public int getExtJvmMaxMem() throws SQLException
	{
		return _oResultSet.getInt("iExtJvmMaxMem".toUpperCase());
	}

	public int getExtJvmUseMuleLoader() throws SQLException
	{
		return _oResultSet.getInt("tExtJvmUseMuleLoader".toUpperCase());
	}

	public int getExtJvmUseContainerListener() throws SQLException
	{
		return _oResultSet.getInt("tExtJvmUseContListener".toUpperCase());
	}

	public int getRetired() throws SQLException
	{
		return _oResultSet.getInt ( "tRetired".toUpperCase() );
	}

	public int getRetryConfig() throws SQLException
	{
		return _oResultSet.getInt ( "tRetryConfig".toUpperCase() );
	}

	public int getRetryLimit() throws SQLException
	{
		return _oResultSet.getInt ( "iRetryLimit".toUpperCase() );
	}

	public boolean next() throws SQLException
	{
		// Moves to the following row and returns false once the rows run out; it must be called
		// once before the first row can be read.
		return _oResultSet.next();
	}

	/**
	 * Copies every selected column of the current row into a new JobModelRaw; it does not advance
	 * the cursor.
	 */
	public JobModelRaw getJobModelRaw() throws SQLException
	{
		long lJobId = getJobId();
		JobModelRaw oRaw = new JobModelRaw();

		oRaw.lJobId = lJobId;
		oRaw.stName = getName();
		oRaw.stDescr = getDescr();
		oRaw.tSched = getSched();
		oRaw.tStatus = getStatus();
		oRaw.dtLast = getLast();
		oRaw.dtNext = getNext();
		oRaw.dtStart = getStart();
		oRaw.lExpireInterval = getExpireInterval();
		oRaw.lResourceGrp = getResourceGrp();

		oRaw.lJobGroup = getJobGroup();
		oRaw.iChoose = getChoose();
		oRaw.iField0 = getField0();
		oRaw.iField1 = getField1();
		oRaw.iField2 = getField2();
		oRaw.iField3 = getField3();
		oRaw.dtEndBy = getEndBy();
		oRaw.lEffOffset = getEffOffset();
		oRaw.lPriorEffOffset = getPriorEffOffset();
		oRaw.lSchedMax = getSchedMax();
		oRaw.lSchedCounter = getSchedCounter();
		oRaw.lSchedTotal = getSchedTotal();
		oRaw.tRelative = getRelative();
		oRaw.tSkip = getSkip();
		oRaw.stDepend1 = getDepend1();
		oRaw.stDepend2 = getDepend2();
		oRaw.stDepend3 = getDepend3();
		oRaw.stAlertAddresses = getAlertAddresses();
		oRaw.iPriority = getPriority();
		oRaw.iWorkType = getWorkType();

		oRaw.iJobSchedEnabled = getJobSchedEnabled();
		oRaw.iJobRunMode = getJobRunMode();
		oRaw.iAppLaunchEnabled = getAppLaunchEnabled();
		oRaw.tOneAtTime = getOneAtTime();
		oRaw.tExpireLogging = getExpireLogging();

		oRaw.tExternalJVM = getExternalJVM();
		oRaw.iExtJvmMaxMem = getExtJvmMaxMem();
		oRaw.tExtJvmUseContainerStartupListener = getExtJvmUseContainerListener();
		oRaw.tExtJvmUseMule = getExtJvmUseMuleLoader();

		oRaw.tRetired = getRetired();
		oRaw.tRetryConfig = getRetryConfig();
		oRaw.iRetryLimit = getRetryLimit();

		if (_bLoadDateInfo)
		{
			// With date info on, each call runs a DateReader query for this job on the same
			// connection while the main result set is still open, so a list of N jobs costs N
			// extra reads.
			DateReader oDateRdr = new DateReader(lJobId, _oDbCon);
			oDateRdr.execute();

			oRaw.arCustomDates = oDateRdr.getCustomDateModel();
			oRaw.oSupSchedContainer = oDateRdr.getSupSchedContainer();
		}

		return oRaw;
	}

	public void close() throws SQLException
	{
		// The null check matters only if this runs after a failed build; after a normal
		// construction the statement is always set.
		if (_oStmt != null)
		{
			_oStmt.close();
		}
	}
}
