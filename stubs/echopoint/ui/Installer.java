// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint.ui;

import nextapp.echoservlet.EchoServer;

/** Registers the peers of the EchoPoint components. */
public class Installer {

    private Installer() {
    }

    public static void register() {
        EchoServer.loadPeerBindings("echopoint.PushButton");
    }
}
