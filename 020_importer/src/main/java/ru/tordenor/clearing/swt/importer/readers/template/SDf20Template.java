/*
 * Parses one message from the scanner into at most one SWTRecord. It walks a fixed list of
 * expected tags in order, one input line per step. A line either matches the current expected tag
 * and is read into the record, or it must pass checkNotValue and is then skipped while the same
 * tag is retried on the next line. Reaching Tag62A stores the record and stops at once. Running
 * out of input after Tag21 but before Tag35B counts as a successful read that stores nothing.
 */
package ru.tordenor.clearing.swt.importer.readers.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import ru.tordenor.clearing.swt.importer.logic.data.enums.ReadingPatterns;
import ru.tordenor.clearing.swt.importer.readers.AbstractTemplate;
import ru.tordenor.clearing.swt.importer.readers.SWTRecord;
import ru.tordenor.clearing.swt.importer.readers.ValidationResult;

public class SDf20Template extends AbstractTemplate {

  /**
   * Tags in the order they must appear. A tag that does not match keeps the loop on the same
   * index, so lines are consumed until one matches or a non-success result is returned.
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
      ReadingPatterns.Tag62A);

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
    // Set once Tag21 is read. Together with recordEmpty it decides whether running out of lines is
    // an error or a clean end.
    boolean hederEnded = false;
    // Cleared only by Tag35B; a record that never saw Tag35B is not added to groupRecords.
    boolean recordEmpty = true;

    // Loads the first line into the line field through setLine; every later read goes through the
    // same callback.
    ValidationResult result = prepareNextLine(this::setLine);

    if (!ValidationResult.SUCSESS.equals(result)) {
      return result;
    }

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
          groupRecords.add(currentRecord);
          setReadEnded(true);
          return ValidationResult.SUCSESS;
        }

        // Example: the input stops right after the Tag21 line. prepareNextLine then fails with
        // hederEnded true and recordEmpty true, so the method returns SUCSESS and stores nothing.
        result = prepareNextLine(this::setLine);
        if (!ValidationResult.SUCSESS.equals(result)) {
          if (hederEnded && recordEmpty) {
            setReadEnded(true);

            return ValidationResult.SUCSESS;
          } else {
            return result;
          }
        }
      } else {
        result =
            checkNotValue(
                line,
                "Line "
                    + lineNumber
                    + " required teg: "
                    + currentPattern.name()
                    + ", but was: ");

        if (!ValidationResult.SUCSESS.equals(result)) {

          return result;
        }

        result = prepareNextLine(this::setLine);
        if (!ValidationResult.SUCSESS.equals(result)) {

          if (hederEnded && recordEmpty) {
            setReadEnded(true);
            return ValidationResult.SUCSESS;
          } else {
            return result;
          }
        }

        i = i - 1; // use same template line on next iteration
      }
    }

    // Reached when the patterns run out or isReadEnded turns true without a Tag62A. The record is
    // kept only if Tag35B was seen.
    if (!recordEmpty) {
      groupRecords.add(currentRecord);
    }

    setReadEnded(true);

    return ValidationResult.SUCSESS;
  }

  public void setLine(String line) {
    this.line = line;
  }
}
