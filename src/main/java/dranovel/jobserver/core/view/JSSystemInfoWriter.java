package dranovel.jobserver.core.view;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * This class writes the model for the 'jobserver system information' back to
 * the database. This model always relies on a single record table
 * 'js_systeminfo'.
 *
 */
public class JSSystemInfoWriter {
	// ************************************************************************
	// Constructor
	// ************************************************************************
	private JSSystemInfoWriter() {
	}

	// ************************************************************************
	// Public methods
	// ************************************************************************

	/**
	 * Update the system synchronization tag in the corresponding file. For a
	 * null tag the file is deleted and then written empty.
	 * 
	 * @param oStFileSystemSyncTag
	 *            the current system synchronisation tag
	 * @param oFileSystemSyncTag
	 *            file containing the system synchronisation tag. WARNING: If
	 *            the file exists, it will be overwritten.
	 * @throws IOException
	 */
	public static void updateSystemSyncTagToFile(File oFileSystemSyncTag,
			String oStFileSystemSyncTag) throws IOException {
		// A null tag removes the file, which is then recreated with zero length below.
		if (oStFileSystemSyncTag == null) {
			oFileSystemSyncTag.delete();
		}
		Writer oFileWriter = null;
		int iLength = 0;
		if (oStFileSystemSyncTag == null) {
			oStFileSystemSyncTag = "";
		} else {
			iLength = oStFileSystemSyncTag.length();
		}
		try {
			// FileWriter truncates an existing file, so any earlier tag is replaced completely.
			oFileWriter = new FileWriter(oFileSystemSyncTag);
			// iLength stays 0 for a null tag, so nothing is written.
			oFileWriter.write(oStFileSystemSyncTag, 0, iLength);
			oFileWriter.flush();
		} finally {
			if (oFileWriter != null) {
				oFileWriter.close();
			}
		}
	}

	/**
	 * Updates the model by writing the model object back to the corresponding
	 * database. NULL values can be written to using's the models <tt>set...</tt>
	 * methods for the corresponding attributes.
	 * 
	 * @param oDbCon
	 *            the current <tt>DbConnection</tt> object
	 * 
	 * @return true - the data has been written successfully
	 * 
	 * @exception SQLException
	 */
	public static boolean updateModel(DbConnection oDbCon,
			JSSystemInfoModel oModel) throws SQLException {

		// ----- create preparedstatement to store the system info ------------------
		PreparedStatement oPStmt = null;

		// ----- in case that not any value has been set up, do nothing and
		// return true
		if (!oModel.isSomethingSet()) {
			// With nothing set, no statement is issued and the call reports success.
			return true;
		}

		// ----- declare an indicator for adding ',' to the sql statement
		boolean bAddComma = false;

		try {
			// 1. create update statement, according the model settings
			String st = "UPDATE " + Schema.JS_SYSTEMINFO + " SET ";

			// The SET list holds only attributes flagged as set, in a fixed order. A comma goes
			// before every entry except the first.
			if (oModel.isSetInstanceDisplayName()) {
				st = st + "stInstanceDisplayName=?";
				bAddComma = true;
			}

			if (oModel.isSetSystemSyncTag()) {
				if (bAddComma) {
					st = st + ",";
				}
				st = st + "stSystemSyncTag=?";
				bAddComma = true;
			}

			if (oModel.isSetSystemSyncTagCreate()) {
				if (bAddComma) {
					st = st + ",";
				}
				st = st + "dtSystemSyncTagCreate=?";
				bAddComma = true;
			}

			if (oModel.isSetSystemSyncTagUpdate()) {
				if (bAddComma) {
					st = st + ",";
				}
				// This is the last possible entry, so the comma flag is not needed afterwards.
				st = st + "dtSystemSyncTagUpdate=?";
			}

			// 2. Create prepared statement
			int j = 0;

			// ----- create statement to store the system info ------
			oPStmt = oDbCon.getJdbcConnection().prepareStatement(st);

			// Parameters are bound in the same order as the SET entries above, so j lines up with
			// the placeholders. Both blocks must change together.
			if (oModel.isSetInstanceDisplayName()) {
				if (oModel.getInstanceDisplayName() != null) {
					oPStmt.setString(++j, oModel.getInstanceDisplayName());
				} else {
					// A value set to null is written as SQL NULL. The display name uses VARCHAR as
					// its null type, and the sync tag below uses CHAR.
					oPStmt.setNull(++j, Types.VARCHAR);
				}
			}

			if (oModel.isSetSystemSyncTag()) {
				if (oModel.getSystemSyncTag() != null) {
					oPStmt.setString(++j, oModel.getSystemSyncTag());
				} else {
					oPStmt.setNull(++j, Types.CHAR);
				}
			}

			if (oModel.isSetSystemSyncTagCreate()) {
				if (oModel.getSystemSyncTagCreate() != null) {
					oPStmt.setTimestamp(++j, new Timestamp(oModel
							.getSystemSyncTagCreate().getTime()));
				} else {
					oPStmt.setNull(++j, Types.TIMESTAMP);
				}
			}

			if (oModel.isSetSystemSyncTagUpdate()) {
				if (oModel.getSystemSyncTagUpdate() != null) {
					oPStmt.setTimestamp(++j, new Timestamp(oModel
							.getSystemSyncTagUpdate().getTime()));
				} else {
					oPStmt.setNull(++j, Types.TIMESTAMP);
				}
			}

			// ----- execute update ----------------------------------------
			boolean bSuccess = oPStmt.executeUpdate() == 1;

			// The statement has no WHERE clause and touches every row. Success means exactly one
			// row changed, so an empty table yields false.
			if (bSuccess) {
				return true;
			} else {
				return false;
			}

		} finally {
			if (oPStmt != null) {
				oPStmt.close();
			}
		}

	}
}
