/*
 * Creates the product configuration window when init is called. The window holds an outer
 * container with a title pane followed by a content pane, and the content pane holds
 * ProdConfigAppPane.
 */
package dranovel.jobserver.webapp.prodconfig;

import nextapp.echo.ContainerPane;
import nextapp.echo.Window;

import dranovel.jobserver.webapp.common.EJobTitlePane;
import dranovel.wgf.base.AuthEchoServer;
import dranovel.wgf.base.AuthInstance;

/**
 * Application instance for the product configuration window.
 * 
 */
class ProdConfigInstance extends AuthInstance {

	private Window window; 

	public ProdConfigInstance(AuthEchoServer pServer) {
		super(pServer);
	}

	@Override
	public Window init() {
		// The window is kept in a field and also returned. Each init call replaces it with a new
		// window and a new ProdConfigAppPane, which receives this instance.
		this.window = new Window("Product Configuration ");

		ContainerPane containerPane = new ContainerPane();
		containerPane.setOrientation(1);

		ContainerPane topPane = new ContainerPane();
		topPane.add(new EJobTitlePane(this, "Product Configuration"));
		ContainerPane contentPane = new ContainerPane();
		contentPane.setOrientation(0);
		// add content to the apppane.

		contentPane.add(new ProdConfigAppPane(this));

		// The title pane is added before the content pane, which sets their order inside the outer
		// container.
		containerPane.add(topPane);
		containerPane.add(contentPane);

		this.window.setContent(containerPane);
		return this.window;
	}
}
