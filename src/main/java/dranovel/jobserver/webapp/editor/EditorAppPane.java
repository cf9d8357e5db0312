package dranovel.jobserver.webapp.editor;

import nextapp.echo.ContentPane;
import nextapp.echo.Insets;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.CardLayoutContainer;
import dranovel.wgf.base.ProgressIcon;

/**
 * The top container of the application, all standard panels occupy the pane in
 * turn.
 */
class EditorAppPane extends ContentPane implements ActionListener {
	/** The reference to the application instance */
	private EditorInstance _oAppInstance = null;
	
	/** The reference to the main job editor panel */
	private EditorMainPanel _oEditorMainPanel = null;
	
	/** The card layout container */
	private CardLayoutContainer _oCardLayout = null;
	
	/**
	 * The only constructor
	 * @param appInstance The application instance
	 */
	public EditorAppPane(final EditorInstance appInstance) {
		super();
		
		setInsets(new Insets(10, 10));
		
		add(new ProgressIcon());
		
		_oAppInstance = appInstance;
		
		setBackground(LookFeel.APP_BG_COLOR);
		
		_oCardLayout = new CardLayoutContainer();
		add(_oCardLayout);
		
		// "main" is the only view registered here. The other views are added later by name through
		// EditorInstance.addView.
		_oEditorMainPanel = new EditorMainPanel(_oAppInstance);
		_oCardLayout.addView(_oEditorMainPanel, "main");
		_oCardLayout.selectView("main");
	}
	
	/**
	 * @see nextapp.echo.event.ActionListener#actionPerformed(nextapp.echo.event.ActionEvent)
	 */
	public void actionPerformed(final ActionEvent e) {
	}
	
	/**
	 * @return The card layout container
	 */
	public CardLayoutContainer getCardLayoutContainer() {
		return _oCardLayout;
	}
	
	/**
	 * @return The selected job ID
	 */
	public long getSelectedJob() {
		// Delegates to the main panel. EditorInstance.getSelectedJob reads the search panel
		// instead.
		return _oEditorMainPanel.getSelectedJob();
	}
}
