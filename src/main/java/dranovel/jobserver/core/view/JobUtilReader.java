package dranovel.jobserver.core.view;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * Reads specific data combined from several tables.
 * 
 */
public class JobUtilReader {

	/**
	 * Determine the jobgroup name and the partition name for a given jobgroup
	 * (and partition) id.
	 * 
	 * @param oDbCon
	 *            database connection parameters
	 * @param lPartitionId
	 *            the partition id for the partition record
	 * @param lJobGroupId
	 *            the jobgroup id for the jobgroup record
	 * 
	 * @return <tt>JobGroupPartitionNameModel</tt> object, containing both the
	 *         partition and the jobgroup name, or null if no corresponding
	 *         record can be found
	 * 
	 * @exception SQLException
	 *                on database errors
	 */
	public JobGroupPartitionNameModel getJobGroupPartitionName(
			DbConnection oDbCon, long lPartitionId, long lJobGroupId)
			throws SQLException {

		// The two tables are joined only through their id filters, so a row comes back only when
		// both ids exist; otherwise the method returns null. The ids are longs, so only digits
		// enter the SQL text.
		Statement oStmt = null;
		ResultSet oRSet = null;

		// ----- compose statement --------------
		String st = "SELECT rg.stname, jg.stname FROM "
				+ Schema.PARTITION + " rg, "
				+ Schema.JOBGROUP + " jg WHERE "
				+ "rg.id=" + lPartitionId + " AND jg.id=" + lJobGroupId;

		try {
			// create statement to query jobgroup table ----------
			oStmt = oDbCon.getJdbcConnection().createStatement();

			// execute statement --------------------------------
			oRSet = oStmt.executeQuery(st);

			// ----- evaluate objects ---------------------------
			JobGroupPartitionNameModel oModel = null;
			// Only the first row is read. Column 1 is the partition name and column 2 the jobgroup
			// name, matching the constructor order.
			if (oRSet.next()) {
				oModel = new JobGroupPartitionNameModel(oRSet.getString(1), oRSet
						.getString(2));
			}
			return oModel;
		} finally {
			// Closing the statement also closes its result set.
			if (oStmt != null) {
				oStmt.close();
			}
		}
	}
}
