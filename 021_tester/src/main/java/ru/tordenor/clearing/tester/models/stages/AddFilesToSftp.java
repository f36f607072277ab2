/*
 * Sends the files of one input directory to the importer, first writing the active session id into
 * DF-57 DBF files. run takes the next directory from the PipelineContext iterator. It ends the
 * process with exit code 1, after writing an error to the result file, when the file service is
 * absent, no directory remains or the directory does not exist. processFiles looks up active
 * sessions and has mockSessionIdInFile rewrite matching files in place. It then sends every file
 * and records each one in the context.
 */
package ru.tordenor.clearing.tester.models.stages;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFRow;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.tordenor.clearing.tester.enums.ResultFileTag;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.StageWithDelay;
import ru.tordenor.clearing.tester.models.dbf.DF57Object;
import ru.tordenor.clearing.tester.service.IFileGetterService;
import ru.tordenor.clearing.tester.service.ResultFileWriterService;

public class AddFilesToSftp implements StageWithDelay {
    private static final Logger log = LoggerFactory.getLogger(AddFilesToSftp.class);
    /**
     * matches() must cover the whole name, so the leading and trailing .* let "DF-57" appear
     * anywhere: "X_DF-57_1.dbf" matches, while "DF57.dbf" does not.
     */
    private static final Pattern PATTERN_DBF_FILES_WITH_SESSION_ID = Pattern.compile(".*(?:DF-57).*");


    private final IFileGetterService fileGetterService;
    private final ResultFileWriterService resultFileWriterService;
    private final JdbcTemplate jdbcTemplate;

    public AddFilesToSftp(IFileGetterService fileGetterService, ResultFileWriterService resultFileWriterService, JdbcTemplate jdbcTemplate) {
        this.fileGetterService = fileGetterService;
        this.resultFileWriterService = resultFileWriterService;
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public void run(PipelineContext context) {
        log.debug("Start adding files to sftp server...");

        if (fileGetterService == null) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Sftp is disabled. Could not work properly. Location: " + getClass().getSimpleName());
            System.exit(1);
        }

        Iterator<File> iteratorOfDirs = context.getInputDirectoryIterator();

        if (!iteratorOfDirs.hasNext()) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Directory iterator does not have next! Location: " + getClass().getSimpleName());
            System.exit(1);
        }

        File currentDirectory = iteratorOfDirs.next();

        if (!currentDirectory.exists()) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Directory with path: " + currentDirectory.getAbsolutePath() + " does not exists! Location: " + getClass().getSimpleName());
            System.exit(1);
        }

        // listFiles returns null when the path cannot be listed as a directory, and requireNonNull
        // turns that into a NullPointerException; files are then handled in listFiles order, which
        // Java does not guarantee.
        processFiles(List.of(Objects.requireNonNull(currentDirectory.listFiles())), context);
    }

    private void processFiles(List<File> files, PipelineContext context) {
        String sql = "SELECT id FROM session WHERE workflow_status = 'ACTV';";
        List<String> sessionId = jdbcTemplate.queryForList(sql, String.class);
        int n = 0;

        for (File file : files) {
            // Files are patched only once the context reports a started session; the isEmpty check
            // runs before get(0), and only the first active id from the query is used.
            if (context.isSessionStarted() && !sessionId.isEmpty() && PATTERN_DBF_FILES_WITH_SESSION_ID.matcher(file.getName()).matches()) {
                mockSessionIdInFile(file, sessionId.get(0));
                context.setSessionId(sessionId.get(0));
            }

            log.debug("Send file \"{}\"", file);
            fileGetterService.sendFileToImporter(file);
            context.addSentToImportFile(file);
            n++;
        }
        log.info("Done sent {} files to sftp", n);
    }

    /**
     * All rows are read into memory before the file is deleted, so the content survives the
     * rewrite; a file with no specif containing "CS_BLKD_" returns at the check below and is left
     * untouched.
     */
    private void mockSessionIdInFile(File file, String sessionId) {
        List<DF57Object> objects = new ArrayList<>();

        // The same cp866 charset is used for reading and for writing back, so text fields keep
        // their original encoding.
        try (DBFReader reader = new DBFReader(new FileInputStream(file), Charset.forName("cp866"))) {

            DBFRow row;

            while ((row = reader.nextRow()) != null) {
                objects.add(DF57Object.toDFObject(row));
            }
        } catch (DBFException | IOException e) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't read file " + file.getAbsolutePath() + ". Location: " + getClass().getSimpleName());
            System.exit(1);
        }

        if (objects.stream().noneMatch(o -> o.getSpecif().contains("CS_BLKD_"))) return;

        // The file is recreated and rewritten with the patched records
        try {
            Files.delete(file.toPath());
            Files.createFile(file.toPath());
        } catch (IOException e) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't create/delete file " + file.getAbsolutePath() + ". Location: " + getClass().getSimpleName());
            System.exit(1);
        }

        objects.stream().filter(o -> o.getSpecif().contains("CS_BLKD_"))
                .forEach(o -> {
                    log.info("Found DF57 file with 'CS_BLKD_', replacing with {}", "CS_BLKD_" + sessionId);
                    // For session id "42", "CS_BLKD_" becomes "CS_BLKD_42"; replace changes every
                    // occurrence within the value.
                    o.setSpecif(o.getSpecif().replace("CS_BLKD_", "CS_BLKD_" + sessionId));
                });


        try (DBFWriter writer = new DBFWriter(new FileOutputStream(file), Charset.forName("cp866"))) {

            // The header comes from DF57Object.getFields rather than from the source file, and all
            // records, patched or not, are written back in their original order.
            writer.setFields(DF57Object.getFields());

            for (DF57Object o : objects) {
                writer.addRecord(o.toObjectArray());
            }
        } catch (DBFException | IOException e) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't write file " + file.getAbsolutePath() + ". Location: " + getClass().getSimpleName());
            System.exit(1);
        }
    }

    @Override
    public long getSecondsDelay() {
        // Reports a fixed delay of 30 seconds through StageWithDelay.
        return 30;
    }
}
