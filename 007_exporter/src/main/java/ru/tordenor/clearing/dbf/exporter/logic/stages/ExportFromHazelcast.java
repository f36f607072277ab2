/*
 * Writes the rows of one in-memory grid map into the DBF file prepared earlier in the container,
 * then uploads that file over SFTP to a directory chosen by the rows' currency. Rows come from the
 * Imdg map named by the container's Table and are filtered by generationId when a group id is set.
 * They are converted by the first DFConverter that accepts the first row and added to a DBFWriter
 * using the charset loaded at startup. A finally block uses flags set inside the try to choose
 * between uploading the file and deleting it locally. For S_DF02 the rows are sorted by id, and a
 * PairSdfRequest is also sent to Kafka after the upload.
 */
package ru.tordenor.clearing.dbf.exporter.logic.stages;

import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.dbf.exporter.config.SFTPConfig;
import ru.tordenor.clearing.dbf.exporter.config.settings.ExportDBFServiceSettings;
import ru.tordenor.clearing.dbf.exporter.exceptions.ConfigException;
import ru.tordenor.clearing.dbf.exporter.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.StageResult;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.Table;
import ru.tordenor.clearing.dbf.exporter.services.converters.DFConverter;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.PairSdfRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Component
public class ExportFromHazelcast extends Stage implements InitializingBean {

    private final ExportDBFServiceSettings settings;
    private final ImdgProvider imdgProvider;
    private final SFTPConfig.DbfGateway gateway;
    private final List<DFConverter> converters;
    private final Supplier<KafkaSender> kafkaSender;

    /**
     * Resolved from the configured encoding in afterPropertiesSet; process relies on that having
     * run, since the writer is built with this charset.
     */
    private Charset dbfCharset;

    public ExportFromHazelcast(final ExportDBFServiceSettings settings,
                               final ImdgProvider imdgProvider,
                               @Qualifier("dbfGateway") final SFTPConfig.DbfGateway dbfGateway,
                               final List<DFConverter> converters,
                               final Supplier<KafkaSender> kafkaSender) {

        this.settings = settings;
        this.imdgProvider = imdgProvider;
        this.gateway = dbfGateway;
        this.converters = converters;
        this.kafkaSender = kafkaSender;
    }

    @Override
    public StageResult process(ResultContainer resultContainer) {
        // The file is set by PrepareDBFFile; a missing table or file throws NullPointerException
        // here, outside the try, before anything is written or deleted.
        Objects.requireNonNull(resultContainer.getTableForExport());
        Objects.requireNonNull(resultContainer.getFileForExport());

        Table table = resultContainer.getTableForExport();
        Imdg<? extends TordenorObjectBase> map = imdgProvider.getImdg(table.getHazelcastMapName(),
                table.getEntityClass());
        File dbfFile = resultContainer.getFileForExport();
        // These flags and values are read in the finally block: writeOk and emptyMap choose
        // between upload and deletion, and path is the SFTP target.
        boolean writeOk = false;
        boolean emptyMap = true;
        String currency = null;
        String path = null;

        // Try-with-resources closes the writer, which flushes the DBF, before catch and finally
        // run, so the upload in finally sends a completed file.
        try (DBFWriter dbfWriter = new DBFWriter(dbfFile, dbfCharset)) {
            Collection<? extends TordenorObjectBase> tableRows;
            // With a group id, only rows whose generationId field equals it are taken; without
            // one, the whole map is exported.
            if (resultContainer.getGroupId() != null) {
                Map<String, Long> queryParams = Map.of("generationId", resultContainer.getGroupId());
                tableRows = map.getCollectionObjectsByFieldValues(queryParams);
            } else {
                tableRows = map.getAllValues();
            }

            // An empty selection returns COMPLETE, and because writeOk is still false the finally
            // block deletes the temporary file instead of uploading it.
            if (tableRows.isEmpty()) {
                log.info("uuid {}. Map {} is empty, generationId {}",
                        resultContainer.getUuid(), resultContainer.getTableForExport().getHazelcastMapName(),
                        resultContainer.getGroupId());
                // javadbf can't close a writer that has no fields: give it the table's columns
                converters.stream().filter(c -> c.clazz == table.getEntityClass()).findFirst()
                        .ifPresent(c -> dbfWriter.setFields(c.getDBFHeaders()));
                return StageResult.COMPLETE;
            }

            log.debug("uuid {}. Selected {} records from map {}, generationId {}",
                    resultContainer.getUuid(), tableRows.size(),
                    resultContainer.getTableForExport().getHazelcastMapName(), resultContainer.getGroupId());
            // S_DF02 rows are copied into an ArrayList so they can be sorted by id, which gives a
            // fixed record order in the file.
            if (Table.S_DF02 == resultContainer.getTableForExport()) {
                log.trace("Sort S_DF02 items");
                tableRows = new ArrayList<>(tableRows);
                ((ArrayList<? extends TordenorObjectBase>) tableRows).sort(Comparator.comparing(TordenorObjectBase::getId));
            }

            DFConverter currentConverter = null;
            for (TordenorObjectBase value : tableRows) {
                // The converter, the currency and the DBF header are taken from the first row
                // only, and every later row is written with that same converter, so the map must
                // hold one entity type. If no converter accepts the row, the thrown Exception is
                // caught below and the stage returns ERROR.
                if (currentConverter == null) {
                    currentConverter = converters.stream().filter(c -> c.canProcessing(value))
                            .findFirst().orElseThrow(() -> new Exception("Get unknown object from imdg. Class: "
                                    + value.getClass().getSimpleName()));

                    currency = currentConverter.getCurrency(value);

                    dbfWriter.setFields(currentConverter.getDBFHeaders());
                }
                dbfWriter.addRecord(currentConverter.toObjectArray(value));
            }
            // Rouble currencies map to the DFConverter.ruCurrency key and others to the currency
            // itself. For example, with only RUB=/RUB configured, a USD row looks up "USD", gets
            // null, and the stage fails with ERROR and deletes the file.
            if (CurrencyCode.isRub(currency)) {
                path = settings.getStore().getOutPayValDir().get(DFConverter.ruCurrency);
            } else {
                path = settings.getStore().getOutPayValDir().get(currency);
            }
            if (path == null) {
                throw new Exception("Get unknown currency=" + currency + ", need will be adding settings like " +
                        "'export-dbf-service.store.out-pay-val-dir.RUB=/RUB' and restart app");
            }

            // Reached only after every row is written and a target path exists, and only then does
            // the finally block upload instead of delete.
            writeOk = true;
            emptyMap = tableRows.isEmpty();
        } catch (Exception e) {
            // Any failure inside the try, such as an unknown object, an unknown currency or a
            // writer error, is logged and turned into ERROR; the finally block then deletes the
            // file.
            log.error(String.format("uuid %s. Can't export table %s (map %s) to file %s." +
                    " Table was skipped.", resultContainer.getUuid(), table, table.getHazelcastMapName(), dbfFile), e);
            return StageResult.ERROR;
        } finally {
            // The S_DF02 pairing request is sent only after the SFTP upload call returns.
            if (writeOk && !emptyMap) {
                log.debug("uuid {}, send to SFTP path \"{}\"", resultContainer.getUuid(), path);
                gateway.sendToSftp(dbfFile, path);
                if (Table.S_DF02.equals(resultContainer.getTableForExport())) {
                    sendPairSdfRequest(resultContainer);
                }
            } else {
                log.debug("Delete empty DBF temp file \"{}\"", resultContainer.getFileForExport());
                boolean deleteOk = resultContainer.getFileForExport().delete();
                if (!deleteOk) {
                    log.warn("Can't delete file {}", resultContainer.getFileForExport().getName());
                }
            }
        }

        return StageResult.OK;
    }

    /**
     * Spring calls this after injection, so a bad encoding stops the context from starting rather
     * than failing on the first export.
     */
    @Override
    public void afterPropertiesSet() {
        initDBFCharset();
    }

    /**
     * Charset.forName rejects unknown or malformed names; the exception is wrapped in
     * ConfigException together with the configured value.
     */
    private void initDBFCharset() {
        try {
            this.dbfCharset = Charset.forName(settings.getCommon().getEncoding());
        } catch (Exception e) {
            throw new ConfigException("В properties файле содержится неизвестная кодировка: "
                    + settings.getCommon().getEncoding(), e);
        }
    }

    /**
     * The request carries the group id as generationId, the local file name and the table's file
     * prefix, and goes to the pair-sdf queue; the returned message id is only logged.
     */
    private void sendPairSdfRequest(ResultContainer resultContainer) {
        PairSdfRequest request = new PairSdfRequest();
        request.setGenerationId(resultContainer.getGroupId());
        request.setFileNameSDf(resultContainer.getFileForExport().getName());
        request.setTableSDf(resultContainer.getTableForExport().getFilePrefix());

        Long msgId = kafkaSender.get().sendRequestToQueue("pair-sdf", request);
        log.info("Send PairSdfRequest={} message id={} to kafka \"{}\"", LogFormatter.toString(request), msgId, "pair-sdf");
    }
}
