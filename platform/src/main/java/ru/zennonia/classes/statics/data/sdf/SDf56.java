/*
 * Holds one DF-56 row as mutable fields with Lombok getters and setters.
 */
package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Row of a DF-56 file. Table S_DF56, map Map_sDf56.
 */
@Getter
@Setter
public class SDf56 extends TordenorObjectBase {

    private static final long serialVersionUID = 293236453421L;

    private String number;
    /**
     * start_datetime and end_datetime are text, so this class checks neither their format nor
     * their order.
     */
    private String start_datetime;
    private String end_datetime;
    private String account;
    private String deal;
    private Instant generationTime;
    private Long generationId;
}
