/*
 * Shows one tasklet's log records a page at a time, with paging controls, in an Echo panel. The
 * constructor builds the title, run and job labels, the page-size field, the stack-trace checkbox
 * and the navigation buttons. It also builds a JspComponent that renders jobTrackLog.jsp, with
 * this panel as the "jobTrackLogList" bean and the DisplayState as "displayState". Each navigation
 * action in actionPerformed first sets the paging state (_iButtonAction, _iCurrentMoreLogCount,
 * _iUpperBound), then calls generateBeanManual to fetch a page through LogAccess and refresh the
 * totals and the Previous/Next buttons, then calls update() to re-render the JSP. The re-render
 * reads the cached list, so the fetch must come before update(). selectionChange reloads from the
 * first page when the adapter reports a different run or task.
 */
package dranovel.jobserver.webapp.track;

import echopoint.PushButton;

import java.text.SimpleDateFormat;
import java.util.List;

import nextapp.echo.Button;
import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.LogAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.view.MsgRecordModel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.BeanGenerator;
import dranovel.wgf.base.JspComponent;
import dranovel.wgf.base.SelectableViewListener;

/**
 * Panel that displays the paged detailed log of a tasklet.
 *
 */
public class TaskBeanDetailPanel extends Panel implements ActionListener, BeanGenerator, SelectableViewListener
{
    private static final Color _oOddColor = LookFeel.ODD_COLOR;
    private static final Color _oEvenColor = LookFeel.EVEN_COLOR;
    private static final Font TITLE_FONT = new Font(Font.ARIAL, 1, 14);
    private static final int START_ACTION = 1;
    private static final int LAST_ACTION = 2;
    private static final int PREVIOUS_ACTION = 3;
    private static final int NEXT_ACTION = 4;
    /**
     * Page size used at startup and whenever the paging field does not hold an integer.
     */
    private static final int DEFAULT_MAX_MORE_SIZE = 50;
    private int _iPagingSize = DEFAULT_MAX_MORE_SIZE;
    private TextField _oPagingField = new TextField(String.valueOf(_iPagingSize), 5);
    private ReportingAdapter _oAdapter = null;
    private JspComponent _oJspComp = null;
    /**
     * The last navigation requested. generateBean uses it to choose how to fetch, and the checkbox
     * handler uses it to choose the label format.
     */
    private int _iButtonAction = START_ACTION;
    /**
     * 1-based index of the first record on the current page. It is set to 0 when the total is
     * zero, so the label reads "(0-0 of 0)".
     */
    private int _iCurrentMoreLogCount = 1;
    /**
     * Total reported by LogAccess at the last fetch. Bounds worked out before a fetch still use
     * this earlier value.
     */
    private long _lTotalRecords = 0;
    private int _iRecordCount = 0;
    private int _iMoreMultiple = 0;
    /**
     * Makes the next generateBean call query the server. Only generateBeanManual sets it, and
     * generateBean clears it at once, so renders started by the JspComponent get the cached list.
     */
    private boolean _bManualBeanGen = false;
    /**
     * Page returned to the JSP between fetches.
     */
    private List _oResultList = null;
    /**
     * Index of the last record shown in the label, capped at _lTotalRecords.
     */
    private long _iUpperBound = 0;
    private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
    private long _lCurrentRunId = -1;
    private long _lCurrentTaskId = -1;
    private long _lCurrentJobId = -1;
    private NameValueLabel _oJobRunIdLabel = null;
    private NameValueLabel _oJobNameLabel = null;
    private Button _oPrevBtn = null;
    private Button _oNextBtn = null;
    private Label _oStatsMoreLabel = null;
    /**
     * Set by setDirty so that selectionChange checks the adapter's ids even when the view is not
     * being selected.
     */
    private boolean _bDirty = false;
    private Label _oErrorMsg = new Label();

    private DisplayState _oDisplayState = new DisplayState();

    /**
     * Bean giving the JSP the stack-trace toggle. generateBean returns the instance itself, so the
     * JSP reads the current flag and not a copy.
     */
    public class DisplayState implements BeanGenerator
    {
        private boolean showExcep = false;

        public boolean isShowExcep()
        {
            return showExcep;
        }

        /**
         * Returns the value just stored.
         */
        public boolean setShowExcep(boolean showExcep)
        {
            this.showExcep = showExcep;
            return showExcep;
        }


        public Object generateBean()
        {
            return this;
        }
    }

    public TaskBeanDetailPanel()
    {
    }

    /**
     * Records the adapter's run, job and task ids so that selectionChange can tell later when the
     * selection has changed. The adapter must not be null, because it is used at once.
     */
    public TaskBeanDetailPanel(ReportingAdapter adapter)
    {
        _oAdapter = adapter;
        _lCurrentRunId = _oAdapter.getRunId();
        _lCurrentJobId = _oAdapter.getJobId();
        _lCurrentTaskId = _oAdapter.getTaskId();
        _oErrorMsg.setForeground(Color.RED);
        _oErrorMsg.setVisible(false);
        Panel oPanelTitle = new Panel();
        oPanelTitle.setHorizontalAlignment(4);
        Label oTitle = new Label("Tasklet Detailed Log");
        oTitle.setFont(TaskBeanDetailPanel.TITLE_FONT);
        oPanelTitle.add(oTitle);
        add(oPanelTitle);
        add(Filler.createVerticalStrut(5));
        _oJspComp = new JspComponent("/echo-jsp/jobTrackLog.jsp");
        // The JSP looks these beans up by the names given here. Renaming one breaks the page.
        _oJspComp.addBeanGenerator(this, "jobTrackLogList");
        _oJspComp.addBeanGenerator(_oDisplayState, "displayState");

        Grid oInfoGrid = new Grid();
        _oJobRunIdLabel = new NameValueLabel("Run ID:", String.valueOf(_oAdapter.getRunId()));
        _oJobNameLabel = new NameValueLabel("Job Name:", String.valueOf(_oAdapter.getJobName()));
        oInfoGrid.add(0, 0, _oJobRunIdLabel);
        oInfoGrid.add(1, 0, Filler.createHorizontalStrut(5));
        oInfoGrid.add(2, 0, _oJobNameLabel);
        add(oInfoGrid);

        CheckBox dispExcep = new CheckBox("Show Exception/Error StackTrace");
        dispExcep.setActionCommand("log_display_excep");
        dispExcep.addActionListener(this);
        PushButton closeBtn = new PushButton("Close");
        closeBtn.setActionCommand("log_close");
        closeBtn.addActionListener(this);
        PushButton startBtn = new PushButton("<<Start");
        startBtn.setActionCommand("log_start");
        startBtn.addActionListener(this);
        PushButton lastBtn = new PushButton("End>>");
        lastBtn.setActionCommand("log_last");
        lastBtn.addActionListener(this);
        PushButton summaryBtn = new PushButton("<-- Back To Tasklet Summary");
        summaryBtn.setActionCommand("back_to_summary");
        summaryBtn.addActionListener(this);
        add(Filler.createVerticalStrut(7));
        Grid oGrid = null;
        oGrid = new Grid();
        add(oGrid);
        Grid.Cell gridCell = oGrid.add(0, 0, new Label("Paging "));
        gridCell.add(_oPagingField);
        gridCell.setVerticalAlignment(16);
        oGrid.add(1, 0, Filler.createHorizontalStrut(30));
        gridCell = oGrid.add(2, 0, dispExcep);
        gridCell.setVerticalAlignment(16);
        gridCell.add(Filler.createHorizontalStrut(20));
        gridCell.add(_oErrorMsg);
        add(Filler.createVerticalStrut(7));


        _oStatsMoreLabel = new Label();
        oGrid = new Grid();
        add(oGrid);
        gridCell = oGrid.add(0, 0, summaryBtn);
        gridCell.add(Filler.createHorizontalStrut(3));
        gridCell.setLineWrap(false);
        oGrid.add(1, 0, closeBtn).
                add(Filler.createHorizontalStrut(50));
        gridCell = oGrid.add(2, 0, _oStatsMoreLabel);
        gridCell.add(Filler.createHorizontalStrut(5));
        gridCell.setLineWrap(false);
        gridCell.setVerticalAlignment(4);
        oGrid.add(3, 0, startBtn).
                add(Filler.createHorizontalStrut(3));

        // These two buttons have no action command. actionPerformed finds them by comparing the
        // event source, and it does this before any of the command checks.
        _oPrevBtn = new PushButton("<Previous");
        _oPrevBtn.addActionListener(this);
        _oNextBtn = new PushButton("Next>");
        _oNextBtn.addActionListener(this);
        // Both start disabled, and each fetch decides again whether they can be used.
        _oPrevBtn.setEnabled(false);
        _oPrevBtn.setForeground(Color.LIGHTGRAY);
        _oNextBtn.setEnabled(false);
        _oNextBtn.setForeground(Color.LIGHTGRAY);
        oGrid.add(4, 0, _oPrevBtn).add(Filler.createHorizontalStrut(3));
        oGrid.add(5, 0, _oNextBtn).add(Filler.createHorizontalStrut(3));
        oGrid.add(6, 0, lastBtn);

        add(Filler.createVerticalStrut(7));
        add(_oJspComp);
        // First fetch, with START_ACTION and index 1. It fills the cache, the button states and
        // the stats label before the first render.
        generateBeanManual();


    }

    public void setDirty()
    {
        _bDirty = true;
    }

    /**
     * Reloads only when the view is selected or dirty and the adapter's task or run id differs
     * from the one shown. Selecting the same task again keeps the current page. The job id is
     * refreshed but not compared.
     */
    public void selectionChange(boolean bSelect)
    {
        if (bSelect == true || _bDirty)
        {
            _bDirty = false;


            if (_lCurrentTaskId != _oAdapter.getTaskId() || _lCurrentRunId != _oAdapter.getRunId())
            {
                if (_oErrorMsg.isVisible())
                {
                    _oErrorMsg.setVisible(false);
                }

                _lCurrentRunId = _oAdapter.getRunId();
                _lCurrentJobId = _oAdapter.getJobId();
                _lCurrentTaskId = _oAdapter.getTaskId();

                refreshUI();
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // A pending error message is cleared on any action.
        if (_oErrorMsg.isVisible())
        {
            _oErrorMsg.setVisible(false);
        }

        // Moves back one page, clamped at record 1. Example: with a page size of 50, an index of
        // 51 becomes 1 and the label reads 1-50. After End left the index at 30, it becomes -20
        // and is clamped to 1.
        if (_oPrevBtn != null && e.getSource() == _oPrevBtn)
        {
            _iButtonAction = PREVIOUS_ACTION;
            _iCurrentMoreLogCount = _iCurrentMoreLogCount - _iPagingSize;
            if (_iCurrentMoreLogCount <= 1)
            {
                _iCurrentMoreLogCount = 1;
            }
            // The upper bound is computed with the total from the previous fetch and is not
            // recomputed after it.
            _iUpperBound = _iCurrentMoreLogCount + _iPagingSize - 1;
            if (_iUpperBound > _lTotalRecords)
            {
                _iUpperBound = _lTotalRecords;
            }
            if (_lTotalRecords == 0)
            {
                _iCurrentMoreLogCount = 0;
            }
            generateBeanManual();
            _oStatsMoreLabel.setText("(" + _iCurrentMoreLogCount + "-" + _iUpperBound + " of " + _lTotalRecords + ")");
            _oJspComp.update();
        }
        else if (_oPrevBtn != null && e.getSource() == _oNextBtn)
        {
            // Moves forward one page. Example: with a page size of 50 and 80 records, index 1
            // becomes 51 and the upper bound becomes 100, capped to 80, so the label reads "(51-80
            // of 80)".
            _iButtonAction = NEXT_ACTION;
            _iCurrentMoreLogCount = _iCurrentMoreLogCount + _iPagingSize;
            _iUpperBound = _iCurrentMoreLogCount + _iPagingSize - 1;
            if (_iUpperBound > _lTotalRecords)
            {
                _iUpperBound = _lTotalRecords;
            }
            if (_lTotalRecords == 0)
            {
                _iCurrentMoreLogCount = 0;
            }
            generateBeanManual();
            _oStatsMoreLabel.setText("(" + _iCurrentMoreLogCount + "-" + _iUpperBound + " of " + _lTotalRecords + ")");
            _oJspComp.update();
        }
        else if (e.getActionCommand().equals("log_close"))
        {
            // Delegates closing to the adapter.
            _oAdapter.closeWindow();
        }
        else if (e.getActionCommand().equals("log_start"))
        {
            try
            {
                // Start is the only action that reads the paging field. The other actions keep the
                // last accepted size. The value is clamped to the range 5 to 1000 and written
                // back: "2000" becomes 1000, "3" becomes 5, and non-numeric text such as "abc"
                // becomes 50.
                _iPagingSize = Integer.parseInt(_oPagingField.getText());
                if (_iPagingSize > 1000)
                {
                    _iPagingSize = 1000;
                    _oPagingField.setText("1000");
                }
                if (_iPagingSize < 5)
                {
                    _iPagingSize = 5;
                    _oPagingField.setText("5");
                }
            }
            catch (NumberFormatException ex)
            {
                _iPagingSize = DEFAULT_MAX_MORE_SIZE;
                _oPagingField.setText(String.valueOf(DEFAULT_MAX_MORE_SIZE));
            }
            _iButtonAction = START_ACTION;
            _iCurrentMoreLogCount = 1;
            // This label is rewritten from the fresh total inside generateBean, which runs next,
            // so a stale total here is overwritten.
            _iUpperBound = _iCurrentMoreLogCount + _iPagingSize - 1;
            if (_iUpperBound > _lTotalRecords)
            {
                _iUpperBound = _lTotalRecords;
            }
            generateBeanManual();
            _oStatsMoreLabel.setText("(" + _iCurrentMoreLogCount + "-" + _iUpperBound + " of " + _lTotalRecords + ")");
            _oJspComp.update();
        }
        else if (e.getActionCommand().equals("log_display_excep"))
        {
            // Toggles the flag and then fetches the same page again with the same action, so the
            // JSP can render the page with or without stack traces.
            if (_oDisplayState.isShowExcep())
            {
                _oDisplayState.setShowExcep(false);
            }
            else
            {
                _oDisplayState.setShowExcep(true);
            }

            generateBeanManual();
            // After End the label keeps the "end of" form and shows no range.
            if (_iButtonAction != LAST_ACTION)
            {
                _oStatsMoreLabel.setText("(" + _iCurrentMoreLogCount + "-" + _iUpperBound + " of " + _lTotalRecords + ")");
            }
            else
            {
                _oStatsMoreLabel.setText("( end of " + _lTotalRecords + ")");
            }
            _oJspComp.update();
        }
        else if (e.getActionCommand().equals("log_last"))
        {
            _iButtonAction = LAST_ACTION;
            // Starts the last page at total - size + 1, clamped at 1. Example: 120 records with a
            // page size of 50 gives 71. The total used is from the previous fetch.
            _iCurrentMoreLogCount = ((int) _lTotalRecords) - _iPagingSize + 1;
            if (_iCurrentMoreLogCount <= 1)
            {
                _iCurrentMoreLogCount = 1;
            }
            generateBeanManual();
            _oStatsMoreLabel.setText("( end of " + _lTotalRecords + ")");
            _oJspComp.update();
        }
        else if (e.getActionCommand().equals("back_to_summary"))
        {
            _oAdapter.selectViewTaskBeanSummary();
        }
    }

    /**
     * Resets to the first page for the new ids. The label set here uses the old total, and the
     * START branch of generateBean replaces it after the fetch.
     */
    public void refreshUI()
    {

        _oJobRunIdLabel.setText(String.valueOf(_lCurrentRunId));
        _oJobNameLabel.setText(_oAdapter.getJobName());
        _iButtonAction = START_ACTION;
        _iCurrentMoreLogCount = 1;
        _iUpperBound = _iCurrentMoreLogCount + _iPagingSize - 1;
        if (_iUpperBound > _lTotalRecords)
        {
            _iUpperBound = _lTotalRecords;
        }
        generateBeanManual();
        _oStatsMoreLabel.setText("(" + _iCurrentMoreLogCount + "-" + _iUpperBound + " of " + _lTotalRecords + ")");
        _oJspComp.update();
    }

    /**
     * The only route by which a real fetch happens. Rendering alone never queries the server.
     */
    private void generateBeanManual()
    {
        _bManualBeanGen = true;
        generateBean();
    }

    /**
     * Called both by the JspComponent when it renders and by generateBeanManual. Without the
     * manual flag it returns the cached page.
     */
    public Object generateBean()
    {

        if (_bManualBeanGen == false)
        {
            return _oResultList;
        }
        _bManualBeanGen = false;

        List oResultList = null;
        // A new LogAccess is created for each fetch. The total is read from the same instance
        // after getTaskLogfile, so that read must stay after the fetch.
        LogAccess oMsgManager = new LogAccess();

        try
        {
            // one extra record is fetched to tell whether a next page exists
            if (_iButtonAction == LAST_ACTION)
            {
                // For End, -2 is passed in place of a start index, with the same look-ahead size
                // as the forward fetches.
                oResultList = oMsgManager.getTaskLogfile(_lCurrentJobId, _lCurrentRunId, _lCurrentTaskId, -2, _iPagingSize + 1);
            }
            else if (_iButtonAction == START_ACTION)
            {
                oResultList = oMsgManager.getTaskLogfile(_lCurrentJobId, _lCurrentRunId, _lCurrentTaskId, _iCurrentMoreLogCount, _iPagingSize + 1);
            }
            else if (_iButtonAction == NEXT_ACTION)
            {
                oResultList = oMsgManager.getTaskLogfile(_lCurrentJobId, _lCurrentRunId, _lCurrentTaskId, _iCurrentMoreLogCount, _iPagingSize + 1);
            }
            else if (_iButtonAction == PREVIOUS_ACTION)
            {
                // Previous fetches exactly one page with no look-ahead, and its branch below
                // enables Next without checking.
                oResultList = oMsgManager.getTaskLogfile(_lCurrentJobId, _lCurrentRunId, _lCurrentTaskId, _iCurrentMoreLogCount, _iPagingSize);
            }

            _lTotalRecords = oMsgManager.getTotalRecordsTaskLog();
            boolean hasTopTask = false;
            // For Start and Next, when the look-ahead record at index _iPagingSize is present, it
            // is removed and hasTopTask is set. Example: with a size of 50, 51 rows come back, 50
            // are kept and Next is enabled. With 30 rows, Next stays disabled.
            for (int i = 0; i < oResultList.size(); i++)
            {
                MsgRecordModel oMsgRec = (MsgRecordModel) oResultList.get(i);
                if (_iButtonAction == NEXT_ACTION || _iButtonAction == START_ACTION)
                {
                    if (i == _iPagingSize)
                    {
                        hasTopTask = true;

                        oResultList.remove(_iPagingSize);
                        break;
                    }
                }
            }


            // After End there is nothing further, so Next is off. Previous is on only when the
            // page does not begin at record 1.
            if (_iButtonAction == LAST_ACTION)
            {
                _oNextBtn.setEnabled(false);
                _oNextBtn.setForeground(Color.LIGHTGRAY);
                if (_iCurrentMoreLogCount <= 1)
                {
                    _oPrevBtn.setEnabled(false);
                    _oPrevBtn.setForeground(Color.LIGHTGRAY);
                }
                else
                {
                    _oPrevBtn.setEnabled(true);
                    _oPrevBtn.setForeground(Color.BLACK);
                }
            }
            else if (_iButtonAction == NEXT_ACTION || _iButtonAction == START_ACTION)
            {
                if (hasTopTask)
                {
                    _oNextBtn.setEnabled(true);
                    _oNextBtn.setForeground(Color.BLACK);
                }
                else
                {
                    _oNextBtn.setEnabled(false);
                    _oNextBtn.setForeground(Color.LIGHTGRAY);
                }
                if (_iCurrentMoreLogCount <= 1)
                {
                    _oPrevBtn.setEnabled(false);
                    _oPrevBtn.setForeground(Color.LIGHTGRAY);
                }
                else
                {
                    _oPrevBtn.setEnabled(true);
                    _oPrevBtn.setForeground(Color.BLACK);
                }
                // On Start the bounds and label are recomputed with the total just fetched, so the
                // first page after a reload shows the right counts. Example: 0 records gives "(0-0
                // of 0)".
                if (_iButtonAction == START_ACTION)
                {
                    _iUpperBound = _iCurrentMoreLogCount + _iPagingSize - 1;
                    if (_iUpperBound > _lTotalRecords)
                    {
                        _iUpperBound = _lTotalRecords;
                    }
                    if (_lTotalRecords == 0)
                    {
                        _iCurrentMoreLogCount = 0;
                    }
                    _oStatsMoreLabel.setText("(" + _iCurrentMoreLogCount + "-" + _iUpperBound + " of " + _lTotalRecords + ")");
                }
            }
            else if (_iButtonAction == PREVIOUS_ACTION)
            {
                // Coming back from a later page means a next page exists. Previous is turned off
                // only at record 1; otherwise it keeps its state.
                _oNextBtn.setEnabled(true);
                _oNextBtn.setForeground(Color.BLACK);
                if (_iCurrentMoreLogCount <= 1)
                {
                    _oPrevBtn.setEnabled(false);
                    _oPrevBtn.setForeground(Color.LIGHTGRAY);
                }

            }
        }
        catch (ServerTxException oException)
        {
            // The error is shown in _oErrorMsg, and the button states are left as they were. If
            // the fetch itself failed, the cached list becomes null.
            AppLog.logMsg(_oErrorMsg, oException);
        }

        // Cached so that later renders by the JspComponent return this page without fetching
        // again.
        _oResultList = oResultList;
        return oResultList;
    }
}
