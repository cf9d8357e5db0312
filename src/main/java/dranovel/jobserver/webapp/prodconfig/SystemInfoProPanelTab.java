/*
 * Displays the current system and environment properties as a sorted name/value table that the
 * user can refresh. The constructor lays out a help panel and a single grid cell with a refresh
 * button, a heading and the table, and loads the data once. The refresh button's listener calls
 * the same populateWidgets, which reloads the server's system email cache, merges SystemInfo's two
 * property sets and installs a fresh table model. Every fill replaces all earlier rows.
 */
package dranovel.jobserver.webapp.prodconfig;

import echopoint.PushButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import nextapp.echo.EchoInstance;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.Table;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.table.DefaultTableModel;

import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.util.SystemInfo;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.WebLog;

//
// Class: SystemInfoProPanelTab
//
// Description: provides a panel tab to display system info
//

public class SystemInfoProPanelTab extends Panel implements ActionListener {

  private EchoInstance _oAppInstance = null;

  private PushButton _oRefreshBtn = new PushButton("Refresh");

  /**
   * Stays in the layout for the panel's lifetime; populateWidgets only replaces its model.
   */
  private Table _oTable = new Table();

  private SystemInfoProPanelTab() {

  }

  public SystemInfoProPanelTab(EchoInstance oAppInstance) {

    _oAppInstance = oAppInstance;
    setInsets(new Insets(10, 10));
    setHorizontalAlignment(2);
    add(new HelpPanel("help-docs/systemInfo-help.html", 580, 570));

    Grid oGrid = new Grid();
    oGrid.setWidthUnits(2);
    oGrid.setWidth(95);
    Grid.Cell cell = new Grid.Cell();
    oGrid.add(0, 0, cell);
    add(oGrid);

    _oRefreshBtn.addActionListener(this);
    cell.add(Filler.createVerticalStrut(15));
    cell.add(_oRefreshBtn);
    cell.add(Filler.createVerticalStrut(15));

    Label label = new Label("Current System/Environment Properties:");
    label.setFont(new Font(Font.TIMES, 1, 14));
    cell.add(label);
    cell.add(Filler.createVerticalStrut(5));

    _oTable.setWidthUnits(2);
    _oTable.setWidth(90);
    cell.add(_oTable);
    cell.add(Filler.createVerticalStrut(30));

    // Called last, once the table is part of the cell, so data is visible from the first
    // rendering.
    populateWidgets();
  }

  public void actionPerformed(ActionEvent e) {
    Object oSource = e.getSource();
    // Compared by identity, so only clicks on this panel's refresh button reload the table.
    if (oSource == _oRefreshBtn) {
      populateWidgets();
    }

  }

  private void populateWidgets() {

    //
    // make sure are using the most updated version of system email address
    //
    ServerAccess oServerAccess = new ServerAccess();
    try {
      // An error here is logged and swallowed; the properties are still read and shown.
      oServerAccess.reloadSystemEmailCache();
    } catch (ServerTxException se) {
      WebLog.getInstance().logError(se);
    }

    SystemInfo oSysInfo = new SystemInfo();
    Properties oProperties = oSysInfo.getSystemInfo();
    // On a shared key the getMuftahInfo value replaces the system value, because putAll
    // overwrites.
    oProperties.putAll(oSysInfo.getMuftahInfo());
    Set oSet = oProperties.keySet();
    List oKeyLIst = new ArrayList(oSet);
    // Sorts the keys as Strings, e.g. {"os.name", "file.encoding"} gives rows file.encoding then
    // os.name; a non-String key would break the sort or the cast below.
    Collections.sort(oKeyLIst);
    // Sized to the key count, one row of name then value per key; zero keys give an empty table
    // that still has the two headers.
    String pairs[][] = new String[oKeyLIst.size()][2];
    String name = null;
    String desc = null;
    int i = 0;
    for (Iterator itr = oKeyLIst.iterator(); itr.hasNext(); ) {
      name = (String) itr.next();
      desc = oProperties.getProperty(name);
      pairs[i][0] = name;
      pairs[i][1] = desc;
      i++;
    }
    String colNames[] = {"NAME", "VALUE"};
    DefaultTableModel oModel = new DefaultTableModel(pairs, colNames);
    // The new model replaces every row from the previous fill.
    _oTable.setModel(oModel);
  }

}
