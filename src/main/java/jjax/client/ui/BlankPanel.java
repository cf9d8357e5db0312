/*
 * Placeholder screen. onInitializeUI fills a full-width vertical panel with a title label and a
 * 20-pixel vertical strut, then starts a worker whose service call and success handler both return
 * false. As a breadcrumb it recreates a fresh untitled panel.
 */
package jjax.client.ui;

import com.google.gwt.user.client.ui.VerticalPanel;

public class BlankPanel extends AppBaseComposite {

	private VerticalPanel _oHomePanel = new VerticalPanel();
	private String _stTitle = null;

	private static final String BREAD_CRUM_NAME = "Test Panel";

	public BlankPanel() {
		initWidget(_oHomePanel);
	}

	public BlankPanel(String stTitle) {
		// The title is read only later, in initLayout, so setting it after initWidget is harmless.
		initWidget(_oHomePanel);
		_stTitle = stTitle;
	}

	public String getBreadCrumName() {
		return BREAD_CRUM_NAME;
	}

	public BreadCrum externalizeBreadCrum() {
		return new BreadCrum() {
			public AppBaseComposite getWidget() {
				// The recreated panel has no title, so it shows the default name rather than a
				// custom title.
				return new BlankPanel();
			}

			public String getName() {
				return BREAD_CRUM_NAME;
			}
		};
	}

	/**
	 * Widgets are configured before layout adds children, and loading runs last.
	 */
	public void onInitializeUI() {
		initWidgets();
		initHandlers();
		initLayout();
		initLoadFromRPC();
	}

	private void initWidgets() {
		_oHomePanel.setWidth("100%");
		_oHomePanel.setVerticalAlignment(VerticalPanel.ALIGN_TOP);
	}

	private void initHandlers() {
	}

	private void initLayout() {
		// Example: new BlankPanel("Reports") shows "Reports"; new BlankPanel() shows "Test Panel".
		if (_stTitle == null) {
			_oHomePanel.add(new AppTitleLabel(BREAD_CRUM_NAME));
		} else {
			_oHomePanel.add(new AppTitleLabel(_stTitle));
		}
		_oHomePanel.add(StrutUtil.createVStrut(20));
	}

	private void initLoadFromRPC() {
		refreshAction();
	}

	private void refreshAction() {
		new RefreshTestWorker().execute();
	}

	private class RefreshTestWorker extends ServiceAsyncWorker {

		protected boolean serviceCall() {
			return false;
		}

		protected boolean onServiceSuccess(Object oResult) {
			return false;
		}
	}

}
