/*
 * Decides whether the current time falls inside a window whose bounds come from today's planner
 * entries in the "Map_PlannerAllToday" grid map. Both public checks pass a pair of Task keys to
 * one private method. That method takes the first Active planner entry for each task and compares
 * their task times with LocalTime.now(). A missing entry for either bound gives false and logs a
 * warning.
 */
package ru.tordenor.clearing.service.schedule;

import java.time.LocalTime;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.enumeration.TaskStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class TradingTimeService
{
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final Imdg<PlannerAllToday> plannerAllTodayImdg;

    public TradingTimeService(ImdgProvider imdgProvider)
    {
        this.plannerAllTodayImdg = imdgProvider.getImdg("Map_PlannerAllToday", PlannerAllToday.class);
    }

    /**
     * Both bounds are inclusive: with a start of 09:30 and an end of 18:45, a now of exactly 18:45
     * gives true and 18:46 gives false. A window whose start is later than its end never matches,
     * because no time is both at or after the start and at or before the end.
     */
    private boolean isTradingTime(Task startTime, Task endTime)
    {
        var pb = plannerAllTodayImdg.predicateBuilder();
        Function<Task, Optional<PlannerAllToday>> plannerByTask
                = task -> {
            // The predicate matches the task key and the Active status, so inactive planner
            // entries are ignored.
            var plannerPrdct = pb.and(
                    pb.equals("task", task.getKey()),
                    pb.equals("taskStatus", TaskStatus.Active.getKey()));
            return Optional.ofNullable(plannerAllTodayImdg.getFirstObjectByPredicate(plannerPrdct));
        };
        LocalTime startTradingTime = plannerByTask.apply(startTime).map(PlannerAllToday::getTaskTime).orElse(null);
        LocalTime endTradingTime = plannerByTask.apply(endTime).map(PlannerAllToday::getTaskTime).orElse(null);
        if (startTradingTime != null && endTradingTime != null)
        {
            LocalTime now = LocalTime.now();
            boolean isTradingTime = !now.isBefore(startTradingTime) && !now.isAfter(endTradingTime);
            log.debug("now: {}, {}: {}, {}: {}. period check in: {}",
                    now, startTime.getKey(), startTradingTime, endTime.getKey(), endTradingTime, isTradingTime);
            return isTradingTime;
        }
        else
        {
            log.warn("{} or {} not found in planner all today", startTime.getKey(), endTime.getKey());
        }
        return false;
    }

    public boolean isTradingTime()
    {
        // The window runs from the registry-creation start task to its end task.
        return isTradingTime(Task.createRegistry_STRS, Task.createRegistry_ETRS);
    }

    public boolean timeForXdep()
    {
        return isTradingTime(Task.startTime_SDEP, Task.endTime_EDEP);
    }
}
