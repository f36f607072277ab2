/*
 * Base for readers that take a group of records from a Scanner shared with SWTReader: a subclass
 * consumes and checks lines in readAndValidate and then hands back the parsed records through
 * getGroupRecords. prepareNextLine is the helper that counts lines and reports an early end of
 * input, and SWTReader polls isReadEnded to decide whether another group follows.
 */
package ru.tordenor.clearing.swt.importer.readers;

import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.swt.importer.logic.data.enums.ReadingPatterns;
import ru.tordenor.clearing.swt.importer.readers.template.SDf20Template;
import ru.tordenor.clearing.swt.importer.readers.template.SDf21Template;

public abstract class AbstractTemplate {

    protected Logger log = LoggerFactory.getLogger(this.getClass());
    protected Scanner scanner;
    protected boolean readEnded;
    protected long lineNumber;

    protected abstract List<SWTRecord> getGroupRecords();

    protected abstract ValidationResult readAndValidate();

    public AbstractTemplate(Scanner scanner) {
        this.scanner = scanner;
        readEnded = false;
        lineNumber = 0;
    }

    // Fails if the line matches any known reading pattern
    protected ValidationResult checkNotValue(String line, String errMes) {
        for (ReadingPatterns pattern: ReadingPatterns.values()) {
            if (pattern.canRead(line)) {
                // The first pattern in enum order that can read the line decides the message,
                // which is errMes followed directly by that pattern's name.
                return new ValidationResult(errMes + pattern.name());
            }
        }
        return ValidationResult.SUCSESS;
    }

    protected ValidationResult prepareNextLine(Consumer<String> lineSetter) {
        if (scanner.hasNextLine()) {
            lineNumber++;
            lineSetter.accept(scanner.nextLine());
            return ValidationResult.SUCSESS;
        } else {
            return new ValidationResult("Line " + lineNumber + " Bad file format. Unexpected EOF.");
        }
    }

    public boolean isReadEnded() {
        return readEnded;
    }

    public void setReadEnded(boolean readEnded) {
        this.readEnded = readEnded;
    }

    public static AbstractTemplate getSDf21Template(Scanner scanner) {
        return new SDf21Template(scanner);
    }

    public static AbstractTemplate getSDf20Template(Scanner scanner) {
        return new SDf20Template(scanner);
    }


}
