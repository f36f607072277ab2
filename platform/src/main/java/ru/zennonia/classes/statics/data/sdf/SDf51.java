package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Row of a DF-51 file; datetime holds epoch milliseconds as text.
 */
@Getter
@Setter
public class SDf51 extends TordenorObjectBase {

    private static final long serialVersionUID = 293236453421L;

    private String number;
    private String datetime;
    private Instant generationTime;
    private Long generationId;
}
