/*
 * Keeps in-process timers for today's planner entries. At startup it schedules every stored entry,
 * then a single worker thread takes add, update and delete events from the planner queue and
 * schedules or cancels futures keyed by entry id. When a timer fires, doJob records a Launcher in
 * the grid and hands the command to LauncherSender. afterPropertiesSet must finish before events
 * are handled, because it creates the maps, the callbacks and scheduledJobs. close stops the
 * worker and cancels the timers.
 */
package ru.tordenor.clearing.scheduler.service;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.scheduler.Launcher;
import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service ("userReportTask")
public class TaskManager implements InitializingBean, AutoCloseable {

    private static final Logger log = LoggerFactory.getLogger(TaskManager.class);
    // Zero is the sender id written on every launcher created by a timer, and it is also passed to
    // LauncherSender.
    public final static Long systemId = 0L;
    private final TaskScheduler taskScheduler;
    private final ImdgProvider imdgProvider;
    private Imdg<Launcher> launcherMap;
    private Imdg<PlannerAllToday> plannerAllTodayMap;
    // Maps an entry id to its pending future. A concurrent map is used because the startup thread,
    // the worker thread and close() all touch it.
    private ConcurrentHashMap<Long, ScheduledFuture> scheduledJobs;
    private LauncherSender launcherSender;
    // Each element pairs the kind of change with the entry it applies to. take() in the worker
    // blocks until one arrives.
    private final BlockingQueue<Map.Entry<TaskManager.Process, PlannerAllToday>> plannerQueue;
    // A plain HashMap is used because it is filled once in afterPropertiesSet, before the worker
    // starts, and only read after that.
    private final Map<TaskManager.Process, Consumer<PlannerAllToday>> callbacks = new HashMap<>();
    // Set by close() or by an interrupt. The worker checks it before each take().
    private final AtomicBoolean closed = new AtomicBoolean(false);
    // A single thread, so queued events are applied one at a time in queue order.
    private final ExecutorService outputExecutor;


    @Autowired
    TaskManager(@Qualifier (value = "taskScheduler") TaskScheduler taskScheduler,
                ImdgProvider imdgProvider,
                LauncherSender launcherSender,
                @Qualifier (value = "plannerQueue") BlockingQueue<Map.Entry<Process, PlannerAllToday>> plannerQueue)
    {
        this.taskScheduler = taskScheduler;
        this.imdgProvider = imdgProvider;
        this.launcherSender = launcherSender;
        this.plannerQueue = plannerQueue;
        this.outputExecutor = Executors.newSingleThreadExecutor();
    }

    // The kind of change carried with each queued entry. Each value is mapped to one handler in
    // afterPropertiesSet.
    public enum Process {
        add,
        update,
        delete
    }

    @Override
    public void afterPropertiesSet() {
        launcherMap = imdgProvider.getImdg("Map_Launcher", Launcher.class);
        plannerAllTodayMap = imdgProvider.getImdg("Map_PlannerAllToday", PlannerAllToday.class);
        callbacks.put(Process.add, this::entryAdded);
        callbacks.put(Process.update, this::entryUpdated);
        callbacks.put(Process.delete, this::entryRemoved);
        scheduledJobs = new ConcurrentHashMap<>();
        // The grid is waited on before updateScheduler reads all of its values.
        imdgProvider.waitAvailable();
        // Startup scheduling runs before the worker starts, so stored entries are scheduled before
        // any queued event is applied.
        updateScheduler();
        process();
    }

    // Starts the worker loop on outputExecutor. An InterruptedException sets closed and restores
    // the interrupt flag, which ends the loop. Any other Throwable is only logged, so one bad
    // event does not stop later ones.
    private void process() {
        outputExecutor.submit(
                () -> {
                    while (!closed.get()) {
                        try {
                            Map.Entry<TaskManager.Process, PlannerAllToday> entry = plannerQueue.take();
                            callbacks.get(entry.getKey()).accept(entry.getValue());
                        } catch (InterruptedException e) {
                            closed.set(true);
                            Thread.currentThread().interrupt();
                        } catch (Throwable t) {
                            log.error("InterruptedException in process, {}", ExceptionUtils.getStackTrace(t));
                        }
                    }
                }
        );
    }

    // Only entries whose status key matches Active are scheduled. Other non-null statuses are
    // ignored without a log line.
    public void entryAdded(PlannerAllToday task) {
        final String taskStatus = task.getTaskStatus();

        if (taskStatus == null) {
            log.warn("Task skipped, {} task status not recognized", task.getTask());
            return;
        }

        if (Status.Active.equalsByKey(taskStatus)) {
            addOrUpdateActiveTask(task);
        }
    }

    // The argument is the entry as it was before the change. The current state is read from the
    // today map under the same id, and that current state decides what happens to the timer.
    public void entryUpdated(PlannerAllToday plannerAllToday) {
        PlannerAllToday task = plannerAllTodayMap.getSingleObjectByID(plannerAllToday.getId());
        PlannerAllToday oldTask = plannerAllToday;

        if (!Objects.equals(task.getTask(), oldTask.getTask())) {
            log.debug("Trying to cancel task type {} and add task type {}",
                    oldTask.getTask(),
                    task.getTask());
        }
        final String taskStatus = task.getTaskStatus();

        if (taskStatus == null) {
            log.warn("Task skipped, {} task status not recognized", task.getTask());
            return;
        }

        if (Status.Active.equalsByKey(taskStatus)) {
            // The previous future is cancelled before scheduling again under the same id.
            removeTask(task.getTask(), task.getId());
            addOrUpdateActiveTask(task);
        } else if (Status.Cancel.equalsByKey(taskStatus)) {
            if (removeTask(task.getTask(), task.getId())) {
                log.debug("Task {} was successfully deleted after update to cancel", task.getTask());
            } else {
                log.debug("No task {} for deleted after update to cancel", task.getTask());
            }
        } else if (Status.Blocked.equalsByKey(taskStatus)) {
            if (removeTask(task.getTask(), task.getId())) {
                log.debug("Task {} was successfully deleted after update to blocked", task.getTask());
            } else {
                log.debug("No task {} for deleted after update to blocked", task.getTask());
            }
        }
    }

    // Cancels the timer stored under the entry's id. A null event is logged and ignored.
    public void entryRemoved(PlannerAllToday taskToRemove) {

        if (taskToRemove == null) {
            log.debug("No task in removed event");
            return;
        }

        if (removeTask(taskToRemove.getTask(), taskToRemove.getId())) {
            log.debug("Task {} successfully removed", taskToRemove.getTask());
        } else {
            log.debug("No task for removing");
        }

    }

    // Acts only when the future still stored under oldTaskId exists and has been cancelled. The
    // rebuilt entry carries only the task type, the time and Active status.
    private void restorePreviouslyRemovedTask(Long oldTaskId, PlannerAllToday oldTask) {
        ScheduledFuture cancelledFuture = scheduledJobs.get(oldTaskId);
        if (cancelledFuture != null && cancelledFuture.isCancelled()) {
            PlannerAllToday schedulerAllToday = new PlannerAllToday();
            schedulerAllToday.setTask(oldTask.getTask());
            schedulerAllToday.setTaskStatus(Status.Active.name());
            schedulerAllToday.setTaskTime(oldTask.getTaskTime());
            log.debug("CANCEL task updated/removed; restoring previously cancelled task");
            addOrUpdateActiveTask(schedulerAllToday);
        }
    }

    protected void updateScheduler() {

        // Boolean.compare puts false before true, so entries with Active status (negated to false)
        // sort first. Example: [Cancel, Active] becomes [Active, Cancel].
        Collection<PlannerAllToday> schedulerAllTodays = plannerAllTodayMap.getAllValues();
        // Active tasks are moved ahead of cancelled ones
        Collection<PlannerAllToday> sortedSchedulers = schedulerAllTodays.stream()
                .sorted((o1, o2) -> Boolean.compare(!Status.Active.equalsByKey(o1.getTaskStatus()),
                        !Status.Active.equalsByKey(o2.getTaskStatus())))
                .collect(Collectors.toCollection(ArrayList::new));
        for (PlannerAllToday schedulerAllToday : sortedSchedulers) {
            addOrUpdateActiveTask(schedulerAllToday);
        }
    }

    // Schedules the entry for today at its taskTime in the system zone. Unknown task types or
    // statuses, Blocked, Cancel and times that are not at least one second ahead are all skipped.
    private void addOrUpdateActiveTask(PlannerAllToday task) {
        LocalTime taskTime = task.getTaskTime();
        Task taskType = IEnumKey.getEnumByKey(Task.class, task.getTask());
        if (taskType == null) {
            log.warn("Task skipped, {} task type not recognized", task.getTask());
            return;
        }
        Status taskStatus = IEnumKey.getEnumByKey(Status.class, task.getTaskStatus());
        if (taskStatus == null) {
            log.warn("Task skipped, {} task status not recognized", task.getTask());
            return;
        }

        if (taskStatus.equals(Status.Blocked)) {
            log.debug("Task skipped - taskType {} timeTime {} with status {}", task.getTask(),
                    taskTime, Status.Blocked);
            return;
        } else if (Status.Cancel.equals(taskStatus)) {
            log.debug("Task skipped - taskType {} time {} with status CANCEL",
                    Objects.requireNonNull(taskType).getKey(), taskTime);
            return;
        } else if (taskTime.isBefore(LocalTime.now().plusSeconds(1))) {
            log.debug("Task skipped - taskTime {} is before now, taskType {}",
                    taskTime, task.getTask());
            return;
        }
        log.debug("Adding task type {}, time {}", Objects.requireNonNull(taskType).getKey(), taskTime);
        ScheduledFuture future = taskScheduler.schedule(
                () -> doJob(task),
                LocalDateTime.of(LocalDate.now(), taskTime)
                        .atZone(ZoneId.systemDefault())
                        .toInstant()
        );

        // put replaces any previous future under the same id. A replaced future that is still live
        // is cancelled without interrupting a job that is already running.
        ScheduledFuture oldFuture = scheduledJobs.put(task.getId(), future);
        if (oldFuture != null && !oldFuture.isCancelled()) {
            log.warn("Tasks were added simultaneously, cancel former one");
            boolean success = oldFuture.cancel(false);
            log.warn("Cancelling task " + (success ? "success" : "fail"));
        }
    }

    // Removes the future for the id and cancels it without interrupting. It returns false when
    // there is no future, or when cancel fails, for example because the job has already finished.
    private boolean removeTask(String task, Long taskId) {
        ScheduledFuture future = scheduledJobs.remove(taskId);
        if (future == null) {
            log.debug("Can't cancel task type {}, time {}, not found", task, taskId);
            return false;
        }
        return future.cancel(false);
    }

    // Runs on a TaskScheduler thread when the timer fires. An unrecognised task key does nothing.
    // Otherwise the launcher record is inserted before the command is sent.
    protected void doJob(PlannerAllToday task) {

        Task taskE = IEnumKey.getEnumByKey(Task.class, task.getTask());
        if (taskE != null) {
            log.debug("LauncherCommandRequest received");
            Instant created = Instant.now();
            Launcher launcher = new Launcher();
            launcher.setTask(task.getTask());
            launcher.setSenderId(systemId);
            launcher.setCreated(created);
            launcher.setUpdated(created);
            launcherMap.insert(launcher);
            launcherSender.sendCommandToQueue(taskE, task, systemId);
            log.debug("Successfully processed, new id {}", launcher.getId());
        }
    }

    // shutdownNow() interrupts the worker, so a thread blocked in take() stops at once.
    // Scheduled jobs are cancelled.
    @Override
    public void close() {
        log.debug("Closing task manager {}", this.getClass().getSimpleName());
        closed.set(true);
        outputExecutor.shutdownNow();
        // cancel(false) lets a job that is already running finish.
        scheduledJobs.values().forEach(f -> f.cancel(false));
    }
}
