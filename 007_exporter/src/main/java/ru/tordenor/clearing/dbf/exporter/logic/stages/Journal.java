/*
 * Publishes a journal record to the export_completed Kafka queue describing the export just run.
 * The record holds the registration date and time set earlier by PrepareDBFFile, the group id as
 * registration number, a document name and dossier number looked up by table, and ACK or NACK from
 * the previous stage result. skipCompleted is overridden to return false, unlike the default in
 * Stage.
 */
package ru.tordenor.clearing.dbf.exporter.logic.stages;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.dbf.exporter.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.StageResult;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.Table;
import ru.tordenor.clearing.platform.messaging.domain.cud.system.JournalSdf;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;

@Component
public class Journal extends Stage implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Both lookup maps are static and filled once in the static block; a table without an entry
     * yields null for that field in the record.
     */
    private static final Map<Table, String> documentNames = new EnumMap<>(Table.class);
    private static final Map<Table, String> dossierNumber;
    private final Supplier<KafkaSender> kafkaSender;

    @Override
    public boolean skipCompleted() {
        return false;
    }

    @Autowired
    public Journal(final Supplier<KafkaSender> kafkaSender) {
        this.kafkaSender = kafkaSender;
    }

    @Override
    public StageResult process(ResultContainer resultContainer) {
        // Without a sender, the stage reports COMPLETE and sends nothing.
        if (kafkaSender == null) {
            log.info("kafka producer settings missing; kafka messages to journal-service are not enabled.");
            return StageResult.COMPLETE;
        }

        JournalSdf journalSdf = new JournalSdf();
        // registrationDateTime must be non-null here; PrepareDBFFile.process sets it.
        journalSdf.setRegistrationDate(resultContainer.getRegistrationDateTime().toLocalDate());
        journalSdf.setRegistrationTime(resultContainer.getRegistrationDateTime().toLocalTime());
        journalSdf.setRegistrationNumber(resultContainer.getGroupId());
        journalSdf.setDocumentName(documentNames.get(resultContainer.getTableForExport()));
        journalSdf.setDossierNumber(dossierNumber.get(resultContainer.getTableForExport()));
        // Only an ERROR last result gives NACK; OK, COMPLETE or any other value gives ACK.
        journalSdf.setResultStatus(StageResult.ERROR.equals(resultContainer.getLastStageResult()) ? "NACK" : "ACK");

        kafkaSender.get().sendRequestToQueue("export_completed", journalSdf);

        // The file is only logged here; this stage neither deletes nor moves it.
        File dbfFile = resultContainer.getFileForExport();
        log.debug("Uuid {}, save temp file \"{}\"", resultContainer.getUuid(), dbfFile);

        return StageResult.COMPLETE;
    }

    @Override
    public void afterPropertiesSet() {

    }

    static {
        documentNames.put(Table.S_DF02, "Уведомлений об исполнении операции загрузки денежных средств или " +
                "уведомление об ошибке");
        documentNames.put(Table.S_DF03, "Сводное платёжное поручение по итогу проведения расчетов, " +
                                            "направляемое в РО");
        documentNames.put(Table.S_DF05, "Уведомление о завершении расчетов в секции");
        documentNames.put(Table.S_DF07, "Подтверждение о загрузке Уведомления  о возврате ден.ср. по договору депозита");
        documentNames.put(Table.S_DF51, "Запрос остатков по всем счетам, направляемый в РО");
        documentNames.put(Table.S_DF53, "");
        documentNames.put(Table.S_DF54, "Распоряжение на списание денежных средств УК категории В" +
                                                                " (с клирингового счета)");
        documentNames.put(Table.S_DF56, "");

        // dossierNumber is declared final without an initializer, so it must be created here in
        // the static block.
        dossierNumber = new EnumMap<>(Table.class);
        dossierNumber.put(Table.S_DF02, "07-50");
        dossierNumber.put(Table.S_DF03, "07-51");
        dossierNumber.put(Table.S_DF05, "07-53");
        dossierNumber.put(Table.S_DF07, "07-58");
        dossierNumber.put(Table.S_DF51, "07-55");
        dossierNumber.put(Table.S_DF53, "");
        dossierNumber.put(Table.S_DF54, "07-48");
        dossierNumber.put(Table.S_DF56, "");
     }
}
