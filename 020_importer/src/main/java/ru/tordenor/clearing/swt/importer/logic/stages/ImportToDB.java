/*
 * Parses the loaded SWT bytes group by group and turns every non-empty record into an entity of
 * the table picked by the container's swtTable, inserting each into the IMDG. Before reading
 * starts, the table object from mapOfTable is given the service, the file name and a fresh id.
 * After the last group, the Kafka messenger is notified. An IOException or any other throwable
 * returns ERROR with a user notification; a failed validation returns ERROR without one.
 */
package ru.tordenor.clearing.swt.importer.logic.stages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.swt.importer.config.settings.ImportSWTServiceSettings;
import ru.tordenor.clearing.swt.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.swt.importer.logic.data.enums.StageResult;
import ru.tordenor.clearing.swt.importer.logic.data.tables.AbstractTable;
import ru.tordenor.clearing.swt.importer.readers.SWTReader;
import ru.tordenor.clearing.swt.importer.readers.SWTRecord;
import ru.tordenor.clearing.swt.importer.readers.ValidationResult;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Component
public class ImportToDB extends Stage {

    private final ImportSWTServiceSettings settings;
    private final HazelcastService hazelcastService;
    /**
     * Table instances are shared and keyed by ETable; their file name and id are overwritten for
     * each processed file.
     */
    private final Map<ETable, AbstractTable> mappingEnumTableObjectTable;
    private final SWTImportKafkaMessenger kafkaMessenger;

    public ImportToDB(ImportSWTServiceSettings settings,
                      HazelcastService hazelcastService,
                      @Qualifier("mapOfTable") Map<ETable, AbstractTable> stringAbstractTableMap,
                      SWTImportKafkaMessenger kafkaMessenger) {
        this.settings = settings;
        this.hazelcastService = hazelcastService;
        this.mappingEnumTableObjectTable = stringAbstractTableMap;
        this.kafkaMessenger = kafkaMessenger;
    }

    @Override
    public StageResult process(ResultContainer resultContainer) {

        ETable currTable = resultContainer.getSwtTable();

        byte[] source = resultContainer.getSwtSource();

        // This runs outside the try block, so an unknown charset name throws past the catch
        // clauses below.
        Charset sourceCharset = Charset.forName(settings.getCommon().getEncodingSource());

        try (
                InputStream is = new ByteArrayInputStream(source);
                SWTReader swtReader = new SWTReader(is, sourceCharset, resultContainer)
        ) {

            // A table missing from the map gives null, and the next call then throws, which ends
            // in the Throwable branch with ERROR.
            AbstractTable table = mappingEnumTableObjectTable.get(currTable);

            table.setHazelcastService(hazelcastService);

            table.setFilename(resultContainer.getSwtFile().getName());

            // Waits for the grid before asking it for an id. That id marks every entity of this
            // file and is passed on in the system notification.
            hazelcastService.waitAvailable();

            Long fileId = hazelcastService.getImdgIdGenerator().nextId();

            table.setFileId(fileId);

            ValidationResult result;

            AtomicInteger counter = new AtomicInteger();

            do {

                // On a failed validation it returns at once: entities from earlier groups stay in
                // the map, and no Kafka message is sent.
                result = swtReader.readGroupRecords();


                if (!ValidationResult.SUCSESS.equals(result)) {
                    log.warn("reading error: {}.", result.message());
                    return StageResult.ERROR;
                }

                List<SWTRecord> records = swtReader.getGroupRecords();

                // The counter is an AtomicInteger because the lambda cannot reassign a local int.
                records.forEach(r -> {

                    if (r.isNotEmpty()) {

                        table.injectEntity(table.getEntity(r));

                        log.debug("{} entity stored.", counter.incrementAndGet());
                    }
                });

            } while (swtReader.hasNextRecord());

            kafkaMessenger.notifySystemIfNeeded(currTable, fileId);
            kafkaMessenger.notifyUserAboutSuccessLoad(resultContainer);

        } catch (IOException e) {
            log.warn(e.getMessage());
            kafkaMessenger.notifyUserAboutErrorParsing(e, resultContainer);
            return StageResult.ERROR;
        } catch (Throwable e) {
            log.error(ExceptionUtils.getStackTrace(e));
            kafkaMessenger.notifyUserAboutErrorParsing(e, resultContainer);
            return StageResult.ERROR;
        }

        return StageResult.OK;
    }
}
