/*
 * Handles create, update and delete requests for planner templates that arrive through the queue
 * consumer, and keeps three in-memory grid maps in step. afterPropertiesSet binds each handler to
 * a destination and then calls init(). Each handler checks the user's role and then runs the
 * request validator, and returns the first non-null result as its reply; a null return means the
 * request was processed. After the template map changes, and only when today is a work day, the
 * handler mirrors the change into the today-planner map and posts an add, update or delete entry
 * through PlannerQueueConfig.addToPlannerQueue.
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
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerTemplateNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerTemplateUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.scheduler.ISchedulerChecker;
import ru.tordenor.clearing.scheduler.PlannerAllTodayBuilder;
import ru.tordenor.clearing.scheduler.config.PlannerQueueConfig;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class PlannerTemplateService extends QueueConsumer
        implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * The grids are opened by name in the constructor. The today map holds per-day copies built
     * from templates, and each copy links back to its template through the parentId field.
     */
    private final Imdg<PlannerTemplate> plannerTemplateMap;
    private final Imdg<PlannerAllToday> plannerAllTodayMap;
    private final Imdg<ClearingCalendar> clearingCalendarMap;
    private final IMessageResolver messageResolver;
    private final UserRoleVerification userRoleVerification;
    /**
     * Each validator function turns a request payload into an IValidator. The inherited validate()
     * uses it together with messageResolver to build a rejection reply, or returns null when the
     * payload passes.
     */
    private final Function<CommonDeleteRequest, IValidator> plannerTemplateDeleteRequestValidation;
    private final Function<PlannerTemplateNewRequest, IValidator> plannerTemplateNewRequestValidation;
    private final Function<PlannerTemplateUpdateRequest, IValidator> plannerTemplateUpdateRequestValidation;

    @Autowired
    public PlannerTemplateService(Consumer<String, Object> kafkaQueue,
                                  Producer<String, Object> kafkaProducer,
                                  ImdgProvider imdgProvider,
                                  IMessageResolver messageResolver,
                                  @Qualifier (value = "userRoleVerificationBean") UserRoleVerification userRoleVerification,
                                  @Qualifier (value = "plannerTemplateDeleteRequestValidator") Function<CommonDeleteRequest, IValidator> plannerTemplateDeleteRequestValidator,
                                  @Qualifier (value = "plannerTemplateNewRequestValidator") Function<PlannerTemplateNewRequest, IValidator> plannerTemplateNewRequestValidator,
                                  @Qualifier (value = "plannerTemplateUpdateRequestValidator") Function<PlannerTemplateUpdateRequest, IValidator> plannerTemplateUpdateRequestValidator)

    {
        // The Kafka consumer and producer go to QueueConsumer, which owns the receive and reply
        // side.
        super(kafkaQueue, kafkaProducer);
        plannerTemplateMap = imdgProvider.getImdg("Map_PlannerTemplate", PlannerTemplate.class);
        // TaskManager opens a grid under this same name, so both services read and write the same
        // today entries.
        plannerAllTodayMap = imdgProvider.getImdg("Map_PlannerAllToday", PlannerAllToday.class);
        clearingCalendarMap = imdgProvider.getImdg("Map_ClearingCalendar", ClearingCalendar.class);
        this.userRoleVerification = userRoleVerification;
        this.plannerTemplateDeleteRequestValidation = plannerTemplateDeleteRequestValidator;
        this.plannerTemplateNewRequestValidation = plannerTemplateNewRequestValidator;
        this.plannerTemplateUpdateRequestValidation = plannerTemplateUpdateRequestValidator;
        this.messageResolver = messageResolver;
    }

    @Override
    public void afterPropertiesSet() {

        // Each registration ties a payload class to a handler and a destination name, and stores
        // it in the inherited callbacks map.
        callback(PlannerTemplateNewRequest.class)
                .setFunction(this::newPlannerTemplate)
                .forDestination("planner-template-new", callbacks::put);

        callback(PlannerTemplateUpdateRequest.class)
                .setFunction(this::updatePlannerTemplate)
                .forDestination("planner-template-update", callbacks::put);

        callback(CommonDeleteRequest.class)
                .setFunction(this::deletePlannerTemplate)
                .forDestination("planner-template-delete", callbacks::put);

        // init() is called last, so all three destinations are already registered when it runs.
        init();
    }

    /**
     * Builds a new template from the payload and stores it. It adds a today entry only for active
     * templates on a work day. It returns null on success, or the rejection from the role check or
     * the validator.
     */
    private RequestInfoUpdate newPlannerTemplate(BaseRequest<PlannerTemplateNewRequest> userRequest) {
        final PlannerTemplateNewRequest req = userRequest.getRequestPayload();
        log.debug("PlannerTemplateNewRequest received");

        RequestInfoUpdate requestInfoUpdate;

        // The role check comes first, and a non-null result is returned unchanged, so a rejected
        // user never reaches validation.
        requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        requestInfoUpdate = validate(userRequest, plannerTemplateNewRequestValidation, messageResolver);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        PlannerTemplate plannerTemplate = new PlannerTemplate();
        // One Instant is used for both stamps, so a fresh template has created equal to updated.
        Instant created = Instant.now();
        plannerTemplate.setCreated(created);
        plannerTemplate.setUpdated(created);

        plannerTemplate.setTask(req.getTask());
        plannerTemplate.setTaskTime(req.getTaskTime());

        plannerTemplate.setSection(req.getSection());
        plannerTemplate.setSessionType(req.getSessionType());
        plannerTemplate.setTaskStatus(req.getTaskStatus());

        plannerTemplate.setCompanyId(req.getCompanyId());
        plannerTemplate.setSecurityId(req.getSecurityId());

        // The template is stored on any day; the work-day test below only decides whether today's
        // schedule gets a copy.
        plannerTemplateMap.insert(plannerTemplate);

        // Example: an active template created on a Saturday with no calendar row for that date is
        // stored but gets no today entry. The same template created on a Tuesday gets one and is
        // queued as add.
        if (todayWorkDay() && Status.Active.equalsByKey(plannerTemplate.getTaskStatus())) {
            PlannerAllToday plannerAllToday = PlannerAllTodayBuilder.builder()
                    .append(plannerTemplate)
                    .build();
            plannerAllTodayMap.insert(plannerAllToday);
            PlannerQueueConfig.addToPlannerQueue(TaskManager.Process.add, plannerAllToday);
        }

        log.debug("successfully processed, new id {}", plannerTemplate.getId());
        return null;
    }

    /**
     * Overwrites every editable field of the stored template and then reconciles today's copy. The
     * created stamp is left unchanged and only updated is refreshed.
     */
    private RequestInfoUpdate updatePlannerTemplate(BaseRequest<PlannerTemplateUpdateRequest> userRequest) {
        final PlannerTemplateUpdateRequest req = userRequest.getRequestPayload();
        log.debug("PlannerTemplateUpdateRequest received");

        RequestInfoUpdate requestInfoUpdate;

        requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        requestInfoUpdate = validate(userRequest, plannerTemplateUpdateRequestValidation, messageResolver);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        PlannerTemplate plannerTemplate = plannerTemplateMap.getSingleObjectByID(req.getId());
        Instant updated = Instant.now();
        plannerTemplate.setUpdated(updated);

        plannerTemplate.setTask(req.getTask());
        plannerTemplate.setSection(req.getSection());
        plannerTemplate.setSessionType(req.getSessionType());
        plannerTemplate.setTaskTime(req.getTaskTime());
        plannerTemplate.setTaskStatus(req.getTaskStatus());

        plannerTemplate.setCompanyId(req.getCompanyId());
        plannerTemplate.setSecurityId(req.getSecurityId());

        plannerTemplateMap.update(plannerTemplate);

        // If a today copy already exists for this template, it is replaced whatever the new status
        // is, so a change to Cancel or Blocked still reaches the today map. If no copy exists, a
        // new one is made only when the template is active.
        if (todayWorkDay()) {
            PlannerAllToday plannerAllToday = PlannerAllTodayBuilder.builder()
                    .append(plannerTemplate)
                    .build();
            PlannerAllToday oldPlannerAllToday = plannerAllTodayMap.getFirstObjectByFieldValues(Map.of("parentId",
                    plannerTemplate.getId()));
            if (oldPlannerAllToday != null) {
                // The rebuilt copy takes over the old id, so the insert overwrites the existing
                // today entry instead of adding a second one.
                plannerAllToday.setId(oldPlannerAllToday.getId());
                plannerAllTodayMap.insert(plannerAllToday);
                // The queued value is the old entry. TaskManager.entryUpdated reads the current
                // state back from the today map by that id, so the insert above must happen before
                // this call.
                PlannerQueueConfig.addToPlannerQueue(TaskManager.Process.update, oldPlannerAllToday);
            } else if (Status.Active.equalsByKey(plannerTemplate.getTaskStatus())) {
                plannerAllTodayMap.insert(plannerAllToday);
                PlannerQueueConfig.addToPlannerQueue(TaskManager.Process.add, plannerAllToday);
            }
        }
        log.debug("successfully processed, new id {}", plannerTemplate.getId());
        return null;
    }

    /**
     * Removes today's copy, if any, before the template itself. The template is read first because
     * its id is the parentId key used to find the copy.
     */
    private RequestInfoUpdate deletePlannerTemplate(BaseRequest<CommonDeleteRequest> userRequest) {
        final CommonDeleteRequest req = userRequest.getRequestPayload();
        log.debug("CommonDeleteRequest received id = {}", req.getId());

        RequestInfoUpdate requestInfoUpdate;

        requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        requestInfoUpdate = validate(userRequest, plannerTemplateDeleteRequestValidation, messageResolver);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        PlannerTemplate plannerTemplate = plannerTemplateMap.getSingleObjectByID(req.getId());

        if (todayWorkDay()) {
            PlannerAllToday plannerAllToday = plannerAllTodayMap.getFirstObjectByFieldValues(
                    Map.of("parentId", plannerTemplate.getId()));
            if (plannerAllToday != null) {
                plannerAllTodayMap.delete(plannerAllToday);
                // The delete event carries the removed object, whose task and id are all that
                // TaskManager needs to cancel the timer.
                PlannerQueueConfig.addToPlannerQueue(TaskManager.Process.delete, plannerAllToday);
            }
        }
        plannerTemplateMap.delete(plannerTemplate);
        return null;
    }

    /**
     * Decides whether today counts as a work day. It uses the local date, the weekend test and any
     * clearing-calendar rows for that date. With rows present, the day is a work day if at least
     * one row passes ISchedulerChecker.isWorkDayByTradingCalendar. Example: a Sunday with no rows
     * gives false, while a Sunday with one row that the checker accepts gives true.
     */
    private boolean todayWorkDay() {
        final LocalDate currentDate = LocalDate.now();
        // The weekend flag is computed before the calendar lookup because it is needed on both
        // paths: directly when there are no rows, and as input to the checker otherwise.
        final boolean isWeekend = Arrays.asList(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)
                .contains(currentDate.getDayOfWeek());
        Collection<ClearingCalendar> clearingCalendars = clearingCalendarMap.getCollectionObjectsByFieldValues(
                Map.of("clearingDate", currentDate));

        // Without calendar entries for today, only weekends are days off
        if (clearingCalendars == null || clearingCalendars.isEmpty()) {
            return !isWeekend;
        }
        // The first row that marks the day as a work day wins. If none does, the day is off even
        // on a weekday.
        for (ClearingCalendar calendar : clearingCalendars) {
            if (ISchedulerChecker.isWorkDayByTradingCalendar(calendar, isWeekend)) {
                return true;
            }
        }
        return false;
    }
}
