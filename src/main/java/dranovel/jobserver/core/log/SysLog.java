package dranovel.jobserver.core.log;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import dranovel.common.util.Debug;
import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.util.EmailHandler;
import dranovel.jobserver.util.ResourceFactory;

/**
 * The container's system logger. Messages go to the given handler (or a ConsoleHandler for
 * tool logging), warnings and errors are also mailed through the email handler, and on an
 * external jvm everything is forwarded to the primary jvm.
 */
public class SysLog extends Logger
{

   /** id used when logging for tools; logs to the console. */
   public static final int TOOLOGGING = -1;

   /** id used on an external jvm; logs are forwarded to the primary jvm. */
   public static final int EXTERNAL_JVM_LOGGING = 9999;


   /**
    * This is the container logger
    */
   public static final String INTERN_CONTAINER_LOGGER = "internal_container_log";


   /**
    *  External jvm logging modes..
    *
    */
   public enum EXT_JVM_LOG_MODE
   {
     INFO, WARNING,  ERROR
   };

   /**
    * Each initInstance replaces this instance without closing the previous one.
    */
   private static SysLog _oSelf = null;

    /** id of the ejs this log belongs to. */
   private static long _lIdEJS = -1;

    /** This handler deals with the output of all of the logging info.*/
   private Handler _oHandler = null;

   private EmailHandler _oEmailHandler = null;


  private SysLog(Handler oHandler, EmailHandler emailHandler )
  {
     super(INTERN_CONTAINER_LOGGER, null);
     this.addHandler( oHandler );
     _oHandler = oHandler;
     _oEmailHandler = emailHandler;
     // Records reach only this logger's own handlers and never the parent handlers.
     this.setUseParentHandlers(false);
     this.setLevel(Level.INFO);
     // Only this constructor sets the INFO level and registers the logger with the LogManager. The
     // id-based constructor does neither.
     LogManager.getLogManager().addLogger( this );
  }

  private SysLog(Handler oHandler, EmailHandler emailHandler,  long ejs_id) throws IOException
  {
     super(INTERN_CONTAINER_LOGGER, null);
     _lIdEJS = ejs_id;

     // Tool logging writes to a new ConsoleHandler, yet oHandler is still stored as _oHandler.
     if (_lIdEJS == TOOLOGGING)
     {
         this.addHandler( new ConsoleHandler() );
     }
     else
     {
        this.addHandler( oHandler );
     }


     _oHandler = oHandler;
     _oEmailHandler = emailHandler;
     this.setUseParentHandlers(false);
  }

  /*****
   * Return the ejs id this belongs to.
   * @return the ejs id
   */
  public long getEJSID()
  {
    return _lIdEJS;
  }


  /*****
   * Return the singleton.
   * @return the singleton
   */
  public static SysLog getInstance()
  {
     return _oSelf;
  }

  
  public synchronized static void initInstance(Handler oHandler, EmailHandler emailHandler, long ejs_id) throws IOException
  {
     _oSelf = new SysLog(oHandler, emailHandler, ejs_id);
  }

  public synchronized static void initInstance(Handler oHandler, EmailHandler emailHandler)throws IOException
  {
     _oSelf = new SysLog(oHandler, emailHandler);
  }

  public synchronized static void closeInstance()
  {
     if (_oSelf != null)
     {
         _oSelf.close();
         _oSelf = null;
     }
  }
  /**
   * Closes the first handler.
   */
  public synchronized void close()
  {
     // Both constructors add a handler, so index 0 exists. Only that first handler is closed.
     Handler h = this.getHandlers()[0];

     if ( h != null )
     {
         h.close();
     }
  }

  /**
   * Closes the first handler when the logger is garbage collected.
   */
  protected void finalize() throws Throwable
  {
     close();
  }

  /**
   * Logs an info message.
   */
  public  void logMsg(String s)
  {

      // Every log method first calls Debug.print_1, whatever the mode or debug setting.
      Debug.print_1(s, _oSelf);

      // On an external jvm the message is forwarded to the primary jvm instead of being logged
      // here. The raw flag is false for the methods that mail and true for the Raw and debug
      // variants.
      if (this.isExternalJVMLogging())
         SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.INFO, false, s, null);
      else
         log(Level.INFO, s);
  }

  /**
   * Logs a warning and mails it to the sys admin.
   */
  public  void logWarn( String s )
  {
     Debug.print_1(s, _oSelf);

     if (this.isExternalJVMLogging())
     {
        SysLog.sendExternalJVMLogging( EXT_JVM_LOG_MODE.WARNING, false, s, null);
        // Returning here means no mail is sent from an external jvm.
        return;
     }
     else
        log(Level.WARNING, s);


     //send to the sys admin w/email.
     if (_oEmailHandler != null)
         _oEmailHandler.publish(Level.WARNING, s, null );

     
  }
  /**
   * Logs a warning and mails it to the sys admin.
   */
  public void logWarn(String s, Throwable exception)
  {

      Debug.print_1(s,  exception, _oSelf);

      if (this.isExternalJVMLogging())
      {
         SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.WARNING, false, s, exception);
         return;
      }
      log(java.util.logging.Level.WARNING, s, exception);

    //send to the sys admin w/email.
      if (_oEmailHandler != null)
         _oEmailHandler.publish(Level.WARNING, s, exception );
  }

  public void logWarn(Throwable exception)
  {

      Debug.print_1("",  exception, _oSelf);

      if (this.isExternalJVMLogging())
      {
         SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.WARNING, false, "", exception);
         return;
      }
      log(java.util.logging.Level.WARNING, "", exception);

    //send to the sys admin w/email.
      if (_oEmailHandler != null)
         _oEmailHandler.publish(Level.WARNING, "", exception );
  }

  /**
   * Logs an error and mails it to the sys admin.
   */
  public  void logError( String s )
  {

     Debug.print_1(s, _oSelf);

     if (this.isExternalJVMLogging())
     {
        SysLog.sendExternalJVMLogging( EXT_JVM_LOG_MODE.ERROR, false, s, null);
        return;
     }
     else
       this.log(Level.SEVERE, s);

     //send to the sys admin w/email.
      if (_oEmailHandler != null)
         _oEmailHandler.publish(Level.SEVERE, s, null );
  }
  /**
   * Logs an error and mails it to the sys admin.
   */
  public void logError(Throwable exception)
  {

     Debug.print_1("",  exception, _oSelf);

     if (this.isExternalJVMLogging())
     {
        SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.ERROR, false, "", exception);
        return;
     }
     log(java.util.logging.Level.SEVERE, "", exception);

    //send to the sys admin w/email.
      if (_oEmailHandler != null)
         _oEmailHandler.publish(Level.SEVERE, "", exception );
  }

  /**
   * Logs an error and mails it to the sys admin.
   */
  public  void logError(String s, Throwable exception)
  {

     Debug.print_1(s,  exception, _oSelf);
     if (this.isExternalJVMLogging())
     {
        SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.ERROR, false, s, exception);
        return;
     }
     else
       log(Level.SEVERE, s, exception);

     //send to the sys admin w/email.
      if (_oEmailHandler != null)
         _oEmailHandler.publish(Level.SEVERE, s, exception );

     
  }

 
  /**
   * Logs a warning without sending an email.
   */
  public void logWarnRaw(String s)
  {

    Debug.print_1( s, _oSelf);
    if (this.isExternalJVMLogging())
    {
         SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.WARNING, true, s, null);
      return;
    }
    else
      log(Level.WARNING, s);
  }


  /**
   * Logs a debug message if debug logging is on.
   */
  public void logDebug(String s, Throwable exception)
  {
    Debug.print_1(s, exception, _oSelf);
    // Only logged when Debug.isDebugLog() is true.
    if (Debug.isDebugLog())
    {    if (this.isExternalJVMLogging())
        {
            SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.INFO, true, s, exception);
            return;
        }
        else
           log(Level.WARNING, "DEBUG: " + s , exception);
    }
  }

  public void logDebug(Throwable ex)
  {
    Debug.print_1("", ex, _oSelf);
    if (Debug.isDebugLog())
    {
        if (this.isExternalJVMLogging())
        {
           SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.WARNING, true, "", ex);
           return;
        }
        else
           log(Level.INFO, "DEBUG: " , ex);
    }
  }



  public void logDebug(String s)
  {
    Debug.print_1(s, _oSelf);
    if (Debug.isDebugLog())
    {
      if (this.isExternalJVMLogging())
      {
        SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.WARNING, true, s, null);
        return;
      }
      else
        log(Level.WARNING, s);
    }
  }



  /**
   * Logs a warning without sending an email.
   */
  public void logWarnRaw(String s,  Throwable exception)
  {
    Debug.print_1(s, _oSelf);
    if (this.isExternalJVMLogging())
    {
         SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.WARNING, true, s, exception);
         return;
    }
    else
       log(Level.WARNING, s, exception);
  }

   public void logWarnRaw(Throwable exception)
  {
    Debug.print_1("", exception, _oSelf);
    if (this.isExternalJVMLogging())
    {
        SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.WARNING, true, "", exception);
        return;
    }
    else
       log(Level.WARNING, "", exception);
  }

  /**
   * Logs an error without sending an email.
   */
  public void logErrorRaw(String s)
  {
    Debug.print_1(s, _oSelf);
    if (this.isExternalJVMLogging())
    {
        SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.ERROR, true, s, null);
        return;
    }
    else
       log(Level.SEVERE, s);
  }

   /**
   * Logs an error without sending an email.
   */
  public void logErrorRaw(Throwable exception)
  {
    Debug.print_1("", exception, _oSelf);
    if (this.isExternalJVMLogging())
    {
        SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.ERROR, true, "", exception);
        return;
    }
    else
      log(Level.SEVERE, "", exception);
  }


  /**
   * Logs an error without sending an email.
   */
  public void logErrorRaw(String s,  Throwable exception)
  {
    Debug.print_1(s, _oSelf);
    if (this.isExternalJVMLogging())
    {
        SysLog.sendExternalJVMLogging(EXT_JVM_LOG_MODE.ERROR, true, s, exception);
        return;
    }
    else
       log(Level.SEVERE, s, exception);
  }

 

  /**
   * Static, so its result depends only on the shared id and not on the instance it is called
   * through.
   */
  private static boolean isExternalJVMLogging()
  {
     if (_lIdEJS == EXTERNAL_JVM_LOGGING)
        return true;
     else
       return false;
  }

    //send log messages from the external jvm to the primary jvm.
  private static void sendExternalJVMLogging(EXT_JVM_LOG_MODE logMode, boolean bIsRaw, String s,  Throwable exception)
  {

        try
        {
            //we send the logging info to the primary jvm, since we are the external jvm..
            String name = "JVM-" +  ResourceFactory.getInstance().getExternalJVMRunID() + ": " + s;

            RemoteAppResourceProxy.getInstance().getEJServerInfSimple().syslogProxy(logMode, bIsRaw, name, exception);
            
        }
        catch ( RemoteException ex )
        {
                ex.printStackTrace();
        }
        catch( ContainerException ex2 )
        {
            ex2.printStackTrace();
        }

  }

  /**
   * internal to the container. An external jvm is set up to dump stuff into the
   * jvm that spawned it.
   * @param record
   */
  public static void sendExternalJVMLogging(LogRecord record)
  {
      // ERROR is the default. SEVERE keeps it, and so does any level not matched below.
      EXT_JVM_LOG_MODE logMode = EXT_JVM_LOG_MODE.ERROR;


      //determine the priority the logger info with.
      if ( record.getLevel().intValue()  !=  Level.SEVERE.intValue() )
      {
           if ( record.getLevel().intValue()  == Level.WARNING.intValue() )
               logMode = EXT_JVM_LOG_MODE.WARNING;
           else if ( record.getLevel().intValue()  == Level.INFO.intValue() )
               logMode = EXT_JVM_LOG_MODE.INFO;
           else if ( record.getLevel().intValue()  < Level.INFO.intValue() )
               logMode = EXT_JVM_LOG_MODE.INFO;
      }

      // Records forwarded through this path are always sent as raw.
      sendExternalJVMLogging(logMode, true, record.getMessage(), record.getThrown() );

  }

   

  
}
