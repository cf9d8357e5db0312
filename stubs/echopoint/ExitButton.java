// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import nextapp.echo.EchoInstance;
import nextapp.echo.ImageReference;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echoservlet.ServerContext;

/**
 * A button that leaves the application: in exit mode it ends the instance, otherwise it only
 * sends the browser away; either way to the exit URI.
 */
public class ExitButton extends PushButton implements ActionListener {

    private final EchoInstance instance;
    private final String exitUri;
    private boolean exitMode = true;

    public ExitButton(EchoInstance instance) {
        this(instance, null, null);
    }

    public ExitButton(EchoInstance instance, String exitUri, String text) {
        super(text);
        this.instance = instance;
        this.exitUri = exitUri;
        addActionListener(this);
    }

    public ExitButton(EchoInstance instance, String exitUri, String text, ImageReference icon) {
        this(instance, exitUri, text);
        setIcon(icon);
    }

    public EchoInstance getInstance() {
        return instance;
    }

    public void setExitMode(boolean b) {
        exitMode = b;
    }

    public void actionPerformed(ActionEvent e) {
        ServerContext ctx = (ServerContext) instance.getAttribute("nextapp.echoservlet.ServerContext");
        if (ctx == null) {
            return;
        }
        if (exitMode) {
            ctx.exit(exitUri);
        } else {
            ctx.redirect(exitUri);
        }
    }
}
