/*
 * Link-styled "view" button that carries the ids, an optional bean name, a tasklet name and one of
 * the POPUP_WINDOW_* type codes for the action listener that handles its click. Both constructors
 * label it "view", store their arguments and apply the same styling and listener. The tasklet name
 * is not a constructor argument and must be set separately.
 */
package dranovel.jobserver.webapp.track;

import nextapp.echo.Button;
import nextapp.echo.Color;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.webapp.common.LookFeel;

public class ViewButton extends Button {

    public static final int POPUP_WINDOW_TASK_LIST = 1;
    public static final int POPUP_WINDOW_JOB_FAILURE = 2;
    public static final int POPUP_WINDOW_TASK_LOG = 3;
    public static final int POPUP_WINDOW_TASK_FAILURE = 4;
    public static final int POPUP_WINDOW_OUTPUT_VIEWER = 5;
    public static final int POPUP_WINDOW_INPUT_VIEWER = 6;
    public static final int POPUP_WINDOW_RUNTIME_VIEWER = 7;

    /**
     * WindowActionAdapter reads this through getId as the run id.
     */
    private long _id = -1;
    private long _lJobId = -1;
    private String _stFailMsg = null;
    private int _iPopupWindowType = POPUP_WINDOW_TASK_LIST;

    private String _stBeanName = null;
    private String _stTaskletName = null;

    ViewButton(long id, long lJobId, int iPopupWinType, ActionListener actionListener) {
        super("view");
        _id = id;
        _lJobId = lJobId;
        _iPopupWindowType = iPopupWinType;
        myInitOld(actionListener);
    }

    /**
     * Same as the other constructor, but it also records a bean name. Without it, getBeanName
     * returns null.
     */
    ViewButton(String stBeanName, long id, long lJobId, int iPopupWinType,
               ActionListener actionListener) {
        super("view");
        _stBeanName = stBeanName;
        _id = id;
        _lJobId = lJobId;
        _iPopupWindowType = iPopupWinType;
        myInitOld(actionListener);
    }

    public int getPopWindowType() {
        return _iPopupWindowType;
    }

    public String getFailureMsg() {
        return _stFailMsg;
    }

    public long getId() {
        return _id;
    }

    public long getJobId() {
        return _lJobId;
    }

    public String getBeanName() {
        return _stBeanName;
    }

    public void setTaskletName(String taskletName) {
        _stTaskletName = taskletName;
    }

    public String getTaskletName() {
        return _stTaskletName;
    }

    /**
     * Blue foreground and the shared link font make the button look like a hyperlink. The listener
     * passed in receives its clicks.
     */
    private void myInitOld(ActionListener actionListener) {
        setForeground(Color.BLUE);
        setFont(LookFeel.LINK_TEXT);
        addActionListener(actionListener);
    }

}
