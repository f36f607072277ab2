/*
 * Handles Kafka create, update and delete requests for clearing-calendar records and keeps today's
 * planner entries in line with them. Each handler first checks the caller's role and then runs the
 * request's validator, returning the first non-null result as the answer; a null return means the
 * change was applied. After changing the calendar map, a handler adds template-based
 * PlannerAllToday entries when a record for today marks a workday. It removes them when no record
 * for today still does, and queues each add or delete for the planner through PlannerQueueConfig.
 */
package ru.tordenor.clearing.scheduler.service;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.scheduler.ClearingCalendar;
import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.zennonia.classes.statics.data.scheduler.PlannerTemplate;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.ClearingCalendarNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.ClearingCalendarUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.scheduler.ISchedulerChecker;
import ru.tordenor.clearing.scheduler.PlannerAllTodayBuilder;
import ru.tordenor.clearing.scheduler.config.PlannerQueueConfig;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.platform.enumeration.DayStatus;
import ru.tordenor.platform.enumeration.Parent;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class ClearingCalendarService extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Handles to three IMDG maps, looked up once in the constructor: calendar records, planner
     * templates and today's planner entries.
     */
    private final Imdg<ClearingCalendar> clearingCalendarMap;
    private final Imdg<PlannerTemplate> plannerTemplateMap;
    private final Imdg<PlannerAllToday> plannerAllTodayMap;
    private final IMessageResolver messageResolver;
    private final UserRoleVerification userRoleVerification;

    /**
     * Validator factories injected by bean name and applied to each incoming request through
     * validate.
     */
    private final Function<CommonDeleteRequest, IValidator> clearingCalendarDeleteRequestValidation;
    private final Function<ClearingCalendarNewRequest, IValidator> clearingCalendarNewRequestValidation;
    private final Function<ClearingCalendarUpdateRequest, IValidator> clearingCalendarUpdateRequestValidation;

    @Autowired
    public ClearingCalendarService(Consumer<String, Object> kafkaQueue,
                                   Producer<String, Object> kafkaProducer,
                                   ImdgProvider imdgProvider,
                                   IMessageResolver messageResolver,
                                   @Qualifier("userRoleVerificationBean") UserRoleVerification userRoleVerification,
                                   @Qualifier("clearingCalendarDeleteRequestValidator") Function<CommonDeleteRequest, IValidator> clearingCalendarDeleteRequestValidator,
                                   @Qualifier("clearingCalendarNewRequestValidator") Function<ClearingCalendarNewRequest, IValidator> clearingCalendarNewRequestValidator,
                                   @Qualifier("clearingCalendarUpdateRequestValidator") Function<ClearingCalendarUpdateRequest, IValidator> clearingCalendarUpdateRequestValidator) {
        super(kafkaQueue, kafkaProducer);
        clearingCalendarMap = imdgProvider.getImdg("Map_ClearingCalendar", ClearingCalendar.class);
        plannerTemplateMap = imdgProvider.getImdg("Map_PlannerTemplate", PlannerTemplate.class);
        plannerAllTodayMap = imdgProvider.getImdg("Map_PlannerAllToday", PlannerAllToday.class);
        this.userRoleVerification = userRoleVerification;

        clearingCalendarDeleteRequestValidation = clearingCalendarDeleteRequestValidator;
        clearingCalendarNewRequestValidation = clearingCalendarNewRequestValidator;
        clearingCalendarUpdateRequestValidation = clearingCalendarUpdateRequestValidator;

        this.messageResolver = messageResolver;

    }

    @Override
    public void afterPropertiesSet() {
        // Binds each Kafka destination to its payload type and handler method; callbacks is not
        // declared in this class and is filled through its put method.
        callback(ClearingCalendarNewRequest.class).setFunction(this::newClearingCalendar)
                .forDestination("clearing-calendar-new", callbacks::put);

        callback(ClearingCalendarUpdateRequest.class).setFunction(this::updateClearingCalendar)
                .forDestination("clearing-calendar-update", callbacks::put);

        callback(CommonDeleteRequest.class).setFunction(this::deleteClearingCalendar)
                .forDestination("clearing-calendar-delete", callbacks::put);
        // Called only after all three destinations are in callbacks, so init sees the full set of
        // handlers.
        init();
    }

    /**
     * Creates a calendar record from the request and, when the record is for today, fills in
     * today's planner entries from the templates.
     */
    private RequestInfoUpdate newClearingCalendar(BaseRequest<ClearingCalendarNewRequest> userRequest) {
        ClearingCalendarNewRequest req = userRequest.getRequestPayload();
        log.debug("ClearingCalendarNewRequest received");

        // The role check runs before validation, so a request that fails it gets that result even
        // if its fields are also invalid.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validate(userRequest, clearingCalendarNewRequestValidation, messageResolver);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        ClearingCalendar clearingCalendar = new ClearingCalendar();

        // One Instant is used for both stamps, so a new record starts with created equal to
        // updated.
        Instant created = Instant.now();
        clearingCalendar.setCreated(created);
        clearingCalendar.setUpdated(created);

        clearingCalendar.setClearingDate(req.getClearingDate());
        clearingCalendar.setCompanyId(req.getCompanyId());
        clearingCalendar.setDayStatus(req.getDayStatus());

        clearingCalendarMap.insert(clearingCalendar);

        log.debug("successfully processed, new id {}", clearingCalendar.getId());

        // Runs after the insert so the record is stored before today's entries are derived from
        // it; for any date other than today it returns at once.
        createPlannerAllTodayFromPlannerTemplateIfIsValidWorkday(clearingCalendar);
        return null;
    }

    /**
     * Overwrites the date, company and day status of an existing record, then brings today's
     * entries in line with both its old and its new date.
     */
    private RequestInfoUpdate updateClearingCalendar(BaseRequest<ClearingCalendarUpdateRequest> userRequest) {
        ClearingCalendarUpdateRequest req = userRequest.getRequestPayload();
        log.debug("ClearingCalendarUpdateRequest received");

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validate(userRequest, clearingCalendarUpdateRequestValidation, messageResolver);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        Instant updated = Instant.now();

        ClearingCalendar clearingCalendar = clearingCalendarMap.getSingleObjectByID(req.getId());
        // Read before setClearingDate overwrites the date; this flag is the only way a move away
        // from today is noticed.
        boolean wasToday = LocalDate.now().equals(clearingCalendar.getClearingDate());
        clearingCalendar.setClearingDate(req.getClearingDate());
        clearingCalendar.setCompanyId(req.getCompanyId());
        clearingCalendar.setDayStatus(req.getDayStatus());
        clearingCalendar.setUpdated(updated);
        clearingCalendarMap.update(clearingCalendar);

        log.debug("successfully processed, new id {}", clearingCalendar.getId());

        // This path adds missing entries for today. When the record was or is for today, it then
        // removes template entries if no record for today still marks a workday.
        createPlannerAllTodayFromPlannerTemplateIfIsValidWorkday(clearingCalendar);
        // Example: a record moved from today to tomorrow makes the create step return early.
        // wasToday is true, so the delete step still re-checks the records that remain for today.
        if (wasToday || LocalDate.now().equals(clearingCalendar.getClearingDate())) {
            deleteFromPlannerAllTodayMap();
        }

        return null;
    }

    /**
     * Removes a calendar record, then re-checks today's template entries whatever date the removed
     * record had.
     */
    private RequestInfoUpdate deleteClearingCalendar(BaseRequest<CommonDeleteRequest> userRequest) {
        CommonDeleteRequest req = userRequest.getRequestPayload();

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validate(userRequest, clearingCalendarDeleteRequestValidation, messageResolver);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        log.debug("CommonDeleteRequest received id = {}", req.getId());

        ClearingCalendar clearingCalendar = clearingCalendarMap.getSingleObjectByID(req.getId());
        clearingCalendarMap.delete(clearingCalendar);

        // Called without comparing the deleted record's date to today, so every delete triggers
        // the re-check; this path only removes entries and never re-creates them.
        deleteFromPlannerAllTodayMap();

        return null;
    }

    /**
     * Adds one PlannerAllToday entry per template when the given record is for today and the
     * trading-calendar check accepts it as a workday; the weekend flag comes from today's day of
     * week, Saturday or Sunday.
     */
    private void createPlannerAllTodayFromPlannerTemplateIfIsValidWorkday(ClearingCalendar clearingCalendar) {
        LocalDate currentDate = LocalDate.now();

        // A record without a date, or for another day, never touches today's entries.
        if (clearingCalendar.getClearingDate() == null
                || !clearingCalendar.getClearingDate().equals(currentDate)) {
            return;
        }

        boolean isWeekend = Arrays.asList(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY).contains(currentDate.getDayOfWeek());

        if (ISchedulerChecker.isWorkDayByTradingCalendar(clearingCalendar, isWeekend)) {

            for (PlannerTemplate plannerTemplate : plannerTemplateMap.getAllValues()) {

                // Looks up an entry already built from this template; for example, template id 42
                // gives the query parentId = 42. Finding one skips the insert, so repeated updates
                // or several workday records for today add no duplicates.
                PlannerAllToday plannerAllToday = plannerAllTodayMap
                        .getFirstObjectBySQL(String.format("parentId = %s", plannerTemplate.getId()));

                if (plannerAllToday == null) {
                    plannerAllToday = PlannerAllTodayBuilder.builder().append(plannerTemplate).build();
                    plannerAllTodayMap.insert(plannerAllToday);
                    // The new entry is queued with Process.add only after it is in the map.
                    PlannerQueueConfig.addToPlannerQueue(TaskManager.Process.add, plannerAllToday);
                }
            }
        }
    }

    /**
     * Removes every template-derived PlannerAllToday entry unless some calendar record for today
     * has Workday status and passes the trading-calendar check; entries whose parent is not
     * Template stay.
     */
    public void deleteFromPlannerAllTodayMap() {
        LocalDate currentDate = LocalDate.now();

        boolean isWeekend = Arrays.asList(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY).contains(currentDate.getDayOfWeek());

        // Only records whose dayStatus key is Workday and whose clearingDate is today are
        // candidates; a record for today with another status cannot keep the entries.
        Collection<ClearingCalendar> clearingCalendars =
                clearingCalendarMap.getCollectionObjectsByFieldValues(Map.of
                        ("dayStatus", DayStatus.Workday.getKey(), "clearingDate", currentDate));

        // With no such record, the entries are removed at once without calling the checker.
        if (clearingCalendars == null || clearingCalendars.isEmpty()) {
            final var values = plannerAllTodayMap.
                    getCollectionObjectsByFieldValues(Map.of("parent", Parent.Template.getKey()));

            for (var value : values) {
                plannerAllTodayMap.delete(value);
                PlannerQueueConfig.addToPlannerQueue(TaskManager.Process.delete, value);
            }
            return;
        }

        // One accepted record is enough to keep all entries. The checker also receives whether
        // today is Saturday or Sunday, so a Workday record on a weekend still depends on its
        // answer.
        for (var calendar : clearingCalendars) {
            if (ISchedulerChecker.isWorkDayByTradingCalendar(calendar, isWeekend)) {
                return;
            }
        }

        final var values = plannerAllTodayMap.
                getCollectionObjectsByFieldValues(Map.of("parent", Parent.Template.getKey()));

        // Each entry is deleted from the map first and then queued with Process.delete, as in the
        // empty-result branch above.
        for (var value : values) {
            plannerAllTodayMap.delete(value);
            PlannerQueueConfig.addToPlannerQueue(TaskManager.Process.delete, value);
        }

    }


}
