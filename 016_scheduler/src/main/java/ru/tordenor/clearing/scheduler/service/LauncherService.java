/*
 * Consumes launch commands from the "launcher-new" destination, checks the caller's role, the user
 * id pairing and the task name, and records a Launcher in the "Map_Launcher" IMDG map. It then
 * routes the command onward. The dbfExport_OUTV task is converted into a
 * PIClearingOutbondActionNewRequest and sent synchronously to "clearing-outbound-action", and the
 * caller receives a Processing status. Any other task is forwarded unchanged to a topic named
 * "launcher-" plus the task name, and no reply is returned. afterPropertiesSet registers the
 * callback before calling init().
 */
package ru.tordenor.clearing.scheduler.service;

import java.time.Instant;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.scheduler.Launcher;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.payment.PIClearingOutbondActionNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
public class LauncherService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final Imdg<Launcher> launcherMap;
    private final Producer<String, Object> kafkaProducer;
    private final UserRoleVerification userRoleVerification;

    @Autowired
    public LauncherService(Consumer<String, Object> kafkaQueue,
                           Producer<String, Object> kafkaProducer,
                           @Qualifier("userRoleVerificationBean") UserRoleVerification userRoleVerification,
                           ImdgProvider imdgProvider) {
        super(kafkaQueue, kafkaProducer);
        this.kafkaProducer = kafkaProducer;
        this.userRoleVerification = userRoleVerification;
        // Launcher records are stored in the "Map_Launcher" map; insert is the only write this
        // class makes to it.
        this.launcherMap = imdgProvider.getImdg("Map_Launcher", Launcher.class);
    }

    @Override
    public void afterPropertiesSet() {

        // The handler is registered in callbacks before init() runs, so it is in place when
        // consumption starts.
        callback(LauncherCommandRequest.class)
                .setFunction(this::newLauncher)
                .forDestination("launcher-new", callbacks::put);

        init();
    }

    /**
     * Обработка входящей новой команды запуска
     * @param userRequest запрос
     * @return ответ
     */

    private RequestInfoUpdate newLauncher(BaseRequest<LauncherCommandRequest> userRequest) {
        LauncherCommandRequest req = userRequest.getRequestPayload();
        log.debug("LauncherCommandRequest received");

        // A non-null result from role verification means the user was refused; here that becomes
        // an exception carrying the UserVerifyDenial name rather than a returned response.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            throw new IllegalStateException(ValidationError.UserVerifyDenial.name());
        }

        // The payload user id must be present and equal to the envelope user id; for example,
        // envelope 7 with payload 7 passes, while envelope 7 with payload null or 8 throws.
        if (req.getUserId() == null || !req.getUserId().equals(userRequest.getUserId())) {
            throw new IllegalStateException(String.format("User id in request must match: baseRequest.userId = %s, launcherCommandRequest.userId = %s", userRequest.getUserId(), req.getUserId()));
        }

        Instant created = Instant.now();

        Launcher launcher = new Launcher();
        // The task name must map to a Task enum key; an unknown name throws before anything is
        // stored.
        if (IEnumKey.getEnumByKey(Task.class,req.getTaskName()) == null) {
            throw  new IllegalStateException("Illegal task name:\t"+req.getTaskName());
        }
        launcher.setTask(req.getTaskName());
        launcher.setSenderId(req.getUserId());
        // created and updated share one Instant, so a new launcher shows identical timestamps.
        launcher.setCreated(created);
        launcher.setUpdated(created);
        // The launcher is inserted before routing, so it stays recorded even if forwarding later
        // fails; its id is logged only after the insert.
        launcherMap.insert(launcher);
        log.debug("successfully processed, new id {}", launcher.getId());

        // Only dbfExport_OUTV takes the synchronous outbound-payment path; every other valid task
        // is forwarded.
        if (Task.dbfExport_OUTV.equalsByKey(req.getTaskName())) {
            return processRequestOUTV(userRequest, req);
        }
        else {
            // For a task key "X" the command goes to "launcher-X". The Future is not awaited, so
            // null is returned without waiting for delivery.
            kafkaProducer.send(new ProducerRecord<>("launcher-" + launcher.getTask(), userRequest));
            return null;
        }
    }

    /**
     * Copies the payment fields from the launch command into an outbound-action request.
     */
    private RequestInfoUpdate processRequestOUTV(BaseRequest<LauncherCommandRequest> userRequest, LauncherCommandRequest launcherNew){
        log.debug("Redirect {} (userRequest.id={}) to queue {}", launcherNew.getTaskName(), userRequest.getId(), "clearing-outbound-action");
        PIClearingOutbondActionNewRequest req = new PIClearingOutbondActionNewRequest();
        req.setSenderId(launcherNew.getSenderId());
        req.setAddresseeId(launcherNew.getAddresseeId());
        req.setPaymentPurpose(launcherNew.getPaymentPurpose());
        req.setCreditLeg_amount(launcherNew.getCreditLeg_amount());
        req.setCreditLeg_accountId(launcherNew.getCreditLeg_accountId());
        req.setDebitLeg_accountId(launcherNew.getDebitLeg_accountId());
        req.setSwiftCode(launcherNew.getSwiftCode());
        String destination = "clearing-outbound-action";

        BaseRequest<Object> request = new BaseRequest<>();
        // The forwarded envelope keeps the incoming id, action type, user id and correlation id,
        // so replies can be matched to the original request.
        request.setId(userRequest.getId());
        request.setActionType(userRequest.getActionType());
        request.setRequestPayload(req);
        request.setUserId(userRequest.getUserId());
        request.setCorrelationId(userRequest.getCorrelationId());

        Future<RecordMetadata> send = kafkaProducer.send(new ProducerRecord<>(destination, request));
        try {
            // Waiting on the send means the Processing reply is produced only after the send
            // completes.
            send.get();
            log.debug("Request id={} by user {} send to queue \"{}\". Action: {}",
                    request.getId(),
                    request.getUserId(),
                    destination,
                    request.getActionType());
            return makeTempRoutingResponse(userRequest);
        } catch (InterruptedException ei) {
            log.error("Request id={} by user {} send to queue \"{}\". Action: {}; error send: thread interrupted",
                    request.getId(),
                    request.getUserId(),
                    destination,
                    request.getActionType());
            // The interrupt status is restored before rethrowing so the consuming thread can still
            // see it.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Thread interrupted", ei);
        } catch (ExecutionException e) {
            log.error("Request id={} by user {} send to queue \"{}\". Action: {}; error send: {}",
                    request.getId(),
                    request.getUserId(),
                    destination,
                    request.getActionType(),
                    ExceptionUtils.getStackTrace(e.getCause()));
            throw new RuntimeException("Can not redirect to destination " + destination, e);
        }
    }

    /**
     * Builds an interim reply under the incoming request id with status Processing and no message,
     * signalling that the request was handed on rather than finished.
     */
    RequestInfoUpdate makeTempRoutingResponse(BaseRequest<?> about ) {
        RequestInfoUpdate successRouting = new RequestInfoUpdate();
        successRouting.setId(about.getId());
        successRouting.setStatus(Status.Processing);
        successRouting.setMessage(null);
        return successRouting;
    }
}
