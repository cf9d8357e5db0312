/*
 * Builds the title bar for JobServer windows: a 56-pixel toolbar-coloured pane with a three-line
 * divider above and below a grid. The grid's first column holds a logo button that scripts the
 * workbench window, the second holds the title text, and the third holds an inner grid with an
 * optional New button, the Exit button and the user name. Everything shown comes from the
 * AuthInstance passed in: its exit URI attribute, display name, instance type, clone flag and
 * authenticated user.
 */
package dranovel.jobserver.webapp.common;

import echopoint.ExitButton;
import echopoint.JavaScriptButton;

import nextapp.echo.Color;
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.HttpImageReference;
import nextapp.echo.Insets;
import nextapp.echo.Label;

import dranovel.wgf.base.AbsoluteText;
import dranovel.wgf.base.AuthExitButton;
import dranovel.wgf.base.AuthInstance;

/**
 * Title bar widget for JobServer panels.
 */
public class EJobTitlePane extends ContentPane
{
    /**
     * These colours are public, static and non-final, so reassigning one changes the dividers of
     * every pane built afterwards.
     */
    public static Color DIV_TOP = new Color(0xBFBFBF);
    public static Color DIV_MID = new Color(0x888888);
    public static Color DIV_BOT = new Color(0x4F4F4F);
    private AuthInstance _oAppInstance = null;

    private String stTitle = null;

    private EJobTitlePane()
    {
    }

    public EJobTitlePane(AuthInstance oAppInstance, String stTitle)
    {
        // Passes null frame and URL names on to the New window button.
        this(oAppInstance, stTitle, null, null);
    }

    public EJobTitlePane(AuthInstance oAppInstance, String stTitle, String stFrameName,
                         String stAppURLName
    )
    {
        this.stTitle = stTitle;
        _oAppInstance = oAppInstance;

        Color toolbarBackground = LookFeel.TOOLBAR_BG_COLOR;
        // Setup title window
        setHeight(56);
        setBackground(toolbarBackground);
        setScrollBarPolicy(2);
        setInsets(new Insets(0, 0, 0, 0));

        // The exit URI attribute is cast to String, so a value of any other type throws
        // ClassCastException here.
        ExitButton exitButton = new AuthExitButton(_oAppInstance,
                (String) _oAppInstance.getAttribute("AUTH_EXIT_URI"), "Exit");
        exitButton.setExitMode(true);

        ExitButton hideButton = new ExitButton(_oAppInstance,
                (String) _oAppInstance.getAttribute("AUTH_CLOSE_URI"), "Hide");
        hideButton.setExitMode(false);
        hideButton.setVisible(false);

        // Start at left
        Grid.Cell cell = null;

        // iCol starts at -1 so that each pre-increment in grid.add puts the logo, title and
        // right-hand grid in columns 0, 1 and 2.
        int iRow = 0;
        int iCol = -1;

        add(createDivider());

        // Create a grid for things at top
        Grid grid = new Grid();

        grid.setWidth(100);
        grid.setWidthUnits(2);
        grid.setCellMargin(0);
        grid.setBorderSize(0);

        HttpImageReference logo = new HttpImageReference("images/jobserver-logo.jpg", 125, 50);

        JavaScriptButton jsButton = new JavaScriptButton(logo);
        jsButton.setComplexRendering(false);
        jsButton.setToolTipText("Go to JobServer Workbench");
        // Opening with an empty URL finds the js_toolpanel window or creates a blank one. If that
        // window lacks jobserverflag, it is loaded with the gohome action; in either case it is
        // then focused.
        jsButton.setScript(
                "targetWindow = window.open('', 'js_toolpanel');if(targetWindow.jobserverflag == null) {targetWindow = window.open('access?action=gohome', 'js_toolpanel', 'menubar=no,toolbar=no,resizable=yes,status');}targetWindow.focus();return;"
        );

        cell = new Grid.Cell();
        grid.add(++iCol, iRow, cell);
        cell.add(jsButton);
        cell.setVerticalAlignment(4);
        cell.setHorizontalAlignment(2);

        // This is our title needed for user orientation of which instance is running
        String stDisplayTitle = "";

        String stTrueTitle = _oAppInstance.getInstanceDisplayName();
        String stWinType = _oAppInstance.getInstanceType();

        // Type and name are joined with no separator: type "T" and name "2" give "T2", and an
        // empty name gives just "T".
        if (stTrueTitle.length() > 0)
        {
            stDisplayTitle = stWinType + stTrueTitle;
        } else
        {
            stDisplayTitle = stWinType;
        }

        cell = new Grid.Cell();
        grid.add(++iCol, iRow, cell);
        AbsoluteText absWinTitle = new AbsoluteText(stTitle, stDisplayTitle);
        cell.add(absWinTitle);
        cell.setHorizontalAlignment(2);
        cell.setVerticalAlignment(4);
        grid.setColumnWidth(iCol, 100);

        // Right side composed of exit button, user label and an optional new window button
        Grid innerGrid = new Grid();
        innerGrid.setCellMargin(5);
        innerGrid.setWidth(125);
        innerGrid.setWidthUnits(1);

        // Use first half of grid for new window button and exit button
        Grid newGrid = new Grid();
        newGrid.setCellMargin(0);

        cell = innerGrid.add(0, 0, newGrid);
        cell.setHorizontalAlignment(8);
        cell.setVerticalAlignment(4);
        cell.setBackground(toolbarBackground);

        // COL INDEX
        int iColIndex = 0;

        // A cloned window gets no New button, so the filler and Exit button move into columns 0
        // and 1.
        if (!_oAppInstance.isClonedAppWindow())
        {
            JSTitleAppWindowButton cloneButton =
                    new JSTitleAppWindowButton("New", "Open new app window",
                            stFrameName, stAppURLName
                    );

            cell = newGrid.add(iColIndex++, 0, cloneButton);
            cell.setHorizontalAlignment(8);
            cell.setVerticalAlignment(4);
            cell.setBackground(toolbarBackground);
        }

        // Add horizontal padding instead
        newGrid.add(iColIndex++, 0, Filler.createHorizontalStrut(5));

        exitButton.setToolTipText("Exit application");
        cell = newGrid.add(iColIndex++, 0, exitButton);
        cell.setHorizontalAlignment(8);
        cell.setVerticalAlignment(4);
        cell.setBackground(toolbarBackground);

        // This chain assumes the instance holds an auth key with a user.
        String stUserName = _oAppInstance.getAuthKey().getUser().getName();
        Label userName = new Label("[" + stUserName + "] ");
        userName.setFont(LookFeel.FONT_LIST_BOX_SMALL);

        cell = newGrid.add(0, 1, userName);
        cell.setHorizontalAlignment(8);
        cell.setVerticalAlignment(1);
        // iColIndex is 3 with the New button and 2 without, so the user name in row 1 spans every
        // button column above it.
        cell.setColumnSpan(iColIndex);
        cell.setBackground(toolbarBackground);

        cell = grid.add(++iCol, iRow, innerGrid);
        cell.setHorizontalAlignment(8);
        cell.setVerticalAlignment(4);

        // Add grid to pane
        add(grid);

        // A second divider closes the bar beneath the grid, matching the one added before it.
        add(createDivider());
    }

    /**
     * Returns a full-width grid of three 1-pixel rows shaded from the light DIV_TOP through
     * DIV_MID to the dark DIV_BOT. Both the top and bottom dividers use it.
     */
    private Grid createDivider()
    {
        Grid.Cell cell = null;
        Grid innerGrid = new Grid();
        innerGrid.setCellMargin(0);
        innerGrid.setBorderSize(0);
        innerGrid.setWidthUnits(2);
        innerGrid.setWidth(100);
        innerGrid.setColumnWidth(0, 100);

        cell = new Grid.Cell();
        innerGrid.add(0, 0, cell);
        innerGrid.setRowHeight(0, 1);
        cell.setColumnSpan(3);
        cell.setBackground(DIV_TOP);

        cell = new Grid.Cell();
        innerGrid.add(0, 1, cell);
        innerGrid.setRowHeight(1, 1);
        cell.setColumnSpan(3);
        cell.setBackground(DIV_MID);

        cell = new Grid.Cell();
        innerGrid.add(0, 2, cell);
        innerGrid.setRowHeight(2, 1);
        cell.setColumnSpan(3);
        cell.setBackground(DIV_BOT);

        return innerGrid;
    }
}
