package jjax.client.ui;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.InvocationException;

import jjax.client.rpc.RemoteAccessException;
import jjax.client.rpc.WebServiceException;

/**
 * Abstract class to make a service call:
 * <ol>
 * <li>First make the call, suspend UI for foreground actions</li>
 * <li>Handle onFailure: release UI, show the message</li>
 * <li>Handle onSuccess: pass the result to the derived class, run the next
 * worker in chain, release UI</li>
 * </ol>
 * 
 */
abstract public class ServiceAsyncWorker implements AsyncCallback {

  /**
   * Suspend UI and move information box front
   */
  public static final int FOREGROUND_ACTION = 1;
  /**
   * UI interactions are not restricted
   */
  public static final int BACKGROUND_ACTION = 2;

  /**
   * The next worker runs only when this call was sent and onServiceSuccess returned true.
   */
  protected ServiceAsyncWorker _oNextWorker = null;
  protected int _iActionType = FOREGROUND_ACTION;
  // Actions stopper
  private boolean _bIsStopped = false;
  // Execution flag
  private boolean _bServiceCallExecuted = false;
  // Success callback insurance
  private boolean _bGUICallbackSuccess = false;
  // Is worker in chain
  private boolean _bIsInChain = false;

  /**
   * Default - foreground action
   */
  public ServiceAsyncWorker() {
  }

  public ServiceAsyncWorker(int iActionType) {
    // Any value other than FOREGROUND_ACTION is treated as background.
    if (iActionType == FOREGROUND_ACTION) {
      this._iActionType = FOREGROUND_ACTION;
    } else {
      this._iActionType = BACKGROUND_ACTION;
    }
  }

  /**
   * Whether further actions with this worker are stopped
   * 
   * @return
   */
  public boolean isStopped() {
    return this._bIsStopped;
  }

  /**
   * Stop further actions with this worker
   */
  public void stopCallback() {
    this._bIsStopped = true;
  }

  /**
   * Call service
   * 
   * @return Flag whether service call was executed successfully
   */
  abstract protected boolean serviceCall();

  /**
   * Called with the result returned by the service
   * 
   * @return Flag whether the result was handled successfully
   */
  abstract protected boolean onServiceSuccess(Object oResult);

  /**
   * Derived method for special processing on side client error cases like
   * custom RPC-failures
   * 
   * @param oCaught
   */
  protected void onServiceAbnormalException(Throwable oCaught) {
    String stAlert = null;
    try {
      // The exception is rethrown so that the catch clauses can pick the message by type.
      throw oCaught;
    } catch (InvocationException e) {
      stAlert = "Processing Error: Not able to contact server\n" + oCaught.getMessage();
    } catch (Throwable e) {
      stAlert = "Processing Error: Unexpected error\n" + oCaught.getMessage();
    }
    Window.alert(stAlert);
  }

  protected void onServiceAppException(WebServiceException oWebSvcException) {
    Window.alert("Application Exception: \n" + oWebSvcException.getMessage());
  }

  /**
   * Called when the server reports that the client must be upgraded
   */
  protected void onClientUpgrade() {
    Window.alert("Client has been upgraded");
  }

  protected void onSessionExpired() {
    Window.alert("Your session has expired");
  }

  protected void onNoRightsToRPC(String stRPCName) {
    Window.alert("Your don't have adequate rights to access RPC:\n" + stRPCName);
  }

  protected void suspendUI() {
    if (this._iActionType == FOREGROUND_ACTION) {
      // Don't allow to enter new commands
      GUIManager.getInstance().rpcStarted(this);
    }
  }

  /**
   * With a next worker pending after full success, the UI stays suspended. The chained worker
   * inherits the suspension and releases it later.
   */
  protected void releaseUI() {
    if (this._iActionType == FOREGROUND_ACTION) {
      // keep UI suspended while the chain goes on after success of service and GUI callbacks
      if (_oNextWorker == null || !this._bServiceCallExecuted || !this._bGUICallbackSuccess) {
        // Allow to work
        GUIManager.getInstance().rpcCompleted();
      }
    }
  }

  /**
   * Asynchronous callback. finalize actions
   */
  public void onSuccess(Object oResult) {
    // A stopped worker ignores the result and does not call releaseUI.
    if (this._bIsStopped) {
      return;
    }
    // GUI callback
    try {
      // If onServiceSuccess throws, the flag keeps its previous value, which is false on a first
      // run, so the chain does not continue.
      this._bGUICallbackSuccess = this.onServiceSuccess(oResult);
    } catch (Exception ex) {
      GUIManager.getInstance().alert("Unexpected Application Error:\n" + ex.getMessage());
    }
    // Execute chain automatically
    if (this._oNextWorker != null && this._bServiceCallExecuted && this._bGUICallbackSuccess) {
      // Marking the next worker as chained stops its execute from suspending the UI a second time.
      this._oNextWorker._bIsInChain = true;
      this._oNextWorker.execute();
    }
    // Release
    this.releaseUI();
  }

  /**
   * Handle service failure
   */
  public void onFailure(Throwable oCaught) {
    // A stopped worker ignores the failure and does not call releaseUI.
    if (this._bIsStopped) {
      return;
    }
    // Release
    this.releaseUI();
    // The UI was released before the handlers run. _bGUICallbackSuccess was never set here, so the
    // release is not held for a chain.
    try {
      throw oCaught;
    } catch (InvocationException e) {
      this.onServiceAbnormalException(oCaught);
    } catch (WebServiceException e) {
      this.onServiceAppException(e);
    } catch (RemoteAccessException e) {
      // Types 3 and 1 have their own handlers. Any other type is reported as missing rights, with
      // the exception message.
      if (e.getType() == 3) {
        this.onClientUpgrade();
      }
      else if (e.getType() == 1) {
        this.onSessionExpired();
      } else {
        this.onNoRightsToRPC(e.getMessage());
      }
    } catch (Throwable e) {
      this.onServiceAbnormalException(oCaught);
    }
  }

  /**
   * User explicitly calls to start action
   */
  public void execute() {
    if (this._bIsStopped) {
      return;
    }
    // Call service
    this._bServiceCallExecuted = this.serviceCall();
    // Only the first worker in a chain suspends the UI. A chained worker whose call was not sent
    // must release the suspension left by the worker before it.
    if (!this._bIsInChain && this._bServiceCallExecuted) {
      // Block GUI now
      this.suspendUI();
    } else if (this._bIsInChain && !this._bServiceCallExecuted) {
      // release UI held by the previous worker in chain
      this.releaseUI();
    }
  }

  /**
   * To be executed after successful execution of current worker and GUI
   * callback
   * 
   * @param oWorker
   */
  public void setNextWorker(ServiceAsyncWorker oWorker) {
    // The two workers must be of the same type because a chained worker inherits the UI
    // suspension. Otherwise a RuntimeException is thrown and the chain is left unchanged.
    if (oWorker._iActionType == this._iActionType) {
      this._oNextWorker = oWorker;
    } else {
      // Can't keep background/foreground in chain
      throw new RuntimeException("Can't combine workers of different foreground/background type");
    }
  }

}
