package dranovel.wgf.base;

/**
 * Registers the peers of the wgf components. Call once before the components are used, e.g.
 * from a servlet's static initializer.
 */
public class Installer {

	private Installer() {
	}

	public static void register() {
		AbsoluteTextUI.register();
		CDataHTMLContainerUI.register();
		CSPushButtonUI.register();
		JSButtonUI.register();
		JspComponentUI.register();
		LinkButtonUI.register();
		ListBoxAdvUI.register();
		NoUpdateContentPaneUI.register();
		PreTagContainerUI.register();
		ProgButtonUI.register();
		ProgressIconUI.register();
		ServerSideGWTCustomizerUI.register();
	}
}
