/*
 * Contract every dictionary row meets: a Long id plus a code and a name, all readable and
 * writable, and serializable.
 */
package ru.zennonia.platform.dictionary;

import java.io.Serializable;

import ru.tordenor.platform.classes.base.interfaces.WithId;

/**
 * Справочник значений: id, code, name.
 */
public interface Dictionary extends Serializable, WithId {

    Long getId();

    void setId(Long id);

    String getCode();

    void setCode(String code);

    String getName();

    void setName(String name);
}
