/*
 * Holds one DF-54 payment order row as mutable String fields, plus generationTime and
 * generationId, with Lombok getters and setters and no logic. SDf55, the reply, repeats these
 * columns and adds docnmprev, doc_result and fileName.
 */
package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Row of a DF-54 file: a payment order built from a PaymentInstruction. Field names are also the
 * names that IMDG queries use (for example doc_num, docnm_ref).
 */
@Getter
@Setter
public class SDf54 extends TordenorObjectBase {

    private static final long serialVersionUID = 293236453421L;

    /**
     * The column names keep their underscores, so the accessors read getSeg_type, getC_acc_deb and
     * the like.
     */
    private String seg_type;
    private String doc_type;
    private String docnm_ref;
    private String sbankcode;
    private String c_acc_deb;
    private String sbanknam1;
    private String sbanknam2;
    private String sbanknam3;
    private String sbanknam4;
    private String sbanknam5;
    private String rbankcode;
    private String c_acc_cred;
    private String rbanknam1;
    private String rbanknam2;
    private String rbanknam3;
    private String rbanknam4;
    private String rbanknam5;
    private String op_type;
    private String op_order;
    private String pay_date;
    private String pay_val;
    private String sum_deb;
    private String sclientn1;
    private String sclientn2;
    private String sclientn3;
    private String sclientn4;
    private String inn_deb;
    private String kpp_deb;
    private String acc_deb;
    private String rclientn1;
    private String rclientn2;
    private String rclientn3;
    private String rclientn4;
    private String inn_cred;
    private String kpp_cred;
    private String acc_kr_1;
    private String specif_1;
    private String send_type;
    /**
     * Renaming this field or any other field here changes the name that queries must use; Lombok
     * derives getDoc_num and setDoc_num from it.
     */
    private String doc_num;
    private String doc_date;
    private String value_date;
    private String swift_ben;
    private String swift_int;
    private Instant generationTime;
    private Long generationId;
}
