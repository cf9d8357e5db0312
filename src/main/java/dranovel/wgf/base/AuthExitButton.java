/*
 * Exit button that first removes the AuthKey from the session and from the instance cache, then
 * runs the inherited exit action. After that, AuthEchoServer finds no key and invalidates the
 * session.
 */
package dranovel.wgf.base;

import echopoint.ExitButton;

import nextapp.echo.EchoInstance;
import nextapp.echo.ImageReference;
import nextapp.echo.event.ActionEvent;

public class AuthExitButton extends ExitButton {

    public AuthExitButton(EchoInstance i) {
        super(i);
    }

    public AuthExitButton(EchoInstance instance, String text, String toolTip) {
        super(instance, text, toolTip);
    }

    public AuthExitButton(
        EchoInstance instance, String text, String toolTip, ImageReference icon) {
        super(instance, text, toolTip, icon);
    }

    public void actionPerformed(ActionEvent e) {

        // The cast requires the button to belong to an AuthInstance.
        AuthInstance oInstance = (AuthInstance) getInstance();

        // remove authentication / authorisation information
        oInstance.removeAuthKey();

        super.actionPerformed(e);
    }

}
