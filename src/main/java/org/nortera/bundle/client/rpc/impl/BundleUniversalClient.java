/*
 * Client for the message service bound to
 * "/<context>/rpcservices/muleclientservice?tasktype=<type>", keyed by one job and tasklet id.
 * Each method wraps the payload with GenericDataUtil and forwards the action string as the queue
 * name. The send methods expect a POJO or JSON result; the dispatch methods expect none. Overloads
 * without headers pass null, and the empty variants send no payload.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import java.io.Serializable;
import java.util.Map;

import org.nortera.services.client.rpc.GenericDataUtil;
import org.nortera.services.client.rpc.GenericDataWrapper;
import org.nortera.services.client.rpc.UniversalClient;
import org.nortera.services.client.rpc.UniversalClientJSONCallback;
import org.nortera.services.client.rpc.UniversalClientPOJOCallback;

class BundleUniversalClient implements UniversalClient{

   /**
    * The proxy is created once in the public constructor; an instance from the private constructor
    * has none, and its calls would throw.
    */
   private BundleUniversalClientRPCAsync _oBundleClientService = null;
   private String _stContextName = null;
   private String _stTaskType = null;
   private long _lJobID = -1;
   private long _lTaskID = -1;

   @SuppressWarnings("unused")
   private BundleUniversalClient()
   {
   }

   /**
    * The id and task type are fixed per instance, so every message carries the same job and
    * tasklet ids.
    */
   public BundleUniversalClient(long jobID, long taskID, String contextName, String taskType)
   {

      _stTaskType = taskType;

      _stContextName = contextName;
      _oBundleClientService = GWT.create(BundleUniversalClientRPC.class);
      _lJobID = jobID;
      _lTaskID = taskID;

      ((ServiceDefTarget) _oBundleClientService).setServiceEntryPoint("/" + _stContextName + "/rpcservices/muleclientservice?tasktype="+_stTaskType);

   }

   @Override
   public void send(String action,
                    Object serializableJavaBeanEvent,
                    Map<String, Serializable> eventHeaders,
                    UniversalClientPOJOCallback callback)
   {

      // The payload is always wrapped first, because the service takes a GenericDataWrapper, not
      // the raw object.
      GenericDataWrapper wrap = GenericDataUtil.createGenericDataWrapper(serializableJavaBeanEvent);
      _oBundleClientService.sendAnyReturnPOJO(_lJobID, _lTaskID, action, wrap, eventHeaders, callback);

   }

   @Override
   public void send(String action,
                    Object serializableJavaBeanEvent,
                    UniversalClientPOJOCallback callback)
   {

      GenericDataWrapper wrap = GenericDataUtil.createGenericDataWrapper(serializableJavaBeanEvent);
      // null is passed for the header map, so the server receives no headers for this overload.
      _oBundleClientService.sendAnyReturnPOJO(_lJobID, _lTaskID, action, wrap, null, callback);

   }

   @Override
   public void send(String action,
                    UniversalClientPOJOCallback callback)
   {

      // No payload is wrapped; the Empty service method takes only the queue name and headers.
      _oBundleClientService.sendEmptyReturnPOJO(_lJobID, _lTaskID, action, null, callback);

   }

   @Override
   public void send(String action,
                    Object serializableJavaBeanEvent,
                    Map<String, Serializable> eventHeaders,
                    UniversalClientJSONCallback callback)
   {

      GenericDataWrapper wrap = GenericDataUtil.createGenericDataWrapper(serializableJavaBeanEvent);
      // Same wrapping as the POJO send, but the service method is the ReturnJSON variant, so the
      // callback type determines which endpoint method is used.
      _oBundleClientService.sendAnyReturnJSON(_lJobID, _lTaskID, action, wrap, eventHeaders, callback);

   }

   @Override
   public void send(String action,
                    Object serializableJavaBeanEvent,
                    UniversalClientJSONCallback callback)
   {

      GenericDataWrapper wrap = GenericDataUtil.createGenericDataWrapper(serializableJavaBeanEvent);
      _oBundleClientService.sendAnyReturnJSON(_lJobID, _lTaskID, action, wrap, null, callback);

   }

   @Override
   public void send(String action,
                    UniversalClientJSONCallback callback)
   {

      _oBundleClientService.sendEmptyReturnJSON(_lJobID, _lTaskID, action, null, callback);

   }

   @Override
   public void dispatch(String action,
                        Object serializableJavaBeanEvent,
                        Map<String, Serializable> eventHeaders,
                        AsyncCallback callback)
   {

      GenericDataWrapper wrap = GenericDataUtil.createGenericDataWrapper(serializableJavaBeanEvent);
      // dispatchAny returns void on the server, so the callback only learns whether the call
      // completed or failed.
      _oBundleClientService.dispatchAny(_lJobID, _lTaskID, action, wrap, eventHeaders, callback);

   }

   @Override
   public void dispatch(String action,
                        Object serializableJavaBeanEvent,
                        AsyncCallback callback)
   {

      GenericDataWrapper wrap = GenericDataUtil.createGenericDataWrapper(serializableJavaBeanEvent);
      _oBundleClientService.dispatchAny(_lJobID, _lTaskID, action, wrap, null, callback);

   }

   @Override
   public void dispatch(String action,
                        AsyncCallback callback)
   {
      // With no payload and no headers, only the ids and action name are sent.
      _oBundleClientService.dispatchEmpty(_lJobID, _lTaskID, action, null, callback);

   }


}
