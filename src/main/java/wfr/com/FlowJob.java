/*
 * Runs one Job's rule on its own thread, placed in the controller's thread group and named after
 * the rule. The constructor prepares a WFRData for the system, and run executes the rule, then
 * removes the job from the controller even if the rule fails. JS rules return at once. Other rules
 * run inside a transaction that is committed on success and rolled back on error. interrupt also
 * removes the job.
 */
package wfr.com;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import unnamed.a;

import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Logger;

/**
 * Trabajo ejecutado mediante flujos
 */
public class FlowJob extends Thread
{
	private Job job;
	private static final Logger logger = Logger.getLogger(FlowJob.class);
	private FlowJobController jobController;
	private WFRSystem system;
	private WFRData data;
	
	/**
	 * Constructor
	 * 
	 * @param jobController controlador del trabajo
	 * @param job trabajo a ejecutar
	 */
	public FlowJob(FlowJobController jobController, Job job)
	{
		super(jobController.getJobs(), job.getRuleName());
		
		this.jobController = jobController;
		this.job = job;
		system = jobController.getSystem();
		
		try
		{
			// A failure here is only logged, which leaves data null; the later connection call
			// then fails inside executeRule's try, and rollback is skipped.
			data = new WFRData(system);
		}
		catch(Exception ex)
		{
			logger.error("SYSTEM", system.getCode(), ex);
		}
	}
	
	public void run()
	{
		try
		{
			executeRule();
		}
		finally
		{
			jobController.removeJob(job.getId());
		}
	}
	
	/**
	 * Ejecutar regla
	 */
	private void executeRule()
	{
		// Las reglas JS no se ejecutan aqui
		if(system.getJSManager().isJSRule(job.getRuleName())) 
			return;
		
		try
		{
			// Rule output goes to an in-memory writer that is never read.
			WFRRuleClient client = new WFRRuleClient(system, data, new PrintWriter(new CharArrayWriter()));
			
			WFRFormData formData = new WFRFormData();
			WFRRule rule = system.getRuleManager().getRuleClass(job.getRuleName(), client, data.connection(), formData, true);
			
			Variant[] parameters = null;
			// parameters stays null when the job has no parameters or an empty list; otherwise
			// each value is converted through VariantPool in order.
			if(job.getParameters()!=null && job.getParameters().size()>0)
			{
				parameters = new Variant[job.getParameters().size()];
				for(int i=0;i<job.getParameters().size();i++)
				{
					parameters[i] = VariantPool.get(job.getParameters().get(i));
				}
			}
			
			// The commit is reached only if execute returns normally; any exception logs the rule
			// name and rolls back, and a failed rollback is logged separately.
			data.connection().startTransactionIfNecessary();
			
			rule.execute(parameters);
			
			data.connection().commitTransaction();
		}
		catch(Exception ex)
		{
			logger.error("SYSTEM", system.getCode(), a.a("")+job.getRuleName()+a.a(""), ex);
			
			try
			{
				if(data!=null)
					data.connection().rollbackTransaction();
			}
			catch(Exception e)
			{
				logger.error("SYSTEM", system.getCode(), a.a("")+job.getRuleName()+a.a(""), e);
			}
		}
	}
	
	@Override
	public void interrupt()
	{
		super.interrupt();
		// run's finally also removes the job, so an interrupted job can be removed twice.
		jobController.removeJob(job.getId());
	}
}
