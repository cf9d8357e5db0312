/*
 * Full-size overlay widget that blocks the page during a remote call and can switch to a centered
 * busy popup with a Cancel button. showOverlayPanelOnly adds the overlay and installs it as an
 * event preview, showProgressGUI shows the popup and removes the preview so that Cancel can be
 * clicked, and hideOverlayPanel removes the overlay, hides any popup and removes the preview. The
 * popup is created on first use and reused afterwards.
 */
package jjax.client.ui;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventPreview;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class SuspendGuiPanel extends Composite implements EventPreview
{
    // --------------------- EventPreview interface ---------------------

    public boolean onEventPreview(Event oEvent)
    {
        // Returning false makes GWT cancel each previewed event, so clicks and keys anywhere on
        // the page are swallowed while this preview is installed.
        return false;
    }
    
    private ProgressPopupPanel _oProgressPanel = null;
    /**
     * Shared with the inner popup class, which reads this flag and clears it on its first show.
     */
    private boolean _bFirstTime = true;
    
    public SuspendGuiPanel()
    {
        HorizontalPanel hPanel = new HorizontalPanel();
        initWidget(hPanel);
        setStyleName("jjax-SuspendGuiPanelOuter");
        hPanel.add(new HTML("&nbsp;"));
        setWidth("100%");
        setHeight("100%");
    }
    
    public void showOverlayPanelOnly()
    {
        // Placing the overlay at the body scroll offsets puts its top-left corner at the visible
        // corner of a scrolled page.
        RootPanel.get().add(this, getBodyScrollLeft(), getBodyScrollTop());
        DOM.addEventPreview(this);
    }
    
    public void showProgressGUI()
    {
        if (_oProgressPanel == null) {
            _oProgressPanel = new ProgressPopupPanel();
        }
        _oProgressPanel.show();
        DOM.removeEventPreview(this);
    }
    
    public void hideOverlayPanel()
    {
        RootPanel.get().remove(this);
        if (_oProgressPanel != null) _oProgressPanel.hide();
        DOM.removeEventPreview(this);
    }
    

    private class ProgressPopupPanel extends PopupPanel implements ClickListener
    {
        private VerticalPanel _oInnerPanel = null;
        
        public ProgressPopupPanel()
        {
            super(false);
            _oInnerPanel = new VerticalPanel();
            _oInnerPanel.setSpacing(10);
            _oInnerPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
            _oInnerPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
            add(_oInnerPanel);
            _oInnerPanel.setStyleName("jjax-SuspendGuiPanelInner");
            _oInnerPanel.add(new Image(GUIManager.getInstance().getBusyImageName()));
            JButton oCancelQueryButton = new JButton("Cancel");
            oCancelQueryButton.addClickListener(this);
            _oInnerPanel.add(oCancelQueryButton);
        }

        public void show()
        {
            // the first showing is placed at the origin before it is centered
            if (_bFirstTime) {
                setPopupPosition(0,0);
                _bFirstTime = false;
            }
            super.show();
            // Centering needs the popup's measured size, so it runs after show; for example, a
            // 1000x800 client area and a 200x100 popup with no scroll give the position (400,
            // 350).
            setPopupPosition((Window.getClientWidth() - getOffsetWidth())/2  + getBodyScrollLeft(),
                             (Window.getClientHeight() - getOffsetHeight())/2 + getBodyScrollTop());
        }
        
        public void onClick(Widget sender)
        {
            // Cancellation goes through GUIManager only after the user confirms; declining leaves
            // the popup and the request as they are.
            if (Window.confirm("Cancelling this action may not completely terminate the\nrequest on the server. Terminate anyway?")) {
                GUIManager.getInstance().rpcCancel();
            }
        }
        
        /**
         * JSNI reads of the document body's scroll offsets, which add the page scroll to the
         * centered position.
         */
        private native int getBodyScrollLeft() /*-{
           return $doc.body.scrollLeft;
           }-*/;
        private native int getBodyScrollTop() /*-{
           return $doc.body.scrollTop;
           }-*/;
    }
    private native int getBodyScrollLeft() /*-{
       return $doc.body.scrollLeft;
       }-*/;
    private native int getBodyScrollTop() /*-{
       return $doc.body.scrollTop;
       }-*/;

}
