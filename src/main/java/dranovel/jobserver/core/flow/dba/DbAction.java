package dranovel.jobserver.core.flow.dba;

import java.sql.SQLException;

/**
 * One database change, run on the connection given to the implementing class.
 */
public interface DbAction {

	void execute() throws SQLException;
}
