package ru.tordenor.clearing.scheduler.service;

import java.time.Instant;
import java.time.LocalDate;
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

import ru.zennonia.classes.statics.data.scheduler.Planner;
import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.scheduler.PlannerAllTodayBuilder;
import ru.tordenor.clearing.scheduler.config.PlannerQueueConfig;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Handles new, update and delete requests for planners. Keeps Map_PlannerAllToday, the rows for
 * planners dated today, in step with Map_Planner, and queues every change to those rows through
 * PlannerQueueConfig.
 */
@Service
public class PlannerService extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final Imdg<Planner> plannerMap;
    private final Imdg<PlannerAllToday> plannerAllTodayMap;

    private final IMessageResolver messageResolver;
    private final UserRoleVerification userRoleVerification;
    private final Function<CommonDeleteRequest, IValidator> plannerDeleteRequestValidation;
    private final Function<PlannerNewRequest, IValidator> plannerNewRequestValidation;
    private final Function<PlannerUpdateRequest, IValidator> plannerUpdateRequestValidation;

    @Autowired
    public PlannerService(Consumer<String, Object> kafkaQueue,
                          Producer<String, Object> kafkaProducer,
                          ImdgProvider imdgProvider,
                          IMessageResolver messageResolver,
                          @Qualifier("userRoleVerificationBean") UserRoleVerification userRoleVerification,
                          @Qualifier("plannerDeleteRequestValidator") Function<CommonDeleteRequest, IValidator> plannerDeleteRequestValidator,
                          @Qualifier("plannerNewRequestValidator") Function<PlannerNewRequest, IValidator> plannerNewRequestValidator,
                          @Qualifier("plannerUpdateRequestValidator") Function<PlannerUpdateRequest, IValidator> plannerUpdateRequestValidator
    ) {
        super(kafkaQueue, kafkaProducer);
        this.plannerMap = imdgProvider.getImdg("Map_Planner", Planner.class);
        this.plannerAllTodayMap = imdgProvider.getImdg("Map_PlannerAllToday", PlannerAllToday.class);
        this.messageResolver = messageResolver;
        this.userRoleVerification = userRoleVerification;
        this.plannerDeleteRequestValidation = plannerDeleteRequestValidator;
        this.plannerNewRequestValidation = plannerNewRequestValidator;
        this.plannerUpdateRequestValidation = plannerUpdateRequestValidator;
    }

    @Override
    public void afterPropertiesSet() {
        // All three handlers are registered before init(), so each destination has its callback
        // when init() runs.
        callback(PlannerNewRequest.class)
                .setFunction(this::newPlanner)
                .forDestination("planner-new", callbacks::put);
        callback(PlannerUpdateRequest.class)
                .setFunction(this::updatePlanner)
                .forDestination("planner-update", callbacks::put);
        callback(CommonDeleteRequest.class)
                .setFunction(this::deletePlanner)
                .forDestination("planner-delete", callbacks::put);
        init();
    }

    /**
     * Создать правило нового планировщика
     *
     * @param userRequest запрос
     * @return ответ
     */
    private RequestInfoUpdate newPlanner(BaseRequest<PlannerNewRequest> userRequest) {
        PlannerNewRequest req = userRequest.getRequestPayload();
        log.debug("PlannerNewRequest received");

        // A non-null result from either check is returned as the response, and nothing is stored.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validate(userRequest, plannerNewRequestValidation, messageResolver);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        Instant created = Instant.now();

        Planner planner = new Planner();
        planner.setCreated(created);
        planner.setUpdated(created);
        planner.setTask(req.getTask());
        planner.setTaskTime(req.getTaskTime());
        planner.setClearingDate(req.getClearingDate());
        planner.setSection(req.getSection());
        planner.setSessionType(req.getSessionType());
        planner.setTaskStatus(req.getTaskStatus());
        planner.setCompanyId(req.getCompanyId());
        planner.setSecurityId(req.getSecurityId());
        // The planner is stored before its today row is built. That row is later found by parentId
        // equal to this planner's id.
        plannerMap.insert(planner);

        // Если planner создан текущей датой, добавить в сводную базу по сегодняшним задачам Whether planner is created current-day, add to the summary database of today's tasks.
        LocalDate currentDate = LocalDate.now();
        // cudPlannerAllToday calls equalsIgnoreCase on the status, so a null status skips it.
        // Planners for other dates get no today row.
        if (req.getClearingDate() != null && currentDate.equals(req.getClearingDate()) && planner.getTaskStatus() != null) {
            cudPlannerAllToday(planner);
        }

        log.debug("successfully processed, new id {}", planner.getId());

        return null;
    }

    /**
     * Изменение существующего планировщика
     *
     * @param userRequest запрос
     * @return ответ
     */
    private RequestInfoUpdate updatePlanner(BaseRequest<PlannerUpdateRequest> userRequest) {
        PlannerUpdateRequest req = userRequest.getRequestPayload();
        log.debug("PlannerUpdateRequest received id = {}", req.getId());

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validate(userRequest, plannerUpdateRequestValidation, messageResolver);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        Planner planner = plannerMap.getSingleObjectByID(req.getId());

        LocalDate currentDate = LocalDate.now();
        // если выбранный план ранее был текущей датой, но теперь нет, то найти единицы по parentId и удалить
        // Whether previously chosen plan is a current-date but now it isn't, then find units on parentId and delete
        if (planner.getClearingDate() != null && currentDate.equals(planner.getClearingDate()) && !currentDate.equals(req.getClearingDate()) && planner.getTaskStatus() != null) {
            deletePlannerAllToday(planner);
        }

        planner.setUpdated(Instant.now());
        planner.setTask(req.getTask());
        planner.setTaskTime(req.getTaskTime());
        planner.setClearingDate(req.getClearingDate());
        planner.setSection(req.getSection());
        planner.setSessionType(req.getSessionType());
        planner.setTaskStatus(req.getTaskStatus());
        planner.setCompanyId(req.getCompanyId());
        planner.setSecurityId(req.getSecurityId());
        plannerMap.update(planner);

        // Если planner создан текущей датой, добавить в сводную базу по сегодняшним задачам  Whether planner is created currentdate, add to the summary database of today's tasks
        if (req.getClearingDate() != null && currentDate.equals(req.getClearingDate()) && planner.getTaskStatus() != null) {
            cudPlannerAllToday(planner);
        }

        return null;
    }

    /**
     * Удаление планировщика
     *
     * @param userRequest запрос
     * @return ответ
     */
    private RequestInfoUpdate deletePlanner(BaseRequest<CommonDeleteRequest> userRequest) {
        CommonDeleteRequest req = userRequest.getRequestPayload();
        log.debug("CommonDeleteRequest received id = {}", req.getId());

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        requestInfoUpdate = validate(userRequest, plannerDeleteRequestValidation, messageResolver);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        Planner planner = plannerMap.getSingleObjectByID(req.getId());
        // deletePlannerAllToday only needs the id of the in-memory planner, so it still works
        // after removal. It runs whatever the date was. For other days no rows match and nothing
        // is queued.
        plannerMap.delete(planner);
        // если ранее был запущен сегодняшний "планировщик", удалить все еденицы со ссылкой на этот planner
        // Whether was launched planner-today, delete all units with the reference to planner
        deletePlannerAllToday(planner);

        return null;
    }

    /**
     * Если planner создан текущей датой. запись его в базу-очередь для опреденения того, что надо запускать.
     * Если state=cancel или blocked то удалить задачу.
     *
     * @param planner запис планировщика
     */

    public void cudPlannerAllToday(Planner planner) {
        // Status keys are compared ignoring case, and the status must be non-null. A status other
        // than Active, Cancel or Blocked changes nothing.
        if (planner.getTaskStatus().equalsIgnoreCase(Status.Active.getKey())) {
            /* тут Preparation for PlannerAllToday */
            PlannerAllToday plannerAllToday = PlannerAllTodayBuilder.builder()
                    .append(planner)
                    .build();
            /* Запрос предыдущих версий задач. Если они были в базе, то Update! Else a new born... queue */
            PlannerAllToday oldPlannerAllToday = plannerAllTodayMap.getFirstObjectByFieldValues(Map.of("parentId", planner.getId()));

            if (oldPlannerAllToday != null) {
                // The new row takes the old row's id, so the planner keeps one id in the today
                // map. The update is queued with the old row.
                plannerAllToday.setId(oldPlannerAllToday.getId());
                plannerAllTodayMap.insert(plannerAllToday);
                PlannerQueueConfig.addToPlannerQueue(TaskManager.Process.update, oldPlannerAllToday);
            } else {
                // With no earlier row, the new row is stored and queued as add.
                plannerAllTodayMap.insert(plannerAllToday);
                PlannerQueueConfig.addToPlannerQueue(TaskManager.Process.add, plannerAllToday);
            }
        }
        if (planner.getTaskStatus().equalsIgnoreCase(Status.Cancel.getKey())
                || planner.getTaskStatus().equalsIgnoreCase(Status.Blocked.getKey())) {
            // A cancelled or blocked planner loses all its today rows.
            deletePlannerAllToday(planner);
        }
    }


    /**
     * Удаляем все записи из плана на сегодня, относящиеся к удаваемому срабатыванию
     * Delete all records from today's plan, related with deleted trigger
     *
     * @param planner удаляемое срабатывание
     */

    private void deletePlannerAllToday(Planner planner) {
        // Removes every row with this parentId, not just the first, and queues each one as delete.
        // An empty result queues nothing.
        Collection<PlannerAllToday> values = plannerAllTodayMap.getCollectionObjectsByFieldValues(Map.of("parentId", planner.getId()));
        values.forEach(p -> {
            plannerAllTodayMap.delete(p);
            PlannerQueueConfig.addToPlannerQueue(TaskManager.Process.delete, p);
        });
    }
}
