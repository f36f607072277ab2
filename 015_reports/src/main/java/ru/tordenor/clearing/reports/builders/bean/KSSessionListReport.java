/*
 * Holds one row of a session list CSV report as a plain OpenCSV bean with six columns, each bound
 * by header name and by position 0 to 5. The created and updated timestamps share the day-first
 * date-time pattern with a literal T. The remaining fields are an identifier and three text
 * values, and the class has no logic beyond accessors.
 */
package ru.tordenor.clearing.reports.builders.bean;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;

import java.time.LocalDateTime;

public class KSSessionListReport {

    /**
     * Header names and positions must both stay in step with the report layout, because a reader
     * may use either mapping.
     */
    @CsvBindByName(column = "ID")
    @CsvBindByPosition(position = 0)
    private Long id;

    /**
     * Same pattern as the other timestamp column: day.month.year, a literal T, then 24-hour time
     * with seconds.
     */
    @CsvBindByName(column = "CREATED_AT")
    @CsvBindByPosition(position = 1)
    @CsvDate("dd.MM.yyyy'T'HH:mm:ss")
    private LocalDateTime createdAt;

    @CsvBindByName(column = "UPDATED_AT")
    @CsvBindByPosition(position = 2)
    @CsvDate("dd.MM.yyyy'T'HH:mm:ss")
    private LocalDateTime updatedAt;

    @CsvBindByName(column = "SECTION")
    @CsvBindByPosition(position = 3)
    private String section;

    @CsvBindByName(column = "SESSION_TYPE")
    @CsvBindByPosition(position = 4)
    private String sessionType;

    @CsvBindByName(column = "WORKFLOW_STATUS")
    @CsvBindByPosition(position = 5)
    private String workflowStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(LocalDateTime createdAt) {
        this.createdAt = createdAt;
    }

    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(LocalDateTime updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }
}
