/*
 * Builds today's PlannerAllToday entries and stores them in "Map_PlannerAllToday". It starts from
 * the active planner templates when today counts as a working day. A clearing calendar entry for
 * today decides that; otherwise Monday to Friday do. Planners valid today are then applied: active
 * ones add entries, while cancelled or blocked ones remove matching entries. Each result gets an
 * id from the shared generator. The lifecycle support calls makeSchedulerAllTodayMap only after
 * that generator has been initialised.
 */
package ru.tordenor.clearing.imdg.services;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.scheduler.ClearingCalendar;
import ru.zennonia.classes.statics.data.scheduler.Planner;
import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.zennonia.classes.statics.data.scheduler.PlannerTemplate;
import ru.tordenor.clearing.scheduler.ISchedulerChecker;
import ru.tordenor.clearing.scheduler.PlannerAllTodayBuilder;
import ru.tordenor.platform.enumeration.Status;

@Service
public class PlannerAllTodayMaker {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final HazelcastInstance hazelcastInstance;

    /**
     * Map proxies are fetched once in the constructor and reused for every call.
     */
    private final IMap<Long, Planner> plannerMap;
    private final IMap<Long, ClearingCalendar> clearingCalendarMap;
    private final IMap<Long, PlannerTemplate> plannerTemplateMap;
    private final IMap<Long, PlannerAllToday> plannerAllTodayMap;

    @Autowired
    public PlannerAllTodayMaker(@Qualifier("hazelcastInstanceImdg") HazelcastInstance hazelcastInstance) {
        this.hazelcastInstance = hazelcastInstance;
        plannerMap = hazelcastInstance.getMap("Map_Planner");
        clearingCalendarMap = hazelcastInstance.getMap("Map_ClearingCalendar");
        plannerTemplateMap = hazelcastInstance.getMap("Map_PlannerTemplate");
        plannerAllTodayMap = hazelcastInstance.getMap("Map_PlannerAllToday");
    }

    public void makeSchedulerAllTodayMap() {
        // The date comes from the default time zone and is used for both the template selection
        // and the planner validity checks.
        var currentDate = LocalDate.now();
        var listOfPlannerAllToday = getPlannersAllTodayToDate(currentDate);
        log.info("For today find {} plannerTemplates satisfying rules", listOfPlannerAllToday.size());

        // Planners run in map iteration order, so a cancelled or blocked planner removes only
        // entries already in the list, such as template entries or earlier active planners.
        plannerMap.values()
                .stream()
                .filter(x -> ISchedulerChecker.isValidPlanner(x, currentDate))
                .forEach(planner -> {
                    if (planner.getTaskStatus().equalsIgnoreCase(Status.Active.getKey())) {
                        listOfPlannerAllToday.add(
                                PlannerAllTodayBuilder.builder().append(planner).build()
                        );
                    }
                    if (planner.getTaskStatus().equalsIgnoreCase(Status.Cancel.getKey())
                            || planner.getTaskStatus().equalsIgnoreCase(Status.Blocked.getKey())
                    ) {
                        // Removal is delegated to ISchedulerChecker, which decides which entries a
                        // cancelled or blocked planner matches.
                        listOfPlannerAllToday.removeIf(allToday -> ISchedulerChecker.needRemoveByPlanner(planner, allToday));
                    }
                });

        listOfPlannerAllToday.forEach(plannerAllToday -> {
            // Entries already in plannerAllTodayMap are not cleared, so each call adds new entries
            // under fresh ids.
            plannerAllToday.setId(hazelcastInstance.getIdGenerator("MAP_SEQUENCE_NAME").newId());
            plannerAllTodayMap.put(plannerAllToday.getId(), plannerAllToday);
        });

        // The logged count is the whole map size, including any entries present before this call.
        log.info("Created {} plannerAllTodays", plannerAllTodayMap.size());
    }

    private List<PlannerAllToday> getPlannersAllTodayToDate(LocalDate currentDate) {
        var res = new ArrayList<PlannerAllToday>();

        // Calendars with a null date are skipped; if several match today, the first one the stream
        // yields is used.
        var clearingCalendarOnDate = clearingCalendarMap.values().stream()
                .filter(calendar -> calendar.getClearingDate() != null
                        && calendar.getClearingDate().isEqual(currentDate))
                .findFirst();

        if (needAddFromPlannerTemplate(currentDate, clearingCalendarOnDate)) {
            // The holder lets the lambdas share the company id; it stays null when no calendar
            // matches or the calendar has no company, and then active templates of every company
            // are taken.
            AtomicReference<Long> companyId = new AtomicReference<>();
            clearingCalendarOnDate.ifPresent(clearingCalendar -> companyId.set(clearingCalendar.getCompanyId()));
            plannerTemplateMap.values().stream()
                    .filter(plannerTemplate -> Status.Active.equalsByKey(plannerTemplate.getTaskStatus())
                            && (companyId.get() == null || companyId.get().equals(plannerTemplate.getCompanyId())))
                    .forEach(plannerTemplate -> res.add(PlannerAllTodayBuilder.builder()
                            .append(plannerTemplate)
                            .build()));
        }

        return res;
    }

    /**
     * A calendar entry, when present, decides through ISchedulerChecker; otherwise weekdays count
     * as working days, so a Saturday with no calendar entry returns false and no templates are
     * added.
     */
    public boolean needAddFromPlannerTemplate(LocalDate currentDate, Optional<ClearingCalendar> clearingCalendar) {
        var isWorkDay = !Arrays.asList(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY).contains(currentDate.getDayOfWeek());
        return clearingCalendar
                .map(ISchedulerChecker::isWorkDayByTradingCalendar)
                .orElse(isWorkDay);
    }
}
