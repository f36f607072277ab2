package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Row of a DF-53 file, the answer to a DF-52 row (SDf52): its columns plus the result and the id
 * of that SDf52 row (inSDfId).
 */
@Getter
@Setter
public class SDf53 extends TordenorObjectBase {

    private static final long serialVersionUID = 293236453421L;

    private Long inSDfId;
    private String account;
    private String accName;
    private String deal;
    private String date;
    private Long status;
    private String result;
    private String accType;
    private Instant generationTime;
    private Long generationId;
}
