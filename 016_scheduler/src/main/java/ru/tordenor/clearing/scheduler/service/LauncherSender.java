/*
 * Builds a launch command from a PlannerAllToday row and publishes it to Kafka, waiting until the
 * send completes. sendCommandToQueue calls makeCmdRequest, which copies the task, section, session
 * type, company and security ids and the user id into a LauncherCommandRequest. It then wraps that
 * command in a BaseRequest with a newly generated id and ActionType.NEW, and sends it to the topic
 * named by the Task enum.
 */
package ru.tordenor.clearing.scheduler.service;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class LauncherSender {
    Logger log = LoggerFactory.getLogger(getClass());

    private final Producer<String, Object> kafka;
    private final ImdgId idGenerator;

    @Autowired
    public LauncherSender(Producer<String, Object> kafka,
                          ImdgProvider imdgProvider) {
        this.kafka = kafka;
        // The id generator is fetched once here and shared by every request this bean builds.
        idGenerator = imdgProvider.getImdgIdGenerator();
    }

    protected BaseRequest<Object> makeCmdRequest(PlannerAllToday byTask, Long userId){

        LauncherCommandRequest taskRunnerCommandRequest = new LauncherCommandRequest();
        taskRunnerCommandRequest.setTaskName(byTask.getTask());
        taskRunnerCommandRequest.setSection(byTask.getSection());
        taskRunnerCommandRequest.setSessionType(byTask.getSessionType());
        taskRunnerCommandRequest.setCompanyId(byTask.getCompanyId());
        taskRunnerCommandRequest.setSecurityId(byTask.getSecurityId());
        // The user id goes into both the payload and the envelope because LauncherService rejects
        // a command whose two user ids are null or differ.
        taskRunnerCommandRequest.setUserId(userId);
        Object toRequest = taskRunnerCommandRequest;

        BaseRequest<Object> request = new BaseRequest<>();
        // Each request gets a fresh IMDG-generated id, so resending the same planner row yields a
        // distinct request.
        request.setId(idGenerator.nextId());
        request.setActionType(ActionType.NEW);
        request.setUserId(userId);
        request.setRequestPayload(toRequest);
        return request;
    }

    public void sendCommandToQueue(Task toTaskQueue, PlannerAllToday task, Long userId) {
        BaseRequest<Object> request = makeCmdRequest(task, userId);
        String destination = toTaskQueue.topic();
        log.debug("Send command {} to {}", toTaskQueue, destination);
        // The record has no key, only a topic and a value.
        Future<RecordMetadata> send = kafka.send(new ProducerRecord<String, Object>(destination, request));
        try {
            // Blocking on the Future makes the send synchronous: the method returns only after the
            // send completes, and a failed send surfaces as an ExecutionException.
            send.get();
        } catch (InterruptedException e) {
            // The interrupt flag is restored before wrapping so code further up the stack can
            // still see the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Command " + toTaskQueue + " not send", e);
        } catch (ExecutionException e) {
            throw new RuntimeException("Command " + toTaskQueue + " not send", e);
        }
    }

}
