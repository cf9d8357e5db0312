/*
 * Peer that renders a LinkButton as an Echo button and builds the JavaScript that opens its URL.
 * getScriptAction reads the component's URL, window name, parameters and flags, escapes each
 * string it embeds, and appends the feature list from getFeatures. render adds the button element
 * and the open_win script include from LinkButtonScript, and register binds the peer to the
 * LinkButton class.
 */
package dranovel.wgf.base;

import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.html.Element;
import nextapp.echoservlet.ui.AbstractButtonUI;
import nextapp.echoservlet.ui.ButtonRenderer;

/**
 * Peer for LinkButton. Renders the button and includes the window opening script.
 * LinkButton must be registered via this class's register method.
 */

public class LinkButtonUI extends AbstractButtonUI {

    /**
     * Returns null when the URL is null. Otherwise it returns a script that opens and closes a
     * blank window of the target name, so an existing window of that name is closed, then opens
     * the URL under that name.
     */
    public String getScriptAction(RenderingContext rc) {
        LinkButton lb = (LinkButton) getComponent();

        //can't do anything w/o a url
        if (lb.getUrl() == null) {
            return null;
        }
        String scriptAction = null;
        String tgtWName = lb.getWindowName();

        String targetUrl = lb.getUrl();
        String urlParams = lb.getUrlParams();
        String urlParamPreamble = "";
        if (lb.getCloseWindowName() != null) {
            // Without rotation the tag is reset to empty on each click; with rotation it
            // alternates between '' and 'a', so window name "w" gives "w" and "wa" on consecutive
            // clicks.
            String uniqueWindowTag = "window.js_rotatetag='';";
            if (lb.isUseRotatingWindows()) {
                uniqueWindowTag = "if(window.js_rotatetag=='a') {window.js_rotatetag='';} else {window.js_rotatetag='a';}";
            }
            String windowDesignation = uniqueWindowTag + "var myWinName='" +escapeJsString(tgtWName) +"'+window.js_rotatetag;";
            scriptAction = windowDesignation + "js_somewin=window.open('',myWinName" +getFeatures(lb) +");";
            scriptAction += "js_somewin.close();";
            // The rotation tag goes between the URL and urlParams: URL "page?id=", params "&x=1"
            // and tag 'a' give "page?id=a&x=1".
            String linkTokenUse = "window.open('" +escapeJsString(targetUrl) +"'+window.js_rotatetag+'" +escapeJsString(urlParams) +"',myWinName" +getFeatures(lb) +");";
            linkTokenUse = urlParamPreamble + linkTokenUse;
            scriptAction += linkTokenUse;
        } else {
            scriptAction = "js_otherwin=window.open('','" + escapeJsString(lb.getWindowName()) +"'" +getFeatures(lb) +");";
            scriptAction += "js_otherwin.close();";
            // open_win comes from the included LinkButtonScript service and also focuses the new
            // window.
            scriptAction += "open_win('" +escapeJsString(lb.getUrl()) +"', '" +escapeJsString(lb.getWindowName()) +"'" +getFeatures(lb) +");";
        }
        return scriptAction;
    }

    public void render(RenderingContext rc,
                       nextapp.echoservlet.html.Element item) {
        this.renderedActive = getComponent().isEnabled();
        Element buttonElement = ButtonRenderer.getElement(rc, this);
        item.add(buttonElement);
        LinkButton b = (LinkButton) this.getComponent();
        // Added on every render so the open_win function is present for the script built in
        // getScriptAction.
        rc.getDocument().addScriptInclude(LinkButtonScript.
                                          SERVICE_OPEN_WINDOW_SCRIPT);
    }

    public static void register() {
        EchoServer.loadPeerBindings("dranovel.wgf.base.LinkButton");
    }

    private static String escapeJsString(String s) {
        String value = String.valueOf(s);
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the third window.open argument, including its leading comma and quotes. Example,
     * width 400, height -1 and all flags off:
     * ,'width=400,status=no,scrollbars=no,resizable=no,toolbar=no,menubar=no'. Width and height
     * appear only when not -1, and menubar comes last, so no trailing comma remains.
     */
    private String getFeatures(LinkButton lb) {
        StringBuffer feature = new StringBuffer();
        feature.append(",'");
        if (lb.getWidth() != -1) {
            feature.append("width=" + lb.getWidth() + ",");
        }
        if (lb.getHeight() != -1) {
            feature.append("height=" + lb.getHeight() + ",");
        }

        if (lb.isStatusbar()) {
            feature.append("status=yes,");
        } else {
            feature.append("status=no,");
        }
        if (lb.isScrollbar()) {
            feature.append("scrollbars=yes,");
        } else {
            feature.append("scrollbars=no,");
        }
        if (lb.isResizable()) {
            feature.append("resizable=yes,");
        } else {
            feature.append("resizable=no,");
        }
        if (lb.isToolbar()) {
            feature.append("toolbar=yes,");
        } else {
            feature.append("toolbar=no,");
        }
        if (lb.isMenubar()) {
            feature.append("menubar=yes");
        } else {
            feature.append("menubar=no");
        }
        feature.append("'");

        return feature.toString();
    }
}
