package dranovel.wgf.base;

import nextapp.echo.Color;
import nextapp.echo.Panel;

/**
 * A right-aligned "Help" link that opens a help page in a popup window.
 */
public class HelpPanel extends Panel {

	/**
	 * @param url the help page, e.g. "help-docs/querySched-help.html"
	 * @param width width of the popup in pixels
	 * @param height height of the popup in pixels
	 */
	public HelpPanel(String url, int width, int height) {
		super();
		setHorizontalAlignment(8);
		LinkButton help = new LinkButton("Help", url, "js_help");
		help.setForeground(Color.BLUE);
		help.setWidth(width);
		help.setHeight(height);
		help.setScrollbar(true);
		help.setResizable(true);
		add(help);
	}
}
