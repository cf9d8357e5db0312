/*
 * Sends Hessian remote calls to the agent server service at the fixed /jobserver/simplesoa path on
 * a given host, using the HTTP port from ResourceFactory. Each call builds the endpoint URL,
 * creates a fresh HessianProxyFactory with the shared connect timeout, gets an AgentServerService
 * proxy and makes one remote call. When a call fails, the method either returns a fallback value
 * or wraps the failure as WSStateException. The relay methods for job completion, job runs and
 * dependency rules choose the job server host themselves and fail over between the configured
 * primary and secondary servers. The host that last answered is kept in instance state shared by
 * all those relay methods, so a switch made by one changes where the others start.
 */
package dranovel.jobserver.access;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.nortera.bundle.workflow.WorkflowContainerException;

import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.flow.WbStateInfo;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Single shared instance obtained through getInstance; apart from the connect timeout it holds
 * only the sticky job server host used by the relay methods.
 */
public final class RemoteAgentServiceProxy {

  /**
   * Connect timeout handed to every HessianProxyFactory; it starts at 20, but the constructor
   * replaces it with ResourceFactory's web service timeout, and because every user is an instance
   * method the configured value is the one in effect.
   */
  private static int HTTP_CONNECT_TIMEOUT = 20;

  /**
   * Created on the first getInstance call and returned by every later call.
   */
  private static RemoteAgentServiceProxy _oInstance = null;
  /**
   * Host the relay methods try first. It is null until the first relay call and is reset to the
   * primary (or current scheduler) host whenever it is null or no secondary is configured. It
   * moves to the other host only after a failover call to that host has returned normally.
   */
  private String _stJSMainHostname = null;

  /**
   * Returns the cached instance, creating it, and so loading the timeout, on the first call.
   */
  public static RemoteAgentServiceProxy getInstance() {
    if (_oInstance != null) {
      return _oInstance;
    }

    _oInstance = new RemoteAgentServiceProxy();
    return _oInstance;

  }

  private RemoteAgentServiceProxy() {
    // Overwrites the static default once, when the instance is built, so later changes to the
    // configured timeout are not seen by this class.
    HTTP_CONNECT_TIMEOUT = ResourceFactory.getInstance().getWebServiceTimeout();
  }

  /**
   * Asks the agent server on stHost to take the given status and returns its answer. A malformed
   * URL, or any RuntimeException (which is how the Hessian proxy reports transport failures), is
   * swallowed and -2 is returned instead.
   */
  public int setAgentServerStatus(String stHost, int iStatus) {

    ResourceFactory oRFactory = ResourceFactory.getInstance();
    // Endpoint is the host, then the configured HTTP port, then the fixed service path; every
    // method in this class builds it the same way.
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    // A new factory and proxy are made per call, so nothing is cached between calls and each call
    // pays its own connection setup; only the connect timeout is set on the factory.
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    // Stays -2 whenever the remote call did not complete, which is the value callers see on
    // failure.
    int iResult = -2;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.setAgentServerStatus(iStatus);
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;
  }

  /**
   * Same pattern as setAgentServerStatus, but the value returned on failure is 5 rather than -2,
   * so a caller that tests for -2 will not detect an unreachable host through this method.
   */
  public int getAgentServerStatus(String stHost) {

    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = 5;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.getAgentServerStatus();
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;
  }

  /**
   * Status query through the remote getSimpleAgentServerStatus operation; URL or runtime failures
   * yield -2.
   */
  public int getSimpleAgentServerStatus(String stHost) {

    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -2;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.getSimpleAgentServerStatus();
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;
  }

  /**
   * Asks the remote server to suspend; returns the remote result, or -2 when the URL is malformed
   * or the call fails at runtime.
   */
  public int suspendAgentServerState(String stHost) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -2;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.suspendAgentServerState();
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;
  }

  /**
   * Asks the remote server to activate; returns the remote result, or -2 on a malformed URL or
   * runtime failure.
   */
  public int activateAgentServerState(String stHost) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -2;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.activateAgentServerState();
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;
  }

  /**
   * Unlike the status methods, failures are not hidden here: URL and runtime failures both become
   * WSStateException naming the host, so a null result can only come from the remote side itself.
   */
  public int[] getAgentServerStats(String stHost) throws WSStateException, AgentContainerException, AgentServerStateException {

    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int[] iResult = null;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.getAgentServerStats();
    } catch (MalformedURLException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    } catch (AgentContainerException e) {
      // Caught ahead of the RuntimeException clause and rethrown as is, so it reaches the caller
      // unwrapped and is not reported as an unreachable host.
      throw e;
    } catch (RuntimeException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    }

    return iResult;
  }

  /**
   * Pushes the server id, enabled flag, size and group name to the agent and returns its answer;
   * -2 on URL or runtime failure.
   */
  public int updateAgentWebServerState(String stHost, long lServerId, boolean bEnabled,
          int iSize, String stGroupName) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -2;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.updateAgentWebServerState(lServerId, bEnabled, iSize, stGroupName);
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;
  }

  /**
   * Makes two remote calls in order, node container startup and then status 1. The result is 0
   * only when both return without exception, and the value returned by the status call is ignored.
   * If the second call fails, -2 is returned even though the startup call has already been sent.
   */
  public int triggerNodeContainerStartup(String stHost) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -2;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      oAgentServerService.triggerNodeContainerStartup();
      oAgentServerService.setAgentServerStatus(1);
      iResult = 0;
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;
  }

  /**
   * Package-private partition call that activates one partition on the remote server; -2 on URL or
   * runtime failure.
   */
  int activateAgentPartitionServerState(String stHost, long sPartitionId) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -2;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.activateAgentPartitionServerState(sPartitionId);
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;
  }

  /**
   * Package-private partition call that suspends one partition; -2 on URL or runtime failure.
   */
  int suspendAgentPartitionServerState(String stHost, long sPartitionId) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -2;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.suspendAgentPartitionServerState(sPartitionId);
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;
  }

  /**
   * Package-private call that sends a new size for one partition; -2 on URL or runtime failure.
   */
  int updateAgentPartitionServerSize(String stHost, long sPartitionId, int iSize) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -2;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.updateAgentPartitionServerSize(sPartitionId, iSize);
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;
  }

  /**
   * stHost is used to build the URL and is also passed as the first remote argument, so the remote
   * side receives the host name it was reached by.
   */
  int createAgentPartitionServer(String stHost, long lAccountId, long lServerId,
          String stPartitionName, int iSize, boolean bActive) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -2;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.createAgentPartitionServer(stHost, lAccountId, lServerId,
              stPartitionName, iSize, bActive);
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return iResult;

  }

  /**
   * Returns the remote result directly. URL and runtime failures become WSStateException, while
   * the checked exceptions the remote call declares are not caught and reach the caller unchanged.
   */
  int deleteAgentPartition(String stHost, long lPartitionId)
          throws AgentServerStateException, AgentContainerException, WSStateException {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -2;

    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      return oAgentServerService.deleteAgentPartitionServer(lPartitionId);
    } catch (MalformedURLException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    } catch (RuntimeException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    }

  }

  /**
   * Returns the partition info list from the remote side as produced by the proxy; an unreachable
   * host or runtime failure becomes WSStateException.
   */
  List<AgentInfo> getAgentPartitionInfoList(String stHost)
          throws WSStateException, AgentContainerException, AgentServerStateException {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    List<AgentInfo> resultList = null;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      return oAgentServerService.getAgentPartitionInfoListServer();
    } catch (MalformedURLException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    } catch (RuntimeException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    }

  }

  /**
   * Fetches one partition's info by id; URL and runtime failures become WSStateException with the
   * host in the message.
   */
  AgentInfo getAgentPartitionInfo(String stHost, long lPartitionId)
          throws WSStateException, AgentContainerException, AgentServerStateException {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    AgentInfo resultAgentInfo = null;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      return oAgentServerService.getAgentPartitionInfoServer(lPartitionId);
    } catch (MalformedURLException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    } catch (RuntimeException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    }

  }

  /**
   * Returns the remote stats array for the given server id; URL and runtime failures are wrapped
   * as WSStateException rather than returning null.
   */
  public long[] checkAgentPartitionStats(String stHost, long lServerId) throws WSStateException, AgentContainerException {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    long[] lResult = null;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      lResult = oAgentServerService.checkAgentPartitionStats(lServerId);
    } catch (MalformedURLException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    } catch (RuntimeException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    }

    return lResult;
  }

  /**
   * Hands the workflow state to the agent server and returns the result codes it sends back; a
   * host that cannot be reached yields WSStateException.
   */
  public long[] relayJobToAgentServer(String stHost, WbState oWbState) throws WSStateException, AgentContainerException {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    long[] lResultCode;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      lResultCode = oAgentServerService.relayJobToAgentServer(oWbState);
    } catch (MalformedURLException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    } catch (RuntimeException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    }

    return lResultCode;
  }

  /**
   * Reports a node job completion to the job server with failover, but the outcome is dropped, so
   * the caller is not told if both hosts fail. Example: primary A, secondary B, main host A. If A
   * fails and B answers, main becomes B and later relay calls start at B. If B later fails, the
   * second branch retries A and moves main back to A when A answers.
   */
  public void relayNodeJobCompleted(String stNodeName, long lJobId, long lAccountId,
          long[] sArguments) {

    // The primary server is the preferred host; when none is configured, the current scheduler
    // server takes its place for this call.
    String stTempNodeSvc = ResourceFactory.getInstance().getPrimaryServer();
    if (stTempNodeSvc == null) {
      stTempNodeSvc = ResourceFactory.getInstance().getCurrentSchedServer();
    }

    // First time we start a workflow
    if (_stJSMainHostname == null
            || ResourceFactory.getInstance().getSecondaryServer() == null) {
      // With no secondary there is nothing to fail over to, so main is pinned to stTempNodeSvc on
      // every call; with a secondary, the choice made by earlier calls is kept.
      _stJSMainHostname = stTempNodeSvc;
    }

    // The first attempt always goes to the sticky host.
    boolean bJobComplete = relayNodeJobCompletedInternal(stNodeName, lJobId, lAccountId, sArguments,
            _stJSMainHostname);
    String stJSBackupHostname = null;

    // If we were not able to reach JS main Host and the first time the primary succeeded
    // then we will try with the secondary
    if (!bJobComplete) {
      // Main is the primary, so the secondary is the backup for this call.
      if (_stJSMainHostname.equals(stTempNodeSvc)
              && ResourceFactory.getInstance().getSecondaryServer() != null) {
        stJSBackupHostname = ResourceFactory.getInstance().getSecondaryServer();
        bJobComplete = relayNodeJobCompletedInternal(stNodeName, lJobId, lAccountId, sArguments,
                stJSBackupHostname);
        if (bJobComplete) {
          // The backup becomes the new main only when it answered, so the next relay call of any
          // kind starts there.
          _stJSMainHostname = stJSBackupHostname;
        }
        // If it failed the first time the secondary succeeded then we will try with the primary
      } else if (ResourceFactory.getInstance().getSecondaryServer() != null
              && _stJSMainHostname.equals(ResourceFactory.getInstance().getSecondaryServer())) {
        // Main is the secondary, so the primary (or the scheduler fallback) is the backup. If main
        // matches neither host, for example after the primary setting changed, no retry is made.
        stJSBackupHostname = stTempNodeSvc;

        bJobComplete = relayNodeJobCompletedInternal(stNodeName, lJobId, lAccountId, sArguments,
                stJSBackupHostname);
        if (bJobComplete) {
          _stJSMainHostname = stJSBackupHostname;
        }
      }
    }

  }

  /**
   * Makes one completion call against one host and turns the outcome into a boolean: true only if
   * the remote call returned normally, false for a malformed URL or any runtime failure.
   */
  private boolean relayNodeJobCompletedInternal(String stNodeName, long lJobId, long lAccountId,
          long[] sArguments, String stHost) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    AgentServerService oAgentServerService = null;
    HessianProxyFactory factory = new HessianProxyFactory();
    boolean bResult = false;

    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      oAgentServerService.relayNodeJobCompleted(stNodeName, lJobId, lAccountId, sArguments);
      bResult = true;
    } catch (MalformedURLException e) {
    } catch (RuntimeException e) {
    }

    return bResult;
  }

  // Get the list of the running jobs for a specific node in a specific partition
  List<WbStateInfo> getRunningJobForAgentPartitionList(String stHost, long lPartitionId, long lNodeId)
          throws WSStateException, AgentContainerException, AgentServerStateException {
    // Running jobs for one node in one partition; URL and runtime failures become
    // WSStateException, and the list is returned as the proxy produced it.
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    List<WbStateInfo> resultList = null;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      resultList = oAgentServerService.getRunningJobForAgentPartitionList(lPartitionId, lNodeId);
    } catch (MalformedURLException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    } catch (RuntimeException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    }

    return resultList;
  }

  public List<WbStateInfo> getAllRunningJobFromAgentList(String stHost)
          throws WSStateException, AgentContainerException, AgentServerStateException {

    // Returns every running job the agent reports; a host that cannot be reached becomes
    // WSStateException instead of an empty or null list.
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    List<WbStateInfo> resultList = null;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      resultList = oAgentServerService.getAllRunningJobFromAgentList();
    } catch (MalformedURLException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    } catch (RuntimeException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    }

    return resultList;
  }

  /**
   * Returns nothing, so success shows only as the absence of an exception. URL and runtime
   * failures become WSStateException, and the other declared exceptions are not caught here.
   */
  public void killRunningJob(String stHost, long sInstanceKey, String stErrorMsg)
          throws AgentServerStateException, AgentContainerException, WSStateException, ServerTxException {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      oAgentServerService.killRunningJob(sInstanceKey, stErrorMsg);
    } catch (MalformedURLException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    } catch (RuntimeException e) {
      throw new WSStateException("WS not responding: " + stHost, e);
    }

  }

  /**
   * Submits a job run with the same primary/secondary failover as relayNodeJobCompleted. Here a
   * total failure is reported as WorkflowContainerException, and the id returned comes from
   * whichever host accepted the job.
   */
  public long relayNodeRunJob(String stNodeName, long sAGId, int iInitialPartition,
          Map<String, Object> pParam, Calendar cIntervalStart, Calendar cIntervalEnd) throws WorkflowContainerException {
    // The -1 is never returned: every path either returns the remote id or throws.
    long lObjId = -1;

    String stTempNodeSvc = ResourceFactory.getInstance().getPrimaryServer();
    if (stTempNodeSvc == null) {
      stTempNodeSvc = ResourceFactory.getInstance().getCurrentSchedServer();
    }

    // First time we start a workflow
    if (_stJSMainHostname == null
            || ResourceFactory.getInstance().getSecondaryServer() == null) {
      _stJSMainHostname = stTempNodeSvc;
    }

    // Holds the first attempt's failure for the final message. Only MalformedURLException and
    // ServerTxException are recorded, so a ServerStateException or RuntimeException leaves it null
    // and the message carries no cause.
    Exception exe = null;
    // We first try to reach the JOB Server Host
    try {
      // A normal return from the sticky host skips all failover.
      lObjId = relayNodeRunJobInternal(stNodeName, sAGId, iInitialPartition, pParam,
              cIntervalStart, cIntervalEnd, _stJSMainHostname);
      return lObjId;
    } catch (MalformedURLException e) {
      exe = e;
    } catch (ServerTxException e) {
      exe = e;
    } catch (ServerStateException e) {
    } catch (RuntimeException e) {
    }

    String stJSBackupHostname = null;

    // Backup attempt; a failure here is not retried again but mapped to WorkflowContainerException
    // with a message chosen by the exception type.
    if (_stJSMainHostname.equals(stTempNodeSvc)
            && ResourceFactory.getInstance().getSecondaryServer() != null) {
      try {
        stJSBackupHostname = ResourceFactory.getInstance().getSecondaryServer();
        lObjId = relayNodeRunJobInternal(stNodeName, sAGId, iInitialPartition, pParam,
                cIntervalStart, cIntervalEnd, stJSBackupHostname);
        // Reached only if the backup accepted the job, so it becomes the host later relay calls
        // try first.
        _stJSMainHostname = stJSBackupHostname;
      } catch (MalformedURLException e) {
        throw new WorkflowContainerException("Not able to reach WS Container: " + e.getMessage());
      } catch (ServerTxException e) {
        throw new WorkflowContainerException("Problem trying to send job for running: " + e.getMessage());
      } catch (ServerStateException e) {
        throw new WorkflowContainerException("JS Container not running: " + e.getMessage());
      } catch (RuntimeException e) {
        throw new WorkflowContainerException("JS Container not responding: " + e.getMessage());
      }
    } else if (ResourceFactory.getInstance().getSecondaryServer() != null
            && _stJSMainHostname.equals(ResourceFactory.getInstance().getSecondaryServer())) {
      try {
        stJSBackupHostname = stTempNodeSvc;
        // Primary (or scheduler fallback) as backup when the sticky host was the secondary.
        lObjId = relayNodeRunJobInternal(stNodeName, sAGId, iInitialPartition, pParam,
                cIntervalStart, cIntervalEnd, stJSBackupHostname);
        _stJSMainHostname = stJSBackupHostname;
      } catch (MalformedURLException e) {
        throw new WorkflowContainerException("Not able to reach WS Container: " + e.getMessage());
      } catch (ServerTxException e) {
        throw new WorkflowContainerException("Problem trying to send job for running: " + e.getMessage());
      } catch (ServerStateException e) {
        throw new WorkflowContainerException("JS Container not running: " + e.getMessage());
      } catch (RuntimeException e) {
        throw new WorkflowContainerException("JS Container not responding: " + e.getMessage());
      }

    } else {
      // Reached when no secondary exists or main is neither host; the recorded cause's message is
      // appended directly after the fixed text.
      String stErrorMsg = "Not able to reach JS Container. Job not run";
      if (exe != null) {
        stErrorMsg += exe.getMessage();
      }

      throw new WorkflowContainerException(stErrorMsg);
    }

    return lObjId;
  }

  /**
   * One attempt against one host with no exception handling, so the caller decides between retry
   * and failure based on the exception type.
   */
  private long relayNodeRunJobInternal(String stNodeName, long sAGId, int iInitialPartition,
          Map<String, Object> pParam, Calendar cIntervalStart, Calendar cIntervalEnd,
          String stHost) throws MalformedURLException, ServerTxException, ServerStateException {
    long lObjId = -1;

    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    AgentServerService oAgentServerService = null;
    HessianProxyFactory factory = new HessianProxyFactory();
    factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
    oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
    lObjId = oAgentServerService.relayNodeRunJob(stNodeName, sAGId, iInitialPartition, pParam,
            cIntervalStart, cIntervalEnd);

    return lObjId;
  }

  /**
   * Pushes a dependency rule change to the job server with the same failover. Unlike
   * relayNodeRunJob, the first attempt records every caught failure, and a runtime failure on the
   * backup is reported as a processing problem.
   */
  public void relayNodeOrJVMChangeDependRule(DepRuleModel oDepRuleModel) throws WorkflowContainerException {
    String stTempNodeSvc = ResourceFactory.getInstance().getPrimaryServer();
    if (stTempNodeSvc == null) {
      stTempNodeSvc = ResourceFactory.getInstance().getCurrentSchedServer();
    }

    // First time we start a workflow
    if (_stJSMainHostname == null
            || ResourceFactory.getInstance().getSecondaryServer() == null) {
      _stJSMainHostname = stTempNodeSvc;
    }

    Exception exe = null;
    // We first try to reach the JOB Server Host
    try {
      // A normal return from the sticky host ends the method; everything below handles its
      // failure.
      relayNodeOrJVMChangeDependRuleInternal(_stJSMainHostname, oDepRuleModel);
      return;
    } catch (MalformedURLException e) {
      exe = e;
    } catch (RuntimeException e) {
      exe = e;
    }

    String stJSBackupHostname = null;
    if (_stJSMainHostname.equals(stTempNodeSvc)
            && ResourceFactory.getInstance().getSecondaryServer() != null) {
      try {
        stJSBackupHostname = ResourceFactory.getInstance().getSecondaryServer();

        relayNodeOrJVMChangeDependRuleInternal(stJSBackupHostname, oDepRuleModel);
        // Switched only after the backup call returned normally.
        _stJSMainHostname = stJSBackupHostname;
      } catch (MalformedURLException e) {
        throw new WorkflowContainerException("Not able to reach WS Container: " + e.getMessage());
      } catch (RuntimeException e) {
        throw new WorkflowContainerException("Not able to process WS request: " + e.getMessage());
      }
    } else if (ResourceFactory.getInstance().getSecondaryServer() != null
            && _stJSMainHostname.equals(ResourceFactory.getInstance().getSecondaryServer())) {
      try {
        stJSBackupHostname = stTempNodeSvc;
        relayNodeOrJVMChangeDependRuleInternal(stJSBackupHostname, oDepRuleModel);
        // Primary becomes main again once it has accepted the rule.
        _stJSMainHostname = stJSBackupHostname;
      } catch (MalformedURLException e) {
        throw new WorkflowContainerException("Not able to reach WS Container: " + e.getMessage());
      } catch (RuntimeException e) {
        throw new WorkflowContainerException("Not able to process WS request: " + e.getMessage());
      }

    } else {
      // Also used when no secondary is configured, so with a single job server one failed attempt
      // throws at once.
      String stErrorMsg = "Not able to reach JS Container. Job not run";
      if (exe != null) {
        stErrorMsg += exe.getMessage();
      }

      throw new WorkflowContainerException(stErrorMsg);
    }

  }

  /**
   * One attempt against one host; URL and runtime failures propagate to the failover logic in
   * relayNodeOrJVMChangeDependRule.
   */
  private void relayNodeOrJVMChangeDependRuleInternal(String stHost,
          DepRuleModel oDepRuleModel) throws MalformedURLException {

    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    AgentServerService oAgentServerService = null;
    HessianProxyFactory factory = new HessianProxyFactory();
    factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
    oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
    oAgentServerService.relayNodeOrJVMChangeDependRule(oDepRuleModel);
  }

  /**
   * Same failover flow and error messages as relayNodeOrJVMChangeDependRule, delegating each
   * attempt to relayNodeOneAtTimeInternal and updating the shared sticky host on a successful
   * backup.
   */
  public void relayNodeOneAtTime(DepRuleModel oDepRuleModel) throws WorkflowContainerException {
    String stTempNodeSvc = ResourceFactory.getInstance().getPrimaryServer();
    if (stTempNodeSvc == null) {
      stTempNodeSvc = ResourceFactory.getInstance().getCurrentSchedServer();
    }

    // First time we start a workflow
    if (_stJSMainHostname == null
            || ResourceFactory.getInstance().getSecondaryServer() == null) {
      _stJSMainHostname = stTempNodeSvc;
    }

    Exception exe = null;
    // We first try to reach the JOB Server Host
    try {
      relayNodeOneAtTimeInternal(_stJSMainHostname, oDepRuleModel);
      return;
    } catch (MalformedURLException e) {
      exe = e;
    } catch (RuntimeException e) {
      exe = e;
    }

    String stJSBackupHostname = null;
    // Backup is the secondary when main is the primary.
    if (_stJSMainHostname.equals(stTempNodeSvc)
            && ResourceFactory.getInstance().getSecondaryServer() != null) {
      try {
        stJSBackupHostname = ResourceFactory.getInstance().getSecondaryServer();

        relayNodeOneAtTimeInternal(stJSBackupHostname, oDepRuleModel);
        _stJSMainHostname = stJSBackupHostname;
      } catch (MalformedURLException e) {
        throw new WorkflowContainerException("Not able to reach WS Container: " + e.getMessage());
      } catch (RuntimeException e) {
        throw new WorkflowContainerException("Not able to process WS request: " + e.getMessage());
      }
    } else if (ResourceFactory.getInstance().getSecondaryServer() != null
            && _stJSMainHostname.equals(ResourceFactory.getInstance().getSecondaryServer())) {
      try {
        stJSBackupHostname = stTempNodeSvc;
        relayNodeOneAtTimeInternal(stJSBackupHostname, oDepRuleModel);
        _stJSMainHostname = stJSBackupHostname;
      } catch (MalformedURLException e) {
        throw new WorkflowContainerException("Not able to reach WS Container: " + e.getMessage());
      } catch (RuntimeException e) {
        throw new WorkflowContainerException("Not able to process WS request: " + e.getMessage());
      }

    } else {
      String stErrorMsg = "Not able to reach JS Container. Job not run";
      if (exe != null) {
        stErrorMsg += exe.getMessage();
      }

      throw new WorkflowContainerException(stErrorMsg);
    }
  }

  /**
   * Sends the rule through the remote relayNodeOrJVMChangeDependRule operation, the same remote
   * call that relayNodeOrJVMChangeDependRuleInternal makes.
   */
  private void relayNodeOneAtTimeInternal(String stHost,
          DepRuleModel oDepRuleModel) throws MalformedURLException {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    AgentServerService oAgentServerService = null;

    HessianProxyFactory factory = new HessianProxyFactory();
    factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
    oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
    oAgentServerService.relayNodeOrJVMChangeDependRule(oDepRuleModel);
  }

  /**
   * Health probe that returns the remote ping value, or -1 for any failure. Throwable is also
   * caught, so even an Error raised during the call ends as -1 rather than propagating.
   */
  public int relayJobPingAgentWebServer(String stHost) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    int iResult = -1;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.relayJobPingAgentWebServer();
    } catch (MalformedURLException e) {
      return -1;
    } catch (RuntimeException e) {
      return -1;
    } catch (Throwable otE) {
      return -1;
    }

    return iResult;
  }

  /**
   * Returns the remote result, or false if the URL is malformed or the call fails at runtime, so
   * the caller cannot tell a remote refusal from an unreachable host.
   */
  public boolean killAgentContainer(String stHost) {
    ResourceFactory oRFactory = ResourceFactory.getInstance();
    String stURL = "http://" + stHost + ":" + oRFactory.getHttpPort() + "/jobserver/simplesoa";
    HessianProxyFactory factory = new HessianProxyFactory();
    AgentServerService oAgentServerService = null;
    boolean iResult = false;
    try {
      factory.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
      oAgentServerService = (AgentServerService) factory.create(AgentServerService.class, stURL);
      iResult = oAgentServerService.killAgentContainer();
    } catch (MalformedURLException e) {
      return false;
    } catch (RuntimeException e) {
      return false;
    }

    return iResult;
  }
}
