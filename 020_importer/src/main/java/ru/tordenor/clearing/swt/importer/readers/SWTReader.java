/*
 * Splits an input stream into records for the one table type held in the ResultContainer. S_DF_20
 * and S_DF_21 delegate group reading and validation to a template built on this reader's Scanner.
 * Other tables read one record at a time, ending when a line matching the table's record-end
 * pattern is parsed. Callers loop on hasNextRecord, call readGroupRecords, then take
 * getGroupRecords.
 */
package ru.tordenor.clearing.swt.importer.readers;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Function;

import ru.tordenor.clearing.swt.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ReadingPatterns;

public class SWTReader implements Closeable {
    protected InputStream inputStream;
    protected Scanner scanner;
    protected ResultContainer resultContainer;

    /**
     * One instance is reused by every nextRecord call and only notEmpty is reset, so values parsed
     * for an earlier record stay until a later line overwrites them.
     */
    private SWTRecord record;
    private static Map<ETable, ReadingPatterns> recordEnds = new HashMap<>();
    private static Map<ETable, Function<Scanner, AbstractTemplate>> templates = new HashMap<>();
    private ReadingPatterns recordEnd;
    private AbstractTemplate template;
    private List<SWTRecord> groupRecords = new ArrayList<>();

    static {
        recordEnds.put(ETable.S_DF_08, ReadingPatterns.TableRow);
        recordEnds.put(ETable.S_DF_10, ReadingPatterns.TableRow);
        recordEnds.put(ETable.S_DF_13, ReadingPatterns.Tag77A);
        templates.put(ETable.S_DF_20, AbstractTemplate::getSDf20Template);
        templates.put(ETable.S_DF_21, AbstractTemplate::getSDf21Template);
    }

    public SWTReader(InputStream inputStream, Charset charset, ResultContainer resultContainer) {
        this.inputStream = inputStream;
        this.scanner = new Scanner(inputStream, charset);
        this.resultContainer = resultContainer;
        // Null for tables missing from recordEnds, such as the template tables; nextRecord then
        // never stops early and reads to the end of input.
        recordEnd = recordEnds.get(resultContainer.getSwtTable());
        record = new SWTRecord();
        if (templates.containsKey(resultContainer.getSwtTable())) {
            template = templates.get(resultContainer.getSwtTable()).apply(scanner);
        }
    }

    // Reads lines into the shared record until the table's record-end pattern is met
    public SWTRecord nextRecord() {
        record.setNotEmpty(false);
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            for (ReadingPatterns pattern: ReadingPatterns.values()) {
                if (pattern.canRead(line)) {
                    // Every pattern that can read the line applies it, in enum order, so one line
                    // may fill several fields before the end check.
                    pattern.reed(line, record);
                    if (pattern.equals(recordEnd)) {
                        record.setNotEmpty(true);
                        return record;
                    }
                }
            }
        }
        return record;
    }

    public ValidationResult readGroupRecords() {
        // A new list on each call, so a list taken earlier from getGroupRecords is left as it was,
        // and a failed template read leaves this one empty.
        groupRecords = new ArrayList<>();
        if (template != null) {
            ValidationResult result = template.readAndValidate();
            if (!ValidationResult.SUCSESS.equals(result)) return result;
            groupRecords.addAll(template.getGroupRecords());
        } else {
            groupRecords.add(nextRecord());
        }
        return ValidationResult.SUCSESS;
    }

    public boolean hasNextRecord() {
        if (template != null) {
            return !template.isReadEnded();
        } else {
            // Any remaining line counts, so trailing lines without an end pattern yield a last
            // record whose notEmpty is false.
            return scanner.hasNextLine();
        }
    }

    public List<SWTRecord> getGroupRecords() {
        return groupRecords;
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
        scanner.close();
    }
}
