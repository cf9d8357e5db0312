/*
 * Shows a refreshable two-column table of system property names and values, under a help panel.
 * The constructor builds one grid cell holding a refresh button, a heading and the table, then
 * fills the table once. Each click on the refresh button fills it again. populateWidgets first
 * asks the server to reload its system email cache, then merges the two property sets from
 * SystemInfo and replaces the whole table model, so no rows survive from an earlier fill.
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

public class SystemInfoPanelTab extends Panel implements ActionListener {

  private EchoInstance _oAppInstance = null;

  private PushButton _oRefreshBtn = new PushButton("Refresh");

  /**
   * Created once and kept in the layout; only its model is swapped on each refresh.
   */
  private Table _oTable = new Table();

  private SystemInfoPanelTab() {

  }

  public SystemInfoPanelTab(EchoInstance oAppInstance) {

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

    // Runs after the table is in the cell, so the first rendering already shows data.
    populateWidgets();
  }

  public void actionPerformed(ActionEvent e) {
    Object oSource = e.getSource();
    // Identity check on the source, so any other registered source is ignored.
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
      // A failed reload is only logged; the property table below is still rebuilt.
      oServerAccess.reloadSystemEmailCache();
    } catch (ServerTxException se) {
      WebLog.getInstance().logError(se);
    }

    SystemInfo oSysInfo = new SystemInfo();
    Properties oProperties = oSysInfo.getSystemInfo();
    // putAll overwrites, so a key present in both sets shows the value from getMuftahInfo.
    oProperties.putAll(oSysInfo.getMuftahInfo());
    Set oSet = oProperties.keySet();
    List oKeyLIst = new ArrayList(oSet);
    // Natural String order, e.g. keys {"user.dir", "java.home"} give rows java.home then user.dir;
    // keys are cast to String below, so any other key type fails here or there.
    Collections.sort(oKeyLIst);
    // One row per key, column 0 the name and column 1 the value; an empty property set gives a
    // table with headers and no rows.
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
    _oTable.setModel(oModel);
  }

}
