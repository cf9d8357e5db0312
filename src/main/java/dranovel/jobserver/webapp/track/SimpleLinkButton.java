/*
 * Builds a link button labelled with a run id that opens the task summary page for that run in a
 * separate browser window of fixed size. The constructor sets the label and tooltip and stores the
 * ids, job name and server state. It then calls myInit, which reads those fields to build the URL
 * and its query string.
 */
package dranovel.jobserver.webapp.track;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import nextapp.echo.Color;

import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.LinkButton;
import dranovel.wgf.base.WebLog;

/**
 * 
 * Consolidate look of link buttons - avoids redundancy of code
 * 
 *
 */
public class SimpleLinkButton extends LinkButton {

    /**
     * Run id shown as the label and sent as js_rid.
     */
    private long _id = -1;
    private long _lJobId = -1;
    private String _stJobName = null;
    private boolean _bIsServerRunning = false;
    private int _iIsServerRunning = 0;
    private AuthInstance _oInstance = null;

    // ----------------------------------------------------------

    SimpleLinkButton(AuthInstance oInstance, long id, long lJobId,
            String stJobName, boolean bIsServerRunning, long lRetryRunId) {

        String stName = String.valueOf(id);
        // -1 means no retry; any other value stars the label, e.g. run 42 retried from run 7 of
        // job 5 reads "42*" with tooltip "JobID:5 | Retry job of original run id:7".
        if (lRetryRunId != -1) {
            stName += "*";
            this.setToolTipText("JobID:" + lJobId
                    + " | Retry job of original run id:" + lRetryRunId);
        } else {
            this.setToolTipText("JobID:" + lJobId);
        }

        super.setText(stName);
        _id = id;
        _lJobId = lJobId;
        _stJobName = stJobName;

        _bIsServerRunning = bIsServerRunning;
        if (_bIsServerRunning) {
            // So js_rng in the URL is 1 for a running server and 0 otherwise.
            _iIsServerRunning = 1;
        }

        _oInstance = oInstance;
        // Must stay last, since myInit reads every field set above.
        myInit();
    }

    // ----------------------------------------------------------

    private void myInit() {

        super.setForeground(Color.BLUE);
        super.setFont(LookFeel.LINK_TEXT);

        // Sent in the query string only if UTF-8 encoding throws.
        String stJnm = "nothing";
        try {
            stJnm = URLEncoder.encode(_stJobName, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            WebLog.getInstance().logError(
                    "Problem parsing job name: " + _stJobName, uee);
        }
        String url = "trackreport";
        String win = "js_tksummary_";

        // A cloned app window targets trackreport2 and window js_tksummary_2, others the 1
        // variants, so the two kinds of window open separate summary windows.
        if (_oInstance.isClonedAppWindow()) {
            url = url + "2";
            win = win + "2";
        } else {
            url = url + "1";
            win = win + "1";
        }

        super.setUseRotatingWindows(true);
        super.setCloseWindowName(win);
        super.setURL(url);
        // For job 5 named "Daily Load" and run 42 on a running server, this gives
        // ?js_jid=5&js_jnm=Daily+Load&js_rid=42&js_rng=1.
        super.setUrlParams("?js_jid=" + _lJobId + "&js_jnm=" + stJnm
                + "&js_rid=" + _id + "&js_rng=" + _iIsServerRunning);
        super.setWindowName(win);
        super.setWidth(850);
        super.setHeight(425);
        super.setMenubar(false);
        super.setResizable(true);
    }

    // ----------------------------------------------------------

}
