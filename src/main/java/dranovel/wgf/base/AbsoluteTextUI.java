/*
 * Renders AbsoluteText as a raw HTML banner: a div with a background image holding a one-row
 * table. The left cell shows the display name in small text and the middle cell shows the title.
 * The peer adds itself as a property listener when registered and removes itself when
 * unregistered, and any property change triggers a redraw.
 */
package dranovel.wgf.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import nextapp.echoservlet.ComponentPeer;
import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.html.Element;

public class AbsoluteTextUI extends ComponentPeer implements
		PropertyChangeListener {

	public void propertyChange(PropertyChangeEvent e) {
		redraw();
	}

	// Register Peer
	public static void register() {
		// Binds peers by the component's fully qualified class name, so renaming or moving
		// AbsoluteText means changing this string.
		EchoServer.loadPeerBindings("dranovel.wgf.base.AbsoluteText");
	}

	// Listens to property changes
	public void registered() {
		getComponent().addPropertyChangeListener(this);
	}

	public void render(RenderingContext rc, Element root) {

		String str;

		// Get the AbsoluteText Echo Component
		AbsoluteText ui = (AbsoluteText) getComponent();

		// Get the instance display name of the AbsoluteText Echo Component
		String displayName = ui.getInstanceDisplayName();

		// Column widths of 40/20/40 percent keep the title centred between the left label and an
		// empty right cell.
		str = "<div width='100%' valign='middle' align='left' "
				+"style='width:100%; height:50; min-width:373;"
				+"font-family:arial,sans-serif;font-size:20px;white-space:nowrap;"
				+"background-image: url(images/jobserver-logo-body.jpg);"
				+ "background-color: transparent;" + "background-repeat: no-repeat;"
				+ "background-position: left;" + "text-align: center;"
				+ "border: 0px;" + "'>"
				+ "<table width='100%' height='50' style='padding-top:14;'>"
				+ "<tr>"
				+ "<td width='40%' align='left' valign='bottom'>"
				+ "<span "
				+ "style='"
				+ "padding-left: 2; "
				+ "font: normal normal normal 7pt Arial;" + "white-space:nowrap;"
				+ "'>" + displayName + "</span>" + "</td>"
				+ "<td width='20%' style='white-space:nowrap;'>" + ui.getTitle()
				+ "</td>" + "<td width='40%'> </td>" + "</tr>" + "</table>"
				+ "</div>";

		root.addHtml(str);
	}

	// Stop listening to property changes of the AbsoluteText Component
	public void unregistered() {
		getComponent().removePropertyChangeListener(this);
	}
}
