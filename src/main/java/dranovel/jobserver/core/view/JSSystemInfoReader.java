package dranovel.jobserver.core.view;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * This class reads the model for the 'system information' information. This
 * model always relies on the single record table 'js_systeminfo'.
 * 
 */
public class JSSystemInfoReader {
	// ************************************************************************
	// Constructor
	// ************************************************************************
	private JSSystemInfoReader() {
	}

	// ************************************************************************
	// Public methods
	// ************************************************************************
	/**
	 * Returns the system synchronization tag, i.e. the first line of the given
	 * file.
	 * 
	 * 
	 * @param oSystemSyncTagFile
	 *            the file containing the system synchronisation tag
	 * 
	 * @return the system synchronisation tag or null if the file is empty
	 * 
	 * @exception IOException
	 *                if the file cannot be read
	 */
	public static String getSystemSyncTagFromFile(File oSystemSyncTagFile)
			throws IOException {
		// readLine returns the first line without its terminator, or null for an empty file. Later
		// lines are ignored.
		FileReader oFileReader = null;
		LineNumberReader oLineNumberReader = null;
		try {
			oFileReader = new FileReader(oSystemSyncTagFile);
			oLineNumberReader = new LineNumberReader(oFileReader);

			// --- read line --------------------------------------------------
			return oLineNumberReader.readLine();
		} finally {
			// ----- close readers -------------------------------------------
			if (oLineNumberReader != null) {
				// Closing the line reader also closes the file reader it wraps.
				oLineNumberReader.close();
			}
			if (oFileReader != null) {
				oFileReader.close();
			}
		}
	}

	/**
	 * Returns the current system info model. The <tt>DbConnection</tt>
	 * object must not be <tt>null</tt>.
	 * 
	 * @param oDbCon
	 *            the current <tt>DbConnection</tt> object
	 * 
	 * @return the current system info model
	 * 
	 * @exception SQLException
	 */
	public static JSSystemInfoModel getSystemInfoModel(DbConnection oDbCon)
			throws SQLException {
		// ----- create statment to query for system info ----
		Statement oStmt = null;
		// With no row, the model keeps all flags false. With a row, all four setters run even for
		// NULL columns, so every flag becomes true and updateModel would write all four columns
		// back.
		ResultSet oRSet = null;

		// ----- create a new instance of the model ----------
		JSSystemInfoModel oModel = new JSSystemInfoModel();

		// ----- compose SQL statement for query table --------------------------
		String st = "SELECT stInstanceDisplayName, stSystemSyncTag, dtSystemSyncTagCreate, dtSystemSyncTagUpdate FROM "
				+ Schema.JS_SYSTEMINFO;

		try {
			// ----- open statement and read the system info record ------
			oStmt = oDbCon.getJdbcConnection().createStatement();
			oRSet = oStmt.executeQuery(st);

			// ----- read the data container --------------------------------
			if (oRSet.next()) {
				// Only the first row is read.
				oModel.setInstanceDisplayName(oRSet.getString(1));
				oModel.setSystemSyncTag(oRSet.getString(2));
				oModel.setSystemSyncTagCreate(oRSet.getTimestamp(3));
				oModel.setSystemSyncTagUpdate(oRSet.getTimestamp(4));
			}
		} finally {
			// Closing the statement also closes its result set.
			if (oStmt != null) {
				oStmt.close();
			}
		}
		return oModel;
	}

}
