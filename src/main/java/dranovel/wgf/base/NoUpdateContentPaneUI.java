/*
 * Peer for NoUpdateContentPane that skips the next property change or service request after
 * setSuspendUpdate(true). It then clears the flag so later calls reach ContentPaneUI normally.
 */
package dranovel.wgf.base;

import java.beans.PropertyChangeEvent;

import nextapp.echoservlet.Connection;
import nextapp.echoservlet.ContentPaneUI;
import nextapp.echoservlet.EchoServer;

public class NoUpdateContentPaneUI
    extends ContentPaneUI {
    public static void register() {
      EchoServer.loadPeerBindings("dranovel.wgf.base.NoUpdateContentPane");
    }

  public void propertyChange(PropertyChangeEvent evt) {
    // Skip rendering to the browser once while rendering is suspended.
    NoUpdateContentPane cp = (NoUpdateContentPane)this.getComponent();
    // Whichever of propertyChange or service runs first uses up the flag: after suspending, one
    // property change is ignored and the following service call renders normally.
    if (cp.isSuspendUpdate()) {
      cp.setSuspendUpdate(false);
    }
    else {
      super.propertyChange(evt);
    }
  }

  public void service(Connection connection) {
    NoUpdateContentPane cp = (NoUpdateContentPane)this.getComponent();
    if (cp.isSuspendUpdate()) {
      cp.setSuspendUpdate(false);
    }
    else {
      super.service(connection);
    }
  }
}
