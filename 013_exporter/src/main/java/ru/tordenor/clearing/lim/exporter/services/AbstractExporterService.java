/*
 * Template for limit-file export jobs. A subclass supplies the rows, the target file name and the
 * section. process() writes those rows to a local file, hands the file to the SFTP gateway,
 * deletes the local copy and then publishes a "lim_exported" message to Kafka. If writing or
 * sending fails, it publishes a "notification-new" message and rethrows, so the success message
 * goes out only after a completed transfer. Shared helpers build time-stamped file names, keep
 * only registries whose trading clearing registry has an accepted status, and total registry
 * balances.
 */
package ru.tordenor.clearing.lim.exporter.services;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.clearing.lim.exporter.config.SFTPConfig;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.LimExportedRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.log.ExceptionUtils;

import static java.math.BigDecimal.ZERO;

/**
 * Класс для формирования лим файлов и отправки на сервер SFTP
 */
public abstract class AbstractExporterService {

    /**
     * Created with getClass(), so log entries carry the concrete subclass name even though the
     * field is private to this class.
     */
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Registries are read from the "Map_Registry" grid map. The field is protected so subclasses
     * can run their own SQL and predicate queries against it.
     */
    protected final Imdg<Registry> registryImdg;
    /**
     * Status keys that a trading clearing registry must have for checkNotBlocked to accept
     * registries linked to it: Active or Reopened.
     */
    private final List<String> validStatus = List.of(ServiceStatus.Active.getKey(), ServiceStatus.Reopened.getKey());
    /**
     * Only checkNotBlocked reads this map, and only by id.
     */
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    /**
     * Gives a 14-digit, second-resolution stamp, so two exports of the same target within one
     * second get the same file name.
     */
    private final DateTimeFormatter dtFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final SFTPConfig.LimGateway gateway;
    private final KafkaSender kafkaSender;



    /**
     * Both grid maps are resolved once, when the object is built, so the provider must already
     * serve them at that point.
     */
    protected AbstractExporterService(SFTPConfig.LimGateway gateway,
                                      KafkaSender kafkaSender,
                                      ImdgProvider imdgProvider) {
        this.gateway = gateway;
        this.kafkaSender = kafkaSender;
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
    }

    /**
     * process() writes the rows to the file in iteration order, one row per line.
     */
    public abstract Collection<String> getLimFileRows();
    public abstract String getTargetFileName();
    public abstract Section section();


    /**
     * Формирует лим файл, отправляет его на сервер SFTP и удаляет временный файл
     * @return - всегда null
     */
    public RequestInfoUpdate process() {

        // The name is captured once because prepareFileName stamps the current time. A second call
        // could return a different name than the one used for writing, deleting and both
        // notifications.
        String fileName = getTargetFileName();
        log.debug("Start export {} Lim file", fileName);

        // A relative name, so the file is created in the process working directory.
        File limFile = new File(fileName);
        Path limFilePath = limFile.toPath();

        try {
            // getLimFileRows runs before the file is opened, so a query failure leaves no file
            // behind. With default options, Files.write creates or truncates the file and writes
            // each row as UTF-8 followed by the line separator.
            Files.write(limFilePath, getLimFileRows());
            gateway.sendToSftp(limFile);
        } catch (IOException e) {
            log.error("Failed export {} file", fileName);
            sendErrorNotification(fileName);
            throw new RuntimeException(e);
        } catch (RuntimeException e) {
            log.error("Failed export {} file", fileName);
            sendErrorNotification(fileName);
            throw e;
        } finally {
            try {
                Files.deleteIfExists(limFilePath);
            } catch (IOException e) {
                log.warn("Can not delete temp file \"{}\": {}", limFilePath, ExceptionUtils.getStackTrace(e));
            }
        }

        log.debug("Successfully exported {} file", fileName);
        // Reached only after the write and the send have completed. A Kafka error here propagates
        // out of process() even though the file was already delivered.
        sendLimExportedNotification(fileName);
        return null;
    }

    void sendLimExportedNotification(String fileName) {
        LimExportedRequest limExportedRequest = new LimExportedRequest();
        // The message carries the file name and the subclass section key, for example CURR, MKR or
        // FOND.
        limExportedRequest.setLimFileName(fileName);
        limExportedRequest.setSection(section().getKey());
        log.debug("Send message to kafka \"{}\": {}", "lim_exported", LogFormatter.toStringWrapper(limExportedRequest));
        kafkaSender.sendRequestToQueue("lim_exported", limExportedRequest);
    }

    /**
     * Sent before the export failure is rethrown, with HIGH priority. The comment text carries the
     * file name and the section key.
     */
    void sendErrorNotification(String fileName){
        NotificationNewRequest newRequest = new NotificationNewRequest();
        // The object type is the registry type key for every section.
        newRequest.setObjectType(ObjectType.rgst.getKey());
        newRequest.setComment("Failed export file = "+fileName+" for section = "+section().getKey());
        newRequest.setPriority(Priority.HIGH.getKey());

        log.info("Sending notification to kafka: {}",newRequest);
        kafkaSender.sendRequestToQueue("notification-new",newRequest);
    }

    /**
     * Формирование названия файла
     *
     * @return String
     */
    protected String prepareFileName(String target) {
        // Builds limits_<target>_<yyyyMMddHHmmss>.lim. For example, target "security" gives
        // limits_security_, then the 14-digit stamp, then ".lim".
        StringBuilder result = new StringBuilder();
        String dt = dtFormatter.format(LocalDateTime.now());
        result.append("limits_")
                .append(target)
                .append('_')
                .append(dt)
                .append(".lim");
        return result.toString();
    }

    /**
     * Returns true only when the registry references a trading clearing registry that exists in
     * the grid and whose status is non-blank and listed in validStatus. A null id, a missing
     * record or any other status excludes the registry from the export.
     */
    protected boolean checkNotBlocked(Registry registry) {
        if ((registry.getTradingClearingRegistryId()) == null) {
            return false;
        } else {
            TradingClearingRegistry tradingClearingRegistry = tradingClearingRegistryImdg.getSingleObjectByID((registry.getTradingClearingRegistryId()));
            // A missing linked record is only warned about; the registry is then treated as
            // blocked.
            if (tradingClearingRegistry == null) log.warn("For registry.id={} not exist tradingClearingRegistry.id={}", registry.getId(), registry.getTradingClearingRegistryId());
            return tradingClearingRegistry != null && StringUtils.hasText(tradingClearingRegistry.getStatus()) && validStatus.contains(tradingClearingRegistry.getStatus());
        }
    }

    /**
     * Для реестров с отрицательным балансом считает сумму модулей, для остальных - игнорирует
     */
    protected BigDecimal sumNegativeABS(final Collection<Registry> registries) {
        // Null or empty input yields zero. Example: balances -5, 3, null and -2.5 give 5 + 2.5 =
        // 7.5, while the positive and null balances are ignored.
        if (registries == null || registries.isEmpty()) return ZERO;
        BigDecimal result = ZERO;
        for (Registry registry : registries) {
            if (registry.getBalance() != null && registry.getBalance().compareTo(ZERO) < 0) {
                result = result.add(registry.getBalance().abs());
            }
        }
        return result;
    }

    /**
     * Считает сумму балансов реестров, реестры без баланса пропускаются
     */
    protected BigDecimal sum(final Collection<Registry> registries) {
        // Null or empty input yields zero. Example: balances 10, -4 and null give 6. Unlike
        // sumNegativeABS, negative balances lower the total here.
        if (registries == null || registries.isEmpty()) return ZERO;
        BigDecimal result = BigDecimal.ZERO;
        for (Registry registry : registries) {
            if (registry.getBalance() != null) { result = result.add(registry.getBalance());}
        }
        return result;
    }
}
