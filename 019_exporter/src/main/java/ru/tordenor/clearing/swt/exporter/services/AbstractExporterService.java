/*
 * Exports one SWT table to a text file. The concrete exporter supplies the file name parts, the
 * header, per-record conversion and footer. process stamps the export time and builds the file
 * name, then selects records from the table's IMDG map by generation id. It writes header, records
 * and footer into an in-memory buffer in windows-1251, hands the bytes to FileStorage, and finally
 * sends a journal event to Kafka with a success or not-success status. Any failure sends the
 * not-success event and is rethrown wrapped in a RuntimeException, so the success event is only
 * sent after the file was saved.
 */
package ru.tordenor.clearing.swt.exporter.services;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.JournalEventExportedRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.swt.exporter.util.ConvertionContext;
import ru.tordenor.clearing.swt.exporter.util.SWTHeaderData;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.ResultStatuses;
import ru.tordenor.platform.enumeration.SwtTable;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

public abstract class AbstractExporterService<T extends TordenorObjectBase> {
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Every export file is encoded with this charset by makeSWTData.
     */
    public static final Charset ENCODING = Charset.forName("windows-1251");
    /**
     * Table this exporter handles; LauncherCommandReceiver picks exporters by comparing its key
     * with the request type.
     */
    protected final SwtTable type;
    /**
     * Map the export rows are queried from, resolved once in the constructor from mapName and
     * mapClass.
     */
    protected final Imdg<T> sdfImdg;
    ///KS_RDC_CUD_SPT_SBALIMI110915155915123.txt
    private final DateTimeFormatter dtFileNameFormatter = DateTimeFormatter.ofPattern("yyMMddHHmmssSSS");
    //20180129/1600
    private final DateTimeFormatter dtInFileHeaderFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'/'HHmm");
    private final KafkaSender kafkaSender;
    protected final FileStorage fileStorage;
    protected final Class<T> mapClass;
    /**
     * Session map, read only by session(req) to resolve the request's session id.
     */
    private final Imdg<Session> sessionImdg;

    protected AbstractExporterService(
            FileStorage fileStorage, KafkaSender kafkaSender, ImdgProvider imdgProvider,
            SwtTable type, String mapName, Class<T> mapClass
    ) {
        this.fileStorage = fileStorage;
        this.kafkaSender = kafkaSender;
        this.type = type;
        this.mapClass = mapClass;
        Objects.requireNonNull(type, "SWT table type not set");
        // Both maps are obtained once here, so the provider must already be usable when the
        // subclass bean is constructed.
        sdfImdg = imdgProvider.getImdg(mapName, mapClass);
        sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
    }

    public SwtTable getType() {
        return type;
    }

    protected abstract String typeForFileName();

    protected abstract String sectionForFileName(SwtExporterRequest req);

    protected abstract String typeForHeader();

    /**
     * record is any one of the selected rows, or null when the selection is empty, so
     * implementations must cope with a null record and a count of zero.
     */
    protected abstract SWTHeaderData getHeader(final T record, final int recordsCount);

    public void process(final SwtExporterRequest req) {
        // One timestamp is used both for the file name and for the journal event's registration
        // date and time.
        final LocalDateTime exportAt = LocalDateTime.now();
        final Long groupId = req.getGroupId();

        String fileName = formatFileName(typeForFileName(), sectionForFileName(req), exportAt);
        log.debug("Start export {} Lim file", fileName);

        try {
            ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();

            Collection<T> records = selectItems(groupId);

            // Пишем в лог сообщения что выгрузили несколько записей в такой файл
            log.debug("Prepared {} record from {} to file {}", records.size(), sdfImdg.getMapName(), fileName);

            final SWTHeaderData swtHeaderData = makeSwtHeader(records);
            makeSWTData(swtHeaderData, records, outBuffer);

            byte[] data = outBuffer.toByteArray();
            // сохраняем данные
            fileStorage.saveFile(fileName, data);

        } catch (Exception e) {
            log.error("Failed export {} file", fileName);
            // The failure is journalled before rethrowing, so callers only need to log the wrapped
            // exception.
            sendSwtExportedNotification(exportAt, null, ResultStatuses.notSuccess);
            throw new RuntimeException(e);
        }
        log.debug("Successfully exported {} file", fileName);
        sendSwtExportedNotification(exportAt, null, ResultStatuses.success);
    }

    /**
     * Takes whichever element the stream yields first (for a list, the first record) purely as a
     * sample for header fields; with no records the header is built from null and a count of 0.
     */
    protected SWTHeaderData makeSwtHeader(Collection<T> records) {
        Optional<T> optional = records.stream().findAny();
        T value = null;
        if (optional.isPresent()) {
            value = optional.get();
        }
        return getHeader(value, records.size());
    }

    /**
     * Получить имя файла для журнала
     */
    protected abstract String getDocumentNameForJournal();

    /**
     * Отправить сообщение в кафку, что файл выгружен
     */
    void sendSwtExportedNotification(LocalDateTime registrationAt, Long registrationNumber, ResultStatuses resultStatus) {
        // Registration number is always passed as null by process, so the journal event carries
        // only date, time, document name and status.
        final JournalEventExportedRequest exportedRequest = new JournalEventExportedRequest();

        exportedRequest.setRegistratoinDate(registrationAt.toLocalDate());
        exportedRequest.setRegistrationTime(registrationAt.toLocalTime());
        exportedRequest.setRegistrationNumber(registrationNumber);
        exportedRequest.setDocumentName(getDocumentNameForJournal());
        exportedRequest.setResultStatus(resultStatus.getKey());

        final String topic = "journal-service-exported";

        log.debug("Send message to kafka \"{}\": {}", topic, LogFormatter.toStringWrapper(exportedRequest));
        kafkaSender.sendRequestToQueue(topic, exportedRequest);
    }

    /**
     * Получить имя файла выгрузки
     * "KS_RDC_CUD_PR_BALIMI110915155915673.txt"
     *
     * @param type     тип документа - первая часть имени файла
     * @param section  название выгружаемой секции,/ теоретически может идти второй частью имени файла, если пустое не используется
     * @param atTime   время формирования файла
     * @return полное/чистое имя файла для записи
     */
    protected String formatFileName(String type, String section, LocalDateTime atTime) {
        // type is mandatory; a null section becomes empty and a null time becomes now. Example:
        // type "PR", section "X" gives "KS_RDC_PR_X_" followed by the 15-digit yyMMddHHmmssSSS
        // stamp and ".txt", while an empty section gives "KS_RDC_PR_" plus the stamp, with no
        // doubled underscore.
        Objects.requireNonNull(type);
        if (section == null) {
            section = "";
        }
        if (section.length() > 0) {
            section = section + "_";
        }
        if (atTime == null) {
            atTime = LocalDateTime.now();
        }
        String dt = dtFileNameFormatter.format(atTime);
        return String.format("KS_RDC_%s_%s%s.txt", type, section, dt);
    }

    /**
     * Выполнение выборки данных для выгрузки в файл
     *
     * @param groupId входящие параметры для поиска
     * @return выборка из указанной таблицы
     */
    protected Collection<T> selectItems(Long groupId) {
        // Filters the map with an SQL predicate on generationId; groupId is inserted with %d, so
        // it is a numeric literal in the query.
        return sdfImdg.getCollectionObjectsBySQL(
                "generationId = %d".formatted(groupId));
    }

    /**
     * Преобразование элемента коллекции в строку
     *
     * @param record текущий результат
     */
    protected abstract String convertRecord(T record, ConvertionContext ctx);

    /**
     * Преобразование списка данных в строки для записи в файл
     *
     * @param header header файла
     * @param records Коллекция для записи
     */
    protected void makeSWTData(
            SWTHeaderData header,
            Collection<T> records,
            OutputStream outStream) {
        // Создаем поток для записи данных
        try (PrintWriter out = new PrintWriter(outStream, false, ENCODING)) {
            // Записываем header
            out.print(header.buildString());

            // Records get 1-based positions. With 3 records the contexts are 1, 2 and 3 of 3, and
            // the footer receives counter 4, one past the last. With no records the loop is
            // skipped and the footer receives 0, not 1.
            int totalSize = records.size();
            int counter = (totalSize == 0) ? 0 : 1;

            for (T row : records) {
                int itemCount = counter;
                ConvertionContext context = new ConvertionContext(this.mapClass, itemCount, totalSize);
                String data = convertRecord(row, context);
                out.print(data);
                counter++;
            }

            // The footer is written inside the try block so that closing the writer flushes it
            // together with the header and rows; process reads the buffer only after this method
            // returns.
            writeFooter(out, records, counter);
            // Выталкиваем кэш
            out.flush();
        }
    }

    /**
     * Записать в поток собранный футер если есть
     *
     * @param out туда
     */
    protected abstract void writeFooter(PrintWriter out, Collection<T> records, int counter);

    /**
     * Fails fast with a NullPointerException naming the export type when the request has no
     * session id or the id is not found in the session map.
     */
    protected Session session(SwtExporterRequest req) {
        final Long sessionId = req.getSessionId();
        Objects.requireNonNull(sessionId, "cannot process %s without session id".formatted(typeForFileName()));
        final Session session = sessionImdg.getSingleObjectByID(sessionId);
        Objects.requireNonNull(session, "cannot process %s: couldn't find session.id=%d".formatted(typeForFileName(), sessionId));
        return session;
    }
}
