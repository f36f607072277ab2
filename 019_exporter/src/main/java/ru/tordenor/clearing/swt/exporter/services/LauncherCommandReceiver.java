/*
 * Listens on the Kafka queue for SWT export commands and hands each command to the exporter beans
 * whose table type matches it. Spring injects every AbstractExporterService bean as a list.
 * afterPropertiesSet registers the handler for the "swt-exporter" destination and then starts the
 * consumer. A failing exporter is logged and does not stop the others.
 */
package ru.tordenor.clearing.swt.exporter.services;

import java.util.List;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.platform.utils.log.ExceptionUtils;

/**
 * Сервис, слушающий очередь команд на выгрузку SWT в файл
 */
@Service
public class LauncherCommandReceiver extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());
    protected final List<AbstractExporterService> exporterServices;

    public LauncherCommandReceiver(
            Consumer<String, Object> kafkaQueue,
            List<AbstractExporterService> exporterServices) {
        super(kafkaQueue);
        this.exporterServices = exporterServices;
    }

    public void afterPropertiesSet() {

        // The handler is put into the callbacks map before init() runs, so it is in place before
        // consumption starts.
        callback(SwtExporterRequest.class).setConsumer(this::exportSpecial)
                .forDestination("swt-exporter", callbacks::put);

        init();
    }

    /**
     * Runs every exporter with no request, logging each failure with its stack trace and moving on
     * to the next.
     */
    protected void exportAll(BaseRequest<LauncherCommandRequest> request) {
        log.info("LauncherCommandRequest request received: {}", request);

        for (AbstractExporterService exporter : exporterServices) {
            log.debug("Export {}", exporter);
            try {
                exporter.process(null);
            } catch (Exception e) {
                log.error("One of exporter has error: {}", ExceptionUtils.getStackTrace(e));
            }
        }
        log.info("All SWT export has finished.");
    }

    protected void exportSpecial(BaseRequest<SwtExporterRequest> request) {
        log.info("SwtExporterRequest request received: {}", request);
        final SwtExporterRequest req = request.getRequestPayload();

        for (AbstractExporterService exporter : exporterServices) {
            // Compares the table type key with the request type. Several exporters with the same
            // type would all run, and a type with no match is silently ignored.
            if (exporter.getType().getKey().equals(req.getType())){
                log.debug("Export {}", exporter);
                try {
                    exporter.process(req);
                } catch (Exception e) {
                    log.error("Exporter has error: {}", ExceptionUtils.getStackTrace(e));
                }

            }
        }
    }
}
