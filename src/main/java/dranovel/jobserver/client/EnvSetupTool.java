/*
 * Command-line tool that reads the COMMAND system property and runs one environment task, ending
 * the JVM with an exit code that a calling script can test. Most branches first call
 * ResourceFactory.initInstance with the EJS_HOME directory and then toolConfig, because the
 * helpers read ports, paths and the database driver from that singleton. The process-listing tasks
 * read a file of process lines, find a tag token shaped tag-port-version in each line and pass the
 * parsed PID, port and version between methods through three instance fields. The database setup
 * task builds a JDBC URL from the OPTION properties, proves the admin user's rights on a scratch
 * table and then runs the statements of a SQL template.
 */
package dranovel.jobserver.client;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import dranovel.common.db.DbConnection;
import dranovel.common.db.DbManager;
import dranovel.common.db.DbManagerMysql;
import dranovel.common.db.DbManagerOracle;
import dranovel.common.db.DbManagerPostgresql;
import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.RemoteNodeResourceProxy;
import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.util.ConfigPropertiesException;
import dranovel.jobserver.util.Muftah;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.util.StartupConfigTasks;
import dranovel.jobserver.util.SystemInfo;

public class EnvSetupTool {

  /**
   * _stPid, _stPort and _stInstallVersion are overwritten by parsePsInfo for each line it parses
   * (isServerTypeRunningInVersion sets only _stPid), so callers must read them right after that
   * call, before the next line is parsed.
   */
  private String _stPort = null;
  private String _stPid = null;
  private String _stInstallVersion = null;

  /**
   * Each tag marks one kind of server in a process line; the token holding it is split on '-', so
   * "-Djsepstag-8080-3" yields "Djsepstag", then port "8080", then version "3", and a tag token
   * must carry both fields after it.
   */
  private static final String NODESERVER_TAG = "-Djsnpstag-";
  private static final String JOBSERVER_TAG = "-Djsepstag-";
  private static final String WEBSERVER_TAG = "-Djswpstag-";
  private static final String DBSERVER_TAG = "-Djsdpstag-";
  private static final String EXT_JVMSERVER_TAG = "-Djsejvmpstag-";

  /**
   * Only main creates an instance, so the shared fields belong to one run.
   */
  private EnvSetupTool() {
  }

  /**
   * Any exception escaping go ends the process with exit code 1; a configuration error gets its
   * own message naming system-conf.properties, and every other exception also prints a stack
   * trace.
   */
  public static void main(String[] args) {
     EnvSetupTool ct = new EnvSetupTool();
     try {
        ct.go(args);
     }
     catch(ConfigPropertiesException cpe) {
        System.out.println("system-conf.properties Not Valid - "+cpe.toString());
        System.exit(1);
     }
     catch (Exception e) {
        System.out.println("Problem starting up - "+e.toString());
        e.printStackTrace();
        System.exit(1);
     }
  }

  /**
   * COMMAND picks the task; if it is not set, command is null and the first equals call throws,
   * which main reports with exit 1, and a command that matches no branch returns without doing
   * anything.
   */
  private void go(String[] args) throws Exception,ConfigPropertiesException {
      String command = System.getProperty("COMMAND");
      String envDir = System.getProperty("EJS_HOME");

      // Database setup needs no ResourceFactory; OPTION1 to OPTION8 map in order to database type,
      // schema name, host, port, admin user, admin password, database name and job server user.
      if(command.equals("-initializeDB")) {
         this.dbConfig(System.getProperty("OPTION1"),System.getProperty("OPTION2"),
         System.getProperty("OPTION3"),
         System.getProperty("OPTION4"),
         System.getProperty("OPTION5"),
         System.getProperty("OPTION6"),
         System.getProperty("OPTION7"),
         System.getProperty("OPTION8")
         );
      }
      else if(command.equals("-searchForServer")) {
          // For -searchForServer, exit 0 means the server was judged to be up or a matching
          // process line was found, and 1 means no match; a PARAM1 value other than the four
          // server types does nothing.
          String filename = System.getProperty("PID_FILENAME");
          String version = System.getProperty("INSTALL_VERSION");
          String type = System.getProperty("PARAM1");

          if(type.equals("jobserver")) {
                ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
                ResourceFactory.getInstance().toolConfig(false);
                int status = pingJobServer();
                boolean proceed = false;
                // Only when the server cannot be reached is the process file searched; any other
                // status ends with exit 0 at once.
                if(status == 5) { //5 is returned when the server could not be reached
                  proceed = true;
                }

                if(proceed == false) {
                   System.exit(0);
                }
                else {
                   // Passing the configured RMI port means only a job server line whose tag has
                   // that same port and the requested install version counts as a match.
                   int rc = searchForServerMatch(filename,type,version,(String.valueOf(ResourceFactory.getInstance().getRmiPort())));
                   System.exit(rc);
                }
          }
	  else if(type.equals("webserver")) {
              ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
              ResourceFactory.getInstance().toolConfig(false);
              ServerAccess sa = new ServerAccess();
              // If the status check returns without an exception, the web container is taken as up
              // and the tool exits 0; any exception falls through to the file search on the HTTP
              // port.
              try {
                 sa.simpleWebserverContainerStatusCheck(ResourceFactory.getInstance().getHostName());
                 System.exit(0);
              }
              catch(Exception e) {
                 //do nothing since we assume the container is not up
              }

              int rc = searchForServerMatch(filename,type,version,(String.valueOf(ResourceFactory.getInstance().getHttpPort())));
              System.exit(rc);
          }
	  else if(type.equals("dbserver")) {
               ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
               ResourceFactory.getInstance().toolConfig(true);
               String dbport = String.valueOf(ResourceFactory.getInstance().getDatabasePort());
               // With reporting off, standaloneDbCheck itself exits 0 when the connection and
               // query succeed, so the file search below only runs when the local database check
               // failed.
               this.standaloneDbCheck(false);
               int rc = searchForServerMatch(filename,type,version,dbport);
               System.exit(rc);
          }
	  else if(type.equals("nodeserver")) {
                ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
                ResourceFactory.getInstance().toolConfig(false);
                // A status of 1 exits 0 at once; otherwise the file is searched for a node server
                // line on the node RMI port.
                int status = this.pingNodeServer();
                if(status == 1) { //node server is responding
                   System.exit(0);
                }
                else {
                   int rc = searchForServerMatch(filename,type,version,(String.valueOf(ResourceFactory.getInstance().getNodeRmiPort())));
                   System.exit(rc);
                }
        }
      }
      else if(command.equals("-startupcheck")) {
            ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
            ResourceFactory.getInstance().toolConfig(true);

            // The system info file is written before the environment check; if writing it fails,
            // genSystemInfoFile exits 1 and the check never runs.
            genSystemInfoFile();
            generalEnvCheck();
            System.exit(0); //just to be sure
      }
      else if(command.equals("-generalEnvCheck")) {
            ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
            ResourceFactory.getInstance().toolConfig(true);
            generalEnvCheck();
            System.exit(0); //just to be sure
      }
      else if(command.equals("-standaloneDbCheck")) {
            // standaloneDbCheck ends the process itself, with 0 on success and 4 on failure.
            ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
            ResourceFactory.getInstance().toolConfig(true);
            standaloneDbCheck();
      }
      else if(command.equals("-nodestatus")) {
            ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
            ResourceFactory.getInstance().toolConfig(true);
            this.nodeStatus();
      }
      else if(command.equals("-nodeshutdown")) {
            // Runs the same local database check as -standaloneDbCheck, so the exit status is 0 or
            // 4.
            ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
            ResourceFactory.getInstance().toolConfig(true);
            standaloneDbCheck();
      }
      else if(command.equals("-nodestopagent")) {
            // Also runs the local database check, exiting 0 or 4.
            ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
            ResourceFactory.getInstance().toolConfig(true);
            System.getProperty("PARAM1");
            standaloneDbCheck();
      }
      else if(command.equals("-nodestopagents")) {
            // Same local database check, exiting 0 or 4.
            ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
            ResourceFactory.getInstance().toolConfig(true);
            standaloneDbCheck();
      }
      else if(command.equals("-copyWebTemplate")) {
           ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
           ResourceFactory.getInstance().toolConfig(false);
           // SERVER_XML_FILE gives the target path; copyWebTemplate exits 0 after the copy
           // returns.
           String servXmlPath = System.getProperty("SERVER_XML_FILE");
           copyWebTemplate(servXmlPath);
      }
      else if(command.equals("-statusPidInfo")) {
           // Only initInstance is called here, without toolConfig, because printing the process
           // file needs no configured ports; the method does not call System.exit.
           ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
           String filename = System.getProperty("PID_FILENAME");
           statusPidInfoPrint(filename);
      }
      else if(command.equals("-genSystemInfoFile")) {
           ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
           ResourceFactory.getInstance().toolConfig(false);
           genSystemInfoFile();
      }
      else if(command.equals("-parsePort")) {
           ResourceFactory.initInstance(envDir,ResourceFactory.RFactoryType.TOOL);
           ResourceFactory.getInstance().toolConfig(false);
           String jdbcUrl = ResourceFactory.getInstance().getJdbcUrl();
           // The port is the text after the last ':' of the JDBC URL, so a URL ending in
           // "host:5432" prints 5432.
           int start = jdbcUrl.lastIndexOf(':');
           // A URL with no ':' prints ERROR and exits 1.
           if(start == -1) {
              System.out.println("ERROR");
              System.exit(1);
           }
           String port = jdbcUrl.substring(start+1,jdbcUrl.length());
           int temp = 9001;
           // A tail that is not a plain integer, such as "5432/jsdb", fails to parse, prints ERROR
           // and exits 1.
           try {
              temp = Integer.parseInt(port);
           }
           catch(Exception e) {
              System.out.println("ERROR");
              System.exit(1);
           }
           System.out.println(temp);
           System.exit(0);
      }
  }

  /**
   * Checks the environment in order: exit 2 when m.isMuftahValid() is false, exit 3 when
   * m.isStandardProduct() is true, exit 4 when the database cannot be reached or its JS_PROPS
   * table cannot be queried; it returns normally only when every check passes.
   */
  private void generalEnvCheck() {
    SystemInfo si = new SystemInfo();
    Muftah m = si.getMuftah();
    // step tells the catch block which stage failed: 1 while connecting, 2 once the query on the
    // table has started.
    int step = 1;

    if(m.isMuftahValid() == false) {
       System.err.println("License Not Valid: "+m.muftahParseMsg());
       System.exit(2);
    }
    else {
       if(m.isStandardProduct()) {
          System.exit(3);
       }
    }

    DbManager db = ResourceFactory.getInstance().getDriver();
    DbConnection dbc = null;

    try {
    	if(db != null) {
	       dbc = db.getDbConnection();
        }

    	// A null driver also leaves dbc null, so both cases report that the database was not
    	// found.
    	if(dbc == null) {
          System.out.println("Error: Remote Database Not Found");
          System.exit(4);
    	}

        // Set before the query so that an exception from the query is reported as a missing schema
        // and not as an unreachable database.
        step = 2;
	Statement stmt = dbc.getJdbcConnection().createStatement();
   	// The query only has to succeed; whether the table holds rows does not matter.
   	stmt.executeQuery("Select * FROM "+Schema.JS_PROPS).next(); //we don't care whether or not next() finds a row
    }
    catch(Exception e) {
       String msg = null;
       if(step == 2) {
          msg = "Database Schema NOT Present";
       }
       else {
          msg = "Remote Database Not Found";
       }
       System.out.println("Error: "+msg);
       System.exit(4);
    }
    finally {
       // The connection is closed whether the query succeeded or threw.
       if(dbc != null) {
           dbc.close();
    	}
    }
  }

  /**
   * Runs the local database check with error messages on, so any failure ends with exit 4.
   */
  private void standaloneDbCheck() {
      this.standaloneDbCheck(true);
  }

  /**
   * Connects to the local database and queries the JS_PROPS table, then exits 0 on success; with
   * errorReporting false every failure returns quietly to the caller instead of printing and
   * exiting 4.
   */
  private void standaloneDbCheck(boolean errorReporting) {
    DbManager db = ResourceFactory.getInstance().getDriver();
    DbConnection dbc = null;
    int step = 1;

    try {
      if(db != null) {
           dbc = db.getDbConnection();
      }

      if(dbc == null) {
         if(errorReporting==false) {
            return;
         }
         System.out.println("Error: Local Database Failed to Start");
         System.exit(4);
      }

      // From here on, a failure means the database answered but the table query failed.
      step = 2;
      Statement stmt = dbc.getJdbcConnection().createStatement();
      stmt.executeQuery("Select * FROM "+Schema.JS_PROPS).next();
   }
   catch(Exception e) {
       String msg = null;
       if(step == 2) {
          msg = "Local Database Schema NOT Present";
       }
       else {
          msg = "Local Database Failed to Start";
       }
       // With reporting off, the message is built but not shown and control returns to the caller,
       // which then searches the process file.
       if(errorReporting==false) {
          return;
       }
       // Unlike generalEnvCheck, the exception text is appended to help tell a startup failure
       // from a missing table.
       System.out.println("Error: "+msg+": "+e.getMessage());
       System.exit(4);
   }
   finally {
       if(dbc!=null) {
          dbc.close();
       }
   }

   System.exit(0); //success
  }

  /**
   * Hands the root path, HTTP port and HTTP shutdown port to StartupConfigTasks, which writes a
   * server XML file at newFilePath; the process then exits 0.
   */
  private void copyWebTemplate(String newFilePath) {
     ResourceFactory rf = ResourceFactory.getInstance();
     StartupConfigTasks.copyServerXmlFile(rf.getRootPath(),
     String.valueOf(rf.getHttpPort()),String.valueOf(rf.getHttpShutdownPort()),newFilePath);
     System.exit(0);
  }

  /**
   * Returns normally on success so the caller can go on; any exception prints its message and
   * stack trace and exits 1.
   */
  private void genSystemInfoFile() {
     SystemInfo si = new SystemInfo();
     try {
        si.createSystemInfoFile();
     }
     catch(Exception e) {
        System.out.println("Trouble creating system info file - "+e.getMessage());
        e.printStackTrace();
        System.exit(1);
     }
  }

  /**
   * Prints every tagged process listed in pidFile, grouped by install version; each entry is
   * stored as "<version>Install Version&&<label>[ Port = p | PID = n ]" so that sorting in
   * printProcessInfo brings entries of one version together.
   */
  private void statusPidInfoPrint(String pidFile) {
      FileReader fr = null;
      LineNumberReader lnr = null;
      String add = null;
      // alreadyPrinted holds PIDs across all tags, so a PID that appears on several lines is
      // listed only once, under the first tag found for it.
      HashSet alreadyPrinted = new HashSet();
      try {
         fr = new FileReader(new File(pidFile));
         lnr = new LineNumberReader(fr);
         ArrayList data2 = new ArrayList();
         while( true ) {
               add = lnr.readLine();
               if( add == null ) {
                     break;
               }
               // Empty lines are skipped, and lines holding none of the five tags are ignored.
               if(add.length()==0) {
                  continue;
               }
               else if(add.indexOf(JOBSERVER_TAG) != -1) {
                  this.parsePsInfo(add,JOBSERVER_TAG);
                  if(alreadyPrinted.contains(this._stPid)) {
                     continue;
                  }
                  String jsAl = "  JS Container    ";
                  // For version "3", port "8080" and PID "1234" this stores "3Install Version&&
                  // JS Container    [ Port = 8080 | PID = 1234 ]".
                  data2.add(_stInstallVersion+"Install Version&&"+jsAl+"[ Port = "+_stPort+" | PID = "+_stPid+" ]");
                  alreadyPrinted.add(_stPid);
               }
               else if(add.indexOf(NODESERVER_TAG) != -1) {
                  this.parsePsInfo(add,NODESERVER_TAG);
                  if(alreadyPrinted.contains(this._stPid)) {
                     continue;
                  }
                  String jsAl = "  Agent Container ";
                  data2.add(_stInstallVersion+"Install Version&&"+jsAl+"[ Port = "+_stPort+" | PID = "+_stPid+" ]");
                  alreadyPrinted.add(_stPid);
               }
               else if(add.indexOf(WEBSERVER_TAG) != -1) {
                  this.parsePsInfo(add,WEBSERVER_TAG);
                  if(alreadyPrinted.contains(this._stPid)) {
                     continue;
                  }
                  String jsAl = "  Web Server      ";
                  data2.add(_stInstallVersion+"Install Version&&"+jsAl+"[ Port = "+_stPort+" | PID = "+_stPid+" ]");
                  alreadyPrinted.add(_stPid);
               }
               else if(add.indexOf(DBSERVER_TAG) != -1) {
                  this.parsePsInfo(add,DBSERVER_TAG);
                  if(alreadyPrinted.contains(this._stPid)) {
                     continue;
                  }
                  String jsAl = "  Local Database  ";
                  data2.add(_stInstallVersion+"Install Version&&"+jsAl+"[ Port = "+_stPort+" | PID = "+_stPid+" ]");
                  alreadyPrinted.add(_stPid);
               }
               else if(add.indexOf(EXT_JVMSERVER_TAG) != -1) {
                   this.parsePsInfo(add,EXT_JVMSERVER_TAG);
                   if(alreadyPrinted.contains(this._stPid)) {
                      continue;
                   }
                   String jsAl = "  JS External JVM ";
                   data2.add(_stInstallVersion+"Install Version&&"+jsAl+"[ Port = "+_stPort+" | PID = "+_stPid+" ]");
                   alreadyPrinted.add(_stPid);
               }
         }

         // The header is printed only when at least one tagged process was found.
         if(data2.size() > 0) {
            System.out.println("\t***** All JobServer Processes Running on this Host Machine *****");
         }
         this.printProcessInfo(data2);
      }
      catch (NoSuchElementException nsee) {
         System.out.println("Problem parsing process file - environment is not setup properly");
      }
      catch(IOException ioe) {
         System.out.println("Problem reading process file - environment is not setup properly");
      }
      finally {
         if(fr != null) {
            try {
               fr.close();
            }
            catch(IOException ioe) {
            }
         }
      }
  }

  //the first token of a line is the pid; the tag token carries port and install version
  private void parsePsInfo(String input, String tag) {
      StringTokenizer st = new StringTokenizer(input);
      boolean isPid = true;

      // Tokens are split on whitespace; only the first sets the PID.
      while(st.hasMoreTokens()) {
           String key = st.nextToken();
           if(isPid == true) {
             _stPid=key.trim();
             isPid=false;
           }
           // Every token containing the tag overwrites port and version, so the last such token
           // wins; if a line has none, both keep the values of an earlier line.
           if(key.trim().indexOf(tag) != -1) {
              // "-Djsnpstag-9000-3" splits on '-' into "Djsnpstag", "9000" and "3", because
              // StringTokenizer skips the leading delimiter.
              StringTokenizer st2 = new StringTokenizer(key.trim(),"-");
              st2.nextToken(); //skip the tag name
              _stPort = st2.nextToken();
              _stInstallVersion = st2.nextToken();
           }
      }
   }

  /**
   * Sorts the entries as plain strings, so versions compare by characters and "10..." comes before
   * "9..."; a new "Environment" header is printed each time the version prefix changes.
   */
  private void printProcessInfo(ArrayList data2) {
       Collections.sort(data2);
       String envNo = null;
       StringTokenizer st = null;
       String jsAl = null;
       String prevEnvNo = "";
       Iterator keys = data2.iterator();
       while(keys.hasNext()) {
           // StringTokenizer treats each '&' as a delimiter, so "&&" splits the entry into exactly
           // two tokens as long as the label holds no '&'.
           st = new StringTokenizer((String)keys.next(),"&&");
           envNo = st.nextToken();
           jsAl = st.nextToken();
           if(envNo.equals(prevEnvNo)==false) {
                // Removes the 15-character "Install Version" suffix, so "3Install Version" is
                // shown as ID = 3.
                System.out.println("\nEnvironment ( ID = "+envNo.substring(0,envNo.length()-"Install Version".length())+" )");
                prevEnvNo = envNo;
           }
           System.out.println(jsAl);
        }
  }

  /**
   * A null keyport means the port is not compared, only the version.
   */
  private int searchForServerMatch(String filename, String type, String version) {
          return searchForServerMatch(filename,type,version,null);
  }


  /**
   * Returns 0 at the first line of the file whose tag token for this server type has the wanted
   * version and, if keyport is given, the same port; otherwise it returns 1, including for an
   * empty or unreadable file.
   */
  private int searchForServerMatch(String filename, String type, String version, String keyport) {
          FileReader fr = null;
          LineNumberReader lnr = null;
          String add = null;
          int retVal = 1;
          try {
                 fr = new FileReader(new File(filename));
                 lnr = new LineNumberReader(fr);

                 String search = null;
                 // The four type names map to their tags; go only calls this with these four
                 // values.
                 if(type.equals("webserver")) {
                     search = WEBSERVER_TAG;
                 }
                 else if(type.equals("jobserver")) {
                     search = JOBSERVER_TAG;
                 }
                 else if(type.equals("dbserver")) {
                     search = DBSERVER_TAG;
                 }
                 else if(type.equals("nodeserver")) {
                     search = NODESERVER_TAG;
                 }

                 while( true ) {
                       add = lnr.readLine();
                       if( add == null ) {
                             break;
                       }
                       if(add.equals("")) {
                          //simply ignore empty lines
                       }
                       else if(add.indexOf(search) == -1) {
                          //simply continue, not the server type we are looking for
                       }
                       else {
                          // Each candidate line overwrites retVal, and only a 0 stops the loop, so
                          // a file with no match ends with 1.
                          retVal = isServerTypeRunningInVersion(add,search,version,keyport);
                          if(retVal==0) {
                             break;
                          }
                       }
                 }
          }
          catch (IOException ioe) {
             // A missing or unreadable file counts as no match.
             System.out.println("Problem reading file process info file");
             return 1;
          }
          finally {
             if(fr != null) {
                try {
                   fr.close();
                }
                catch(IOException ioe) {
                }
             }
          }

          return retVal;
  }

  //check if a server keyed by 'key' is running in Version 'version'
  private int isServerTypeRunningInVersion(String input, String key, String version, String keyport) {
      // Starts as 1 so a line without the key token reports no match.
      int retValue = 1;

      StringTokenizer st = new StringTokenizer(input);
      String keyword = null;
      boolean isPid = true;

      while(st.hasMoreTokens()) {
           keyword = st.nextToken();
           if(isPid == true) {
             _stPid=keyword.trim();
             isPid=false;
           }
           // Only the first token containing the key is examined; with version "3" and keyport
           // "8080", the token "-Djsepstag-8080-3" gives 0 and "-Djsepstag-9090-3" gives 1.
           if(keyword.trim().indexOf(key) != -1) {
              retValue = 1;
              StringTokenizer st2 = new StringTokenizer(keyword.trim(),"-");
              st2.nextToken(); //skip the tag name
              String portS = st2.nextToken();
              if(version.equals(st2.nextToken())) {
                if(keyport==null) {
                  retValue = 0;
                }
                else if(keyport.equals(portS)) {
                  retValue = 0;
                }
              }
              break;
           }
      }

      return retValue;
  }


  /**
   * Sets up the database step by step: build the JDBC URL and driver for dbType, choose schema
   * prefix and grant rules, prove the admin user can create, index, grant on and drop a scratch
   * table, read the SQL template, rewrite its placeholders and run each statement; every failure
   * prints a message and exits 1, and success exits 0.
   */
  private void dbConfig(String dbType, String schemaName, String databaseHost, String databasePort, String adminUser,
          String adminPasswd, String jdbcDBName, String jobserverUser) {
          DbManager dbManager = null;
          // Base folder for templates: EJS_HOME/database/, with the template file name appended
          // later.
          String sqlFilePath = System.getProperty("EJS_HOME")+ResourceFactory.FILESEP+"database"+ResourceFactory.FILESEP;
          String template = null;
          String jdbcUrl = null;
          boolean addSchemaPrefix = true;
          boolean addGrant = false;
          addSchemaPrefix = true;

          if(dbType.equals("oracle")) {
            // Host "db1", port "1521" and name "ORCL" give "jdbc:oracle:thin:@db1:1521:ORCL".
            jdbcUrl = "jdbc:oracle:thin:@"+databaseHost+":"+databasePort+":"+jdbcDBName;
            dbManager = new DbManagerOracle(jdbcUrl,adminUser,adminPasswd);
          }
          else if(dbType.equals("postgre")) {
             jdbcUrl = "jdbc:postgresql://"+databaseHost+":"+databasePort+"/"+jdbcDBName;
             dbManager = new DbManagerPostgresql(jdbcUrl,adminUser,adminPasswd);
          }
          else if(dbType.equals("mysql")) {
              jdbcUrl = "jdbc:mysql://"+databaseHost+":"+databasePort+"/"+jdbcDBName;
              dbManager = new DbManagerMysql(jdbcUrl,adminUser,adminPasswd);
          }

          // Oracle uses the job server user as the schema and adds no grants.
          if(dbType.equals("oracle")) {
             schemaName = jobserverUser;
             addSchemaPrefix = true;
             addGrant = false;
          }
          else if(dbType.equals("postgre")) {
            // PostgreSQL adds grants to the job server user, except when no_schema is given and
            // that user equals the admin user, ignoring case.
            addGrant = true;
            addSchemaPrefix = true;
            if(schemaName.equals("no_schema")) { //no_schema means not to put the schema name in front of 'js_'
              schemaName = "";
              if(jobserverUser.equalsIgnoreCase(adminUser)) {
                 addGrant = false;
              }
            }
          }
          else if(dbType.equals("mysql")) {
             // MySQL never prefixes table names but still issues grants.
             addSchemaPrefix = false;
             addGrant = true;
          }

          Statement stmt = null;
          //SQL Test
          try {
             // Only a SQLException is caught here; the same Statement is reused for the probe and
             // for every template statement.
             stmt = dbManager.getDbConnection().getJdbcConnection().createStatement();
          }
          catch(SQLException sqle) {
             System.out.println("Error: Not able to connect to database at jdbc url: "+jdbcUrl);
             System.out.println(sqle.getMessage());
             System.out.println("Database configuration failed");
             System.exit(1);
          }

          String jsSetupTestStr = null;
          // With schema "js" and prefixing on, the scratch table is "js.js_setup_test"; otherwise
          // it is unqualified.
          if(addSchemaPrefix == true && schemaName.length()>0) {
            jsSetupTestStr = schemaName+".js_setup_test";
          }
          else {
            jsSetupTestStr = "js_setup_test";
          }

          try {
            // The probes run in order (create, index, grant, drop), and each later failure drops
            // the scratch table so a repeated run can create it again.
            stmt.executeUpdate("CREATE TABLE "+jsSetupTestStr+" (var varchar(2))");
          }
          catch(SQLException sqle) {
             System.out.println("Error: Admin user \""+adminUser+"\" does not have rights to create table or other related problem");
             System.out.println(sqle.getMessage());
             System.out.println("Database configuration failed");
             System.exit(1);
          }

          try {
            stmt.execute("CREATE INDEX js_setup_test_indx ON "+jsSetupTestStr+" (var)");
          }
          catch(SQLException sqle) {
              System.out.println("Error: Admin user \""+adminUser+"\" does not have rights to create index or other related problem");
            System.out.println(sqle.getMessage());
            System.out.println("Database configuration failed");
            try {
              stmt.execute("DROP TABLE "+jsSetupTestStr);
            }
            catch(SQLException sqle2) {
              System.out.println("Not able to cleanup js_setup_test table - you may need to drop this table manaully");
            }
            System.exit(1);
          }

          if(addGrant) {
            try {
              // Granting all four rights on the scratch table proves the admin user may grant them
              // before the template tries the same on real tables.
              stmt.execute("GRANT SELECT ON "+jsSetupTestStr+" TO "+jobserverUser);
              stmt.execute("GRANT UPDATE ON "+jsSetupTestStr+" TO "+jobserverUser);
              stmt.execute("GRANT INSERT ON "+jsSetupTestStr+" TO "+jobserverUser);
              stmt.execute("GRANT DELETE ON "+jsSetupTestStr+" TO "+jobserverUser);
            }
            catch(SQLException sqle) {
                if(addSchemaPrefix) {
                  System.out.println("Error: Admin user \""+adminUser+"\" does not have permission to GRANT rights to other users in the schema named \""+schemaName+"\"");
                }
                else {
                  System.out.println("Error: Admin user \""+adminUser+"\" does not have permission to GRANT rights to other users");
                }
              System.out.println(sqle.getMessage());
              System.out.println("Database configuration failed");
              try {
                stmt.execute("DROP TABLE "+jsSetupTestStr);
              }
              catch(SQLException sqle2) {
                System.out.println("Not able to cleanup js_setup_test table - you may need to drop this table manaully");
              }
              System.exit(1);
            }
          }

          try {
            // A failed drop leaves the scratch table behind and stops before any template
            // statement runs.
            stmt.execute("DROP TABLE "+jsSetupTestStr);
          }
          catch(SQLException sqle) {
            System.out.println("Error: Admin user does not have rights to DROP tables or other related problem");
            System.out.println("Error: Not able to DROP js_setup_test table - you may need to drop this table manaully");
            System.out.println(sqle.getMessage());
            System.out.println("Database configuration failed");
            System.exit(1);
          }

          //CHECK ON FILE EXISTENCE
          if(dbType.equals("oracle")) {
            // The template file name depends on dbType; the file must exist under
            // EJS_HOME/database/template.
            template = "template"+ResourceFactory.FILESEP+"template-oracle.sql";
          }
          else if(dbType.equals("postgre")) {
             template = "template"+ResourceFactory.FILESEP+"template-psql.sql";
          }
          else if(dbType.equals("mysql")) {
              template = "template"+ResourceFactory.FILESEP+"template-mysql.sql";
          }
          sqlFilePath += template; //add the template filename

          // With EJS_HOME "/opt/ejs" and '/' as separator, this checks
          // "/opt/ejs/database/template/template-psql.sql".
          File f = new File(sqlFilePath);
          if(f.exists() == false) {
            System.out.println("Error: SQL file not found: "+sqlFilePath);
            System.out.println("Database configuration failed");
            System.exit(1);
          }

          LineNumberReader lnr = null;
          try {
             FileReader fr = new FileReader(f);
             lnr = new LineNumberReader(fr);
          }
          catch(FileNotFoundException fnfe) {
           System.out.println("Error: Problem accessing SQL file: "+sqlFilePath);
           System.out.println(fnfe.getMessage());
           System.out.println("Database configuration failed");
           System.exit(1);
          }

          ArrayList sql = new ArrayList();
          String singleSql = "";
          String s=null;
          //READ SQL FILE
          try {
            // jsStr is "schema." or empty; it is empty when the schema name is empty or prefixing
            // is off.
            String jsStr = schemaName+".";
            if(schemaName.length() == 0) {
              jsStr = "";
            }
            if(addSchemaPrefix == false) {
              jsStr = "";
            }

            // Non-blank lines are joined with a leading space until a line contains ';', which
            // ends one statement; statements mentioning BEGIN WORK or COMMIT WORK are dropped.
            grantLoop:
            while((s=lnr.readLine())!=null) {
                 if(s.trim().length()==0) {
                   continue;
                 }
                 singleSql += (" "+s);
                 if(s.indexOf(";")!=-1) {
                    if(singleSql.indexOf("BEGIN WORK") != -1 || singleSql.indexOf("COMMIT WORK") != -1) {
                      singleSql = "";
                      continue grantLoop;
                    }

                    singleSql.trim();

                    // replaceFirst and replaceAll take a regular expression, so the '.' after the
                    // placeholder matches any one character; "CREATE TABLE @schemaname@.js_props"
                    // with schema "js" becomes "CREATE TABLE js.js_props".
                    if(addSchemaPrefix) {
                      if(singleSql.indexOf("INSERT INTO") != -1) {
                         singleSql = singleSql.replaceFirst("@schemaname@.",jsStr);
                      }
                      else if(singleSql.indexOf("CREATE TABLE") != -1) {
                         singleSql = singleSql.replaceFirst("@schemaname@.",jsStr);
                      }
                      else if(singleSql.indexOf("CREATE INDEX") != -1) {
                         // CREATE INDEX replaces every placeholder because both the index name and
                         // the table name carry one.
                         singleSql = singleSql.replaceAll("@schemaname@.",jsStr);
                      }
                      else if(singleSql.indexOf("GRANT") != -1) {
                         if(addGrant) {
                            singleSql = singleSql.replaceFirst("@schemaname@.",jsStr);
                         }
                      }
                      else {
                         System.out.println("Error: Problem parsing SQL file (unknown command). File may be corrupt");
                         System.out.println("Error: JobServer partitially completed. May need to manually cleanup");
                         System.out.println("SQL statement: "+singleSql);
                         System.out.println("Database configuration failed");
                         System.exit(1);
                      }
                     }

                     // GRANT statements are dropped when grants are off; otherwise the text must
                     // contain "TO" and the job server user replaces @jobserveruser@.
                     if(singleSql.indexOf("GRANT") != -1) {
                         if(addGrant==false) {
                           singleSql = "";
                           continue;
                         }
                         int grantUserLoc = singleSql.indexOf("TO");
                         if(grantUserLoc == -1) {
                            System.out.println("Error: Problem parsing SQL file (GRANT statement). File may be corrupt");
                            System.out.println("SQL statement: "+singleSql);
                            System.out.println("Database configuration failed");
                            System.exit(1);
                         }
                         singleSql = singleSql.replaceFirst("@jobserveruser@",jobserverUser);
                     }

                    // Every ';' is removed so each list entry is a single bare statement for
                    // execute.
                    sql.add(singleSql.replaceAll(";",""));
                    singleSql = "";
                 }
            }
          }
          catch(IOException ioe) {
           System.out.println("Error: Problem reading from file: "+sqlFilePath);
           System.out.println(ioe.getMessage());
           System.out.println("Database configuration failed");
           System.exit(1);
          }
          finally {
            try {
              // lnr is set here, since a failure to open the file exits before this block.
              lnr.close();
            }
            catch(IOException ioe) {
            }
          }

          try {
              boolean debug = false;
              // Setting js.tooldebug to "true" echoes each statement before it runs.
              debug = System.getProperty("js.tooldebug","false").equals("true");
              for(int i=0;i<sql.size();i++) {
                  String sqlS = (String)sql.get(i);
                  if(debug) {
                     System.out.println("DEBUG: "+sqlS);
                  }
                  // Statements run in file order and the first failure exits 1; statements already
                  // executed are not undone here.
                  stmt.execute(sqlS);
              }
          }
          catch(SQLException sqle) {
            System.out.println("Error: Not able to completely create new database schema. You may need to manually cleanup the database");
            System.out.println(sqle.getMessage());
            System.exit(1);
          }

          System.out.println("Successfully configured JobServer database\n");
          System.exit(0);
  }

  private int pingJobServer() {
    // go treats 5 as "server not reachable"; a ServerTxException maps to that same value, and any
    // other status comes from ServerAccess.ping.
    int stat = 5;
    ServerAccess sa = new ServerAccess();
    try {
       stat = sa.ping();
    }
    catch(ServerTxException ste) {
       stat = 5;
    }
    return stat;
  }

  //returns 1 if the node server responds, 2 otherwise
  private int pingNodeServer() {
     int stat = 1;
     // Only RemoteException and ContainerException turn into status 2; any other exception
     // propagates to main.
     try {
         RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple().checkContainerResponding();
     }
     catch(RemoteException re) {
         stat = 2;
     }
     catch(ContainerException ce) {
         stat = 2;
     }
     return stat;
  }

  private void nodeStatus() {
     throw new UnsupportedOperationException("Not yet implemented");
  }

}
