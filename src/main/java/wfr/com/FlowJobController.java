/*
 * Runs a background thread that, once a minute, asks the database for the flow jobs due now and
 * starts a FlowJob thread for each one not already running. run opens its own connection and
 * builds the query text once. It then loops until the system is closed: it binds the system code,
 * today's date and the current minute, hour, day, month and weekday, starts the new jobs, and
 * sleeps to the next minute boundary. jobsMap holds the running jobs by id, removeJob drops an
 * entry, and killAll interrupts the job thread group and closes the connection.
 */
package wfr.com;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

public class FlowJobController extends Thread {

    private WFRSystem system;
    private static final Logger logger=Logger.getLogger(FlowJobController.class);
    private ThreadGroup jobs;
    private DBConnection db;
    /**
     * The synchronized wrapper serializes single calls across threads, but callers iterating the
     * map from getJobsMap must lock on it themselves.
     */
    private final Map<Long, FlowJob> jobsMap = Collections.synchronizedMap(new HashMap<Long, FlowJob>());

    public ThreadGroup getJobs() {
        return jobs;
    }

    public void run()  {
        try {
            // If no connection can be had, the error is logged and the thread ends without
            // scheduling anything.
            this.db = system.db.getNewDBConnection();
        } catch (Exception ex1) {
            logger.error("",system.getCode() ,ex1);
            return;
        }
        
        StringBuilder sql = new StringBuilder();
        sql.append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""))
           .append(a.a(""));
        // A failure in one pass is only logged, and the loop goes on to the next minute; only
        // isClosed ends it.
        while (!system.isClosed()) {
            ResultSet rs = null;
            int index = 1;
            // One Calendar reading drives both the bound values and the sleep below, so a pass
            // matches the minute it started in.
            Calendar now = Calendar.getInstance();
            try {
                Date currentDate = new Date(now.getTimeInMillis());
                PreparedStatement stmt = db.getPreparedStatement(sql.toString());
                // Parameters are bound by position and must follow the placeholder order of the
                // query text built above.
                stmt.setString(index++, "");
                stmt.setString(index++, system.getRealCode());
                stmt.setDate(index++, currentDate);
                stmt.setDate(index++, currentDate);
                stmt.setString(index++, FlowJobPrecision.MINUTE.name());
                stmt.setInt(index++, now.get(Calendar.MINUTE));
                stmt.setString(index++, FlowJobPrecision.HOUR.name());
                stmt.setInt(index++, now.get(Calendar.HOUR_OF_DAY));
                stmt.setString(index++, FlowJobPrecision.DAY.name());
                stmt.setInt(index++, now.get(Calendar.DAY_OF_MONTH));
                stmt.setString(index++, FlowJobPrecision.MONTH.name());
                stmt.setInt(index++, now.get(Calendar.MONTH) + 1);
                stmt.setString(index++, FlowJobPrecision.WEEKDAY.name());
                // Calendar numbers Sunday 1 through Saturday 7; subtracting one and mapping 0 to 7
                // gives Monday 1 through Sunday 7, e.g. Sunday 1 becomes 0 then 7, and Wednesday 4
                // becomes 3.
                int currentWeekDay = now.get(Calendar.DAY_OF_WEEK) - 1;
                if (currentWeekDay == 0) {
                    currentWeekDay = 7;
                }
                stmt.setInt(index++, currentWeekDay);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    long id = rs.getLong(a.a(""));
                    String ruleName = rs.getString(a.a(""));
                    String params = rs.getString(a.a(""));
                    Job job = new Job();
                    job.setId(id);
                    job.setRuleName(ruleName);
                    job.setParameters(Functions.stringToList(params, "\n"));
                    // A job whose id is still in jobsMap is skipped, so a run lasting past the
                    // next minute is not started twice.
                    if (canExecute(id)) {
                        FlowJob flowJob = new FlowJob(this, job);
                        jobsMap.put(id, flowJob);
                        logger.info("",system.getCode() , a.a("") + ruleName + a.a(""));
                        flowJob.start();
                    }
                }
            } catch (Exception ex) {
                logger.error("",system.getCode() ,ex);
            } finally {
                DBConnection.close(rs);
                try {
                    // Sleeps until the next whole minute: at 12:00:15.300 the target is 12:01:00,
                    // so a pass ending at 12:00:17.300 sleeps 42.7 s, and Math.max gives zero when
                    // a pass overran its minute.
                    Thread.sleep(Math.max(0, now.getTimeInMillis() - now.getTimeInMillis() % 60000 + 60000 - System.currentTimeMillis()));
                } catch (InterruptedException ex1) {
                    logger.error("",system.getCode() ,ex1);
                }
            }
        }
    }

    public Map<Long, FlowJob> getJobsMap() {
        return jobsMap;
    }

    /**
     * ThreadGroup.interrupt reaches every thread in the group and its subgroups, and errors while
     * closing the connection are ignored.
     */
    public void killAll() {
        this.jobs.interrupt();
        try {
            if (db != null) {
                db.closeConnection();
            }
        } catch (Exception ex) {
        }
    }

    private boolean canExecute(long id) {
        return !jobsMap.containsKey(id);
    }

    /**
     * Once its id is gone, the next minute's pass may start that job again.
     */
    public void removeJob(long id) {
        this.jobsMap.remove(id);
    }

    public FlowJobController(WFRSystem system) {
        super(a.a(""));
        this.system = system;
        this.jobs = new ThreadGroup(a.a("") + system.getCode());
    }

    public WFRSystem getSystem() {
        return system;
    }
}
