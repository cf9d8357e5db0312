package dranovel.jobserver.util;

import java.util.Date;

import dranovel.jobserver.core.flow.EmailPack;
import dranovel.jobserver.core.flow.LazyProcessor;
import dranovel.jobserver.core.flow.WbState;

/**
 * Queues alert emails.
 *
 */

public class MailAlertHelper
{
    //
    //  Pattern: Util class
    //
    private MailAlertHelper()
    {

    }

    /**
     * Put a web application alert on the LazyProcessor Queue.
     *
     * @param webAppName - the web application the alert is about
     * @param stMessageLeader  - gets inserted as the first line in a email alert
     * @param e - the exception that causes the failure, can be null
     * @param bSendEmail - passed on with the alert
     */
    public static void sendWebAppEmailAlert(String webAppName, String stMessageLeader, Throwable e, boolean bSendEmail)
    {
        //
        //  Place on work queue
        //
        Date oNow = new Date();
        // The timestamp is taken when the alert is queued, not when LazyProcessor handles it. This
        // method returns without waiting for any mail.
        EmailPack oPack = new EmailPack(webAppName, stMessageLeader, e, oNow, bSendEmail);
        LazyProcessor.getInstance().add(oPack);
    }

    /**
     * Put a system failure alert on the LazyProcessor Queue.
     *
     * @param stMessageLeader  - gets inserted as the first line in a email alert
     * @param e - the exception that causes the failure, can be null
     * @param bDefaultUserOnly - passed on with the alert
     */
    public static void sendSystemEmailAlert(String stMessageLeader, Throwable e, boolean bDefaultUserOnly)
    {
        //
        //  Place on work queue
        //
        Date oNow = new Date();
        // This uses the EmailPack form with no application name or job state. bDefaultUserOnly is
        // passed through unchanged.
        EmailPack oPack = new EmailPack(stMessageLeader, e, oNow, bDefaultUserOnly);
        LazyProcessor.getInstance().add(oPack);
    }

    /**
     * Put a job failure alert on the LazyProcessor Queue.
     *
     * @param oWbState - the job state with the error
     * @param stMessageLeader  - gets inserted as the first line in a email alert
     * @param e - the exception that causes the failure, can be null
     */
    public static void sendJobEmailAlert(WbState oWbState, String stMessageLeader, Throwable e)
    {
        //
        //  Place on work queue
        //
        Date oNow = new Date();
        // Job alerts carry the WbState instead of an application name and have no send flag.
        EmailPack oPack = new EmailPack(oWbState, stMessageLeader, e, oNow);
        LazyProcessor.getInstance().add(oPack);
    }

}
