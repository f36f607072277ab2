/*
 * Reads an S_DF_20 input as at most one record, expecting tags in the order of hederPatterns and
 * skipping lines that no pattern recognizes. Tag 21 ends the header, 35B marks the record as
 * holding data, and 62A completes it. Every successful return sets readEnded, so
 * SWTReader.hasNextRecord turns false after the first call.
 */
package ru.tordenor.clearing.converter.readers.swt.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import ru.tordenor.clearing.converter.enums.swt.ReadingPatterns;
import ru.tordenor.clearing.converter.readers.swt.AbstractTemplate;
import ru.tordenor.clearing.converter.readers.swt.SWTRecord;
import ru.tordenor.clearing.converter.readers.swt.ValidationResult;

public class SDf20Template extends AbstractTemplate {

    /**
     * Required order of tags: each must appear once, in this order, with unrecognized lines
     * allowed in between.
     */
    private List<ReadingPatterns> hederPatterns = List.of(
            ReadingPatterns.To,
            ReadingPatterns.From,
            ReadingPatterns.Type,
            ReadingPatterns.DateTime,
            ReadingPatterns.Tag20,
            ReadingPatterns.Tag21,
            ReadingPatterns.Tag35B,
            ReadingPatterns.Tag60A,
            ReadingPatterns.Tag83D,
            ReadingPatterns.Tag20C,
            ReadingPatterns.Tag35A,
            ReadingPatterns.Tag23,
            ReadingPatterns.Tag66A,
            ReadingPatterns.Tag87D,
            ReadingPatterns.Tag30,
            ReadingPatterns.Tag62A
    );
    private List<SWTRecord> groupRecords = new ArrayList<>();
    private String line = "";

    public SDf20Template(Scanner scanner) {
        super(scanner);
    }

    @Override
    protected List<SWTRecord> getGroupRecords() {
        return groupRecords;
    }

    @Override
    public ValidationResult readAndValidate() {
        SWTRecord currentRecord = new SWTRecord();
        currentRecord.setNotEmpty(false);
        boolean hederEnded = false;
        boolean recordEmpty = true;
        // The first line is read before the loop, so each pass tests the line already held.
        ValidationResult result = prepareNextLine(this::setLine);
        if (!ValidationResult.SUCSESS.equals(result)) return result;

        // i advances only after a match; for a skipped line, i-- cancels the increment so the same
        // tag is expected again.
        for (int i = 0; i < hederPatterns.size() && !isReadEnded(); i++) {
            ReadingPatterns currentPattern = hederPatterns.get(i);
            if (currentPattern.canRead(line)) {
                currentPattern.reed(line, currentRecord);
                currentRecord.setNotEmpty(true);
                if (ReadingPatterns.Tag21.equals(currentPattern)) {
                    hederEnded = true;
                } else if (ReadingPatterns.Tag35B.equals(currentPattern)) {
                    recordEmpty = false;
                } else if (ReadingPatterns.Tag62A.equals(currentPattern)) {
                    // 62A returns at once without reading another line, so the input may end right
                    // after it.
                    groupRecords.add(currentRecord);
                    setReadEnded(true);
                    return ValidationResult.SUCSESS;
                }
                result = prepareNextLine(this::setLine);
                if (!ValidationResult.SUCSESS.equals(result)){
                    // End of input after the header but before any 35B counts as success with no
                    // record, so a header-only file gives an empty group.
                    if (hederEnded && recordEmpty) {
                        setReadEnded(true);
                        return ValidationResult.SUCSESS;
                    }
                    return result;
                }
            } else {
                // A line that some pattern can read but that is not the expected tag is an error
                // naming the first pattern able to read it; only unrecognized lines are skipped.
                result = checkNotValue(line, "Line " + lineNumber
                        + "required teg: " + currentPattern.name()
                        + ", but was: ");
                if (!ValidationResult.SUCSESS.equals(result)) return result;
                result = prepareNextLine(this::setLine);
                if (!ValidationResult.SUCSESS.equals(result)){
                    if (hederEnded && recordEmpty) {
                        setReadEnded(true);
                        return ValidationResult.SUCSESS;
                    }
                    return result;
                }
                i--;
            }
        }
        if (!recordEmpty) {
            groupRecords.add(currentRecord);
        }
        setReadEnded(true);
        return ValidationResult.SUCSESS;
    }

    public void setLine(final String line) {
        this.line = line;
    }
}
