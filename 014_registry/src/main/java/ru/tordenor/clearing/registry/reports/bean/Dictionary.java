/*
 * Serializable contract for a dictionary entry with a Long id, a string code and a name.
 */
package ru.tordenor.clearing.registry.reports.bean;

import java.io.Serializable;

/**
 * Справочник значений
 */
public interface Dictionary extends Serializable {
    Long getId();

    void setId(Long id);

    String getCode();

    void setCode(String code);

    String getName();

    void setName(String name);
}
