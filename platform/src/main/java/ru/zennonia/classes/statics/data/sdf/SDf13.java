package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithFileName;

/**
 * Record of an incoming DF-13 SWIFT file, the reply to a DF-12 record: inDocument holds the
 * outDocument of that SDf12.
 */
@Getter
@Setter
public class SDf13 extends TordenorObjectBase implements WithFileName {

    private static final long serialVersionUID = 293236453421L;

    private String outDocument;
    private String inDocument;
    private String result;
    private String textError;
    private String fileName;
    private Instant generationTime;
    private Long generationId;
}
