/*
 * Content pane for the audit trail window. It pads itself by 10 on each axis, takes the
 * application background colour, and holds a single AuditTrailPanelTab built from the owning
 * instance.
 */
package dranovel.jobserver.webapp.audit;

import nextapp.echo.ContentPane;
import nextapp.echo.Insets;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.webapp.common.LookFeel;

class AuditTrailAppPane extends ContentPane implements ActionListener
{
    /**
     * Instance handed to the AuditTrailPanelTab in the constructor.
     */
    private AuditTrailInstance _oAppInstance = null;

    public AuditTrailAppPane(AuditTrailInstance oAuditInstance)
    {
        setInsets(new Insets(10, 10));

        _oAppInstance = oAuditInstance;

        // Set application background color
        setBackground(LookFeel.APP_BG_COLOR);

        // Create audit trail panel
        add(new AuditTrailPanelTab(_oAppInstance));
    }

    public void actionPerformed(ActionEvent e)
    {
    }
}
