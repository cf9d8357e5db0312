package dranovel.jobserver.webapp.sysadmin;

import echopoint.HtmlTemplatePanel;

import java.io.File;
import java.io.IOException;

import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;

import dranovel.jobserver.util.EJobServerProxy;
import dranovel.wgf.base.CDataHTMLContainer;
import dranovel.wgf.base.HelpPanel;

/**
 * Class used to display startup log in GUI.  
 */
class StartupLogPanel extends Panel
{
    // constants
    private static final String JS_STARTUP_LOG_FILE_PATH = "help-docs/serverStartupLog-help.html";
    private static final String AGENT_STARTUP_LOG_FILE_PATH = "help-docs/serverAgentStartupLog-help.html";

    // member vars
    private String _stAgentHostname = null;

    /**
     * Constructor
     * @param pstAgentHostname -- Hostname of running agent.  If null uses engine.
     */
    public StartupLogPanel(String pstAgentHostname)
    {
        // Must be set before myInit, which reads it to choose the help file and the log file.
        _stAgentHostname = pstAgentHostname;
        myInit();
    }

    /**
     * Constructor
     */
    public StartupLogPanel()
    {
        myInit();
    }

    /**
     * method for internal object initialization
     */
    private void myInit()
    {

        String stHelpFile = JS_STARTUP_LOG_FILE_PATH;
        // A null hostname selects the engine's help page and log file; any other value selects the
        // agent's.
        if (_stAgentHostname != null ) stHelpFile = AGENT_STARTUP_LOG_FILE_PATH;
        
        this.add( new HelpPanel(stHelpFile,
                                580, 570 ) );


        HtmlTemplatePanel oLogFileDisplay = null;

        oLogFileDisplay = new HtmlTemplatePanel();
        oLogFileDisplay.setInsets( new Insets( 10, 5 ) );

        try 
        {
            oLogFileDisplay.setFileCacheSizeLimit( 0 );

            // A missing log file gets a text notice and no log display. The file is fetched again
            // for setTemplate, so that second lookup is not checked.
            if ( !this.getStartupLogFile().exists() )
            {
                this.add( new Label( "Startup Log file does not exist" ) );
                return;
            }

            oLogFileDisplay.setTemplate(this.getStartupLogFile());
        }
        catch (IOException e)
        {
            // template could not be set -- a text notice is shown instead of the log display
            this.add( new Label( "Startup Log file could not be read" ) );
            return;
        }

        CDataHTMLContainer oContainer = new CDataHTMLContainer();
        oContainer.add( oLogFileDisplay);

        this.add( oContainer ) ;

    }
    
    /**
     * Return startup log file according to current's agent hostname file
     */    
    private File getStartupLogFile()
    {
         if ( _stAgentHostname != null)
                return ( EJobServerProxy.getInstance().getAgentStartLogFile(_stAgentHostname) ); 
         else
             return ( EJobServerProxy.getInstance().getStartLogFile() );

    }

    
}
