/*
 * Builds the output file path for an export task, with one naming scheme per constant, each
 * overriding getFileName. Every path starts with the static PrepareDBFFile.outDir, read at call
 * time, and the upper-cased table prefix. Helper methods return the date, counter and member-code
 * pieces as StringBuilders appended in order. Only the counter schemes read the files list, a
 * listing of the target directory scanned in countSameFilesInDir. The date-based schemes need
 * registrationDateTime set, since formatting a null time throws NullPointerException.
 */
package ru.tordenor.clearing.dbf.exporter.logic.data.enums;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.sftp.session.SftpFileInfo;

import ru.tordenor.clearing.dbf.exporter.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.exporter.logic.stages.PrepareDBFFile;

/**
 * Templates of output file names:
 * {outDir}/{prefix_from_Table}_S_PRC{registration_datetime}[_{counter}][_{memberCode}].DBF
 * <p>
 * counter - the highest counter among the registration day's files of the same table in the target directory, plus 1,
 * to prevent overwriting of previously sent files.
 */
public enum FilenameTemplate {
    /**
     * Without a counter, two tasks of the same table registered in the same minute get the same
     * name.
     */
    df_section_dateTime {
        public String getFileName(ResultContainer resultContainer, List<SftpFileInfo> files) {
            return appendSection(resultContainer)
                    .append(dateTime(resultContainer))
                    .append(".DBF")
                    .toString();
        }
    },

    /**
     * An empty listing yields _1, and a listing whose highest counter for this table and day is 2
     * yields _3.
     */
    df_section_dateTime_counter {
        public String getFileName(ResultContainer resultContainer, List<SftpFileInfo> files) {
            return appendSection(resultContainer)
                    .append(dateTime(resultContainer))
                    .append(counter(resultContainer, files))
                    .append(".DBF").toString();
        }
    },

    /**
     * Keeps the source file name, replacing its part before the first "_" with the table prefix.
     * Falls back to df_section_dateTime_counter when the source name is not set.
     */
    df_section_sameName {
        public String getFileName(ResultContainer resultContainer, List<SftpFileInfo> files) {
            String prefixLog = resultContainer.getTableForExport() + " groupId=" + resultContainer.getGroupId() + ", ";

            // With no source name there is nothing to keep, so this falls back to the
            // date-and-counter scheme, which uses the files list.
            if (resultContainer.getSourceName() == null) {
                LoggerFactory.getLogger(getClass()).warn("{} SourceName no set. Do default name as df_section_dateTime_counter.",
                        prefixLog);
                return df_section_dateTime_counter.getFileName(resultContainer, files);
            }

            // replace the prefix of the source name
            String name = resultContainer.getSourceName();
            // Only the first underscore counts: for S_DF03 the source X_12_Y.DBF becomes
            // {outDir}/DF-03_12_Y.DBF, and a name without an underscore throws
            // IllegalArgumentException.
            int i = name.indexOf("_");
            if (i < 0) {
                throw new IllegalArgumentException("Unexpected source name (symbol _ not found): " + name);
            }

            // No _S section and no .DBF are added here; the underscore and the extension both come
            // from the kept part of the source name.
            return PrepareDBFFile.outDir + File.separator +
                    resultContainer.getTableForExport().getFilePrefix().toUpperCase(Locale.ROOT)
                    + name.substring(i);
        }
    },

    /**
     * The member code follows the counter and is appended as is; StringBuilder.append turns a null
     * code into the text null.
     */
    df_section_dateTime_counter_mamberCode {
        public String getFileName(ResultContainer resultContainer, List<SftpFileInfo> files) {
            return appendSection(resultContainer)
                    .append(dateTime(resultContainer))
                    .append(counter(resultContainer, files))
                    .append(memberCode(resultContainer))
                    .append(".DBF")
                    .toString();
        }
    };

    /**
     * Ten digits, to the minute, placed right after PRC; countSameFilesInDir matches files by the
     * first six of them through utilFormatter.
     */
    private final static DateTimeFormatter tsFormatter = DateTimeFormatter.ofPattern("yyMMddHHmm");
    /**
     * Only the day is compared. The counter takes it from the registration date.
     */
    private final static DateTimeFormatter utilFormatter = DateTimeFormatter.ofPattern("yyMMdd");


    /**
     * @return {outDir}/{prefix_from_Table}_S
     */
    protected StringBuilder appendSection(ResultContainer resultContainer) {
        StringBuilder result = new StringBuilder();

        result.append(PrepareDBFFile.outDir);
        result.append(File.separator);
        result.append(resultContainer.getTableForExport().getFilePrefix().toUpperCase(Locale.ROOT));

        result.append('_');
        result.append("S");

        return result;
    }

    /**
     * @return _PRC{registration_datetime}
     */
    protected StringBuilder dateTime(ResultContainer resultContainer) {
        StringBuilder result = new StringBuilder();
        result.append('_');
        result.append("PRC");
        result.append(tsFormatter.format(resultContainer.getRegistrationDateTime()));
        return result;
    }

    /**
     * @return _{counter of same files in outDir + 1}
     */
    protected StringBuilder counter(ResultContainer resultContainer, List<SftpFileInfo> files) {
        StringBuilder result = new StringBuilder();

        result.append('_');
        // The raw prefix is passed; the match in countSameFilesInDir ignores case, so it still
        // finds the upper-cased names written here.
        result.append(countSameFilesInDir(resultContainer.getTableForExport().getFilePrefix(), files,
                resultContainer.getRegistrationDateTime()) + 1);

        return result;
    }

    /**
     * @return _{memberCode}
     */
    protected StringBuilder memberCode(ResultContainer resultContainer) {
        StringBuilder result = new StringBuilder();
        result.append('_');
        result.append(resultContainer.getMemberCode());
        return result;
    }

    /**
     * Returns the highest counter among the given day's non-directory files of this table, or 0 if
     * there are none. Example: "DF-02_S_PRC..._3.DBF" and "DF-02_S_PRC..._2_AB.DBF" give 3.
     */
    protected Integer countSameFilesInDir(String prefixOfTable, List<SftpFileInfo> files, LocalDateTime day) {
        final Logger log = LoggerFactory.getLogger(getClass());
        int res = 0;
        // Six digits; a file matches when its third underscore-separated part contains them
        // anywhere.
        String registrationDay = utilFormatter.format(day);

        for (SftpFileInfo file : files) {
            if (file.isDirectory()) {
                // skip directories
                continue;
            }

            String name = file.getFilename();
            // Table prefixes hold no underscore, so DF-02_S_PRC{ts}_3.DBF splits into DF-02, S,
            // PRC{ts} and 3.DBF, with the prefix at index 0, the time at 2 and the counter at 3.
            String[] splitName = name.split("_");

            if (splitName.length < 3) {
                log.info("Filename did not contains 3 or 4+ separator \"_\": " + name);
                continue;
            }
            String prefix = splitName[0];
            String timestamp = splitName[2];

            if (prefix.equalsIgnoreCase(prefixOfTable) &&
                    timestamp.contains(registrationDay)) {

                // Matching names without a fourth part, such as those from df_section_dateTime,
                // carry no counter and are passed over.
                if (splitName.length < 4) {
                    log.warn("Filename did not contains 4+ separator \"_\": " + name);
                    continue;
                }

                String counter = splitName[3];
                // The dot is cut only when the counter comes last, as in 3.DBF; member-code names
                // give a bare number here, and a non-numeric part makes parseInt throw
                // NumberFormatException out of this method.
                int positionOfDot = counter.indexOf('.');
                if (positionOfDot != -1) {
                    counter = counter.substring(0, positionOfDot);
                }

                // Taking the maximum instead of counting means that files _1 and _4 alone still
                // give 4, so the next name cannot reuse an existing counter.
                res = Integer.max(res, Integer.parseInt(counter));
            }
        }

        return res;
    }

    /**
     * Default that all four constants override; called directly it returns null.
     */
    public String getFileName(ResultContainer resultContainer, List<SftpFileInfo> files) {
        return null;
    }
}
