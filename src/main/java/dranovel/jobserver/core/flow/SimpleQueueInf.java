/*
 * Contract for a queue that pops WbState objects through a caller-supplied connection, with
 * freeze, thaw and close controls.
 */
package dranovel.jobserver.core.flow;

import java.sql.SQLException;

import dranovel.common.db.DbConnection;

public interface SimpleQueueInf{

	public WbState pop(DbConnection oDbcon)throws NoCapacityException, SQLException;
	public void freeze();
	public void thaw();
	public void close();
}
