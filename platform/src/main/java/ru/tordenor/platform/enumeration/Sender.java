package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumId;

/**
 * The companies the clearing itself acts as; the id is the company id in Map_Company. One (id 1) is the clearing
 * organisation, Prc (id 2) the settlement centre (the only company allowed rouble settlement properties), Rdc (id 3)
 * the depository.
 */
public enum Sender implements IEnumId {
    One(1L),
    Prc(2L),
    Rdc(3L);

    private final Long id;

    Sender(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }
}
