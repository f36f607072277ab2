/*
 * Turns a group of SDf52 records into SDf53 result records. process inserts one SDf53 for each
 * supplied (SDf52, account, result) triple inside a single IMDG transaction that commits only if
 * every insert succeeds. It then sends an export request for table "DF-53" for the group, with a
 * source file name taken from the SDf52 rows. sdfsByGroupId reads the SDf52 rows of one generation
 * id, and parseSdf52Status maps SDf52 numeric statuses to AccountStatus values.
 */
package ru.tordenor.clearing.account.service;

import java.time.Instant;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.tuple.Triple;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.sdf.SDf52;
import ru.zennonia.classes.statics.data.sdf.SDf53;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;

@Service
public class SDFProcessService {
    /**
     * Result codes for SDf53 records: "OK" marks success and the digit strings mark error kinds.
     */
    public final static String SDF_STATUS_OK = "OK",
            SDF_STATUS_ERROR_REPEAT = "1", // 1 – "Повтор"
            SDF_STATUS_ERROR_COMPANY_NOT_FOUND = "2", // 2 – "Не найден бенч-клиент"
            SDF_STATUS_ERROR_LIMIT_SUMM = "3", // 3 – "Превышение лимита суммы"
            SDF_STATUS_ERROR_NO_TRADE = "4", // 4 – "Нет операции"
            SDF_STATUS_ERROR = "9"; // 9 – ошибка

    // статусы SDf52
    protected final static Long SDF52_STATUS_0Blocked = 0L,
            SDF52_STATUS_1Unblocked = 1L, SDF52_STATUS_2Closed = 2L, SDF52_STATUS_3Open = 3L;

    protected final Logger log = LoggerFactory.getLogger(this.getClass());
    protected final Producer<String, Object> kafkaResponseQueue;
    protected final KafkaSender kafkaSender;
    protected final ImdgProvider imdgProvider;
    /**
     * Supplies the ids of the new SDf53 records in createBy.
     */
    protected final ImdgId idGenerator;
    /**
     * Used only for reads outside a transaction, by sdfsByGroupId.
     */
    private final Imdg<SDf52> sdf52Imdg;

    public SDFProcessService(Producer<String, Object> kafkaResponseQueue, KafkaSender kafkaSender, ImdgProvider imdgProvider) {
        this.kafkaResponseQueue = kafkaResponseQueue;
        this.kafkaSender = kafkaSender;
        this.imdgProvider = imdgProvider;
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.sdf52Imdg = imdgProvider.getImdg("Map_sDf52", SDf52.class);
    }

    public Collection<SDf52> sdfsByGroupId(Long generationId) {
        // Map.of rejects null values, so a null generationId throws NullPointerException before
        // any lookup runs.
        Collection<SDf52> sdfs = sdf52Imdg.getCollectionObjectsByFieldValues(Map.of("generationId", generationId));
        return sdfs;
    }

    /**
     * Создание SDF53 для группы SDF52 и отправка команды на экспорт результата.
     *
     * @param req               запрос выгрузки "ведомости", содержит идентификатор группы
     * @param toProcessSDF53    список: значения по каждой записи SD52
     *                          left: запись S52, middle: счет, right: результат (result) для итогового SD53
     */
    public void process(final StatementRequest req, final List<Triple<SDf52, Account, String>> toProcessSDF53) {
        // The request's group id is used as the generation id that the SDf52 rows are expected to
        // carry.
        final Long generationId = req.getGroupId();
        log.info("Create S_DF53 generationId={} by {} S_DF_52", generationId, toProcessSDF53.size());

        ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
        boolean txOk = false;
        imdgTransaction.beginTransaction();
        HashSet<String> fileNames = new HashSet<>();
        try {
            Imdg<SDf53> sdf53Imdg = imdgTransaction.getImdg("Map_sDf53", SDf53.class);
            final Instant now = Instant.now();
            for (Triple<SDf52, Account, String> item : toProcessSDF53) {
                // Each record's result comes from the right element of the triple, and its other
                // fields come from the SDf52 on the left.
                SDf53 sDf53 = createBy(item.getLeft(), item.getRight(), now, generationId);
                sdf53Imdg.insert(sDf53);
                fileNames.add(item.getLeft().getFileName());
            }
            // A failed insert leaves txOk false, the finally block rolls back and the exception
            // propagates, so no export request is sent for a group that was not stored.
            txOk = true;
        } finally {
            if (txOk) {
                imdgTransaction.commitTransaction();
            } else {
                log.debug("failed create new SDF53, rollback transaction. sdf52 generationId={}", generationId);
                imdgTransaction.rollbackTransaction();
            }
        }

        // Файлы, из которых формировались записи sdf. Ожидается один файл
        if (fileNames.size() > 1) {
            log.warn("generationId={}, too many different file names in S_DF52: {}", generationId, fileNames);
        }
        // Null names are dropped. If several distinct names remain, findAny returns any one of
        // them, and if none remain the export carries null.
        String fileNameSingle = fileNames.stream().filter(Objects::nonNull).findAny().orElse(null);
        log.info("Send export command for SDF53 generationId={} with source file name {}", generationId, fileNameSingle == null ? null : "\"" + fileNameSingle + "\"");
        // The export request is sent only after the commit.
        messageStatementToExport53(generationId, fileNameSingle);
    }

    SDf53 createBy(final SDf52 sdf52, final String result, final Instant now, final Long newGenerationId) {
        final SDf53 newSdf = new SDf53();
        // Ids come from the IMDG id generator, not from a map sequence.
        newSdf.setId(idGenerator.nextId());
        newSdf.setAccName(sdf52.getAcc_name());
        newSdf.setAccount(sdf52.getAccount());
        newSdf.setDeal(sdf52.getDeal());
        newSdf.setDate(sdf52.getDate());
        newSdf.setStatus(sdf52.getStatus());
        newSdf.setAccType(sdf52.getAcc_type());
        newSdf.setResult(result);
        newSdf.setGenerationTime(now);
        // The generation id is copied from the SDf52 record, not taken from the request, and a
        // mismatch only produces a warning.
        newSdf.setGenerationId(sdf52.getGenerationId());
        if (!Objects.equals(newGenerationId, newSdf.getGenerationId())) {
            log.warn("Different GenerationId={} for sdf53[{}] and GenerationId={} for group of sdf52", newSdf.getGenerationId(), newSdf.getId(), newGenerationId);
        }
        // Keeps the id of the source SDf52 on the new record.
        newSdf.setInSDfId(sdf52.getId());

        return newSdf;
    }

    public AccountStatus parseSdf52Status(final Long status) {
        // Statuses 1 and 3 give ACTIVE, 0 gives BLOCKED and 2 gives CLOSE. Any other value,
        // including null, gives null, because Long.equals returns false for null.
        if (SDF52_STATUS_1Unblocked.equals(status) || SDF52_STATUS_3Open.equals(status)) {
            return AccountStatus.ACTIVE;
        } else if (SDF52_STATUS_0Blocked.equals(status)) {
            return AccountStatus.BLOCKED;
        } else if (SDF52_STATUS_2Closed.equals(status)) {
            return AccountStatus.CLOSE;
        }
        return null; // undefined
    }

    // ----------------------------------------- kafka --------------------------------------------------------------

    /**
     * Запрос экспорта таблицы DF-53 по переданной кафкой группе.
     *
     * @param groupId  ключ группы "Все данные sdf52, полученные по одному файлу."
     * @param fileName имя файла, из которого sdf52 сформировались. Может быть null (не передан)
     */
    void messageStatementToExport53(Long groupId, String fileName) {
        // The request names the table "DF-53" and carries the group id and the file name.
        final String destination = "export-process";
        ExportToFileRequest request = new ExportToFileRequest();
        request.setNameOfTable("DF-53");
        request.setSdfGroupId(groupId);
        request.setFileName(fileName);
        // The returned message id is used only in the debug log.
        Long msgId = kafkaSender.sendRequestToQueue(destination, request);
        log.debug("Send ExportToFileRequest({}, {}) message id={} to kafka \"{}\"", groupId, request.getNameOfTable(), msgId, destination);
    }
}
