package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Record of a DF-14 SWIFT file, exported by 019_exporter.
 */
@Getter
@Setter
public class SDf14 extends TordenorObjectBase {

    private static final long serialVersionUID = 293236453421L;

    private String result;
    private Instant generationTime;
    private Long generationId;
}
