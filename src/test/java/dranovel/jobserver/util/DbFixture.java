package dranovel.jobserver.util;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.RemoteAppResourceProxy;

/**
 * A connection to the schema -initializeDB made, had as the tools have one (tool mode, the sync
 * tag left alone).
 */
public abstract class DbFixture {

    protected static DbConnection con;

    @BeforeClass
    public static void openDb() throws Exception {
        ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.TOOL);
        ResourceFactory.getInstance().toolConfigSkipSyncTagCheck(true);
        con = RemoteAppResourceProxy.getInstance().getDbConnection();
    }

    @AfterClass
    public static void closeDb() {
        con.close();
        ResourceFactory.closeInstance();
    }
}
