/*
 * Publishes the Kafka messages that follow a DBF import: statement-processing requests for
 * downstream services, a pairing request for DF_01 files, and user notifications about success or
 * failure. The table-to-sender map is filled in afterPropertiesSet, so notifySystemIfNeeded sends
 * nothing until Spring has initialised the bean. Each send calls the KafkaSender supplier anew
 * rather than holding a sender, and the message id the sender returns is logged.
 */
package ru.tordenor.clearing.dbf.importer.logic.stages;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.dbf.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.StageResult;
import ru.tordenor.clearing.dbf.importer.logic.data.tables.AbstractTable;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.Sdf04Request;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.PairSdfRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.SdfTable;

@Component
public class DbfImportKafkaMessenger implements InitializingBean {
    final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Resolved through get() on every send, so the sender is obtained at sending time rather than
     * when this bean is built.
     */
    private final Supplier<KafkaSender> kafka;

    /**
     * Maps each ETable that triggers a downstream message to the action that sends it; tables
     * absent from the map get no system message.
     */
    private final Map<ETable, Consumer<Long>> messengers;

    public DbfImportKafkaMessenger(Supplier<KafkaSender> kafka) {
        this.kafka = kafka;
        messengers = new HashMap<>();
    }

    @Override
    public void afterPropertiesSet() {
        // DF_06 and DF_52 go to their own destinations; the other six tables share the default
        // statement-process destination through the two-argument overload.
        messengers.put(ETable.DF_01, groupId -> messageStatement(groupId, SdfTable.SDF_01));
        messengers.put(ETable.DF_04, groupId -> messageStatement(groupId, SdfTable.SDF_04));
        messengers.put(ETable.DF_06, groupId -> messageStatement(groupId, SdfTable.SDF_06, "statement-process-sdf06"));
        messengers.put(ETable.DF_09, groupId -> messageStatement(groupId, SdfTable.SDF_09));
        messengers.put(ETable.DF_16, groupId -> messageStatement(groupId, SdfTable.SDF_16));
        messengers.put(ETable.DF_52, groupId -> messageStatement(groupId, SdfTable.SDF_52, "account-process-sdf52"));
        messengers.put(ETable.DF_55, groupId -> messageStatement(groupId, SdfTable.SDF_55));
        messengers.put(ETable.DF_57, groupId -> messageStatement(groupId, SdfTable.SDF_57));
    }

    public void notifySystemIfNeeded(ETable table, Long groupId) {
        Consumer<Long> messenger = messengers.get(table);
        // A null lookup is the normal case for tables without a downstream consumer, so it is
        // ignored rather than treated as an error.
        if (messenger != null) messenger.accept(groupId);
    }

    public void notifyUserAboutErrorParsing(Throwable error, ResultContainer resultContainer) {
        // Without a container or file there is no name to report, so nothing is sent. The
        // throwable is not put into the message; users see only that the named file was not saved,
        // with HIGH priority.
        if (resultContainer == null || resultContainer.getDbfFile() == null || resultContainer.getDbfFile() == null)
            return;
        ETable table = resultContainer.getDbfTable();
        String fileName = resultContainer.getDbfFile().getName();
        log.debug("Notify user about error {} \"{}\"", resultContainer.getDbfTable(), fileName);
        sendUserNotification(ObjectType.rgst, String.format("Файл \"%s\" не сохранен", fileName), Priority.HIGH);
    }

    public void notifyUserAboutSuccessLoad(ResultContainer resultContainer) {
        // Only DF_04 and DF_09 loads are announced to users, and only when the container's last
        // stage status is OK or COMPLETE; any other status returns silently.
        if (ETable.DF_04 == resultContainer.getDbfTable() || ETable.DF_09 == resultContainer.getDbfTable()) {
            if (StageResult.OK != resultContainer.getLastStageStatus()
                    && StageResult.COMPLETE != resultContainer.getLastStageStatus()) return;
            String fileName = resultContainer.getDbfFile().getName();
            log.debug("Notify user about success {} \"{}\"", resultContainer.getDbfTable(), fileName);
            sendUserNotification(ObjectType.rgst, String.format("Загружен \"%s\" - успешно", fileName), Priority.LOW);
        }
    }

    private void sendUserNotification(ObjectType objectType, String comment, Priority priority) {
        // Success and failure notices differ only in comment text and priority; both callers here
        // pass ObjectType.rgst.
        String destination = "notification-new";
        NotificationNewRequest request = new NotificationNewRequest();
        request.setObjectType(objectType.getKey());
        request.setPriority(priority.getKey());
        request.setComment(comment);
        log.debug("Send message to kafka \"{}\": {}", destination, LogFormatter.toStringWrapper(request));
        Long rKey = kafka.get().sendRequestToQueue(destination, request);
        log.trace("For user send message, request id={}", rKey);
    }

    private void messageStatement(Long groupId, SdfTable table) {
        messageStatement(groupId, table, "statement-process");
    }

    /**
     * Each statement request carries the import's group id and the SDF table enum, so the consumer
     * knows which load and which table to process. ImportToDB passes the file id generated for the
     * load as the group id.
     */
    private void messageStatement(Long groupId, SdfTable table, String destination) {
        StatementRequest statementRequest = new StatementRequest();
        statementRequest.setGroupId(groupId);
        statementRequest.setTable(table);
        Long msgId = kafka.get().sendRequestToQueue(destination, statementRequest);
        log.debug("Send StatementRequest({}, {}) message id={} to kafka \"{}\"", groupId, table, msgId, destination);
    }

    /**
     * Reads the file id and file name from the table object, so it must be called after the import
     * has set them on that table, as ImportToDB does inside its synchronized block.
     */
    public void sendPairSdfRequest(AbstractTable table, String tableSdf) {
        PairSdfRequest request = new PairSdfRequest();
        request.setGenerationId(table.getFileId());
        request.setFileNameSDf(table.getFilename());
        request.setTableSDf(tableSdf);
        Long msgId = kafka.get().sendRequestToQueue("pair-sdf", request);
        log.info("Send PairSdfRequest={} message id={} to kafka \"{}\"", LogFormatter.toString(request), msgId,
                "pair-sdf");
    }

    private void messageDf04(Long groupId) {
        Sdf04Request sdf04ImportNotification = new Sdf04Request();
        sdf04ImportNotification.setGroupId(groupId);
        kafka.get().sendRequestToQueue("sdf04-process", sdf04ImportNotification);
    }
}
