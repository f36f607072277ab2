/*
 * Parses the DBF bytes that the load stage placed in the container and feeds every record into the
 * table object mapped to the container's ETable. Each import gets a fresh file id from the
 * Hazelcast id generator. That id is set on the table and passed on as the group id of the
 * downstream Kafka message, which follows a pair-sdf request for DF_01 files. Any failure, in
 * reading or in mapping records, notifies the user through the messenger and ends the stage with
 * ERROR.
 */
package ru.tordenor.clearing.dbf.importer.logic.stages;

import com.linuxense.javadbf.DBFReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.dbf.importer.config.settings.ImportDBFServiceSettings;
import ru.tordenor.clearing.dbf.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.StageResult;
import ru.tordenor.clearing.dbf.importer.logic.data.tables.AbstractTable;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Component
public class ImportToDB extends Stage {

    private final ImportDBFServiceSettings settings;
    private final HazelcastService hazelcastService;
    private final Map<ETable, AbstractTable> mappingEnumTableObjectTable;
    private final DbfImportKafkaMessenger kafkaMessenger;

    public ImportToDB(ImportDBFServiceSettings settings,
            HazelcastService hazelcastService,
            @Qualifier("mapOfTable") Map<ETable, AbstractTable> mappingEnumTableObjectTable,
            DbfImportKafkaMessenger kafkaMessenger) {
        this.settings = settings;
        this.hazelcastService = hazelcastService;
        this.mappingEnumTableObjectTable = mappingEnumTableObjectTable;
        this.kafkaMessenger = kafkaMessenger;
    }

    @Override
    public StageResult process(ResultContainer resultContainer) {
        ETable currTable = resultContainer.getDbfTable();

        byte[] source = resultContainer.getDbfSource();
        // The configured source encoding decodes the DBF text fields; ValidateFields checks at
        // startup that this name resolves to a charset.
        Charset sourceCharset = Charset.forName(settings.getCommon().getEncodingSource());
        try (InputStream is = new ByteArrayInputStream(source); DBFReader dbfReader = new DBFReader(is, sourceCharset)) {

            // Table objects are shared per ETable, so imports of the same table are serialised on
            // the instance to keep filename, fileId and injected entities from mixing. An ETable
            // missing from the map yields null, which fails at synchronized and ends in the
            // Throwable branch.
            AbstractTable table = mappingEnumTableObjectTable.get(currTable);
            synchronized (table) {
                table.setHazelcastService(hazelcastService);
                table.setFilename(resultContainer.getDbfFile().getName());
                Long fileId = hazelcastService.getImdgIdGenerator().nextId();
                table.setFileId(fileId);

                // Iterates up to the record count read from the header; a null from nextRecord is
                // logged and skipped rather than ending the loop.
                for (int i = 0; i < dbfReader.getRecordCount(); i++) {
                    Object[] entity = dbfReader.nextRecord();
                    if (entity == null) {
                        log.warn("record index {} null", i);
                        continue;
                    }

                    table.injectEntity(table.getEntity(entity));
                }

                if (ETable.DF_01.equals(currTable)) {
                    kafkaMessenger.sendPairSdfRequest(table, currTable.getPrefix());
                }
                kafkaMessenger.notifySystemIfNeeded(currTable, fileId);
                kafkaMessenger.notifyUserAboutSuccessLoad(resultContainer);
            }
        } catch (IOException exception) {
            log.warn(exception.getMessage());
            kafkaMessenger.notifyUserAboutErrorParsing(exception, resultContainer);
            return StageResult.ERROR;
        } catch (Throwable e) {
            log.error(ExceptionUtils.getStackTrace(e));
            kafkaMessenger.notifyUserAboutErrorParsing(e, resultContainer);
            return StageResult.ERROR;
        }

        return StageResult.OK;
    }
}
