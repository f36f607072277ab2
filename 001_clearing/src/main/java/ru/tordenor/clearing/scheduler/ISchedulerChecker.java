/*
 * Static checks that filter scheduler data. One decides whether a planner entry applies to a given
 * date. One decides whether a planner entry matches an all-today entry on time, company, security
 * and task. One decides whether a calendar entry is a workday. A null field on the planner or
 * calendar entry gives false instead of throwing.
 */
package ru.tordenor.clearing.scheduler;

import java.time.LocalDate;

import ru.zennonia.classes.statics.data.scheduler.ClearingCalendar;
import ru.zennonia.classes.statics.data.scheduler.Planner;
import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.tordenor.platform.enumeration.DayStatus;

public class ISchedulerChecker {


    /**
     * An entry with no task status is never valid. An entry with no clearing date is valid for any
     * date; otherwise it is valid only when its date equals currentDate.
     */
    public static boolean isValidPlanner(Planner planner, LocalDate currentDate) {
        return planner.getTaskStatus() != null && (planner.getClearingDate() == null || (planner.getClearingDate().isEqual(currentDate)));
    }

    public static boolean needRemoveByPlanner(Planner planner, PlannerAllToday plannerAllToday) {
        // All four planner fields must be non-null and equal to the all-today entry. The task is
        // compared ignoring case, so "Run" and "run" match.
        return planner.getTaskTime() != null && planner.getTaskTime().equals(plannerAllToday.getTaskTime())
                && planner.getCompanyId() != null && planner.getCompanyId().equals(plannerAllToday.getCompanyId())
                && planner.getSecurityId() != null && planner.getSecurityId().equals(plannerAllToday.getSecurityId())
                && planner.getTask() != null && planner.getTask().equalsIgnoreCase(plannerAllToday.getTask());
    }

    /**
     * True only when the day status equals the Workday key, ignoring case. A null status gives
     * false, and the result depends on the calendar entry alone.
     */
    public static boolean isWorkDayByTradingCalendar(ClearingCalendar clearingCalendar, boolean isWeekend) {
        return clearingCalendar.getDayStatus() != null &&
                clearingCalendar.getDayStatus().equalsIgnoreCase(DayStatus.Workday.getKey());
    }

    public static boolean isWorkDayByTradingCalendar(ClearingCalendar clearingCalendar) {
        return clearingCalendar.getDayStatus() != null &&
                clearingCalendar.getDayStatus().equalsIgnoreCase(DayStatus.Workday.getKey());
    }
}
