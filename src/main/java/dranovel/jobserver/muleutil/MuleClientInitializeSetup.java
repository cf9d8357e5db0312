package dranovel.jobserver.muleutil;

import org.mule.api.MuleException;
import org.mule.module.client.MuleClient;

import dranovel.jobserver.util.MuleClientRefHolder;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Loaded by name through the Mule class loader. The first instance creates the default MuleClient
 * (on the running Mule server's context, else on a new client context) and hands client, context
 * and itself to ResourceFactory; later instances only serve getAnotherMuleClient.
 */
public class MuleClientInitializeSetup {

	public MuleClientInitializeSetup() throws MuleException {
		ResourceFactory oRF = ResourceFactory.getInstance();
		if (oRF.getMuleClient() != null)
			return;

		MuleClient oClient = new MuleClient();
		oRF.setMuleContext(oClient.getMuleContext());
		oRF.setMuleClient(oClient);
		oRF.setMuleClientInitializeSetup(this);
	}

	/**
	 * A new MuleClient on the default context (called by reflection from RunContextImp).
	 */
	public MuleClientRefHolder getAnotherMuleClient() throws MuleException {
		MuleClientRefHolder oHolder = new MuleClientRefHolder();
		oHolder.setMuleClient(new MuleClient(ResourceFactory.getInstance().getMuleContext()));
		return oHolder;
	}
}
