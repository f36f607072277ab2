/*
 * Holds one DF-04 row as mutable fields with Lombok getters and setters; its String columns repeat
 * SDf03's one for one, without paymentInstructionId and with fileName added.
 */
package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithFileName;

/**
 * Row of a DF-04 file, the reply to DF-03: the DF-03 columns with imp_result filled (OK or !OK).
 */
@Getter
@Setter
public class SDf04 extends TordenorObjectBase implements WithFileName {

    private static final long serialVersionUID = 293236453421L;

    /**
     * The column names keep SDf03's underscores, so Lombok generates accessors such as getSeg_type
     * and getC_acc_deb.
     */
    private String seg_type;
    private String doc_type;
    private String docnm_ref;
    private String docnmprev;
    private String c_acc_deb;
    private String sbanknam1;
    private String sbanknam2;
    private String sbanknam3;
    private String sbanknam4;
    private String sbanknam5;
    private String c_acc_cred;
    private String rbanknam1;
    private String rbanknam2;
    private String rbanknam3;
    private String rbanknam4;
    private String rbanknam5;
    private String pay_date;
    private String pay_val;
    private String sum_deb;
    private String specif_1;
    private String imp_result;
    /**
     * fileName is a plain String, and this class does not check its format.
     */
    private String fileName;
    private Instant generationTime;
    private Long generationId;
}
