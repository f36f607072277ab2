/*
 * Reads an S_DF_21 input as three nested levels: a header, groups counted by the header's 18A, and
 * items counted by each group's 18A. One working SWTRecord is filled in place throughout, so each
 * item is kept by cloning it at tag 30 into a pending list. At the group's 62A, that value is
 * copied into the pending items, which then move to groupRecords. Lines no pattern recognizes are
 * skipped, a recognized tag out of order is an error, and every successful return sets readEnded.
 */
package ru.tordenor.clearing.converter.readers.swt.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.converter.enums.swt.ReadingPatterns;
import ru.tordenor.clearing.converter.readers.swt.AbstractTemplate;
import ru.tordenor.clearing.converter.readers.swt.SWTRecord;
import ru.tordenor.clearing.converter.readers.swt.ValidationResult;

public class SDf21Template extends AbstractTemplate {
    /**
     * Header tags in order; the final 18A gives the number of groups.
     */
    private final List<ReadingPatterns> hederPatterns = List.of(
            ReadingPatterns.To,
            ReadingPatterns.From,
            ReadingPatterns.Type,
            ReadingPatterns.DateTime,
            ReadingPatterns.Tag20,
            ReadingPatterns.Tag21,
            ReadingPatterns.Tag18A
    );
    /**
     * Tags of one group, repeated per group; this 18A gives the number of items, and 62A closes
     * the group.
     */
    private final List<ReadingPatterns> oneDimensionalPatterns = List.of(
            ReadingPatterns.Tag35B,
            ReadingPatterns.Tag60A,
            ReadingPatterns.Tag83D,
            ReadingPatterns.Tag18A,
            ReadingPatterns.Tag62A
    );
    /**
     * Tags of one item, repeated per item; 30 closes the item.
     */
    private final List<ReadingPatterns> twoDimensionalPatterns = List.of(
            ReadingPatterns.Tag20C,
            ReadingPatterns.Tag35A,
            ReadingPatterns.Tag23,
            ReadingPatterns.Tag66A,
            ReadingPatterns.Tag87D,
            ReadingPatterns.Tag30
    );
    private final List<SWTRecord> groupRecords = new ArrayList<>();
    private String line = "";

    public SDf21Template(Scanner scanner) {
        super(scanner);
    }

    @Override
    protected List<SWTRecord> getGroupRecords() {
        return groupRecords;
    }

    @Override
    public ValidationResult readAndValidate() {
        // Number of group-tag steps to read: five per group, and zero until the header's 18A is
        // read.
        int oneDimensionalCount = 0;
        SWTRecord currentRecord = new SWTRecord();
        currentRecord.setNotEmpty(false);
        ValidationResult result = prepareNextLine(this::setLine);
        List<SWTRecord> currentRecords = new ArrayList<>();
        if (!ValidationResult.SUCSESS.equals(result)) return result;

        for (int i = 0; i < hederPatterns.size() && !isReadEnded(); i++) {
            ReadingPatterns currentPattern = hederPatterns.get(i);
            if (currentPattern.canRead(line)) {
                currentPattern.reed(line, currentRecord);
                currentRecord.setNotEmpty(true);
                if (ReadingPatterns.Tag18A.equals(currentPattern)) {
                    // A blank 18A leaves the count unchanged, and text that is not an integer
                    // makes parseInt throw NumberFormatException.
                    String str18 = currentRecord.getValFor18ATag().trim();
                    if (StringUtils.hasText(str18)) {
                        int count = Integer.parseInt(str18);
                        // For a header 18A of 2, this is 5 * 2 = 10 steps: 35B, 60A, 83D, 18A and
                        // 62A, twice.
                        oneDimensionalCount = (oneDimensionalPatterns.size()) * count;
                        // Zero groups end the read here without consuming another line.
                        if (count == 0) {
                            setReadEnded(true);
                            return ValidationResult.SUCSESS;
                        }
                    }
                }
                result = prepareNextLine(this::setLine);
                if (!ValidationResult.SUCSESS.equals(result)) return result;
            } else {
                result = checkNotValue(line,"Line " + lineNumber + " required teg: "
                                + currentPattern.name() + ", but was: ");
                if (!ValidationResult.SUCSESS.equals(result)) return result;
                result = prepareNextLine(this::setLine);
                if (!ValidationResult.SUCSESS.equals(result)) return result;
                i--;
            }
            // Runs after each header step but has no iterations until 18A sets
            // oneDimensionalCount. Because 18A is the last header tag, all groups are read once
            // right after it, and the header loop then ends.
            for (int j = 0; j < oneDimensionalCount ; j++) {
                // Reset on each group step, so items are read only right after a group's 18A and
                // before its 62A.
                int twoDimensionalCount = 0;
                currentPattern = oneDimensionalPatterns.get(j % oneDimensionalPatterns.size());
                if (currentPattern.canRead(line)) {
                    currentPattern.reed(line, currentRecord);
                    currentRecord.setNotEmpty(true);
                    if (ReadingPatterns.Tag18A.equals(currentPattern)) {
                        String str18 = currentRecord.getValFor18ATag().trim();
                        if (StringUtils.hasText(str18)) {
                            int count = Integer.parseInt(str18);
                            // For a group 18A of 3, this gives 6 * 3 = 18 item steps and three
                            // clones at tag 30; zero items leave the group's 62A with nothing to
                            // release.
                            twoDimensionalCount = (twoDimensionalPatterns.size()) * count;
                        }
                    }
                    if (ReadingPatterns.Tag62A.equals(currentPattern)) {
                        // Every item collected since the last 62A receives this group's 62A value
                        // before moving to groupRecords.
                        currentRecords.forEach(r -> r.setValFor62ATag(currentRecord.getValFor62ATag()));
                        groupRecords.addAll(currentRecords);
                        currentRecords = new ArrayList<>();
                    }
                    // Each matched tag requires a following line, except the final 62A, which may
                    // end the input.
                    result = prepareNextLine(this::setLine);
                    if (!ValidationResult.SUCSESS.equals(result) && j < oneDimensionalCount - 1) return result;
                } else {
                    result = checkNotValue(line,"Line " + lineNumber + " required teg: "
                            + currentPattern.name() + ", but was: ");
                    if (!ValidationResult.SUCSESS.equals(result)) return result;
                    result = prepareNextLine(this::setLine);
                    if (!ValidationResult.SUCSESS.equals(result)) return result;
                    // Repeats the same group tag for the next line, as i-- does for the header.
                    j--;
                }
                for (int k = 0; k < twoDimensionalCount ; k++) {
                    currentPattern = twoDimensionalPatterns.get(k % twoDimensionalPatterns.size());
                    if (currentPattern.canRead(line)) {
                        currentPattern.reed(line, currentRecord);
                        // The next line is read before the clone, so every item tag, including the
                        // last 30, needs a following line; end of input there is an error.
                        result = prepareNextLine(this::setLine);
                        if (!ValidationResult.SUCSESS.equals(result)) return result;
                        currentRecord.setNotEmpty(true);
                        if (ReadingPatterns.Tag30.equals(currentPattern)) {
                            try {
                                // The clone snapshots the working record, but its array fields
                                // stay shared with that record.
                                currentRecords.add(currentRecord.clone());
                            } catch (CloneNotSupportedException e) {
                                log.error(e.getMessage());
                            }
                        }
                    } else {
                        result = checkNotValue(line, "Line " + lineNumber + " required teg: "
                                + currentPattern.name() + ", but was: ");
                        if (!ValidationResult.SUCSESS.equals(result)) return result;
                        result = prepareNextLine(this::setLine);
                        if (!ValidationResult.SUCSESS.equals(result)) return result;
                        k--;
                    }
                }
            }
        }
        // Reached after the header loop ends, including when the header's 18A was blank and no
        // groups were read.
        setReadEnded(true);
        return ValidationResult.SUCSESS;
    }

    public void setLine(final String line) {
        this.line = line;
    }
}
