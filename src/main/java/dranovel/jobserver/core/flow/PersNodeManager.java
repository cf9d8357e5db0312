/*
 * Reads and writes agent-node rows and node-to-partition relation rows through the JDBC connection
 * held by a DbConnection, turning them into NodeWbMgrDetail, AgentInfo and WbMgrInfo objects.
 * Every method opens its own Statement or PreparedStatement and closes it in a finally block, and
 * closing the statement also closes its ResultSet. Integer flag columns follow one encoding
 * throughout: 1 means true, active or thawed, and 2 means false or frozen, with bdeleteflag=1
 * marking a node as deleted. The class holds no state of its own, so transaction and commit
 * handling belong to the DbConnection the caller passes in.
 */
package dranovel.jobserver.core.flow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.DbPropUtil;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.util.SeqKeeper;

public class PersNodeManager {

    /**
     * Value written to a bactive column to freeze a node or relation, and the value the readers
     * treat as inactive.
     */
    public final static int FROZEN = 2;
    /**
     * Value written to a bactive column to make a node or relation active again.
     */
    public final static int THAW = 1;

    /**
     * Delegates with boolActive=false, so only nodes not marked deleted are returned.
     */
    public List<NodeWbMgrDetail> getNodeWbMgrDetailList(DbConnection dbConnection) throws SQLException {
        return getNodeWbMgrDetailList(dbConnection, false);
    }

    /**
     * When boolActive is false the query keeps only rows with bdeleteflag=2, which are the nodes
     * not marked deleted; when it is true no WHERE clause is added, so nodes marked deleted are
     * included too.
     */
    public List<NodeWbMgrDetail> getNodeWbMgrDetailList(DbConnection dbConnection, boolean boolActive)
            throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        Statement stmt = null;

        List<NodeWbMgrDetail> list = new ArrayList<NodeWbMgrDetail>();
        NodeWbMgrDetail node = null;

        String query;
        boolean bIsActive;
        boolean bIsNodeOnly;
        boolean bisHeartBeatCleaned;
        try {
            query = "SELECT idnode, stname, sthostname, iport, bactive, ijvmmaxmem, " +
                    "stotherjvmoptions, bnodeonly, dttime, bcleaned " +
                    "FROM " + Schema.NODE;
            // The WHERE clause must come before ORDER BY, which is why the filter is appended
            // first.
            if (!boolActive)
                query += " WHERE bdeleteflag=2";
            query += " ORDER BY sthostname";


            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                long id = rs.getLong(1);
                String stName = rs.getString(2);
                String stHostName = rs.getString(3);
                int iPort = rs.getInt(4);
                // Any value other than 2 counts as active, including 0, which getInt returns for a
                // NULL column.
                bIsActive = (rs.getInt(5) == 2) ? false : true;
                int iMaxMem = rs.getInt(6);
                String stOtherOpt = rs.getString(7);
                // Only an exact 1 means node-only; 2, 0 or NULL give false.
                bIsNodeOnly = (rs.getInt(8) == 1) ? true : false;
                node = new NodeWbMgrDetail(id, stName, stHostName, bIsActive, iPort, iMaxMem,
                        stOtherOpt, bIsNodeOnly);
                // The heartbeat timestamp may be NULL, in which case getTimestamp returns null and
                // that null is stored on the node.
                Timestamp tm = rs.getTimestamp(9);
                node.setHeartBeatCurrent(tm);
                // Only bcleaned=1 marks the heartbeat as cleaned; any other value, including NULL,
                // stores false.
                if (rs.getInt(10) == 1) {
                    bisHeartBeatCleaned = true;
                    node.setHeartBeatCleaned(bisHeartBeatCleaned);
                } else {
                    bisHeartBeatCleaned = false;
                    node.setHeartBeatCleaned(bisHeartBeatCleaned);
                }
                list.add(node);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return list;
    }

    /**
     * Looks up one node by id and returns null when no row matches. Unlike the list query, it does
     * not filter on bdeleteflag, so a soft-deleted node is still returned, with
     * setMarkedAsDeleted(true).
     */
    public NodeWbMgrDetail getNodeWbMgrDetail(DbConnection dbConnection, long id) throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        Statement stmt = null;

        NodeWbMgrDetail node = null;

        String query;
        try {
            // Defaults apply when a column holds some other value: active unless bactive is 2,
            // node-only only when bnodeonly is 1, deleted only when bdeleteflag is 1.
            boolean bIsNodeOnly = false;
            boolean bIsDeleted = false;
            boolean bIsActive = true;

            query = "SELECT stname, sthostname, iport, bactive, ijvmmaxmem, " +
                    "stotherjvmoptions, bnodeonly, bdeleteflag " +
                    "FROM " + Schema.NODE + " where idnode=" + id;

            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            if (rs.next()) {
                String stName = rs.getString(1);
                String stHostName = rs.getString(2);
                int iPort = rs.getInt(3);
                if (rs.getInt(4) == 2) {
                    bIsActive = false;
                }
                int iMaxMem = rs.getInt(5);
                String stOtherOpt = rs.getString(6);
                if (rs.getInt(7) == 1) {
                    bIsNodeOnly = true;
                }

                if (rs.getInt(8) == 1) {
                    bIsDeleted = true;
                }

                node = new NodeWbMgrDetail(id, stName, stHostName, bIsActive, iPort, iMaxMem,
                        stOtherOpt, bIsNodeOnly);
                node.setMarkedAsDeleted(bIsDeleted);
            }

        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return node;
    }

    /**
     * Looks a node up by host name through a bound parameter and returns the first matching row,
     * or null. The deleted flag and heartbeat columns are not read, so those fields keep whatever
     * defaults NodeWbMgrDetail gives them.
     */
    public NodeWbMgrDetail getNodeWbMgrDetailByHostname(DbConnection dbConnection, String hostname)
            throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        PreparedStatement stmt = null;

        NodeWbMgrDetail node = null;

        String query;
        try {
            boolean bIsNodeOnly = false;
            boolean bIsActive = true;

            query = "SELECT stname, iport, bactive, ijvmmaxmem, " +
                    "stotherjvmoptions, bnodeonly, idnode " +
                    "FROM " + Schema.NODE + " where sthostname=?";

            stmt = con.prepareStatement(query);
            stmt.setString(1, hostname);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                String stName = rs.getString(1);
                int iPort = rs.getInt(2);
                if (rs.getInt(3) == 2) {
                    bIsActive = false;
                }
                int iMaxMem = rs.getInt(4);
                String stOtherOpt = rs.getString(5);
                if (rs.getInt(6) == 1) {
                    bIsNodeOnly = true;
                }
                long nodeId = rs.getLong(7);
                node = new NodeWbMgrDetail(nodeId, stName, hostname, bIsActive, iPort, iMaxMem, stOtherOpt, bIsNodeOnly);
            }

        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return node;
    }

    /**
     * Lists every node related to one partition. Each AgentInfo records whether the relation row
     * is frozen and, separately, whether the agent counts as active, which needs both the relation
     * and the node to be in service.
     */
    public List<AgentInfo> getAgentInfoListByPartition(DbConnection dbConn, long partitionId) throws SQLException {
        Connection con = dbConn.getJdbcConnection();

        String query;

        boolean bIsFrozen;
        boolean bIsActiveAgent;
        Statement stmt = null;
        long nodeId;
        long partId;
        int iSize, nodeActive;
        AgentInfo agInfo = null;
        List<AgentInfo> agInfoList = new ArrayList<AgentInfo>();
        String hostname = null;

        query = "SELECT np.idnode, np.idpartition, np.isize, np.bactive, n.sthostname, n.bactive FROM " +
                Schema.NODE_PART_REL + " np," + Schema.NODE + " n WHERE idpartition=" + partitionId
                + " AND np.idnode=n.idnode ORDER BY idnode";
        try {
            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                nodeId = rs.getLong(1);
                partId = rs.getLong(2);
                iSize = rs.getInt(3);
                nodeActive = rs.getInt(4);
                // The relation row is frozen when np.bactive is 2; column 6, the node's own
                // bactive, is not part of this test.
                bIsFrozen = (nodeActive == 2) ? true : false;
                hostname = rs.getString(5);

                // A frozen relation is never an active agent. Otherwise the node's own bactive
                // must be exactly 1. For example, np.bactive=1 with n.bactive=2 gives frozen=false
                // and active=false, while np.bactive=1 with n.bactive=1 gives frozen=false and
                // active=true.
                if (nodeActive != 2) {
                    if (rs.getInt(6) == 1) {
                        bIsActiveAgent = true;
                    } else {
                        bIsActiveAgent = false;
                    }
                } else {
                    bIsActiveAgent = false;
                }

                agInfo = new AgentInfo(nodeId, partId, iSize, bIsFrozen, hostname);
                agInfo.setActiveAgent(bIsActiveAgent);
                agInfoList.add(agInfo);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return agInfoList;

    }

    /**
     * Lists every partition a node belongs to, joined with the partition row for its name and
     * freeze state and with the node row for its host name, ordered by partition id.
     */
    public List<AgentInfo> getAgentInfoListByNode(DbConnection dbConn, long nodeId) throws SQLException {

        Connection con = dbConn.getJdbcConnection();
        String query;

        boolean bIsFrozen;
        boolean bIsActiveAgent;
        Statement stmt = null;
        long partId;
        int iSize, partitionActive, nodeActiveFlag;
        AgentInfo agInfo = null;
        List<AgentInfo> agInfoList = new ArrayList<AgentInfo>();

        String partitionName, hostname;

        query = "SELECT np.idnode, np.idpartition, np.isize, np.bactive, p.stname, p.ifreeze, nn.sthostname FROM " +
                Schema.NODE_PART_REL + " np, " + Schema.PARTITION + " p," + Schema.NODE + " nn " +
                "WHERE np.idpartition=p.id AND nn.idnode=np.idnode AND " +
                "np.idnode=" + nodeId + " ORDER BY np.idpartition";
        try {
            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                // The parameter is overwritten with the row's node id, which equals the requested
                // id because the query filters on it.
                nodeId = rs.getLong(1);
                partId = rs.getLong(2);
                iSize = rs.getInt(3);
                nodeActiveFlag = rs.getInt(4);
                bIsFrozen = (nodeActiveFlag == 2) ? true : false;
                partitionName = rs.getString(5);
                partitionActive = rs.getInt(6);
                // The agent is inactive when either the partition's ifreeze or the relation's
                // bactive is 2. For example, ifreeze=2 with np.bactive=1 gives frozen=false but
                // active=false.
                if ((partitionActive == 2) || (nodeActiveFlag == 2)) {
                    bIsActiveAgent = false;
                } else {
                    bIsActiveAgent = true;
                }
                hostname = rs.getString(7);

                agInfo = new AgentInfo(nodeId, partId, iSize, bIsFrozen);
                agInfo.setPartitionName(partitionName);
                agInfo.setActiveAgent(bIsActiveAgent);
                agInfo.setHostname(hostname);

                agInfoList.add(agInfo);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return agInfoList;
    }

    /**
     * Lists the relation rows for the node with the given host name, with no ordering. Only the
     * relation columns set the frozen flag; the active-agent flag is not set here.
     */
    public List<AgentInfo> getAgentInfoListByNodeHostname(DbConnection dbConn, String hostname)
            throws SQLException {
        Connection con = dbConn.getJdbcConnection();
        PreparedStatement stmt = null;

        String query;

        boolean bIsFrozen;
        long nodeId;
        long partId;
        int iSize, nodeActiveFlag;
        AgentInfo agInfo = null;
        List<AgentInfo> agInfoList = new ArrayList<AgentInfo>();

        String partitionName;

        query = "SELECT np.idnode, np.idpartition, np.isize, np.bactive, " +
                "n.sthostname FROM " + Schema.NODE_PART_REL + " np, " + Schema.NODE + " n  " +
                "WHERE n.idnode=np.idnode " +
                "AND n.sthostname=?";
        try {
            stmt = con.prepareStatement(query);
            stmt.setString(1, hostname);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                nodeId = rs.getLong(1);
                partId = rs.getLong(2);
                iSize = rs.getInt(3);
                nodeActiveFlag = rs.getInt(4);
                // The frozen flag comes from the relation's bactive, where 2 means frozen.
                bIsFrozen = (nodeActiveFlag == 2) ? true : false;
                partitionName = rs.getString(5);

                agInfo = new AgentInfo(nodeId, partId, iSize, bIsFrozen, partitionName);
                agInfoList.add(agInfo);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return agInfoList;
    }

    /**
     * Runs the same query as getAgentInfoListByNodeHostname but keeps only the first row the
     * database returns. It returns null when the host has no relation rows, even if the node
     * itself exists.
     */
    public AgentInfo getAgentInfoByNodeHostname(DbConnection dbConn, String hostname)
            throws SQLException {
        Connection con = dbConn.getJdbcConnection();
        PreparedStatement stmt = null;

        String query;

        boolean bIsFrozen;
        long nodeId;
        long partId;
        int iSize, nodeActiveFlag;
        AgentInfo agInfo = null;

        String partitionName;

        query = "SELECT np.idnode, np.idpartition, np.isize, np.bactive, " +
                "n.sthostname FROM " + Schema.NODE_PART_REL + " np, " + Schema.NODE + " n  " +
                "WHERE n.idnode=np.idnode " +
                "AND n.sthostname=?";

        try {
            stmt = con.prepareStatement(query);
            stmt.setString(1, hostname);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                nodeId = rs.getLong(1);
                partId = rs.getLong(2);
                iSize = rs.getInt(3);
                nodeActiveFlag = rs.getInt(4);
                bIsFrozen = (nodeActiveFlag == 2) ? true : false;
                partitionName = rs.getString(5);

                agInfo = new AgentInfo(nodeId, partId, iSize, bIsFrozen, partitionName);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return agInfo;
    }

    /**
     * Fetches the single relation between one node and one partition, or null when they are not
     * related. The frozen flag comes from the relation row, and the active flag from column 6,
     * which is the node table's bactive.
     */
    public AgentInfo getAgentInfoRel(DbConnection dbConn, long nodeId, long partitionId) throws SQLException {

        Connection con = dbConn.getJdbcConnection();
        Statement stmt = null;

        String query;

        boolean bIsFrozen, bIsActiveAgent;

        long partId;

        long partitionActive;

        int iSize, nodeActiveFlag;

        AgentInfo agInfo = null;
        String partitionName;
        query = "SELECT np.idnode, np.idpartition, np.isize, np.bactive,  " +
                "p.stname, nn.bactive FROM " + Schema.NODE_PART_REL + " np, " + Schema.PARTITION +
                " p, " + Schema.NODE + " nn " +
                "WHERE np.idpartition=p.id AND nn.idnode=np.idnode AND " +
                "np.idnode=" + nodeId +
                " AND np.idpartition=" + partitionId;
        try {
            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            if (rs.next()) {
                nodeId = rs.getLong(1);
                partId = rs.getLong(2);
                iSize = rs.getInt(3);
                nodeActiveFlag = rs.getInt(4);
                bIsFrozen = (nodeActiveFlag == 2) ? true : false;
                partitionName = rs.getString(5);
                partitionActive = rs.getInt(6);
                // Only a node bactive of 2 makes the agent inactive; a frozen relation still
                // reports active=true here, unlike getAgentInfoListByNode.
                if (partitionActive == 2) {
                    bIsActiveAgent = false;
                } else {
                    bIsActiveAgent = true;
                }

                agInfo = new AgentInfo(nodeId, partId, iSize, bIsFrozen);
                agInfo.setPartitionName(partitionName);
                agInfo.setActiveAgent(bIsActiveAgent);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return agInfo;
    }

    /**
     * Returns true as soon as one relation row exists for a node with this host name, and false
     * when there is none or no such node exists.
     */
    public boolean isAgentUsedByAnyPartition(DbConnection dbConn, String hostname) throws SQLException {

        Connection con = dbConn.getJdbcConnection();
        PreparedStatement stmt = null;

        String query;

        query = "SELECT n.idnode FROM " + Schema.NODE_PART_REL + " np," +
                Schema.NODE + " n " +
                "WHERE n.idnode=np.idnode AND n.sthostname=?";
        try {
            stmt = con.prepareStatement(query);
            stmt.setString(1, hostname);
            ResultSet rs = stmt.executeQuery();
            // Returning inside the try still runs the finally block, so the statement is closed on
            // this path as well.
            if (rs.next()) {
                return true;
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return false;
    }

    /**
     * Returns the id of the first node with this host name, or null when none exists; null is the
     * signal createNode uses to decide whether to insert.
     */
    public Long isAgentExist(DbConnection dbConnection, String hostname) throws SQLException {

        Connection con = dbConnection.getJdbcConnection();

        PreparedStatement stmt = null;

        String query;
        Long agentId = null;
        try {
            query = "SELECT idnode FROM " + Schema.NODE + " WHERE sthostname=?";

            stmt = con.prepareStatement(query);
            stmt.setString(1, hostname);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                agentId = Long.valueOf(rs.getLong(1));
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return agentId;
    }

    /**
     * Inserts a new node when no row has this host name. Otherwise it updates the existing row in
     * place and returns that row's id, so a host never gets a second row through this method.
     */
    public long createNode(DbConnection dbConnection, String stNodeName, String hostname, int port,
                           boolean active, int maxMem, String otherjvmoptions,
                           boolean nodeOnly) throws SQLException {

        Long agentId = isAgentExist(dbConnection, hostname);

        if (agentId == null) {
            return createNodeRaw(dbConnection, stNodeName, hostname, port, active, maxMem, otherjvmoptions, nodeOnly);
        } else {
            // On the update path the name, port and active arguments are not used. Passing
            // delete=false and active=false writes bdeleteflag=2 and bactive=2, so a re-registered
            // host comes back undeleted but frozen.
            updateAgentAttributes(dbConnection, agentId.longValue(), hostname, maxMem, otherjvmoptions, nodeOnly, false, false);
            return agentId.longValue();
        }

    }

    /**
     * Inserts a node row unconditionally, with no host-name check; createNode is the entry point
     * that checks for an existing host first.
     */
    public long createNodeRaw(DbConnection dbConnection, String stNodeName, String hostname, int port,
                              boolean active, int maxMem, String otherjvmoptions,
                              boolean nodeOnly) throws SQLException {
        // The JVM options are run through DbPropUtil.trimField with a limit of 128 before being
        // bound.
        otherjvmoptions = DbPropUtil.trimField(otherjvmoptions, 128);
        Connection con = dbConnection.getJdbcConnection();
        PreparedStatement stmt = null;

        String insertNode;

        int intActive, intNodeOnly;

        long nodeId = -1;

        // Booleans are mapped to the 1/2 encoding used by the readers, so active=false is stored
        // as 2, which getNodeWbMgrDetail reads back as inactive.
        if (active) {
            intActive = 1;
        } else {
            intActive = 2;
        }

        if (nodeOnly) {
            intNodeOnly = 1;
        } else {
            intNodeOnly = 2;
        }

        // The id is taken from SeqKeeper before the insert. If the insert throws, the exception
        // propagates and the id is not returned.
        nodeId = SeqKeeper.getNextSeq(dbConnection, 8);

        // Numeric values are concatenated into the SQL, while the three text columns go through
        // placeholders 1 to 3 in the order name, host, options. Columns left out, such as
        // bdeleteflag, get whatever default the table defines.
        insertNode = "INSERT INTO " + Schema.NODE +
                " (idnode,stname,sthostname,iport,bactive,ijvmmaxmem,stotherjvmoptions,bnodeonly)" +
                " VALUES (" + nodeId + ",?," +
                "?," + port + "," + intActive + "," + maxMem +
                ",?," + intNodeOnly + ")";
        try {
            stmt = con.prepareStatement(insertNode);
            // null values are stored as the text "null"
            stmt.setString(1, String.valueOf(stNodeName));
            stmt.setString(2, String.valueOf(hostname));
            stmt.setString(3, String.valueOf(otherjvmoptions));
            stmt.execute();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return nodeId;

    }

    /**
     * Soft-deletes a node by setting bdeleteflag=1. The row and its relations stay in place, but
     * the node drops out of getNodeWbMgrDetailList(false) and
     * getAvailableAgentsNotAssociatedToPartition.
     */
    public void deleteNodeFlag(DbConnection dbConnection, long nodeId)
            throws SQLException {

        Connection con = dbConnection.getJdbcConnection();
        Statement stmt = null;

        String updateNode = "UPDATE " + Schema.NODE + " SET bdeleteflag=1" +
                " WHERE idnode=" + nodeId;

        try {
            stmt = con.createStatement();
            stmt.execute(updateNode);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Deletes a node row only when no relation rows reference it, and returns false, without
     * deleting, when at least one does. Callers must remove the node's partition relations first.
     */
    public boolean deleteNode(DbConnection dbConnection, long nodeId)
            throws SQLException {

        Connection con = dbConnection.getJdbcConnection();
        Statement stmt = null;

        String deleteNode, queryRef;

        boolean success = true;

        queryRef = "SELECT idpartition FROM " + Schema.NODE_PART_REL + " WHERE idnode=" + nodeId;

        deleteNode = "DELETE FROM " + Schema.NODE + " WHERE idnode=" + nodeId;
        try {
            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(queryRef);
            if (rs.next()) {
                success = false;
            } else {
                // The same Statement is reused for the delete; this runs only after rs.next()
                // returned false, so the query result is no longer needed.
                stmt.execute(deleteNode);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return success;
    }

    /**
     * Removes one node-to-partition relation; the node row itself is left untouched, and deleting
     * an absent pair changes nothing.
     */
    public void deleteNodePartition(DbConnection dbConnection, long nodeId, long partId) throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        Statement stmt = null;

        String query;

        query = "DELETE FROM " + Schema.NODE_PART_REL + " WHERE idnode=" +
                nodeId + " AND idpartition=" + partId;
        try {
            stmt = con.createStatement();
            stmt.execute(query);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Adds a relation row with pool size isize and active=false stored as 2 (frozen). No existence
     * check is made here, so how a repeated pair behaves depends on the table's constraints.
     */
    public void createNodePartition(DbConnection dbConnection, long nodeId, long partId, int isize, boolean active)
            throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        Statement stmt = null;

        String query;
        int intActive;
        if (active) {
            intActive = 1;
        } else {
            intActive = 2;
        }

        query = "INSERT INTO " + Schema.NODE_PART_REL + " " +
                "(idnode,idpartition,isize,bactive) VALUES " +
                "(" + nodeId + "," + partId + "," + isize + "," +
                intActive + ")";
        try {
            stmt = con.createStatement();
            stmt.execute(query);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Delegates with delete and active set to null, so bdeleteflag and bactive are left unchanged.
     */
    public void updateAgentAttributes(DbConnection dbConnection,
                                      long idnode, String hostname, int iJvmMaxMem,
                                      String stOtherJvmOptions, boolean bNodeOnly)
            throws SQLException {
        updateAgentAttributes(dbConnection, idnode, hostname, iJvmMaxMem, stOtherJvmOptions, bNodeOnly,
                null, null);
    }

    /**
     * Builds an UPDATE whose SET list depends on which optional values are supplied. The
     * placeholders appear in the order host name, then options, and the binding below must follow
     * that same order. A null Boolean leaves its column untouched.
     */
    public void updateAgentAttributes(DbConnection dbConnection,
                                      long idnode, String hostname, int iJvmMaxMem,
                                      String stOtherJvmOptions, boolean bNodeOnly,
                                      Boolean delete, Boolean active) throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        PreparedStatement stmt = null;

        String query;

        stOtherJvmOptions = DbPropUtil.trimField(stOtherJvmOptions, 128);

        query = "UPDATE " + Schema.NODE + " SET";
        String comma = "";
        // bnodeonly is always written first, so comma is already "," for every later clause and
        // the fixed ", bdeleteflag" and ", bactive" fragments produce valid SQL.
        if (bNodeOnly) {
            query += comma + " bnodeonly=1";
            comma = ",";
        } else {
            query += comma + " bnodeonly=2";
            comma = ",";
        }

        if (hostname != null) {
            query = query + comma + " sthostname=?";
            comma = ",";
        }

        query = query + comma + " iJvmMaxMem=" + iJvmMaxMem;
        comma = ",";

        // A null options value, whether passed in or returned by trimField, is written as SQL NULL
        // with no placeholder, so no parameter is bound for it.
        if (stOtherJvmOptions == null) {
            query = query + comma + " stOtherJvmOptions=NULL";
        } else {
            query = query + comma + " stOtherJvmOptions=?";
        }

        if (delete != null) {
            if (delete.booleanValue()) {
                query += ", bdeleteflag=1";
            } else {
                query += ", bdeleteflag=2";
            }
        }

        if (active != null) {
            if (active.booleanValue()) {
                query += ", bactive=1";
            } else {
                query += ", bactive=2";
            }
        }

        query = query + " WHERE idnode=" + idnode;
        try {
            stmt = con.prepareStatement(query);
            // paramIndex tracks how many placeholders have been used. For example, with
            // hostname=null and options "-Xss1m", the only placeholder is stOtherJvmOptions=?, so
            // the options are bound at index 1; with a host name as well, the host takes 1 and the
            // options take 2.
            int paramIndex = 1;
            if (hostname != null) {
                stmt.setString(paramIndex++, hostname);
            }
            if (stOtherJvmOptions != null) {
                stmt.setString(paramIndex, stOtherJvmOptions);
            }
            stmt.execute();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

    }

    /**
     * Sets the node's bactive to FROZEN. getAgentState then reports the node as not alive, and
     * getAgentPartitionMaxRunSize stops counting its relations.
     */
    public void freezeNode(DbConnection dbConnection, long nodeId) throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        String query;

        Statement stmt = null;

        query = "UPDATE " + Schema.NODE + " SET bactive=" + FROZEN + " where idnode=" + nodeId;
        try {
            stmt = con.createStatement();
            stmt.execute(query);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Sets the node's bactive back to THAW (1), which getAgentPartitionMaxRunSize requires before
     * the node's relations count again.
     */
    public void thawNode(DbConnection dbConnection, long nodeId) throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        String query;
        Statement stmt = null;
        query = "UPDATE " + Schema.NODE + " SET bactive=" + THAW + " where idnode=" + nodeId;
        try {
            stmt = con.createStatement();
            stmt.execute(query);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }


    /**
     * Freezes only the relation between this node and partition; the node row and its other
     * partitions are unaffected.
     */
    public void freezeNodePartition(DbConnection dbConnection, long nodeId, long partitionId)
            throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        String query;

        Statement stmt = null;

        query = "UPDATE " + Schema.NODE_PART_REL + " SET bactive=" + FROZEN +
                " where idnode=" + nodeId + " AND idpartition=" + partitionId;
        try {
            stmt = con.createStatement();
            stmt.execute(query);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Reactivates one node-partition relation by writing THAW into its bactive column.
     */
    public void thawNodePartition(DbConnection dbConnection, long nodeId, long partitionId) throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        String query;

        Statement stmt = null;
        query = "UPDATE " + Schema.NODE_PART_REL + " SET bactive=" + THAW +
                " where idnode=" + nodeId + " AND idpartition=" + partitionId;
        try {
            stmt = con.createStatement();
            stmt.execute(query);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Stores a new pool size in isize for one relation. The value feeds the sums in
     * getAgentPartitionTotalRunSizePossible and getAgentPartitionMaxRunSize.
     */
    public void setNodePartitionMaxPoolSize(DbConnection dbConnection, long nodeId, long partitionId, int poolSize)
            throws SQLException {
        Connection con = dbConnection.getJdbcConnection();
        String query;
        Statement stmt = null;

        query = "UPDATE " + Schema.NODE_PART_REL + " SET isize=" + poolSize +
                " where idnode=" + nodeId + " AND idpartition=" + partitionId;
        try {
            stmt = con.createStatement();
            stmt.execute(query);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Sums the pool sizes of the node's relations whose bactive is 1; frozen relations are
     * excluded. The node's own bactive is not checked.
     */
    public int getAgentPartitionTotalRunSizePossible(DbConnection dbConn, long nodeId)
            throws SQLException {
        Connection con = dbConn.getJdbcConnection();
        int totalPartSize = 0;


        Statement stmt = null;
        ResultSet rs = null;

        String query;

        query = "SELECT SUM(np.isize) total FROM " + Schema.NODE_PART_REL + " np, " + Schema.NODE +
                " n " + "WHERE np.bactive=1 AND np.idnode=" + nodeId + " AND " +
                "np.idnode=n.idnode";
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            // SUM over no rows yields one row holding NULL, which getInt turns into 0, so a node
            // with no active relations gives 0. For example, active sizes 3 and 5 plus a frozen 4
            // give 8.
            if (rs.next()) {
                totalPartSize = rs.getInt(1);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }

        return totalPartSize;
    }

    /**
     * Reports the node as alive unless its bactive equals FROZEN. A missing node, and any bactive
     * other than 2, also yields true.
     */
    public boolean getAgentState(DbConnection dbConn, long nodeId) throws SQLException {
        Connection con = dbConn.getJdbcConnection();
        boolean isAgentAlive = true;

        Statement stmt = null;
        ResultSet rs = null;

        String query = "SELECT bactive FROM " + Schema.NODE + " " + "WHERE idnode=" + nodeId;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);

            if (rs.next()) {
                if (rs.getInt(1) == FROZEN) {
                    isAgentAlive = false;
                }
            }

        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }

        return isAgentAlive;
    }

    /**
     * Fills in the effective maximum size of each WbMgrInfo in place and returns the same list.
     * For each partition, it adds the pool sizes of relations that are active on active nodes,
     * then adds the entry's local size unless that is frozen, and caps the total at
     * getMaxPossibleSize.
     */
    public List<WbMgrInfo> getAgentPartitionMaxRunSize(DbConnection dbConn, List<WbMgrInfo> infoList)
            throws SQLException {
        long partitionId = -1;

        int agentSize = 0, partSize = 0, totalSize;
        Statement stmt = null;
        String q = "SELECT SUM(np.isize), np.idpartition totalsize FROM " + Schema.NODE_PART_REL
                + " np, " + Schema.NODE + " n " + "WHERE np.idnode=n.idnode AND np.bactive=1 AND "
                + "n.bactive=1 " + "GROUP BY np.idpartition";
        try {
            stmt = dbConn.getJdbcConnection().createStatement();
            ResultSet rs = stmt.executeQuery(q);
            Map<Long, Integer> partSizeMap = new HashMap<Long, Integer>();
            while (rs.next()) {
                partSize = rs.getInt(1);
                partitionId = rs.getLong(2);
                // The map is keyed by partition id. Partitions with no qualifying relation do not
                // appear in it, and their entries below keep whatever effective size they already
                // had.
                partSizeMap.put(Long.valueOf(partitionId), Integer.valueOf(partSize));
            }
            // An empty map means no active relations anywhere, so no entry is changed.
            if (!partSizeMap.isEmpty()) {
                for (WbMgrInfo wi : infoList) {
                    if (partSizeMap.containsKey(wi.getGrpId())) {
                        if (wi.isFrozenLocal()) {
                            agentSize = 0;
                        } else {
                            agentSize = wi.getMaxLocalSize();
                        }

                        // For example, remote sum 6, local size 4 and max possible 8 give 10,
                        // which is capped to 8; with the local side frozen the result is 6.
                        totalSize = agentSize + partSizeMap.get(wi.getGrpId()).intValue();
                        if (totalSize > wi.getMaxPossibleSize()) {
                            totalSize = wi.getMaxPossibleSize();
                        }
                        wi.setMaxEffSize(totalSize);
                    }
                }
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return infoList;
    }


    /**
     * Lists nodes not marked deleted (bdeleteflag=2) that have no relation row for the given
     * partition, ordered by host name. These are the candidates that could be attached to it.
     */
    public List<AgentInfo> getAvailableAgentsNotAssociatedToPartition(DbConnection dbConn, long partitionId)
            throws SQLException {
        Connection con = dbConn.getJdbcConnection();
        Statement stmt = null;

        String query, hostname;

        long nodeId;

        List<AgentInfo> agentList = new ArrayList<AgentInfo>();
        AgentInfo agInfo;
        query = "SELECT n.idnode, n.sthostname FROM " + Schema.NODE + " n WHERE" +
                " n.idnode NOT IN (SELECT np.idnode FROM " + Schema.NODE_PART_REL + " np" +
                " WHERE np.idpartition=" + partitionId + ")" +
                " AND n.bdeleteflag=2" + " ORDER BY n.sthostname";
        try {
            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                nodeId = rs.getLong(1);
                hostname = rs.getString(2);
                // These nodes have no relation row yet, so each AgentInfo is built with the
                // requested partition id, size 0 and frozen=true rather than values read from the
                // database.
                agInfo = new AgentInfo(nodeId, partitionId, 0, true, hostname);
                agentList.add(agInfo);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return agentList;
    }
}
