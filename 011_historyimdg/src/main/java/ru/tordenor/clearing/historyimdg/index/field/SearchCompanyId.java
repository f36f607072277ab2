/*
 * Getter and setter pair exposing a Long company id on implementing objects.
 */
package ru.tordenor.clearing.historyimdg.index.field;

public interface SearchCompanyId {

    Long getCompanyId();
     void setCompanyId(Long companyId);
}
