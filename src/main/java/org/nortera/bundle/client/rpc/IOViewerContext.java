/*
 * Context for a tasklet's input and output viewers: job, run and tasklet identifiers, plus
 * asynchronous fetches whose result form depends on the callback type passed.
 */
package org.nortera.bundle.client.rpc;

import org.nortera.services.client.rpc.UniversalClient;

public interface IOViewerContext {
	public long getJobRunID ();
	public long getJobID ();
	public String getJobName();
	public long getTaskletID ();
	public String getTaskletName ();
	public String getUsername();
	
	public void fetchTaskletStatus (FetchTaskletStatusCallback callback);
	public void fetchInputBean (FetchPOJOCallback callback);
	public void fetchInputBean (FetchJSONCallback callback);
	public void fetchOutputBean (FetchPOJOCallback callback);
	public void fetchOutputBean (FetchJSONCallback callback);
	
	public UniversalClient getUniversalClient();
}
