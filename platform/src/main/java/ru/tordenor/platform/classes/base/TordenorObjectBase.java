package ru.tordenor.platform.classes.base;

import java.io.Serializable;
import java.time.Instant;

import ru.tordenor.platform.classes.base.interfaces.WithId;

/**
 * Base of every object kept in the data grid: the id (the map key) and the times it was created and last updated.
 */
public abstract class TordenorObjectBase implements WithId, Serializable {

    private static final long serialVersionUID = 1L;

    /** Protected: subclasses (e.g. 011_historyimdg's SearchProxy) read it directly. */
    protected Long id;
    private Instant created;
    private Instant updated;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Instant getCreated() {
        return created;
    }

    public void setCreated(Instant created) {
        this.created = created;
    }

    public Instant getUpdated() {
        return updated;
    }

    public void setUpdated(Instant updated) {
        this.updated = updated;
    }
}
