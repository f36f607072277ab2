/*
 * Decides whether a file belongs to a stage by testing its name against that stage's regular
 * expressions, looked up by stage number in the constructor's map. An empty name is written as an
 * error through the writer service and ends the process.
 */
package ru.tordenor.clearing.tester.models.matchers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.lang.NonNull;

import ru.tordenor.clearing.tester.enums.ResultFileTag;
import ru.tordenor.clearing.tester.service.ResultFileWriterService;

public class FileMatcher {

    private final Map<Integer, List<String>> filenameRegexpsByStageOrder;

    private final ResultFileWriterService resultFileWriterService;

    public FileMatcher(Map<Integer, List<String>> filenameRegexpsByStageOrder,
                       ResultFileWriterService resultFileWriterService) {
        this.filenameRegexpsByStageOrder = filenameRegexpsByStageOrder;
        this.resultFileWriterService = resultFileWriterService;
    }

    public boolean isFileMatchingStage(@NonNull Integer uniqueNumberOfStage, @NonNull File file) {

        boolean result = false;

        String filename = file.getName();
        if (filename.isEmpty()) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Illegal name of file! " +
                    "Location: " + this.getClass().getSimpleName());
            // Exits the JVM with status 1, so the caller never gets a result for this file.
            System.exit(1);
        }

        // A stage number absent from the map gives null, and the loop then throws
        // NullPointerException.
        List<String> listOfRegexps = filenameRegexpsByStageOrder.get(uniqueNumberOfStage);

        for (String regexp : listOfRegexps) {
            Pattern pattern = Pattern.compile(regexp);
            Matcher matcher = pattern.matcher(filename);
            // find accepts a match anywhere in the name: the regexp "csv" matches both "a.csv" and
            // "csv_old.txt". The first hit ends the search.
            if (matcher.find()) {
                result = true;
                break;
            }
        }

        return result;
    }
}
