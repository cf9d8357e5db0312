/*
 * Asynchronous counterpart of BundleUniversalClientRPC that the generated proxy from GWT.create
 * implements. Each method mirrors the synchronous one and adds a trailing AsyncCallback in place
 * of the return value.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;

import java.io.Serializable;
import java.util.Map;

import org.nortera.services.client.rpc.GenericDataWrapper;

public interface BundleUniversalClientRPCAsync extends RemoteService{
   
   /**
    * The payload parameter is named wrap here but takes the same GenericDataWrapper in the same
    * position as the synchronous method.
    */
   public void sendAnyReturnPOJO(long jobID, long taskletID, String queueName, GenericDataWrapper wrap, Map<String,Serializable> headerParms, AsyncCallback ac);
   public void sendEmptyReturnPOJO(long jobID, long taskletID, String queueName, Map<String,Serializable> headerParms, AsyncCallback ac);

   public void sendAnyReturnJSON(long jobID, long taskletID, String queueName, GenericDataWrapper wrap, Map<String,Serializable> headerParms, AsyncCallback ac);
   public void sendEmptyReturnJSON(long jobID, long taskletID, String queueName, Map<String,Serializable> headerParms, AsyncCallback ac);
   
   /**
    * The callback gets no value on success, since dispatchAny returns void on the server.
    */
   public void dispatchAny(long jobID, long taskletID, String queueName, GenericDataWrapper wrap, Map<String,Serializable> headerParms, AsyncCallback ac);
   public void dispatchEmpty(long jobID, long taskletID, String queueName, Map<String,Serializable> headerParms, AsyncCallback ac);

}
