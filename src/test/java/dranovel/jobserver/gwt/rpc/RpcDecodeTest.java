package dranovel.jobserver.gwt.rpc;

import static org.junit.Assert.assertEquals;

import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;

import org.junit.Test;

import dranovel.jobserver.gwtapp.demoapp.rpc.DemoAppRPCImpl;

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

    @Test
    public void muleClientServiceTakesUniversalClientCalls() throws Exception {
        RPCRequest req = RPC.decodeRequest("7|0|8|http://h/|S|org.nortera.bundle.client.rpc.impl.BundleUniversalClientRPC|dispatchEmpty"
                + "|J|java.lang.String/2004016611|java.util.Map|q.a|1|2|3|4|4|5|5|6|7|B|C|8|0|", MuleClientRpcImpl.class);
        assertEquals("dispatchEmpty", req.getMethod().getName());
        assertEquals(1L, req.getParameters()[0]);
        assertEquals(2L, req.getParameters()[1]);
        assertEquals("q.a", req.getParameters()[2]);
    }
}
