/*
 * Drives a console run: it checks the argument list, confirms the input path names an existing
 * regular file, resolves the conversion name and hands both to ConverterService in console mode.
 * The JVM ends with status 0 on success and 1 on any failure.
 */
package ru.tordenor.clearing.converter.service;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.converter.enums.TypeOfConversion;

@Service
public class CommandLineService {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final ConverterService converterService;

    public CommandLineService(ConverterService converterService) {
        this.converterService = converterService;
    }


    /**
     * Arguments are read by position: index 2 is the conversion name and index 3 the file path,
     * after the two leading entries shown in the usage text. A list of exactly two entries, or any
     * list containing --help, prints usage and exits before the other checks run.
     */
    public void process(List<String> args) {
//        print message and exit if there is no additional arguments
        if (args.size() == 2 || args.contains("--help"))
            helpMessage();

        if (args.size() < 4) {
            log.error("Type of conversion or file path is missing");
            System.exit(1);
        }

        log.info("Processing {} file located at {}", args.get(2), args.get(3));
        File file = new File(args.get(3));

//        is file exist and is file?
        if (!file.exists() || !file.isFile()) {
            log.error("File not found or it isn't a file: {}", args.get(3));
            System.exit(1);
        }
        // Any exception from resolving the name or from the conversion, IO failures included, is
        // reduced to its message and exit status 1.
        try {
//        identify type of conversion
            TypeOfConversion conversion = TypeOfConversion.getTypeOfConversion(args.get(2));
            var convertedFile = converterService.convert(file, conversion, true);
            log.info("File created in {}", convertedFile.getAbsolutePath());
            System.exit(0);
        } catch (Exception e) {
            log.error(e.getMessage());
            System.exit(1);
        }
    }

    private void helpMessage() {
        log.info("Usage: java -jar swt-dbf-converter.jar " +
                "--spring.config.location=<directory with application.properties> --convert [type of conversion] < file>" +
                "\nTypes of conversion:" +
                "\nDBF_ALL_STRINGS_OK -> DBF-OK" +
                "\nDBF_ALL_STRINGS_NOT_OK -> DBF-!OK" +
                "\nDBF_ALL_STRINGS_OK_EXCEPT_ONE -> DBF--OK" +
                "\nDBF_ALL_STRINGS_EMPTY -> DBF-EMPTY" +
                "\nSWT -> SWT" +
                "\nXML_ALL_STRINGS_OK -> XML-OK" +
                "\nXML_ALL_STRINGS_NOT_OK -> XML-!OK" +
                "\nXML_ALL_STRINGS_OK_EXCEPT_ONE -> XML--OK" +
                "\nXML_ALL_STRINGS_EMPTY -> XML-EMPTY");
        System.exit(0);
    }
}
