/*
 * Connects a weblet to the server-side task-bean service for one job, run and tasklet, using GWT
 * RPC to fetch input and output beans, tasklet status and the app cookie. Saving is guarded by
 * state: a save reaches the server only when the mode allows it, an input bean is attached, and a
 * weblet-type fetch has set the POJO or JSON fetch type. Before sending, a save asks the
 * associated customizer Weblet to approve it through a SuccessFailCallback. The real save then
 * sends whichever bean matches the fetch type.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.Map;

import org.nortera.bundle.client.rpc.AppCookie;
import org.nortera.bundle.client.rpc.FetchAppCookieCallback;
import org.nortera.bundle.client.rpc.FetchJSONCallback;
import org.nortera.bundle.client.rpc.FetchPOJOCallback;
import org.nortera.bundle.client.rpc.FetchTaskletStatusCallback;
import org.nortera.bundle.client.rpc.IOViewerContext;
import org.nortera.bundle.client.rpc.SuccessFailCallback;
import org.nortera.bundle.client.rpc.WebletContext;
import org.nortera.bundle.client.ui.Weblet;
import org.nortera.bundle.client.ui.Weblet.Mode;
import org.nortera.services.client.rpc.UniversalClient;

class BundleDataAccess implements WebletContext, IOViewerContext{

   /**
    * Fetch-type state held in _iSaveInputBeanFetchType. It stays at NOT_FETCH_YET, which blocks
    * every save path, until a weblet-type fetchInputBean sets POJO or JSON. The last fetch made
    * decides which bean form is saved.
    */
   private static final int NOT_FETCH_YET = 0;
   private static final int POJO_BEAN_FETCH = 1;
   private static final int JSON_BEAN_FETCH = 2;

   /**
    * Async proxy made in the public constructor and bound to the task-bean URL; every server call
    * below goes through it.
    */
   private BundleDataAccessRPCAsync _oTaskbeanService = null;
   private String _stContextName = null;
   private Mode _oWebletMode = Mode.DEMO;
   private String _stUsername = null;
   /**
    * Ids stay -1 only on an instance built by the private constructor; the public constructor
    * overwrites them all.
    */
   private long _lJobId = -1;
   private long _lRunId = -1;
   private long _lTaskId = -1;
   private long _lEffDate = -1;
   private boolean _bIsApp = true;
   /**
    * Starts true, and nothing in this class changes it, so isRetry always returns true here.
    */
   private boolean _bIsRetryTasklet = true;

   private String _stTaskType = null;
   private String _stUIType = null;

   private BundleUniversalClient _oUniversalClientAccess = null;

   private AppCookie _oAppCookie = null;
   /**
    * Only one of these two beans is read per save: the JSON one when the fetch type is
    * JSON_BEAN_FETCH, otherwise the POJO one.
    */
   private IsSerializable _oSaveInputBeanPOJO = null;
   private JSONObject _oSaveInputBeanJSON = null;
   private int _iSaveInputBeanFetchType = NOT_FETCH_YET;

   /**
    * Must be set with associateCustomizer before any save runs, because each save path calls
    * onSaveInputBean on it.
    */
   private Weblet _oCustomizer = null;

   /**
    * An instance made this way has no RPC proxy, so any RPC-backed method called on it would
    * throw.
    */
   @SuppressWarnings("unused")
   private BundleDataAccess()
   {

   }


   /**
    * Stores the identifiers and creates the proxy, then points the proxy at the servlet for this
    * task type. For example, context "app" and task type "report" give
    * "/app/rpcservices/taskbeanservice?tasktype=report".
    */
   @SuppressWarnings("unused")
   public BundleDataAccess(String contextName,
                           int mode,
                           long jobId,
                           long runId,
                           long taskId,
                           boolean isApp,
                           long effDate,
                           String uiType,
                           String username,
                           String taskType,
            BundleUniversalClient universalClientAccess)
   {
      _bIsApp = isApp;
      _stContextName = contextName;
      _stUsername = username;
      _oWebletMode = MapWebletViewerEnums.getWebletEnum(mode);
      _lJobId = jobId;
      _lRunId = runId;
      _lTaskId = taskId;
      _lEffDate = effDate;

      // GWT.create on the synchronous interface returns a generated proxy that implements
      // BundleDataAccessRPCAsync, which is why this assignment type-checks.
      _oTaskbeanService = GWT.create(BundleDataAccessRPC.class);
      _stTaskType = taskType;
      _stUIType = uiType;

      _oUniversalClientAccess = universalClientAccess;

      ((ServiceDefTarget) _oTaskbeanService).setServiceEntryPoint("/" + _stContextName + "/rpcservices/taskbeanservice?tasktype=" + _stTaskType);
   }

   void attachedAppCookie(AppCookie appCookie)
   {
      this._oAppCookie = appCookie;
   }

   void attachedInputBeanPOJO(IsSerializable bean)
   {
      this._oSaveInputBeanPOJO = bean;
   }

   void attachedInputBeanJSON(JSONObject json)
   {
      this._oSaveInputBeanJSON = json;
   }

   void associateCustomizer(Weblet weblet)
   {
      this._oCustomizer = weblet;
   }

   @SuppressWarnings("unused")
   public int saveInputBeanInternal()
   {

      // The mode check comes before the bean check here, so a READONLY or DEMO weblet returns
      // without calling ApplicationBoot.echoSaveAndReturn, even when no bean is attached.
      if ((_oWebletMode == Mode.READONLY) || (_oWebletMode == Mode.DEMO))
      {
         // READONLY and DEMO do not support save functionality
         return 0;
      }

      if ((_oSaveInputBeanPOJO == null) && (_oSaveInputBeanJSON == null))
      {
         // only inputs are saved, null attached means no inputs for this Weblet
         ApplicationBoot.echoSaveAndReturn();
         return 0;
      }

      // With no weblet-type fetch yet, the bean form is unknown, so nothing is sent and
      // echoSaveAndReturn is not called either.
      if (_iSaveInputBeanFetchType == NOT_FETCH_YET)
      {
         return 0;
      }

      // The save only continues from onSuccess. The no-argument onFailure does nothing, so no RPC
      // is made and no alert appears; onFailure with a message alerts the user instead.
      SuccessFailCallback callback = new SuccessFailCallback()
               {

                  @Override
                  protected void onSuccess()
                  {
                     realSaveInputBeanInternal();
                  }

                  @Override
                  protected void onFailure()
                  {
                  }

                  @Override
                  protected void onFailure(String errmsg)
                  {
                     Window.alert("Error: Problem validating/saving input JavaBean : " + errmsg);
                  }

               };

      // the customizer reports through the callback whether the save goes ahead
      try
      {
         _oCustomizer.onSaveInputBean(callback);
      }
      catch (Throwable t)
      {
         // Any exception thrown by the customizer is sent to the same failure path, so the user
         // sees its message in an alert instead of the exception escaping.
         callback.returnFailure(t.getMessage());
      }

      // Every path returns 0, so the return value tells the caller nothing about whether the save
      // happened.
      return 0;
   }

   /**
    * Sends the attached bean with the effective date and isApp flag. On success it calls
    * echoSaveAndReturn; on either outcome it hides the loading element.
    */
   private void realSaveInputBeanInternal()
   {
      AsyncCallback myCallback = new AsyncCallback()
               {

                  @Override
                  public void onSuccess(Object arg0)
                  {
                     ApplicationBoot.echoSaveAndReturn();
                     if (RootPanel.get("go-loadingdiv") != null)
                     {
                        RootPanel.get("go-loadingdiv").setVisible(false);
                     }
                  }

                  @Override
                  public void onFailure(Throwable arg0)
                  {
                     if (RootPanel.get("go-loadingdiv") != null)
                     {
                        RootPanel.get("go-loadingdiv").setVisible(false);
                     }

                     Window.alert("Error: RPC saveInputBean error - " + arg0.getMessage());
                  }

               };

      // RootPanel.get returns null when the page has no element with that id, so both showing and
      // hiding are skipped on pages without it.
      if (RootPanel.get("go-loadingdiv") != null)
      {
         RootPanel.get("go-loadingdiv").setVisible(true);
      }

      // When the fetch type is JSON the JSON bean must be attached; the earlier null check passes
      // as long as either bean is set.
      if (_iSaveInputBeanFetchType == JSON_BEAN_FETCH)
      {
         String beanJSON = _oSaveInputBeanJSON.toString();
         _oTaskbeanService.setInputBeanJSON(_lJobId, _lTaskId, _bIsApp, beanJSON, _stTaskType, _lEffDate, myCallback);
      }
      else
      {
         _oTaskbeanService.setInputBeanPOJO(_lJobId, _lTaskId, _bIsApp, _oSaveInputBeanPOJO, _stTaskType, _lEffDate, myCallback);
      }
   }

   /**
    * Same approval flow as saveInputBeanInternal, but it checks for beans before checking the mode
    * and sends only job and tasklet ids to the temporary-cache calls, with no effective date or
    * isApp flag.
    */
   @SuppressWarnings("unused")
   public int saveCacheInputBean()
   {
      if ((_oSaveInputBeanPOJO == null) && (_oSaveInputBeanJSON == null))
      {
         // only inputs are saved, null attached means no inputs for this Weblet
         return 0;
      }

      if ((_oWebletMode == Mode.READONLY) || (_oWebletMode == Mode.DEMO))
      {
         // READONLY and DEMO do not support save functionality
         return 0;
      }

      if (_iSaveInputBeanFetchType == NOT_FETCH_YET)
      {
         return 0;
      }

      SuccessFailCallback callback = new SuccessFailCallback()
               {

                  @Override
                  protected void onSuccess()
                  {
                     realSaveCacheInputBean();
                  }

                  @Override
                  protected void onFailure()
                  {
                  }

                  @Override
                  protected void onFailure(String errmsg)
                  {
                     Window.alert("Error: Problem validating/saving input JavaBean : " + errmsg);
                  }

               };

      // the customizer reports through the callback whether the save goes ahead
      try
      {
         _oCustomizer.onSaveInputBean(callback);
      }
      catch (Throwable t)
      {
         callback.returnFailure(t.getMessage());
      }

      return 0;
   }

   private void realSaveCacheInputBean()
   {
      AsyncCallback myCallback = new AsyncCallback()
               {

                  @Override
                  public void onSuccess(Object arg0)
                  {
                     ApplicationBoot.echoSaveAndReturn();
                     if (RootPanel.get("go-loadingdiv") != null)
                     {
                        RootPanel.get("go-loadingdiv").setVisible(false);
                     }
                  }

                  @Override
                  public void onFailure(Throwable arg0)
                  {
                     if (RootPanel.get("go-loadingdiv") != null)
                     {
                        RootPanel.get("go-loadingdiv").setVisible(false);
                     }

                     Window.alert("Error: RPC saveInputBean error - " + arg0.getMessage());
                  }


               };

      if (RootPanel.get("go-loadingdiv") != null)
      {
         RootPanel.get("go-loadingdiv").setVisible(true);
      }

      // The serialized JSON string is sent, not the JSONObject, because the RPC interface takes
      // the bean as a String.
      if (_iSaveInputBeanFetchType == JSON_BEAN_FETCH)
      {
         String beanJSON = _oSaveInputBeanJSON.toString();
         _oTaskbeanService.cacheTmpInputBeanJSON(_lJobId, _lTaskId, beanJSON, myCallback);
      }
      else
      {
         _oTaskbeanService.cacheTmpInputBeanPOJO(_lJobId, _lTaskId, _oSaveInputBeanPOJO, myCallback);
      }
   }

   @Override
   public UniversalClient getUniversalClient()
   {
      return _oUniversalClientAccess;
   }

   @Override
   public String getUsername()
   {
      return _stUsername;
   }


   @Override
   public long getID()
   {
      // getID and getJobID both return the job id, and getBundleID and getTaskletID both return
      // the task id; the name getters return null.
      return _lJobId;
   }

   @Override
   public String getName()
   {
      return null;
   }

   @Override
   public long getBundleID()
   {
      return _lTaskId;
   }


   @Override
   public String getBundleName()
   {
      return null;
   }

   @Override
   public long getTaskletID()
   {
      return _lTaskId;
   }

   @Override
   public String getTaskletName()
   {
      return null;
   }

   @Override
   public long getJobRunID()
   {
      return _lRunId;
   }

   @Override
   public long getJobID()
   {
      return _lJobId;
   }

   @Override
   public String getJobName()
   {
      return null;
   }

   /**
    * Interface form of the save. Its no-op cases report onSuccess(null) to the caller, so they
    * look the same as a completed save. It has no try/catch around the customizer, so exceptions
    * reach the caller.
    */
   @Override
   public void saveInputBean(final AsyncCallback myCallback)
   {

      if ((_oSaveInputBeanPOJO == null) && (_oSaveInputBeanJSON == null))
      {
         // only inputs are saved, null attached means no inputs for this Weblet
         myCallback.onSuccess(null);
         return;
      }

      if ((_oWebletMode == Mode.READONLY) || (_oWebletMode == Mode.DEMO))
      {
         // READONLY and DEMO do not support save functionality
         myCallback.onSuccess(null);
         return;
      }

      if (_iSaveInputBeanFetchType == NOT_FETCH_YET)
      {
         myCallback.onSuccess(null);
         return;
      }

      // On approval, the caller's own callback receives the RPC result. This path shows no loading
      // element and does not call echoSaveAndReturn.
      SuccessFailCallback callback = new SuccessFailCallback()
               {

                  @Override
                  protected void onSuccess()
                  {
                     realSaveInputBean(myCallback);
                  }

                  @Override
                  protected void onFailure()
                  {
                  }

                  @Override
                  protected void onFailure(String errmsg)
                  {
                     Window.alert("Error: Problem validating/saving input JavaBean : " + errmsg);
                  }

               };

      // the customizer reports through the callback whether the save goes ahead
      _oCustomizer.onSaveInputBean(callback);

   }

   /**
    * Passes the caller's callback straight to the RPC, so server errors arrive in the caller's
    * onFailure.
    */
   private void realSaveInputBean(AsyncCallback myCallback)
   {

      if (_iSaveInputBeanFetchType == JSON_BEAN_FETCH)
      {
         String beanJSON = _oSaveInputBeanJSON.toString();
         _oTaskbeanService.setInputBeanJSON(_lJobId, _lTaskId, _bIsApp, beanJSON, _stTaskType, _lEffDate, myCallback);
      }
      else
      {
         _oTaskbeanService.setInputBeanPOJO(_lJobId, _lTaskId, _bIsApp, _oSaveInputBeanPOJO, _stTaskType, _lEffDate, myCallback);
      }

   }

   @Override
   public void fetchInputBean(FetchPOJOCallback myCallback)
   {
      // _stUIType must be non-null, or equals throws. Only the "weblet" branch wraps the callback
      // in a proxy and records the fetch type, so only that branch enables later saves.
      if (_stUIType.equals("weblet")) // otherwise the runtime fetch methods are called and dates are ignored
      {
         ProxyPOJOAsyncCallback callback = new ProxyPOJOAsyncCallback(myCallback, this);
         _iSaveInputBeanFetchType = POJO_BEAN_FETCH;
         _oTaskbeanService.getInputBeanPOJO(_lJobId, _lTaskId, _stTaskType, _lEffDate, callback);
      }
      else
      {
         // The runtime fetch is keyed by run id, and the caller's callback gets the result
         // unwrapped. The fetch type stays unchanged.
         _oTaskbeanService.getInputBeanRuntimePOJO(_lJobId, _lRunId, _lTaskId, _stTaskType, myCallback);
      }
   }

   @Override
   public void fetchInputBean(FetchJSONCallback myCallback)
   {
      if (_stUIType.equals("weblet")) // otherwise the runtime fetch methods are called and dates are ignored
      {
         ProxyJSONAsyncCallback callback = new ProxyJSONAsyncCallback(myCallback, this);
         // Setting JSON here overrides an earlier POJO fetch, so a later save sends the JSON bean.
         _iSaveInputBeanFetchType = JSON_BEAN_FETCH;
         _oTaskbeanService.getInputBeanJSON(_lJobId, _lTaskId, _stTaskType, _lEffDate, callback);
      }
      else
      {
         _oTaskbeanService.getInputBeanRuntimeJSON(_lJobId, _lRunId, _lTaskId, _stTaskType, myCallback);
      }
   }

   @Override
   public void fetchOutputBean(FetchPOJOCallback myCallback)
   {
      // Output beans are only fetched per run and never set the fetch type, so they never affect
      // saving.
      _oTaskbeanService.getOutputBeanRuntimePOJO(_lJobId, _lRunId, _lTaskId, _stTaskType, myCallback);
   }

   @Override
   public void fetchOutputBean(FetchJSONCallback myCallback)
   {
      _oTaskbeanService.getOutputBeanRuntimeJSON(_lJobId, _lRunId, _lTaskId, _stTaskType, myCallback);
   }

   /**
    * Dictionary.getDictionary throws MissingResourceException when the page defines no
    * NorteRaURLParams object.
    */
   @Override
   public Dictionary getURLParameters()
   {
      // request parameters are read from the NorteRaURLParams dictionary
      Dictionary optionDict = Dictionary.getDictionary("NorteRaURLParams");
      return optionDict;
   }


   /**
    * Not part of the two context interfaces' overrides; it returns the field that starts true.
    */
   public boolean isRetry()
   {
      return _bIsRetryTasklet;
   }

   @Override
   public void fetchTaskletStatus(FetchTaskletStatusCallback myCallback)
   {
      _oTaskbeanService.getTaskletStatus(_lJobId, _lRunId, _lTaskId, myCallback);
   }

   @Override
   public void fetchAppCookie(FetchAppCookieCallback myCallback)
   {
      // The proxy callback receives this instance as well as the caller's callback.
      ProxyAppCookieCallback callback = new ProxyAppCookieCallback(myCallback, this);
      _oTaskbeanService.getAppCookie(_lJobId, _lTaskId, callback);
   }

   @Override
   public void saveAppCookie(FetchAppCookieCallback myCallback)
   {
      ProxyAppCookieCallback callback = new ProxyAppCookieCallback(myCallback, this);

      Map<String, String> beanMap = null;
      // The attached cookie must be an AppCookieImpl, or the cast throws ClassCastException. If no
      // cookie is attached, beanMap stays null and null is sent to setAppCookie.
      AppCookieImpl appCookie = (AppCookieImpl) this._oAppCookie;
      if (appCookie != null)
      {
         beanMap = appCookie.getEditCookieMap();
      }

      _oTaskbeanService.setAppCookie(_lJobId, _lTaskId, beanMap, callback);
   }


}
