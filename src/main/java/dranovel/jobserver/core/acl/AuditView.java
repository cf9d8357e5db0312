/*
 * Reads the audit trail table back as lists of AuditModel rows, optionally narrowed to one user
 * and to a set of action codes, always within a time window and newest first. The four query
 * methods share one pattern: build the SQL with SqlBuilder, bind the user name and the two window
 * bounds as parameters, then copy each row into a fresh AuditModel. Action codes are written into
 * the SQL text as literals through OrClause rather than bound.
 */
package dranovel.jobserver.core.acl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import dranovel.common.db.DbConnection;
import dranovel.common.db.OrClause;
import dranovel.common.db.SqlBuilder;
import dranovel.jobserver.util.Schema;

public class AuditView
{
   public static final String _stAuditTableName = Schema.ATRAIL;

   private AuditView() {}

   /**
    * Returns every action by one user timed at or after calStart and strictly before calEnd, so
    * adjoining windows such as 9:00 to 10:00 and 10:00 to 11:00 never both return a row stamped
    * 10:00.
    */
   public static ArrayList getAllActionsByUser(DbConnection dbc, String username, Calendar calStart, Calendar calEnd) throws SQLException
   {
      SqlBuilder builder = new SqlBuilder();
      ArrayList retarray = new ArrayList();
      builder.addFrom(_stAuditTableName);
      builder.addSelect("*");
      builder.addWhere("stusername=?");
      builder.addWhere("dtAction >= ? AND dtAction < ?");
      // Descending order puts the most recent action first in the returned list.
      builder.addOrderBy("dtAction DESC");

      PreparedStatement st = null;
      ResultSet rs = null;
      AuditModel model = null;
      Calendar tmpcal = Calendar.getInstance();
      try {
         st = dbc.getJdbcConnection().prepareStatement(builder.toString());
         st.setString(1, username);
         // The bounds are passed as instants built from each Calendar's epoch milliseconds.
         st.setTimestamp(2,new java.sql.Timestamp(calStart.getTime().getTime()));
         st.setTimestamp(3,new java.sql.Timestamp(calEnd.getTime().getTime()));
         rs = st.executeQuery();
         
         while (rs.next()) {
            model = new AuditModel();
            model.stUserName = rs.getString("STUSERNAME");

            tmpcal.setTime(rs.getTimestamp("DTACTION"));
            // One Calendar parses every row's timestamp; cloning it gives each model its own copy,
            // otherwise all models would share one object and show the last row's time.
            model.dtAction = (Calendar)tmpcal.clone();

            model.tAction = rs.getInt("TACTION");
            model.stDetail = rs.getString("STDETAIL");
            model.stKey = rs.getString("STKEY");
            retarray.add(model);
         }
      } finally {
          // Only the statement is closed; under JDBC this also closes its result set.
          if (st != null) st.close();
      }
      return retarray;
   }

   /**
    * Same user and window filter as getAllActionsByUser, further limited to rows whose action code
    * equals any value in tAction, e.g. {1, 2} adds tAction=1 OR tAction=2.
    */
   public static ArrayList getActionsByUser(DbConnection dbc, String username, int[] tAction, Calendar calStart, Calendar calEnd) throws SQLException
   {
      SqlBuilder builder = new SqlBuilder();
      ArrayList retarray = new ArrayList();
      OrClause or = new OrClause();
      builder.addFrom(_stAuditTableName);
      builder.addSelect("*");
      builder.addWhere("stusername=?");
      builder.addWhere("dtAction >= ? AND dtAction < ?");
      builder.addOrderBy("dtAction DESC");
      for (int i=0 ; i < tAction.length ; i++) {
         or.addOr("tAction="+tAction[i]);
      }
      // The OR clause holds only literals and no placeholders, so the user name and window bounds
      // keep parameter indexes 1 to 3.
      builder.addWhere(or.toString());

      PreparedStatement st = null;
      ResultSet rs = null;
      AuditModel model = null;
      Calendar tmpcal = Calendar.getInstance();
      try {
         st = dbc.getJdbcConnection().prepareStatement(builder.toString());
         st.setString(1, username);
         st.setTimestamp(2,new java.sql.Timestamp(calStart.getTime().getTime()));
         st.setTimestamp(3,new java.sql.Timestamp(calEnd.getTime().getTime()));
         rs = st.executeQuery();
         
         while (rs.next()) {
            model = new AuditModel();
            model.stUserName = rs.getString("STUSERNAME");

            tmpcal.setTime(rs.getTimestamp("DTACTION"));
            model.dtAction = (Calendar)tmpcal.clone();
            
            model.tAction = rs.getInt("TACTION");
            model.stDetail = rs.getString("STDETAIL");
            model.stKey = rs.getString("STKEY");
            retarray.add(model);
         }
      } finally {
          if (st != null) st.close();
      }
      return retarray;
   }

   /**
    * Like getAllActionsByUser without the user filter, so the window bounds bind at indexes 1 and
    * 2.
    */
   public static ArrayList getAllActions(DbConnection dbc, Calendar calStart, Calendar calEnd) throws SQLException
   {
      SqlBuilder builder = new SqlBuilder();
      ArrayList retarray = new ArrayList();
      builder.addFrom(_stAuditTableName);
      builder.addSelect("*");
      builder.addWhere("dtAction >= ? AND dtAction < ?");
      builder.addOrderBy("dtAction DESC");

      PreparedStatement st = null;
      ResultSet rs = null;
      AuditModel model = null;
      Calendar tmpcal = Calendar.getInstance();
      try {
         st = dbc.getJdbcConnection().prepareStatement(builder.toString());
         st.setTimestamp(1,new java.sql.Timestamp(calStart.getTime().getTime()));
         st.setTimestamp(2,new java.sql.Timestamp(calEnd.getTime().getTime()));
         rs = st.executeQuery();
         
         while (rs.next()) {
            model = new AuditModel();
            model.stUserName = rs.getString("STUSERNAME");

            tmpcal.setTime(rs.getTimestamp("DTACTION"));
            model.dtAction = (Calendar)tmpcal.clone();

            model.tAction = rs.getInt("TACTION");
            model.stDetail = rs.getString("STDETAIL");
            model.stKey = rs.getString("STKEY");
            retarray.add(model);
         }
      } finally {
          if (st != null) st.close();
      }
      return retarray;
   }

   /**
    * The action code filter of getActionsByUser applied over all users; the literal OR clause
    * again leaves the window bounds at indexes 1 and 2.
    */
   public static ArrayList getActions(DbConnection dbc, int[] tAction, Calendar calStart, Calendar calEnd) throws SQLException
   {
      SqlBuilder builder = new SqlBuilder();
      ArrayList retarray = new ArrayList();
      OrClause or = new OrClause();
      builder.addFrom(_stAuditTableName);
      builder.addSelect("*");
      builder.addWhere("dtAction >= ? AND dtAction < ?");
      builder.addOrderBy("dtAction DESC");
      for (int i=0 ; i < tAction.length ; i++) {
         or.addOr("tAction="+tAction[i]);
      }
      builder.addWhere(or.toString());

      PreparedStatement st = null;
      ResultSet rs = null;
      AuditModel model = null;
      Calendar tmpcal = Calendar.getInstance();
      try {
         st = dbc.getJdbcConnection().prepareStatement(builder.toString());
         st.setTimestamp(1,new java.sql.Timestamp(calStart.getTime().getTime()));
         st.setTimestamp(2,new java.sql.Timestamp(calEnd.getTime().getTime()));
         rs = st.executeQuery();
         
         while (rs.next()) {
            model = new AuditModel();
            model.stUserName = rs.getString("STUSERNAME");

            tmpcal.setTime(rs.getTimestamp("DTACTION"));
            model.dtAction = (Calendar)tmpcal.clone();

            model.tAction = rs.getInt("TACTION");
            model.stDetail = rs.getString("STDETAIL");
            model.stKey = rs.getString("STKEY");
            retarray.add(model);
         }
      } finally {
          if (st != null) st.close();
      }
      return retarray;
   }
}
