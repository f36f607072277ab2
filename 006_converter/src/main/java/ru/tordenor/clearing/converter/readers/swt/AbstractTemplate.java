/*
 * Base for templates that read tags in a fixed order from a Scanner shared with SWTReader, and
 * report problems as ValidationResult values instead of exceptions. SWTReader creates a subclass
 * through the static factories, calls readAndValidate and then getGroupRecords, and checks
 * isReadEnded to decide whether more records remain. Subclasses pull lines only through
 * prepareNextLine, which keeps lineNumber in step for error messages.
 */
package ru.tordenor.clearing.converter.readers.swt;

import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.converter.enums.swt.ReadingPatterns;
import ru.tordenor.clearing.converter.readers.swt.template.SDf20Template;
import ru.tordenor.clearing.converter.readers.swt.template.SDf21Template;

public abstract class AbstractTemplate {
    protected Logger log = LoggerFactory.getLogger(this.getClass());
    protected Scanner scanner;
    protected boolean readEnded;
    protected long lineNumber;

    public AbstractTemplate(Scanner scanner) {
        this.scanner = scanner;
        readEnded = false;
        lineNumber = 0L;
    }

    public static AbstractTemplate getSDf21Template(Scanner scanner) {
        return new SDf21Template(scanner);
    }

    public static AbstractTemplate getSDf20Template(Scanner scanner) {
        return new SDf20Template(scanner);
    }

    protected abstract List<SWTRecord> getGroupRecords();

    protected abstract ValidationResult readAndValidate();

    /**
     * Returns an error when any pattern can read the line, with the name of the first such pattern
     * appended to errMes. A line that no pattern reads gives SUCSESS, which lets callers skip it
     * as filler.
     */
    protected ValidationResult checkNotValue(String line,String errMes) {
        for (ReadingPatterns pattern : ReadingPatterns.values()) {
            if (pattern.canRead(line)) {
                return new ValidationResult(errMes
                        + pattern.name());
            }
        }
        return ValidationResult.SUCSESS;
    }

    /**
     * Counts the line before passing it on, so messages name the line just read. At end of input
     * it returns an error carrying the count reached so far and does not call lineSetter.
     */
    protected ValidationResult prepareNextLine(Consumer<String> lineSetter) {
        if (scanner.hasNextLine()){
            lineNumber++;
            lineSetter.accept(scanner.nextLine());
            return ValidationResult.SUCSESS;
        }
        return new ValidationResult("Line "+lineNumber+" Bad file format. Unexpected EOF.");
    }

    public boolean isReadEnded() {
        return readEnded;
    }

    public void setReadEnded(boolean readEnded) {
        this.readEnded = readEnded;
    }
}
