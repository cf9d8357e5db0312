/*
 * Builds the audit trail window for an authenticated session. init creates a window whose content
 * stacks a title pane above a content row that holds the audit pane. The instance passes itself to
 * both the title pane and the app pane, so they can read its attributes, display name and user
 * key.
 */
package dranovel.jobserver.webapp.audit;

import nextapp.echo.ContainerPane;
import nextapp.echo.Window;

import dranovel.jobserver.webapp.common.EJobTitlePane;
import dranovel.wgf.base.AuthEchoServer;
import dranovel.wgf.base.AuthInstance;

class AuditTrailInstance extends AuthInstance
{

    private Window window;
    private AuditTrailAppPane _oMainAppPane = null;

    public AuditTrailInstance(AuthEchoServer server)
    {
        super(server);
    }

    public Window init()
    {
        // Set window title
        window = new Window("JobServer Audit Trail");

        // Vertical layout: title on top, content below
        ContainerPane cp = new ContainerPane();
        cp.setOrientation(1);

        ContainerPane cpTitle = new ContainerPane();
        cpTitle.add(new EJobTitlePane(this, "Audit Trail",
                "audittrail2", "audittrail2"));

        ContainerPane contentPane = new ContainerPane();
        contentPane.setOrientation(0);

        _oMainAppPane = new AuditTrailAppPane(this);
        contentPane.add(_oMainAppPane);

        // The order of these adds is what puts the title above the content.
        cp.add(cpTitle);
        cp.add(contentPane);

        window.setContent(cp);
        return window;
    }
}
