package dranovel.jobserver.gwt.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;

import org.junit.Test;
import org.mule.MuleServer;
import org.nortera.services.client.rpc.GenericDataWrapper;

import dranovel.jobserver.gwtapp.demoapp.rpc.DemoAppRPCImpl;
import dranovel.jobserver.server.MuleClientInitializeThread;
import dranovel.jobserver.util.JobMuleEndPointACL;
import dranovel.jobserver.util.MuleWebServerConfig;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.WebLog;

/**
 * GWT-RPC requests as the compiled clients send them, through the servlets' own decode path.
 */
public class RpcDecodeTest {

    @Test
    public void demoAppAnswersHelloWorld() throws Exception {
        DemoAppRPCImpl impl = new DemoAppRPCImpl();
        RPCRequest req = RPC.decodeRequest("7|0|7|http://h/jobserver/gwtapp/demoapp/|S|dranovel.jobserver.gwtapp.demoapp.client.rpc.DemoAppRPC"
                + "|helloWorld|java.lang.String/2004016611|I|Bob|1|2|3|4|2|5|6|7|1|", impl.getClass());
        assertEquals("//OK[1,[\"Hello there Bob\"],0,7]", RPC.invokeAndEncodeResponse(impl, req.getMethod(), req.getParameters()));
    }

    /**
     * Starts the web server's Mule server from conf-template/mule-config.xml, as web.sh ships it in
     * WEB-INF/classes; returns the class loader that finds that file.
     */
    public static ClassLoader startWebMule() throws Exception {
        ClassLoader cl = new URLClassLoader(new URL[] {new File(System.getProperty("EJS_HOME"), "sys/app/conf-template/").toURI().toURL()},
                RpcDecodeTest.class.getClassLoader());
        MuleWebServerConfig server = new MuleWebServerConfig();
        server.execute(cl);
        server.join();
        return cl;
    }

    /** Ends the Mule server that startWebMule started, if any. */
    public static void stopWebMule() {
        if (MuleServer.getMuleContext() != null)
            MuleServer.getMuleContext().dispose();
        MuleServer.setMuleContext(null);
    }

    /**
     * With the web server's Mule server (conf-template/mule-config.xml, which web.sh puts in
     * WEB-INF/classes) and MuleClient made as SysConfigServlet makes them, a call on an endpoint the
     * app allows gets the jobserverService's answer (triggerJob, wrong password: -4; an empty call to
     * jobserverContainerStatus: the container's mode); others are refused.
     */
    @Test
    public void muleClientServiceAnswersThroughTheWebServersClient() throws Exception {
        ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.TOOL);
        ResourceFactory.getInstance().toolConfigSkipSyncTagCheck(true);
        HttpServlet sys = new HttpServlet() {
        };
        sys.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ServletConfig.class}, (o, m, a) -> null));
        WebLog.initInstance(sys);
        try {
            ClassLoader cl = startWebMule();
            MuleClientInitializeThread init = new MuleClientInitializeThread();
            init.execute(cl);
            init.join();
            String soap = "axis:http://" + System.getProperty("js.serverHostname") + ":" + System.getProperty("js.soapPort") + "/services/jobserverService?method=triggerJob";
            JobMuleEndPointACL acl = new JobMuleEndPointACL();
            String status = soap.replace("triggerJob", "jobserverContainerStatus");
            acl.addJob(1, 2, Set.of(soap, status));
            Map<String, Object> attrs = Map.of("job_security_token", "t", "job_security_prefix_1_2", "p", "muleclient_endpoint_acl", acl);
            HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class},
                    (o, m, a) -> attrs.get(a[0]));
            HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                    (o, m, a) -> session);
            MuleClientRpcImpl impl = new MuleClientRpcImpl() {
                {
                    perThreadRequest = ThreadLocal.withInitial(() -> req);
                }
            };
            String call = "7|0|10|http://h/|S|org.nortera.bundle.client.rpc.impl.BundleUniversalClientRPC|sendAnyReturnJSON|J|java.lang.String/2004016611"
                    + "|org.nortera.services.client.rpc.GenericDataWrapper/2775525571|java.util.Map|%s|{\"object-array\":{\"string\":[\"admin\",\"wrong\",\"1\"]}}"
                    + "|1|2|3|4|5|5|5|6|7|8|B|C|9|7|0|10|0|";
            RPCRequest r = RPC.decodeRequest(String.format(call, soap), MuleClientRpcImpl.class);
            assertEquals("{\"long\":-4}", ((GenericDataWrapper) r.getMethod().invoke(impl, r.getParameters())).getJSON());
            // an empty call reaches a service operation that takes no arguments: the container's mode
            assertTrue(impl.sendEmptyReturnJSON(1, 2, status, null).getJSON().matches("\\{\"int\":-?\\d+\\}"));
            r = RPC.decodeRequest(String.format(call, soap.replace("triggerJob", "deleteJob")), MuleClientRpcImpl.class);
            // (encoding the exception needs java.lang opened, as Tomcat's catalina.sh does)
            try {
                r.getMethod().invoke(impl, r.getParameters());
                fail();
            } catch (InvocationTargetException e) {
                assertEquals("Security Violation: No rights to Mule Endpoint", e.getCause().getMessage());
            }
        } finally {
            if (ResourceFactory.getInstance().getMuleClient() != null)
                ResourceFactory.getInstance().getMuleClient().dispose();
            stopWebMule();
            ResourceFactory.closeInstance();
            WebLog.closeInstance();
        }
    }
}
