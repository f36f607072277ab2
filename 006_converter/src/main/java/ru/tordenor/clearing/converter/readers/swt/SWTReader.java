/*
 * Reads a stream of tagged text lines into SWTRecord objects, choosing per table either a plain
 * scan or a template from the static maps. With a template, readGroupRecords returns whatever
 * readAndValidate reports and copies the template's records. Without one, nextRecord feeds each
 * line to every pattern that can read it until the table's end pattern. hasNextRecord drives the
 * caller's loop, using the template's readEnded flag or the remaining input, and close releases
 * both the stream and its Scanner.
 */
package ru.tordenor.clearing.converter.readers.swt;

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

import ru.tordenor.clearing.converter.enums.swt.ETable;
import ru.tordenor.clearing.converter.enums.swt.ReadingPatterns;

public class SWTReader implements Closeable {
    private static final Map<ETable, ReadingPatterns> recordEnds = new HashMap<>();
    private static final Map<ETable, Function<Scanner, AbstractTemplate>> templates = new HashMap<>();
    protected InputStream inputStream;
    protected Scanner scanner;
    /**
     * One instance is reused by every nextRecord call, so its fields keep values from earlier
     * records unless a later line overwrites them, and a kept reference changes with the next
     * call.
     */
    private final SWTRecord record;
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

    public SWTReader(InputStream inputStream, Charset charset, ETable table) {
        this.inputStream = inputStream;
        scanner = new Scanner(inputStream, charset);
        record = new SWTRecord();
        // A table without an entry (null for the DF-03 and DF-12 files) reads the whole file as one record.
        recordEnd = recordEnds.get(table);
        if (templates.containsKey(table)) {
            template = templates.get(table).apply(scanner);
        }
    }

    public SWTRecord nextRecord() {
        // notEmpty becomes true only when the end pattern is read, so a record returned at end of
        // input without it reports empty.
        record.setNotEmpty(false);
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            // Every pattern that can read the line gets it, in enum order, so one line may fill
            // several fields before the end check.
            for (ReadingPatterns pattern : ReadingPatterns.values()) {
                if (pattern.canRead(line)) {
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
        // A new list is made on each call, so a list returned earlier is not changed; on a
        // template failure the new list stays empty.
        groupRecords = new ArrayList<>();
        if (template != null) {
            ValidationResult result = template.readAndValidate();
            if (!ValidationResult.SUCSESS.equals(result)) {
                return result;
            }
            groupRecords.addAll(template.getGroupRecords());
        } else {
            groupRecords.add(nextRecord());
        }
        return ValidationResult.SUCSESS;
    }

    public boolean hasNextRecord() {
        if (template != null) {
            return !template.isReadEnded();
        }
        return scanner.hasNextLine();
    }

    /**
     * Reads a new group on each call and drops the ValidationResult, so a template failure shows
     * only as an empty list.
     */
    public List<SWTRecord> getGroupRecords() {
        readGroupRecords();
        return groupRecords;
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
        scanner.close();
    }

}
