/*
 * Parses one message whose header ends with a Tag18A count, then reads that many repeating blocks
 * of five tags. Each block carries its own Tag18A count of nested six-tag rows. All values
 * accumulate in one shared SWTRecord. Each Tag30 snapshots it with clone() into a pending list,
 * and each Tag62A copies its value onto the pending snapshots and moves them to groupRecords. At
 * every nesting level, a line that does not match the expected tag must pass checkNotValue and is
 * then skipped while the same tag is retried.
 */
package ru.tordenor.clearing.swt.importer.readers.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.swt.importer.logic.data.enums.ReadingPatterns;
import ru.tordenor.clearing.swt.importer.readers.AbstractTemplate;
import ru.tordenor.clearing.swt.importer.readers.SWTRecord;
import ru.tordenor.clearing.swt.importer.readers.ValidationResult;
import ru.tordenor.platform.utils.log.ExceptionUtils;

public class SDf21Template extends AbstractTemplate {

  private List<ReadingPatterns> hederPatterns =
      List.of(
          ReadingPatterns.To,
          ReadingPatterns.From,
          ReadingPatterns.Type,
          ReadingPatterns.DateTime,
          ReadingPatterns.Tag20,
          ReadingPatterns.Tag21,
          ReadingPatterns.Tag18A);

  private List<ReadingPatterns> oneDimensionalPatterns =
      List.of(
          ReadingPatterns.Tag35B,
          ReadingPatterns.Tag60A,
          ReadingPatterns.Tag83D,
          ReadingPatterns.Tag18A,
          ReadingPatterns.Tag62A);

  private List<ReadingPatterns> twoDimensionalPatterns =
      List.of(
          ReadingPatterns.Tag20C,
          ReadingPatterns.Tag35A,
          ReadingPatterns.Tag23,
          ReadingPatterns.Tag66A,
          ReadingPatterns.Tag87D,
          ReadingPatterns.Tag30);

  private List<SWTRecord> groupRecords = new ArrayList<>();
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
    // Number of block-level tag reads to perform: five per repeat announced in the header Tag18A.
    // It stays zero until that tag is read, so the block loop does nothing during the earlier
    // header steps.
    int oneDimensionalCount = 0;
    SWTRecord currentRecord = new SWTRecord();
    currentRecord.setNotEmpty(false);

    ValidationResult result = prepareNextLine(this::setLine);
    // Snapshots taken at Tag30 that still wait for the Tag62A closing their block.
    List<SWTRecord> currentRecords = new ArrayList<>();

    if (!ValidationResult.SUCSESS.equals(result)) {
      return result;
    }

    for (int i = 0; i < hederPatterns.size() && !isReadEnded(); i++) {
      ReadingPatterns currentPattern = hederPatterns.get(i);

      if (currentPattern.canRead(line)) {
        currentPattern.reed(line, currentRecord);
        currentRecord.setNotEmpty(true);

        if (ReadingPatterns.Tag18A.equals(currentPattern)) {
          String str18 = currentRecord.getValFor18ATag().trim();
          if (StringUtils.hasText(str18)) {
            // Non-numeric text makes Integer.parseInt throw NumberFormatException out of the
            // method. Blank text leaves the count at zero.
            int count = Integer.parseInt(str18);
            // Example: a header Tag18A of "2" gives 5 * 2 = 10 steps, cycling 35B, 60A, 83D, 18A,
            // 62A twice.
            oneDimensionalCount = oneDimensionalPatterns.size() * count;
            // A zero count means no blocks follow, so the read ends successfully with nothing
            // added.
            if (count == 0) {
              setReadEnded(true);
              return ValidationResult.SUCSESS;
            }
          }
        }

        result = prepareNextLine(this::setLine);
        if (!ValidationResult.SUCSESS.equals(result)) {
          return result;
        }
      } else {
        result =
            checkNotValue(
                line,
                "Line " + lineNumber + " required teg: " + currentPattern.name() + ", but was: ");
        if (!ValidationResult.SUCSESS.equals(result)) {
          return result;
        }
        result = prepareNextLine(this::setLine);
        if (!ValidationResult.SUCSESS.equals(result)) {
          return result;
        }
        i = i - 1; // use same template line on next iteration
      }
      for (int j = 0; j < oneDimensionalCount; j++) {
        // Reset on every block step, so the nested loop runs only in the step that has just read
        // the block-level Tag18A.
        int twoDimensionalCount = 0;
        // The modulo cycles through the five block tags. j is decremented on a skipped line, so
        // the cycle position stays on the expected tag.
        currentPattern = oneDimensionalPatterns.get(j % oneDimensionalPatterns.size());
        if (currentPattern.canRead(line)) {
          currentPattern.reed(line, currentRecord);
          currentRecord.setNotEmpty(true);

          if (ReadingPatterns.Tag18A.equals(currentPattern)) {
            String str18 = currentRecord.getValFor18ATag().trim();
            if (StringUtils.hasText(str18)) {
              int count = Integer.parseInt(str18);
              // Example: a block Tag18A of "3" gives 6 * 3 = 18 nested steps. These read 20C
              // through 30 three times and produce three snapshots.
              twoDimensionalCount = twoDimensionalPatterns.size() * count;
            }
          }

          if (ReadingPatterns.Tag62A.equals(currentPattern)) {
            // Every pending snapshot receives the Tag62A value of its block, because that tag is
            // read only after the rows it closes.
            currentRecords.forEach(r -> r.setValFor62ATag(currentRecord.getValFor62ATag()));
            groupRecords.addAll(currentRecords);
            currentRecords = new ArrayList<>();
          }

          result = prepareNextLine(this::setLine);
          // Running out of input is tolerated only on the last block step, so the final Tag62A may
          // be the last line of the file.
          if (!ValidationResult.SUCSESS.equals(result) && j < oneDimensionalCount - 1) {
            return result;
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
            return result;
          }
          j = j - 1; // use same template line on next iteration
        }

        for (int k = 0; k < twoDimensionalCount; k++) {
          currentPattern = twoDimensionalPatterns.get(k % twoDimensionalPatterns.size());
          if (currentPattern.canRead(line)) {

            currentPattern.reed(line, currentRecord);
            // At this level the next line is fetched before the record is flagged and before the
            // Tag30 snapshot is taken.
            result = prepareNextLine(this::setLine);
            if (!ValidationResult.SUCSESS.equals(result)) {

              return result;
            }
            currentRecord.setNotEmpty(true);

            if (ReadingPatterns.Tag30.equals(currentPattern)) {
              try {
                // Each Tag30 closes one nested row, so the record as it stands is added to the
                // pending list through clone().
                currentRecords.add(currentRecord.clone());
              } catch (CloneNotSupportedException e) {
                // A failed clone is only logged: that row is left out and parsing continues.
                log.error(ExceptionUtils.getStackTrace(e));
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
              return result;
            }
            k = k - 1; // use same template line on next iteration
          }
        }
      }
    }
    // Snapshots still pending here had no following Tag62A and are not added.
    setReadEnded(true);
    return ValidationResult.SUCSESS;
  }

  public void setLine(String line) {
    this.line = line;
  }
}
