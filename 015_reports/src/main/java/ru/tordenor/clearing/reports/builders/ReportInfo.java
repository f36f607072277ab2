/*
 * Immutable pair of a report key and its list section, with a quoted-field text form.
 */
package ru.tordenor.clearing.reports.builders;

/**
 * Информация о реализованном отчете
 */
public record ReportInfo(String reportKey, String section) {

  @Override
  public String toString() {
    return "ReportInfo{" +
            "reportKey='" + reportKey + '\'' +
            ", section='" + section + '\'' +
            '}';
  }
}
