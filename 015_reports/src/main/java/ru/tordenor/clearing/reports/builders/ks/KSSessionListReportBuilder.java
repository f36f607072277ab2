/*
 * Lists the sessions whose clearing date is today as CSV report rows, one per session. Each row
 * carries the session id, its creation and update times converted to the report's zone, its
 * section, type and workflow status. collect fills the rows field that getRows returns, so getRows
 * gives null until collect has run, and each run replaces the list.
 */
package ru.tordenor.clearing.reports.builders.ks;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.EmptyParams;
import ru.tordenor.clearing.reports.builders.bean.KSSessionListReport;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Component
public class KSSessionListReportBuilder extends CSVReportBuilder<EmptyParams, KSSessionListReport> {

    private final Imdg<Session> sessionImdg;

    private List<KSSessionListReport> rows;

    public KSSessionListReportBuilder(ImdgProvider imdgProvider) {
        this.rows = null;
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
    }

    @Override
    protected List<KSSessionListReport> getRows() {
        return rows;
    }

    @Override
    public ReportBuilderType getReportType() {
        return ReportBuilderType.KS_SESSION_LIST;
    }

    @Override
    public ReportKeys getReportKey() {
        return ReportKeys.KS_SESSION_LIST;
    }

    @Override
    public Class<EmptyParams> getParamsClass() {
        return EmptyParams.class;
    }

    @Override
    public Class<KSSessionListReport> getReportClass() {
        return KSSessionListReport.class;
    }

    @Override
    protected void collect(EmptyParams params) {
        // Today is taken in the system default time zone, and sessions are matched on exact
        // equality of clearingDate.
        Map<String, LocalDate> query = Map.of("clearingDate", LocalDate.now());
        Collection<Session> sessions = sessionImdg.getCollectionObjectsByFieldValues(query);
        log.debug("Found {} Session by query: {}", sessions.size(), query);

        // Capacity equals the session count; any session that fails leaves the list shorter.
        rows = new ArrayList<>(sessions.size());
        for (Session session : sessions) {
            try {
                KSSessionListReport ksSessionListReport = new KSSessionListReport();

                ksSessionListReport.setId(session.getId());

                // Missing timestamps leave the cells empty rather than dropping the row.
                if (session.getCreated() != null) {
                    ksSessionListReport.setCreatedAt(LocalDateTime.ofInstant(session.getCreated(), getReportZoneId()));
                }

                if (session.getUpdated() != null) {
                    ksSessionListReport.setUpdatedAt(LocalDateTime.ofInstant(session.getUpdated(), getReportZoneId()));
                }

                ksSessionListReport.setSection(session.getSection());

                ksSessionListReport.setSessionType(session.getSessionType());

                ksSessionListReport.setWorkflowStatus(session.getWorkflowStatus());

                rows.add(ksSessionListReport);
            } catch (Throwable e) {
                log.error("Can't create report row for session (id = %d), skipped".formatted(session.getId()), e);
            }
        }
    }
}
