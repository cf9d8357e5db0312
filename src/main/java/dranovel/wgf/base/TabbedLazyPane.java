/*
 * Tabbed pane that, after selecting a tab, calls selectionChange(true) on the newly selected panel
 * if it implements SelectableViewListener; deselected panels are never notified.
 */
package dranovel.wgf.base;

import echopoint.TabbedPane;

import nextapp.echo.Component;

public class TabbedLazyPane extends TabbedPane {

	public TabbedLazyPane(int mode)  {
		super(mode);		
	}		
	
	/**
	 * @see echopoint.TabbedPane#setSelectedIndex(int)
	 */
	public void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
		Component panel = getComponentAt(index);
		if(panel instanceof SelectableViewListener) {
			((SelectableViewListener) panel).selectionChange(true);
		}		
	}	
}
