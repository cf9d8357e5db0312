package example;

import org.nortera.bundle.workflow.JobExitException;
import org.nortera.bundle.workflow.Tasklet;
import org.nortera.bundle.workflow.TaskletFailureException;
import org.nortera.bundle.workflow.TaskletInputContext;
import org.nortera.bundle.workflow.TaskletOutputContext;

/**
 * Greets the input bean's name in the output bean and a run cookie. The input's action then ends
 * the job ("exit"), fails this tasklet ("fail") or waits until the run is killed ("wait").
 */
public class HelloTasklet implements Tasklet {

	public void onExecute(TaskletInputContext in, TaskletOutputContext out) throws Exception {
		HelloInput input = (HelloInput) in.getInputBean();
		((HelloOutput) out.getOutputBean()).setGreeting("Hello " + input.getName());
		out.setCookie("greeted", input.getName(), Tasklet.Scope.RUN_SCOPE);
		if ("exit".equals(input.getAction()))
			throw new JobExitException("job ends here");
		if ("fail".equals(input.getAction()))
			throw new TaskletFailureException("tasklet fails");
		while ("wait".equals(input.getAction())) {
			in.getJobContext().checkpoint();
			Thread.sleep(100);
		}
	}
}
