package ru.zennonia.classes.objects;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.zennonia.classes.ConstSerializable;

/**
 * One change of an object: when it happened, its type (CRET, UPDT, DELT), who made it and the
 * object as it was after the change (before it, for a removal). The id is the event's own id.
 */
@Getter
@Setter
@ToString(callSuper = true)
public abstract class BusinessEvent<T extends TordenorObjectBase> extends TordenorObjectBase {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Instant eventTime;
    private String eventType;
    private Long userId;
    private T object;
}
