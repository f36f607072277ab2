/*
 * Holds one DF-05 row as mutable fields with Lombok getters and setters, and has no logic.
 */
package ru.zennonia.classes.statics.data.sdf;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Row of a DF-05 file, exported by 007_exporter.
 */
@Getter
@Setter
public class SDf05 extends TordenorObjectBase {

    private static final long serialVersionUID = 293236453421L;

    /**
     * BigDecimal keeps the exact decimal value and its scale, unlike double.
     */
    private BigDecimal tp;
    private LocalDate dt;
    private String tm;
    private String pr;
    private Instant generationTime;
    private Long generationId;
}
