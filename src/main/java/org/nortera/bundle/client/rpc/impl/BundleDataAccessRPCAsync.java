/*
 * Asynchronous counterpart that GWT.create(BundleDataAccessRPC.class) implements. Each method
 * mirrors a synchronous one with the same leading parameters plus a trailing AsyncCallback. The
 * result or exception arrives through that callback instead of a return value.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

public interface BundleDataAccessRPCAsync
{


   /**
    * Results come back untyped through the raw AsyncCallback, so callers must cast them to what
    * the synchronous method returns.
    */
   public void getAppCookie(long JobID, long taskletID, AsyncCallback ac);
   public void getTaskletStatus(long jobID, long jobRunID, long taskletID, AsyncCallback ac);
   public void getInputBeanRuntimePOJO(long jobID, long jobRunID, long taskletID, String beanName, AsyncCallback ac);
   public void getOutputBeanRuntimePOJO(long jobID, long jobRunID, long taskletID, String beanName, AsyncCallback ac);
   public void setAppCookie(long jobID, long taskletID, Map<String,String> appCookieBean, AsyncCallback ac);
   /**
    * The parameter order must match BundleDataAccessRPC exactly, with the callback added last.
    */
   public void setInputBeanPOJO(long jobID, long taskletID, boolean isApp, IsSerializable beanValue, String beanName, long effDate, AsyncCallback ac);
   public void getInputBeanPOJO(long jobID, long taskletID, String beanName, long effDate, AsyncCallback ac);

   public void getInputBeanJSON(long jobID, long taskletID, String beanName, long effDate, AsyncCallback ac);
   public void getInputBeanRuntimeJSON(long jobID, long jobRunID, long taskletID, String beanName, AsyncCallback ac);
   public void getOutputBeanRuntimeJSON(long jobID, long jobRunID, long taskletID, String beanName, AsyncCallback ac);
   public void setInputBeanJSON(long jobID, long taskletID, boolean isApp, String beanValue, String beanName, long effDate, AsyncCallback ac);
   public void cacheTmpInputBeanPOJO(long jobID, long taskletID, IsSerializable beanValue, AsyncCallback ac);
   public void cacheTmpInputBeanJSON(long jobID, long taskletID, String json, AsyncCallback ac);
}
