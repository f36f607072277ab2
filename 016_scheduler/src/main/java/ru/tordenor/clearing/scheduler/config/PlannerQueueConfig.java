/*
 * Holds one unbounded FIFO queue of process and planner pairs for the whole JVM. The static field
 * backs both the plannerQueue bean and the static addToPlannerQueue helper. Code that has no
 * Spring reference can therefore enqueue entries that consumers injected with the bean receive.
 */
package ru.tordenor.clearing.scheduler.config;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.tordenor.clearing.scheduler.service.TaskManager;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Configuration
public class PlannerQueueConfig {
  private static final Logger log = LoggerFactory.getLogger(TaskManager.class);

  private static final BlockingQueue<Map.Entry<TaskManager.Process, PlannerAllToday>> plannerQueue =
      new LinkedBlockingQueue<>();

  @Bean(name = "plannerQueue")
  public BlockingQueue<Map.Entry<TaskManager.Process, PlannerAllToday>> plannerQueue() {
    return plannerQueue;
  }

  /**
   * Null arguments are rejected with NullPointerException before enqueueing. On interruption the
   * entry is dropped, a warning is logged, and the thread's interrupt flag is restored for the
   * caller.
   */
  public static void addToPlannerQueue(@NotNull TaskManager.Process process, @NotNull PlannerAllToday plannerAllToday) {
    try {
      Objects.requireNonNull(process);
      Objects.requireNonNull(plannerAllToday);
      // The queue has no capacity limit, so put does not wait for free space.
      plannerQueue.put(Map.entry(process, plannerAllToday));
    } catch (InterruptedException e) {
      log.warn("InterruptedException plannerQueue.put {}", ExceptionUtils.getStackTrace(e));
      Thread.currentThread().interrupt();
    }
  }

}
