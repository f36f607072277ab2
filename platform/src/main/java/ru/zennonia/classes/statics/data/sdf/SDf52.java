package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithFileName;

/**
 * Row of an incoming DF-52 file. status is the numeric code that 003_account reads (0 blocked, 1
 * unblocked, 2 closed, 3 open).
 */
@Getter
@Setter
public class SDf52 extends TordenorObjectBase implements WithFileName {

    private static final long serialVersionUID = 293236453421L;

    private String account;
    private String acc_name;
    private String deal;
    private String date;
    private Long status;
    private String acc_type;
    private String fileName;
    private Instant generationTime;
    private Long generationId;
}
