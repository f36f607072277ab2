/*
 * Listens on the createRegistry_GBRR topic for launcher commands and turns each one into a full
 * run of RegisterUtilityRunner. processRequest extracts the optional period from the request,
 * process() writes it into the shared properties, validates it and starts the runner. Failures
 * become an error status reply, while success returns null.
 */
package ru.tordenor.clearing.registry.service;

import java.time.LocalDate;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.registry.conf.CmdArgsParser;
import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.platform.enumeration.Task;

public class RegisterUtilityService extends QueueConsumer implements InitializingBean {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    private RegisterUtilityRunner runner;

    /**
     * Its period is overwritten on every process() call, so it holds the dates of the latest
     * request.
     */
    private AProperties properties;
    private CmdArgsParser cmdArgsParser;

    public RegisterUtilityService(RegisterUtilityRunner runner,
                                  AProperties properties,
                                  CmdArgsParser cmdArgsParser,
                                  Consumer<String, Object> kafkaQueue,
                                  Producer<String, Object> kafkaResponseQueue) {
        super(kafkaQueue, kafkaResponseQueue);
        this.runner = runner;
        this.properties = properties;
        this.cmdArgsParser = cmdArgsParser;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Binds processRequest to LauncherCommandRequest payloads arriving on the topic by storing
        // the callback in the inherited callbacks map under the topic name.
        callback(LauncherCommandRequest.class)
                .setFunction(this::processRequest)
                .forDestination(Task.createRegistry_GBRR.topic(), callbacks::put);
        init();
        log.info("{} started. Listen topic \"{}\"", this.getClass().getSimpleName(), Task.createRegistry_GBRR.topic());
    }

    public RequestInfoUpdate processRequest(BaseRequest<LauncherCommandRequest> request) {
        try {
            log.info("ReportRequestWithPeriod id={} action {}", request.getId(), request.getActionType());

            // A DELETE request is turned into an error reply by the catch block below; all other
            // action types go on to run the reports.
            if (request.getActionType() == ActionType.DELETE) throw new IllegalArgumentException("Action " + request.getActionType() + " not implemented for report");

            LocalDate from = null, to = null;
            LauncherCommandRequest req = request.getRequestPayload();
            // A missing payload leaves both dates null, which makes process() fall back to the
            // previous calendar month.
            if (req != null) {
                from = req.getFromDate();
                to = req.getToDate();
            }

            process(from, to);
        } catch (Exception e) {
            log.error("Ошибка при формировании отчёта: {}", ExceptionUtils.getStackTrace(e));
            RequestInfoUpdate requestInfoUpdate = new RequestInfoUpdate();
            requestInfoUpdate.setId(request.getId());
            requestInfoUpdate.setStatus(Status.Error);
            requestInfoUpdate.setMessage("Ошибка: " + e.toString());
            // InterruptedException can come from runner.process(); restoring the flag keeps the
            // interruption visible to the consumer thread after the error reply is returned.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return requestInfoUpdate;
        }
        // Success returns no status object; only failures produce a RequestInfoUpdate.
        return null;
    }

    /**
     * synchronized keeps two requests from overwriting the shared period between setting it and
     * the end of runner.process().
     */
    public synchronized void process(LocalDate fromDate, LocalDate toDate) throws InterruptedException {
        // The default applies only when both dates are absent. On the 15th of a month,
        // withDayOfMonth(1) gives the 1st, minusDays(1) the last day of the previous month, and
        // withDayOfMonth(1) on that its 1st. A single null date is passed on to validation as is.
        if ((fromDate == null) && (toDate == null)) {
            toDate = LocalDate.now().withDayOfMonth(1).minusDays(1);
            fromDate = toDate.withDayOfMonth(1);
            log.debug("Даты не указаны - отчёты за предыдущий месяц.");
        }
        properties.getPeriod().setStartDate(fromDate);
        properties.getPeriod().setEndDate(toDate);

        // Validation runs after the period is stored, so an invalid period stays in properties
        // when this throws.
        cmdArgsParser.validatePeriodProperties(properties.getPeriod());

        log.info("Запуск всех отчётов за период с {} по {}.", properties.getPeriod().getStartDate(), properties.getPeriod().getEndDate());
        runner.process();
    }
}
