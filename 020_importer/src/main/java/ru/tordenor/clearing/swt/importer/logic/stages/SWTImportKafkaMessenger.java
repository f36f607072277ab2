/*
 * Sends Kafka requests for the importer: a statement-process request carrying the SDF table and
 * file id after a table loads, and a high-priority notification-new request when a file fails. The
 * per-table senders are registered in afterPropertiesSet, so notifySystemIfNeeded finds none
 * before Spring has initialised the bean. The KafkaSender is taken from the supplier on each send.
 */
package ru.tordenor.clearing.swt.importer.logic.stages;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.swt.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.SdfTable;

@Component
public class SWTImportKafkaMessenger implements InitializingBean {
    final Logger log = LoggerFactory.getLogger(this.getClass());

    private final Supplier<KafkaSender> kafka;

    /**
     * Maps ETable to a sender; a table with no entry is only logged at debug level.
     */
    private final Map<ETable, Consumer<Long>> messengers;

    public SWTImportKafkaMessenger(Supplier<KafkaSender> kafka) {
        this.kafka = kafka;
        this.messengers = new HashMap<>();
    }

    @Override
    public void afterPropertiesSet() {
        // Each of the five tables maps to messageBalance with its own SdfTable constant, so a new
        // ETable needs an entry here to produce a message.
        messengers.put(ETable.S_DF_08, groupId -> messageBalance(groupId, SdfTable.SDF_08));
        messengers.put(ETable.S_DF_10, groupId -> messageBalance(groupId, SdfTable.SDF_10));
        messengers.put(ETable.S_DF_13, groupId -> messageBalance(groupId, SdfTable.SDF_13));
        messengers.put(ETable.S_DF_20, groupId -> messageBalance(groupId, SdfTable.SDF_20));
        messengers.put(ETable.S_DF_21, groupId -> messageBalance(groupId, SdfTable.SDF_21));
    }

    public void notifySystemIfNeeded(ETable table, Long groupId) {
        Consumer<Long> messenger = messengers.get(table);
        if (messenger != null) {
            messenger.accept(groupId);
        } else {
            log.debug("No message stage for table {}", table);
        }
    }

    /**
     * groupId is the file id that ImportToDB generated, which lets the receiver select the
     * entities of that one file.
     */
    private void messageBalance(Long groupId, SdfTable table) {
        StatementRequest statementRequest = new StatementRequest();

        statementRequest.setGroupId(groupId);
        statementRequest.setTable(table);

        String destination = "statement-process";

        Long rid = kafka.get().sendRequestToQueue(destination, statementRequest);
        log.debug("Send message id={}; groupId={}, table={} to kafka \"{}\"", rid, groupId, table, destination);
    }

    public void notifyUserAboutErrorParsing(Throwable e, ResultContainer resultContainer) {
        // Returns silently when the container, its file or its table is missing, so failures that
        // happen before these are set produce no user message.
        if (resultContainer == null || resultContainer.getSwtFile() == null || resultContainer.getSwtTable() == null)
            return;

        var swtTable = resultContainer.getSwtTable();
        String fileName = resultContainer.getSwtFile().getName();

        log.debug("Notify user about error {} \"{}\"", resultContainer.getSwtTable(), fileName);

        // The text carries only the file name; the object type rgst and HIGH priority are sent as
        // their keys.
        sendUserNotification(
                ObjectType.rgst,
                String.format("Файл \"%s\" не сохранен", fileName),
                Priority.HIGH
        );
    }

    public void notifyUserAboutSuccessLoad(ResultContainer resultContainer) {
    }

    /**
     * Sends through the same supplier as messageBalance, and the returned id is only logged at
     * trace level.
     */
    private void sendUserNotification(ObjectType objectType, String comment, Priority priority) {
        String destination = "notification-new";
        NotificationNewRequest request = new NotificationNewRequest();

        request.setObjectType(objectType.getKey());
        request.setPriority(priority.getKey());
        request.setComment(comment);

        log.debug("Send message to kafka \"{}\": {}", destination, LogFormatter.toStringWrapper(request));
        Long rKey = kafka.get().sendRequestToQueue(destination, request);
        log.trace("For user send message, request id={}", rKey);
    }

}
