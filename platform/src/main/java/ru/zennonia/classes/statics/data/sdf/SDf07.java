package ru.zennonia.classes.statics.data.sdf;

import java.math.BigDecimal;
import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Row of a DF-07 file, the answer to a DF-06 row (SDf06): its columns plus the result and the id
 * of that SDf06 row (inSDfId).
 */
@Getter
@Setter
public class SDf07 extends TordenorObjectBase {

    private static final long serialVersionUID = 293236453421L;

    private Long inSDfId;
    private String account;
    private BigDecimal sum;
    private String market;
    private String type;
    private String deal;
    private String clientN;
    private String inn;
    private String bic;
    private String spec;
    private BigDecimal number;
    private BigDecimal result;
    private String Doc_Num;
    private String Doc_Date;
    private String pay_val;
    private Instant generationTime;
    private Long generationId;
}
