package wfr.sys;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import wfr.util.Logger;

/**
 * Agendador do WFRLoader: uma thread (daemon) que executa, a cada intervalo
 * (em milissegundos), as tarefas registradas com schedule().
 */
public class WFRScheduler {

  private static Logger logger = Logger.getLogger(WFRScheduler.class);
  private final Timer timer = new Timer("WFRScheduler", true);
  private final List<Runnable> tasks = new ArrayList<Runnable>();
  private final long interval;

  public WFRScheduler(long interval) {
    this.interval = interval;
    timer.scheduleAtFixedRate(new TimerTask() {
      public void run() {
        runTasks();
      }
    }, interval, interval);
  }

  public long getInterval() {
    return interval;
  }

  public synchronized void schedule(Runnable task) {
    tasks.add(task);
  }

  private void runTasks() {
    List<Runnable> copy;
    synchronized (this) {
      copy = new ArrayList<Runnable>(tasks);
    }
    for (Runnable task : copy) {
      try {
        task.run();
      } catch (Throwable t) {
        logger.error("", "", t.getMessage(), t);
      }
    }
  }

  public void cancel() {
    timer.cancel();
  }
}
