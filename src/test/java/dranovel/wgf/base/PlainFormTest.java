/*
 * Runs the Echo server in memory and checks that one post both applies form values and fires a
 * button. Servlet objects are dynamic proxies backed by maps, and a shared session map carries the
 * Echo instance from one post to the next. The first post renders the form, whose generated field
 * names and the OK button's id are scraped from the HTML. Later posts send values under those
 * names plus E_action; the button's listener then records the text and check box state in seen.
 */
package dranovel.wgf.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import nextapp.echo.Button;
import nextapp.echo.CheckBox;
import nextapp.echo.ContentPane;
import nextapp.echo.EchoInstance;
import nextapp.echo.TextField;
import nextapp.echo.Window;
import nextapp.echoservlet.EchoServer;

/** The Echo stand-in's page as a form: a post sets the text and check box, then fires the button. */
public class PlainFormTest {

    /**
     * The same field objects are placed in the window and read by the listener, so the test sees
     * what a post set.
     */
    private final TextField text = new TextField();
    private final CheckBox box = new CheckBox("box");
    private String seen;

    private final EchoServer server = new EchoServer() {
        public EchoInstance newInstance() {
            return new EchoInstance() {
                public Window init() {
                    Button ok = new Button("OK");
                    // Records the text followed by the check box state, for example "a\nb" and
                    // true give "a\nbtrue".
                    ok.addActionListener(e -> seen = text.getText() + box.isSelected());
                    ContentPane pane = new ContentPane();
                    pane.add(text);
                    pane.add(box);
                    pane.add(ok);
                    Window w = new Window("form");
                    w.setContent(pane);
                    return w;
                }
            };
        }
    };
    /**
     * Backs the fake HttpSession for every post, so later posts find the instance the first post
     * created.
     */
    private final Map<String, Object> session = new HashMap<>();

    /** A servlet-API object answering a call by its String argument, else by its method name. */
    private static <T> T fake(Class<T> type, Map<String, Object> values) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            String key = a != null && a[0] instanceof String ? (String) a[0] : m.getName();
            if (m.getName().equals("setAttribute")) {
                values.put(key, a[1]);
            }
            return values.get(key);
        }));
    }

    private String post(Map<String, Object> req) throws Exception {
        // Every request shares the one session map, and the page is collected from the writer
        // given to the response.
        req.put("getSession", fake(HttpSession.class, session));
        StringWriter page = new StringWriter();
        Map<String, Object> res = new HashMap<>();
        res.put("getWriter", new PrintWriter(page));
        server.process(fake(HttpServletRequest.class, req), fake(HttpServletResponse.class, res));
        return page.toString();
    }

    private static String find(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(regex + " not on " + page, m.find());
        return m.group(1);
    }

    @Test
    public void postSetsValuesThenFiresAction() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("getServletName", "form");
        server.init(fake(ServletConfig.class, config));
        String page = post(new HashMap<>());
        // Control names are generated as E_c followed by digits, so they are taken from the first
        // rendered page rather than hard-coded.
        String textName = find(page, "name=\"(E_c\\d+)\" type=\"text\"");
        String boxName = find(page, "name=\"(E_c\\d+)\" type=\"checkbox\"");
        // The OK button's id appears in its E_submit('cN') handler; posting it as E_action fires
        // that button.
        String ok = find(page, "E_submit\\('(c\\d+)'\\);[^>]*>OK<");
        Map<String, Object> req = new HashMap<>();
        // The posted CRLF comes back from getText as a single \n, as the expected "a\nbtrue"
        // shows.
        req.put(textName, new String[] {"a\r\nb"});
        // A value list holding "on" reads as checked, while a list with only "" reads as
        // unchecked, as the later post shows.
        req.put(boxName, new String[] {"", "on"});
        req.put("E_action", ok);
        page = post(req);
        assertEquals("a\nbtrue", seen);
        // The page rendered after the post keeps the box checked.
        assertTrue(page.contains(" checked"));
        req.put(boxName, new String[] {""});
        post(req);
        assertEquals("a\nbfalse", seen);
    }
}
