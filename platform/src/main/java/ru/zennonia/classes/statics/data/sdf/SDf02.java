package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithAccount;
import ru.tordenor.platform.classes.base.interfaces.WithFileName;
import ru.tordenor.platform.classes.base.interfaces.WithMarket;
import ru.zennonia.classes.statics.data.api.WithCurrency;

/**
 * Row of a DF-02 file, the answer to a DF-01 row (SDf01): its columns plus the result and the id
 * of that SDf01 row (inSDfId). Table S_DF02, map Map_SDf02.
 */
@Getter
@Setter
public class SDf02 extends TordenorObjectBase implements WithAccount, WithMarket, WithFileName, WithCurrency {

    private static final long serialVersionUID = 293236453421L;

    private String curr_code;
    private String account;
    private String remainder;
    private String deal;
    private String acc_code;
    private String dat;
    private String market;
    private String acc_name;
    private String acc_type;
    private String sumengage;
    private String sumunblock;
    private String file_type;
    private String result;
    private Long inSDfId;
    private String fileName;
    private Instant generationTime;
    private Long generationId;

    @Override
    public String currency() {
        return curr_code;
    }
}
