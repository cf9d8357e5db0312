package dranovel.jobserver.util;

import dranovel.jobserver.wsi.JobServerOpenService;

/**
 * Job server service operations.
 */
public interface JobServerService extends JobServerOpenService
{

    /**
     * Launches the JS container startup script, a non zero result means failure
     */

    abstract public int remoteLaunchStartupScript() ;

    /**
     * Prepares for stopping the web server
     */

    abstract public void preStopWebServer() ;


}
