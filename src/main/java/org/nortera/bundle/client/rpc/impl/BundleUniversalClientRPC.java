/*
 * Synchronous GWT RPC contract for the message service that BundleUniversalClient targets. Each
 * method takes the job id, tasklet id, queue name and an optional header map. The Any variants
 * also carry a wrapped payload; the Empty variants carry none.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.user.client.rpc.RemoteService;

import java.io.Serializable;
import java.util.Map;

import org.nortera.services.client.rpc.GenericDataWrapper;
import org.nortera.services.client.rpc.UniversalClientRemoteException;

public interface BundleUniversalClientRPC extends RemoteService{
   
   /**
    * Both the POJO and JSON variants declare GenericDataWrapper as the return type; only the
    * method name tells them apart.
    */
   public GenericDataWrapper sendAnyReturnPOJO(long jobID, long taskletID, String queueName, GenericDataWrapper jsonDataWrapper, Map<String,Serializable> headerParms) throws UniversalClientRemoteException;   
   public GenericDataWrapper sendEmptyReturnPOJO(long jobID, long taskletID, String queueName, Map<String,Serializable> headerParms) throws UniversalClientRemoteException;   
   
   public GenericDataWrapper sendAnyReturnJSON(long jobID, long taskletID, String queueName, GenericDataWrapper jsonDataWrapper, Map<String,Serializable> headerParms) throws UniversalClientRemoteException;   
   public GenericDataWrapper sendEmptyReturnJSON(long jobID, long taskletID, String queueName, Map<String,Serializable> headerParms) throws UniversalClientRemoteException;   
   
   /**
    * The dispatch methods return nothing; failures come back as UniversalClientRemoteException.
    */
   public void dispatchAny(long jobID, long taskletID, String queueName, GenericDataWrapper jsonDataWrapper, Map<String,Serializable> headerParms) throws UniversalClientRemoteException;   
   public void dispatchEmpty(long jobID, long taskletID, String queueName, Map<String,Serializable> headerParms) throws UniversalClientRemoteException;

}
