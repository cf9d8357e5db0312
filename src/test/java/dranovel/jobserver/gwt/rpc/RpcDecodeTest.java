package dranovel.jobserver.gwt.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;

import org.junit.Test;

import dranovel.jobserver.gwtapp.demoapp.rpc.DemoAppRPCImpl;
import dranovel.jobserver.server.MuleClientInitializeThread;
import dranovel.jobserver.util.JobMuleEndPointACL;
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

    /** With the web server's MuleClient made as SysConfigServlet makes it, the call reaches Mule (no such endpoint). */
    @Test
    public void muleClientServiceAnswersThroughTheWebServersClient() throws Exception {
        ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.WEBSERVER);
        HttpServlet sys = new HttpServlet() {
        };
        sys.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ServletConfig.class}, (o, m, a) -> null));
        WebLog.initInstance(sys);
        try {
            MuleClientInitializeThread init = new MuleClientInitializeThread();
            init.execute(getClass().getClassLoader());
            init.join();
            JobMuleEndPointACL acl = new JobMuleEndPointACL();
            acl.addJob(1, 2, Set.of("vm://q.a"));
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
            RPCRequest r = RPC.decodeRequest("7|0|8|http://h/|S|org.nortera.bundle.client.rpc.impl.BundleUniversalClientRPC|dispatchEmpty"
                    + "|J|java.lang.String/2004016611|java.util.Map|vm://q.a|1|2|3|4|4|5|5|6|7|B|C|8|0|", MuleClientRpcImpl.class);
            // (encoding the exception needs java.lang opened, as Tomcat's catalina.sh does)
            try {
                r.getMethod().invoke(impl, r.getParameters());
                fail();
            } catch (InvocationTargetException e) {
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Mule Error"));
            }
        } finally {
            if (ResourceFactory.getInstance().getMuleClient() != null)
                ResourceFactory.getInstance().getMuleClient().dispose();
            ResourceFactory.closeInstance();
            WebLog.closeInstance();
        }
    }
}
