/*
 * Checks that a FlowJob, run on the test thread with no database, removes itself from its
 * controller's job map when its run ends.
 */
package wfr.rules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import wfr.com.FlowJob;
import wfr.com.FlowJobController;
import wfr.com.Job;

public class FlowJobTest {

  @Test
  public void jobIsReleasedAfterItsRunWithoutDatabase() throws Exception {
    FlowJobController controller = new FlowJobController(new RulesTestSystem("ABC"));
    Job job = new Job();
    job.setId(7L);
    job.setRuleName("Fatorial");
    FlowJob flowJob = new FlowJob(controller, job);
    // The job is registered by hand under its id, which is the key checked at the end.
    controller.getJobsMap().put(7L, flowJob);
    // The job's thread group is expected to sit under the controller's group.
    assertTrue(controller.getJobs().parentOf(flowJob.getThreadGroup()));

    // run is called directly rather than on a thread, so the check below sees the finished state.
    flowJob.run();

    assertFalse(controller.getJobsMap().containsKey(7L));
  }
}
