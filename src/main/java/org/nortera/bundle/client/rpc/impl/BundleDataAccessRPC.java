/*
 * Synchronous GWT RPC contract for the task-bean servlet that BundleDataAccess targets. Each bean
 * operation comes in a POJO form carrying IsSerializable and a JSON form carrying a String. Reads
 * come in effective-dated form (effDate) and runtime form (jobRunID). The async interface must
 * match these methods one to one.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.rpc.RemoteService;

import java.util.Map;

import org.nortera.bundle.client.rpc.AppCookie;
import org.nortera.bundle.client.rpc.BeanTransferException;
import org.nortera.bundle.client.rpc.TaskletStatus;

public interface BundleDataAccessRPC extends RemoteService{
   /**
    * A BeanTransferException thrown on the server reaches the client through the AsyncCallback's
    * onFailure.
    */
   public AppCookie getAppCookie(long JobID, long taskletID) throws BeanTransferException;
   public TaskletStatus getTaskletStatus(long jobID, long jobRunID, long taskletID) throws BeanTransferException;
   public IsSerializable getInputBeanRuntimePOJO(long jobID, long jobRunID, long taskletID, String beanName) throws BeanTransferException;
   public IsSerializable getOutputBeanRuntimePOJO(long jobID, long jobRunID, long taskletID, String beanName) throws BeanTransferException;
   public AppCookie setAppCookie(long jobID, long taskletID, Map<String,String> appCookieBean) throws BeanTransferException;
   /**
    * JSON beans travel as Strings; BundleDataAccess sends JSONObject.toString() when saving.
    */
   public String getInputBeanJSON(long jobID, long taskletID, String beanName, long effdate) throws BeanTransferException;
   public IsSerializable getInputBeanPOJO(long jobID, long taskletID, String beanName, long effDate) throws BeanTransferException;
   public String getInputBeanRuntimeJSON(long jobID, long jobRunID, long taskletID, String beanName) throws BeanTransferException;
   public String getOutputBeanRuntimeJSON(long jobID, long jobRunID, long taskletID, String beanName) throws BeanTransferException;
   /**
    * The isApp flag and effDate are part of the save key here; the cacheTmp methods below take
    * neither.
    */
   public void setInputBeanJSON(long jobID, long taskletID, boolean isApp, String beanValue, String beanName, long effDate) throws BeanTransferException;
   public void setInputBeanPOJO(long jobID, long taskletID, boolean isApp, IsSerializable beanValue, String beanName, long effDate) throws BeanTransferException;
   public void cacheTmpInputBeanPOJO(long jobID, long taskletID, IsSerializable beanValue) throws BeanTransferException;
   public void cacheTmpInputBeanJSON(long jobID, long taskletID, String json) throws BeanTransferException;   
}
