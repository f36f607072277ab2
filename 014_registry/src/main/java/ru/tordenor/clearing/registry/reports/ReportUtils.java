/*
 * Static helpers for report code: null-tolerant reads of JDBC date columns into java.time types,
 * and pushing a batch of files through an SFTP gateway with optional local cleanup.
 */
package ru.tordenor.clearing.registry.reports;

import java.io.File;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.registry.conf.SFTPReportsConfig;

/**
 * Набор утилит для Reports
 */
public class ReportUtils {

    private final static Logger log = LoggerFactory.getLogger(ReportUtils.class);

    public static Instant getInstantFromTimestamp(ResultSet rs, String column) throws SQLException {
        // getTimestamp yields null for SQL NULL, so such a column maps to a null Instant instead
        // of throwing.
        final Timestamp date = rs.getTimestamp(column);
        return date != null ? date.toInstant() : null;
    }

    public static LocalDate getLocalDateFromSqlDate(ResultSet rs, String column) throws SQLException {
        final Date date = rs.getDate(column);
        return date != null ? date.toLocalDate() : null;
    }

    /**
     * Набор файлов отправить на SFTP
     */
    public static void sendFilesToSftp(Collection<File> files, SFTPReportsConfig.ReportsGateway reportsGateway, boolean deleteAfterSend) {
        // A null gateway means SFTP is off: nothing is sent and no file is deleted, even when
        // deleteAfterSend is true.
        if (reportsGateway == null) {
            log.debug("SFTP disabled. Do not send files.");
            return;
        }

        log.debug("Send file {} to SFTP...", files);
        for (File file : files) {
            // Переслать файл на sftp сервис
            reportsGateway.sendToSftp(file);

            // Удалить временный
            if (deleteAfterSend) {
                // Deletion happens only after sendToSftp returns; if sending throws, the loop
                // stops and that file and the rest stay on disk. A failed delete only logs a
                // warning.
                boolean delete = file.delete();
                if (!delete) {
                    log.warn("Can't delete temp file {}", file.getAbsolutePath());
                }
            }
        }
    }
}
