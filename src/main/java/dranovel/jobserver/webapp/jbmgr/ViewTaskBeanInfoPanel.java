package dranovel.jobserver.webapp.jbmgr;

import echopoint.PushButton;

import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
 * Panel is used for viewing information about the selected bundle -
 * i.e. Tasklet or application bundles.
 * This panel extends Panel and implements ActionListener.
 */
public class ViewTaskBeanInfoPanel
        extends Panel
        implements ActionListener,
                   SelectableViewListener {

    /**
     * Title for application bundles.
     */
    private static final String APP_BUNDLE_TITLE = "App Bundle Description"; //$NON-NLS-1$
    /**
     * Title for tasklet bundles.
     */
    private static final String TASKLET_BUNDLE_TITLE = "Tasklet Bundle Description"; //$NON-NLS-1$

    /**
     * Class must be configured with instance.
     */
    private JbMgrInstance _oAppInstance = null;

    /**
     * JobServer Main Screen button.
     */
    private PushButton _oMainBtn = null;

    /**
     * Currently selected Tasklet Bean name.
     */
    private String _stSelectedTaskBean = null;

    /**
     * Label indicating <em>name</em> property of tasklet Bean.
     */
    private Label _oNameLabel = new Label();
    /**
     * Label indicating <em>Symbolic Name</em> property of tasklet Bean
     * This name should be used to uniquely identify Tasklet bundle.
     */
    private Label _oSymbolicNameLabel = new Label();
    /**
     * Label indicating <em>category</em> property of tasklet Bean.
     */
    private Label _oCategoryLabel = new Label();
    /**
     * Label indicating <em>version</em> property of tasklet Bean.
     */
    private Label _oVersionLabel = new Label();
    /**
     * Label indicating <em>description</em> property of tasklet Bean.
     */
    private Label _oDescLabel = new Label();
    /**
     * Label indicating <em>vendor</em> property of tasklet Bean.
     */
    private Label _oVendorLabel = new Label();
    /**
     * Label indicating <em>servicesClass</em> property of tasklet bean.
     */
    private Label _oServiceClassLabel = new Label();
    /**
     * Label indicating <em>inputBeanClass</em> property of tasklet bean.
     */
    private Label _oInputBeanClassLabel = new Label();

    /**
     * Label indicating <em>outputBeanClass</em> property of tasklet bean.
     */
    private Label _oOutputBeanClassLabel = new Label();
    /**
     * Label indicating <em>customizerClass</em> property of tasklet bean.
     */
    private Label _oCustomizerClassLabel = new Label();

    /**
     * Label indicating <em>RuntimeViewerClass</em> property of tasklet bean.
     */
    private Label _oRuntimeViewerClassLabel = new Label();

    /**
     * Container for generated Grid with values.
     */
    private Container _oMainGrid = null;


    /**
     * The view's title.
     */
    private AppTitlePanel _oViewTitleTextLabel = new AppTitlePanel(""); // bundle type name will be added in drawXXX method

    /**
     * Error line for loading failures. generateModel hides it before every load, so a message
     * never stays on screen for a bundle other than the one it was raised for.
     */
    private AppErrorLabel _oMsgError = new AppErrorLabel();


    /**
     * Empty private constucor.
     */
    private ViewTaskBeanInfoPanel() {
        // nop ctor
    }

    /**
     * Initialized main panel and with <code>appInstance</code>.
     *
     * @param appInstance application instance is needed for communicating
     * with application
     */
    public ViewTaskBeanInfoPanel(final JbMgrInstance appInstance) {
        // The add calls run in on-screen order: help, title, Back button, error line, bundle name,
        // then the container that generateModel refills on each selection.
        super();
        this._oAppInstance = appInstance;

        setHorizontalAlignment(2);// we want to start from left

        add(new HelpPanel("help-docs/jbmgrViewInfo-help.html", 580, 570));
        add(Filler.createVerticalStrut(5));

        add(_oViewTitleTextLabel);
        add(Filler.createVerticalStrut(20));


        _oMainBtn = new PushButton("<-- Back"); //$NON-NLS-1$
        _oMainBtn.addActionListener(this);
        add(_oMainBtn);

        add(_oMsgError);

        add(Filler.createVerticalStrut(20));

        Label allBundlesLabel = new Label("Bundle Name: ");
        allBundlesLabel.setFont(new Font(Font.TIMES_ROMAN, 0, 11));
        add(allBundlesLabel);

        add(_oNameLabel);
        _oNameLabel.setFont(new Font(Font.TIMES_ROMAN, 2, 16));

        add(Filler.createVerticalStrut(20));

        // Holds at most one grid. generateModel empties it before drawing. Each draw method adds
        // the same shared value Label fields to a new grid, so an old grid must not stay attached.
        _oMainGrid = new Container();
        add(_oMainGrid);
    }

    /**
     * draws the properties of one tasklet bundle into a single grid
     */
    private void drawTaskletGrid() {
        // Ten rows: caption in column 0, value in column 1, and both cells of a row get the same
        // background. rowN advances only on the value cell, so each caption and its value share a
        // row. The bundle name is shown above the grid, not in it.
        _oViewTitleTextLabel.setTitle(TASKLET_BUNDLE_TITLE);

        /* show the bundle's properties */
        Grid grid = new Grid();
        grid.setBorderSize(1);
        grid.setBorderColor(Color.LIGHTGRAY);
        grid.setCellMargin(5);
        int rowN = 0;

        Grid.Cell tmp = null;

        tmp = grid.add(0, rowN, new Label("Symbolic Name:"));
        tmp.setBackground(LookFeel.ODD2_COLOR);
        tmp = grid.add(1, rowN++, _oSymbolicNameLabel);
        tmp.setBackground(LookFeel.ODD2_COLOR);

        tmp = (grid.add(0, rowN, new Label("Version:")));
        tmp.setLineWrap(false);
        tmp.setBackground(LookFeel.EVEN_COLOR);
        tmp = grid.add(1, rowN++, _oVersionLabel);
        tmp.setBackground(LookFeel.EVEN_COLOR);

        tmp = grid.add(0, rowN, new Label("Description:"));
        tmp.setBackground(LookFeel.ODD2_COLOR);
        tmp = grid.add(1, rowN++, _oDescLabel);
        tmp.setBackground(LookFeel.ODD2_COLOR);

        tmp = (grid.add(0, rowN, new Label("Category:")));
        tmp.setBackground(LookFeel.EVEN_COLOR);
        tmp = (grid.add(1, rowN++, _oCategoryLabel));
        tmp.setBackground(LookFeel.EVEN_COLOR);


        tmp = (grid.add(0, rowN, new Label("Vendor:")));
        tmp.setBackground(LookFeel.ODD2_COLOR);
        tmp = (grid.add(1, rowN++, _oVendorLabel));
        tmp.setBackground(LookFeel.ODD2_COLOR);

        tmp = (grid.add(0, rowN, new Label("Tasklet Class:"))); //$NON-NLS-1$
        tmp.setBackground(LookFeel.EVEN_COLOR);
        tmp = (grid.add(1, rowN++, _oServiceClassLabel));
        tmp.setBackground(LookFeel.EVEN_COLOR);

        tmp = (grid.add(0, rowN, new Label("Input JavaBean Class:"))); //$NON-NLS-1$
        tmp.setLineWrap(false);
        tmp.setBackground(LookFeel.ODD2_COLOR);
        tmp = (grid.add(1, rowN++, _oInputBeanClassLabel));
        tmp.setBackground(LookFeel.ODD2_COLOR);

        tmp = (grid.add(0, rowN, new Label("Output JavaBean Class:")));
        tmp.setLineWrap(false);
        tmp.setBackground(LookFeel.EVEN_COLOR);
        tmp = (grid.add(1, rowN++, _oOutputBeanClassLabel));
        tmp.setBackground(LookFeel.EVEN_COLOR);


        tmp = (grid.add(0, rowN, new Label("Tasklet Design Time GWT Module:")));
        tmp.setLineWrap(false);
        tmp.setBackground(LookFeel.ODD2_COLOR);
        tmp = (grid.add(1, rowN++, _oCustomizerClassLabel));
        tmp.setBackground(LookFeel.ODD2_COLOR);


        tmp = (grid.add(0, rowN, new Label("Tasklet Runtime GWT Module:")));
        tmp.setBackground(LookFeel.ODD2_COLOR);
        tmp = (grid.add(1, rowN++, _oRuntimeViewerClassLabel));
        tmp.setBackground(LookFeel.ODD2_COLOR);


        _oMainGrid.add(grid);
    }

    /**
     * draws the properties of one application bundle into a single grid.
     */
    private void drawApplicationGrid() {
        // Seven rows, with no tasklet, output or runtime rows. The customizer label appears here
        // under the GWT module caption. generateModel still fills the output, services and runtime
        // labels, but they are not attached to this grid.
        _oViewTitleTextLabel.setTitle(APP_BUNDLE_TITLE);


        /* show the bundle's properties */
        Grid grid = new Grid();
        grid.setBorderSize(1);
        grid.setBorderColor(Color.LIGHTGRAY);
        grid.setCellMargin(5);
        int rowN = 0;

        Grid.Cell tmp = null;

        tmp = (grid.add(0, rowN, new Label("Symbolic Name:")));
        tmp.setBackground(LookFeel.ODD2_COLOR);
        tmp = (grid.add(1, rowN++, _oSymbolicNameLabel));
        tmp.setBackground(LookFeel.ODD2_COLOR);

        tmp = (grid.add(0, rowN, new Label("Version:")));
        tmp.setBackground(LookFeel.EVEN_COLOR);
        tmp = (grid.add(1, rowN++, _oVersionLabel));
        tmp.setBackground(LookFeel.EVEN_COLOR);

        tmp = (grid.add(0, rowN, new Label("Description:")));
        tmp.setBackground(LookFeel.ODD2_COLOR);
        tmp = (grid.add(1, rowN++, _oDescLabel));
        tmp.setBackground(LookFeel.ODD2_COLOR);

        tmp = (grid.add(0, rowN, new Label("Category:")));
        tmp.setBackground(LookFeel.EVEN_COLOR);
        tmp = (grid.add(1, rowN++, _oCategoryLabel));
        tmp.setBackground(LookFeel.EVEN_COLOR);

        tmp = (grid.add(0, rowN, new Label("Vendor:")));
        tmp.setBackground(LookFeel.ODD2_COLOR);
        tmp = (grid.add(1, rowN++, _oVendorLabel));
        tmp.setBackground(LookFeel.ODD2_COLOR);

        tmp = (grid.add(0, rowN, new Label("App/Weblet GWT Module:"))); //$NON-NLS-1$
        tmp.setLineWrap(false);
        tmp.setBackground(LookFeel.EVEN_COLOR);
        tmp = (grid.add(1, rowN++, _oCustomizerClassLabel));
        tmp.setBackground(LookFeel.EVEN_COLOR);

        tmp = (grid.add(0, rowN, new Label("Input JavaBean Class:"))); //$NON-NLS-1$
        tmp.setLineWrap(false);
        tmp.setBackground(LookFeel.ODD2_COLOR);
        tmp = (grid.add(1, rowN++, _oInputBeanClassLabel));
        tmp.setBackground(LookFeel.ODD2_COLOR);

        _oMainGrid.add(grid);
    }

    /**
     * Show list of all tasklet bundles.
     *
     * @param evt event occurring event information
     */
    @Override
    public synchronized void actionPerformed(final ActionEvent evt) {
        // Only the Back button is registered with this listener. It switches to the view
        // registered as "main".
        if (evt.getSource() == _oMainBtn) {
            _oAppInstance.selectView("main"); //$NON-NLS-1$

        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void selectionChange(final boolean isSelected) {
        // Deselection does nothing. Every selection re-reads the selected bean from the app
        // instance and rebuilds the view, so values from a previous selection are replaced each
        // time the panel is shown.
        if (isSelected) {
            _stSelectedTaskBean = _oAppInstance.getSelectedTaskBean();
            generateModel();
        }
    }

    /**
     * Gets the selected bundle.
     *
     * generates grid with data.
     */
    private void generateModel() {
        // The message is hidden and all labels are cleared before loading. A failed load therefore
        // never shows the previous bundle's values.
        _oMsgError.hide();

        clearFields();
        TBClassloadHandler handler = null; //tasklet bundle info
        int errorLocation = 0; // location for errors in try block
        // SEE explanation below that uses 'errorLocation' variable
        try {
            handler = TBCLCache.getInstance().getHandler(_stSelectedTaskBean);
            // errorLocation is 0 only while getHandler runs. Once it returns, handler is non-null
            // for the rest of the method.
            errorLocation = 1;
             // CODE below tests if tasklet is present, if not -> catch will be raised
            handler.getServiceClazz();
            handler.getInputBeanClazz();
            handler.getOutputBeanClazz();
            handler.getCustomizerClazz();
            handler.getInputViewerClazz();
            handler.getOutputViewerClazz();
        } catch (TBClassloadException e) {
             // A failure in getHandler leaves handler null, so the method must return here. The
             // previous grid stays attached, showing labels that clearFields has already emptied.
             if (errorLocation == 0) {
                _oMsgError.showText("Error: Problem reading MANIFEST.MF file in MFB bundle: " +e.getMessage());
                return;
             }
            // A class loading failure is only reported here. Execution continues, and the manifest
            // properties are still shown below.
            _oMsgError.showText("Error: "+e.getMessage());
        }

        // show the title information
        _oMainGrid.removeAll();
        // A null or empty services class marks an application bundle. Any other value is treated
        // as a tasklet bundle.
        if (handler.getServicesClass() == null || handler.getServicesClass().length() == 0) {
            drawApplicationGrid();
        } else {
            drawTaskletGrid();
        }

        // now fill the columns with data
        _oNameLabel.setText(filterProp(handler.getName()));
        _oSymbolicNameLabel.setText(filterProp(handler.getSymbolicName()));
        _oCategoryLabel.setText(filterProp(handler.getCategory()));
        _oVersionLabel.setText(filterProp(handler.getVersion()));
        _oDescLabel.setText(filterProp(handler.getDescription()));
        _oVendorLabel.setText(filterProp(handler.getVendor()));
        _oServiceClassLabel.setText(filterProp(handler.getServicesClass()));
        _oInputBeanClassLabel.setText(filterProp(handler.getInputBeanClass()));
        _oOutputBeanClassLabel.setText(filterProp(handler.getOutputBeanClass()));
        _oCustomizerClassLabel.setText(filterProp(handler.getCustomizerClass()));
        _oRuntimeViewerClassLabel.setText(filterProp(handler.getRuntimeViewerClass()));
    }

    /**
     * Filters property by checking reference to nulls and replacing it with
     * empty string.
     *
     * @param value value to be filtered
     * @return filtered value
     */
    private String filterProp(final String value) {
        // Null becomes an empty string. Any other value, including whitespace, is returned
        // unchanged.
        if (value == null) {
            return ""; //$NON-NLS-1$
        } else {
            return  value;
        }
    }

    /**
     * Clears all fileds on panel when new bundles is retieved.
     */
    private void clearFields() {
        // Resets every shared value label, including those the application grid does not show.
        _oNameLabel.setText("");  //$NON-NLS-1$
        _oSymbolicNameLabel.setText(""); //$NON-NLS-1$
        _oCategoryLabel.setText(""); //$NON-NLS-1$
        _oVersionLabel.setText("");  //$NON-NLS-1$
        _oDescLabel.setText(""); //$NON-NLS-1$
        _oVendorLabel.setText(""); //$NON-NLS-1$
        _oServiceClassLabel.setText(""); //$NON-NLS-1$
        _oInputBeanClassLabel.setText(""); //$NON-NLS-1$
        _oOutputBeanClassLabel.setText(""); //$NON-NLS-1$
        _oCustomizerClassLabel.setText(""); //$NON-NLS-1$
        _oRuntimeViewerClassLabel.setText("");
    }

}
