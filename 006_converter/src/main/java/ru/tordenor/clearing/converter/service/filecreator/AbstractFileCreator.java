/*
 * Writes converted copies of SWT, DBF and XML inputs. Each make method asks the subclass for the
 * output name through the matching replace method, then gets the target File from FileManager: the
 * same-directory method in console mode, otherwise the format-specific create method. The SWT path
 * builds a fixed message from the first record only, while the DBF and XML paths copy the input
 * and overwrite IMP_RESULT values according to the TypeOfConversion. The charset from settings is
 * used by both the SWT and DBF writers.
 */
package ru.tordenor.clearing.converter.service.filecreator;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ru.tordenor.clearing.converter.configuration.settings.ApplicationSettings;
import ru.tordenor.clearing.converter.enums.TypeOfConversion;
import ru.tordenor.clearing.converter.readers.swt.SWTRecord;
import ru.tordenor.clearing.converter.readers.xml.DocumentTag;
import ru.tordenor.clearing.converter.readers.xml.objects.DF03ObjectTag;
import ru.tordenor.clearing.converter.readers.xml.objects.ObjectTag;
import ru.tordenor.clearing.converter.service.FileManager;

public abstract class AbstractFileCreator {

    /**
     * Produces the date digits, a literal slash, then hours and minutes, so the formatted value
     * needs date and time-of-day fields.
     */
    protected static final DateTimeFormatter dtInFileHeaderFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'/'HHmm");
    protected final FileManager fileManager;
    protected final Charset charset;

    public AbstractFileCreator(FileManager fileManager, ApplicationSettings applicationSettings) {
        this.fileManager = fileManager;
        // Charset.forName throws if the configured encoding name is unknown, so a bad setting
        // fails when the bean is constructed, not when the first file is written.
        this.charset = Charset.forName(applicationSettings.getEncodingSource());
    }

    /**
     * Subclasses map an input file name to the output name, and may throw if the name does not
     * have the expected shape.
     */
    public abstract String replaceSwtFileName(String originalFileName);

    public abstract String replaceDbfFileName(String originalFileName);

    public abstract String replaceXmlFileName(String originalFileName);

    public File makeConvertedSwtFile(List<SWTRecord> swtRecords, File fileToConversion, boolean isConsoleMode) throws IOException {
        // Only the first record is used, and any others are ignored.
        Optional<SWTRecord> recordForProcessingOptional = swtRecords.stream().findFirst();
        if (recordForProcessingOptional.isEmpty()) {
            // This check runs before the name or file is created, so an empty list leaves no
            // output file.
            throw new IllegalStateException("None swt from record was found!");
        }
        String newFilename = replaceSwtFileName(fileToConversion.getName());

        File convertedFile = isConsoleMode ? fileManager.createNewFileInSameDirectory(fileToConversion, newFilename) : fileManager.createNewSwtFile(newFilename);
        SWTRecord record = recordForProcessingOptional.get();

        StringBuilder convertedContent = new StringBuilder();
        convertedContent.append("To:").append(record.getFrom()).append('\n');
        // To and From are swapped relative to the source record, so the output is addressed back
        // to the sender.
        convertedContent.append("From:").append(record.getTo()).append('\n');
        convertedContent.append("Type:").append("596").append('\n');
        convertedContent.append("Date/Time:").append(dtInFileHeaderFormatter.format(record.getDateTime())).append('\n');
        convertedContent.append(":20:").append(record.getValFor20Tag()).append('\n');
        // Both :20: and :21: take the source record's tag-20 value.
        convertedContent.append(":21:").append(record.getValFor20Tag()).append('\n');
        convertedContent.append(":76:EXECUTED").append('\n');
        convertedContent.append(":77A:Поручение исполнено").append('\n');
        // The content ends with this character and no trailing newline.
        convertedContent.append('1');

        try (FileWriter writer = new FileWriter(convertedFile, charset)) {
            writer.write(convertedContent.toString());
        }

        return convertedFile;
    }

    public File makeConvertedDbfFile(DBFReader dbfReader, File fileToConversion, TypeOfConversion conversion, boolean isConsoleMode) throws FileNotFoundException {
        String newFilename = replaceDbfFileName(fileToConversion.getName());

        File convertedFile = isConsoleMode ? fileManager.createNewFileInSameDirectory(fileToConversion, newFilename) : fileManager.createNewDbfFile(newFilename);
        boolean wasFirstRecord = false;
        List<DBFField> fields = new ArrayList<>();
        // The field definitions are copied from the reader so the output has the same columns in
        // the same order.
        for (int i = 0; i < dbfReader.getFieldCount(); i++) {
            fields.add(dbfReader.getField(i));
        }
        try (DBFWriter dbfWriter = new DBFWriter(new FileOutputStream(convertedFile), charset)) {
            // The fields must be set before any addRecord call, which is why this happens ahead of
            // the read loop.
            dbfWriter.setFields(fields.toArray(DBFField[]::new));
            Object[] record;
            while ((record = dbfReader.nextRecord()) != null) {
                // The lookup repeats for every record. If several fields match, the last one wins.
                // If none matches, the index stays -1 and the assignment below throws
                // ArrayIndexOutOfBoundsException.
                int impResultIndex = -1;
                for (int i = 0; i < dbfReader.getFieldCount(); i++) {
                    DBFField dbfField = dbfReader.getField(i);
                    if (dbfField.getName().equalsIgnoreCase("IMP_RESULT")) {
                        impResultIndex = i;
                    }
                }

                // An unsupported conversion throws on the first record, but an input with no
                // records is written with headers only and no error.
                switch (conversion) {
                    case DBF_ALL_STRINGS_OK_EXCEPT_ONE: {
                        // only the first record is marked as not OK
                        if (!wasFirstRecord) {
                            record[impResultIndex] = "!OK";
                            wasFirstRecord = true;
                        } else {
                            record[impResultIndex] = "OK";
                        }
                        break;
                    }
                    case DBF_ALL_STRINGS_NOT_OK: {
                        record[impResultIndex] = "!OK";
                        break;
                    }
                    case DBF_ALL_STRINGS_EMPTY: {
                        record[impResultIndex] = "";
                        break;
                    }
                    case DBF_ALL_STRINGS_OK: {
                        record[impResultIndex] = "OK";
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("Unsupported conversion type: " + conversion);
                }
                // The same array from the reader is modified in place and written, so all other
                // columns pass through unchanged.
                dbfWriter.addRecord(record);
            }
        }

        return convertedFile;
    }

    public File makeConvertedXmlFile(File fileToConversion, TypeOfConversion conversion, XmlMapper xmlMapper, boolean isConsoleMode) throws FileNotFoundException {
        String newFilename = replaceXmlFileName(fileToConversion.getName());

        File convertedFile = isConsoleMode ? fileManager.createNewFileInSameDirectory(fileToConversion, newFilename) : fileManager.createNewXmlFile(newFilename);
        DocumentTag documentTag;
        try {
            // IOException is wrapped in RuntimeException here and at the write, so callers see
            // only the declared FileNotFoundException.
            documentTag = xmlMapper.readValue(fileToConversion, DocumentTag.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // With no objects nothing is written here, yet the File from FileManager is still
        // returned.
        if (!documentTag.getObjects().isEmpty()) {
            boolean wasFirstRecord = false;
            for (ObjectTag objectTag : documentTag.getObjects()) {
                // Objects of other types are kept as read. The conversion is only checked inside
                // this branch, so an unsupported conversion throws only if at least one DF03
                // object exists.
                if (objectTag instanceof DF03ObjectTag) {
                    switch (conversion) {
                        case XML_ALL_STRINGS_OK_EXCEPT_ONE: {
                            // only the first DF03 object is marked as not OK
                            ((DF03ObjectTag) objectTag).setImpResult(wasFirstRecord ? "OK" : "!OK");
                            wasFirstRecord = true;
                            break;
                        }
                        case XML_ALL_STRINGS_NOT_OK: {
                            ((DF03ObjectTag) objectTag).setImpResult("!OK");
                            break;
                        }
                        case XML_ALL_STRINGS_EMPTY: {
                            ((DF03ObjectTag) objectTag).setImpResult("");
                            break;
                        }
                        case XML_ALL_STRINGS_OK: {
                            ((DF03ObjectTag) objectTag).setImpResult("OK");
                            break;
                        }
                        default:
                            throw new IllegalArgumentException("Unsupported conversion type: " + conversion);
                    }
                }
            }

            try {
                xmlMapper.writeValue(convertedFile, documentTag);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return convertedFile;
    }
}
