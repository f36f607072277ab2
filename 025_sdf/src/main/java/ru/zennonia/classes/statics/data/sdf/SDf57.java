/*
 * Holds one wide record as a mutable bean: an optional numeric dbfId, many text fields, the source
 * file name and generation time and id, and the fields Doc_Num, Doc_Date, dt_in, kt_in, dt_out and
 * kt_out. Every setter stores its argument as given, so values keep the exact text they were set
 * with, and sum_deb stays a String rather than a number. Several values are split across numbered
 * fields (sbanknam1 to 5, rbanknam1 to 5, sclientn1 to 4, rclientn1 to 4), and no method here
 * joins them. The only behaviour beyond plain access is currency(), which satisfies WithCurrency
 * by returning pay_val.
 */
package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import ru.zennonia.classes.statics.data.api.WithCurrency;
import ru.tordenor.platform.classes.base.TordenorObjectBase;

public class SDf57 extends TordenorObjectBase implements WithCurrency {
	
	/**
	 * Explicit stream version for Java serialization; changing it breaks reading streams written
	 * with the current value.
	 */
	private static final long serialVersionUID = 293236453421L;

	/**
	 * Boxed Long, so it stays null until set; unboxing it to long without a null check throws
	 * NullPointerException.
	 */
	private Long    dbfId;
	private String  deal_deb;	
	private String  deal_cred;	
	private String  sbankcode;	
	private String  c_acc_deb;	
	/**
	 * The five sbanknam parts are separate fields, and no method combines them. A caller that
	 * needs the whole value concatenates sbanknam1 through sbanknam5 itself and must allow any
	 * part to be null.
	 */
	private String  sbanknam1;	
	private String  sbanknam2;	
	private String  sbanknam3;	
	private String  sbanknam4;	
	private String  sbanknam5;	
	private String  rbankcode;	
	private String  c_acc_cred;	
	/**
	 * Same five-part split as sbanknam1 to 5, again with no joining method, so callers assemble
	 * and null-check the parts.
	 */
	private String  rbanknam1;	
	private String  rbanknam2;	
	private String  rbanknam3;	
	private String  rbanknam4;	
	private String  rbanknam5;	
	private String  op_type;	
	private String  pay_date;	
	private String  ext_date;	
	private String  pay_val;	
	/**
	 * Kept as text, so arithmetic or comparison needs a conversion first, for example new
	 * BigDecimal(getSum_deb()), which throws NumberFormatException on text that is not a number
	 * and NullPointerException when the field is unset.
	 */
	private String  sum_deb;	
	/**
	 * Four parts with no joining method, the same as rclientn1 to 4; callers concatenate them and
	 * handle null parts.
	 */
	private String  sclientn1;	
	private String  sclientn2;	
	private String  sclientn3;	
	private String  sclientn4;	
	private String  inn_deb;	
	private String  kpp_deb;	
	private String  acc_deb;	
	private String  rclientn1;	
	private String  rclientn2;	
	private String  rclientn3;	
	private String  rclientn4;	
	private String  inn_cred;	
	private String  kpp_cred;	
	/**
	 * The suffix here is _kr, not _cred as on inn_cred and kpp_cred, so property lookups by name
	 * must use acc_kr and getAcc_kr.
	 */
	private String  acc_kr;	
	private String  specif;
	private String  fileName;
	private Instant generationTime;
	/**
	 * Set independently of generationTime and fileName; nothing here checks that they agree.
	 */
	private Long    generationId;
	
    /**
     * With a capital first letter, the JavaBeans introspector exposes these through getDoc_Num and
     * getDoc_Date as properties doc_Num and doc_Date. Field-based and property-based binding
     * therefore see different names.
     */
    private String Doc_Num;
    private String Doc_Date;	
	/**
	 * dt_in, kt_in, dt_out and kt_out are four independent strings, and no method here relates
	 * them to each other or to the other fields.
	 */
	private String dt_in;
	private String kt_in;
	private String dt_out;
	private String kt_out;
	
	public Long getDbfId() {
		return dbfId;
	}

	public void setDbfId(Long dbfId) {
		this.dbfId = dbfId;
	}

	public String getDeal_deb() {
		return deal_deb;
	}

	public void setDeal_deb(String deal_deb) {
		this.deal_deb = deal_deb;
	}

	public String getDeal_cred() {
		return deal_cred;
	}

	public void setDeal_cred(String deal_cred) {
		this.deal_cred = deal_cred;
	}

	public String getSbankcode() {
		return sbankcode;
	}

	public void setSbankcode(String sbankcode) {
		this.sbankcode = sbankcode;
	}

	public String getC_acc_deb() {
		return c_acc_deb;
	}

	public void setC_acc_deb(String c_acc_deb) {
		this.c_acc_deb = c_acc_deb;
	}

	public String getSbanknam1() {
		return sbanknam1;
	}

	public void setSbanknam1(String sbanknam1) {
		this.sbanknam1 = sbanknam1;
	}

	public String getSbanknam2() {
		return sbanknam2;
	}

	public void setSbanknam2(String sbanknam2) {
		this.sbanknam2 = sbanknam2;
	}

	public String getSbanknam3() {
		return sbanknam3;
	}

	public void setSbanknam3(String sbanknam3) {
		this.sbanknam3 = sbanknam3;
	}

	public String getSbanknam4() {
		return sbanknam4;
	}

	public void setSbanknam4(String sbanknam4) {
		this.sbanknam4 = sbanknam4;
	}

	public String getSbanknam5() {
		return sbanknam5;
	}

	public void setSbanknam5(String sbanknam5) {
		this.sbanknam5 = sbanknam5;
	}

	public String getRbankcode() {
		return rbankcode;
	}

	public void setRbankcode(String rbankcode) {
		this.rbankcode = rbankcode;
	}

	public String getC_acc_cred() {
		return c_acc_cred;
	}

	public void setC_acc_cred(String c_acc_cred) {
		this.c_acc_cred = c_acc_cred;
	}

	public String getRbanknam1() {
		return rbanknam1;
	}

	public void setRbanknam1(String rbanknam1) {
		this.rbanknam1 = rbanknam1;
	}

	public String getRbanknam2() {
		return rbanknam2;
	}

	public void setRbanknam2(String rbanknam2) {
		this.rbanknam2 = rbanknam2;
	}

	public String getRbanknam3() {
		return rbanknam3;
	}

	public void setRbanknam3(String rbanknam3) {
		this.rbanknam3 = rbanknam3;
	}

	public String getRbanknam4() {
		return rbanknam4;
	}

	public void setRbanknam4(String rbanknam4) {
		this.rbanknam4 = rbanknam4;
	}

	public String getRbanknam5() {
		return rbanknam5;
	}

	public void setRbanknam5(String rbanknam5) {
		this.rbanknam5 = rbanknam5;
	}

	public String getOp_type() {
		return op_type;
	}

	public void setOp_type(String op_type) {
		this.op_type = op_type;
	}

	public String getPay_date() {
		return pay_date;
	}

	public void setPay_date(String pay_date) {
		this.pay_date = pay_date;
	}

	public String getExt_date() {
		return ext_date;
	}

	public void setExt_date(String ext_date) {
		this.ext_date = ext_date;
	}

	public String getPay_val() {
		return pay_val;
	}

	public void setPay_val(String pay_val) {
		this.pay_val = pay_val;
	}

	public String getSum_deb() {
		return sum_deb;
	}

	public void setSum_deb(String sum_deb) {
		this.sum_deb = sum_deb;
	}

	public String getSclientn1() {
		return sclientn1;
	}

	public void setSclientn1(String sclientn1) {
		this.sclientn1 = sclientn1;
	}

	public String getSclientn2() {
		return sclientn2;
	}

	public void setSclientn2(String sclientn2) {
		this.sclientn2 = sclientn2;
	}

	public String getSclientn3() {
		return sclientn3;
	}

	public void setSclientn3(String sclientn3) {
		this.sclientn3 = sclientn3;
	}

	public String getSclientn4() {
		return sclientn4;
	}

	public void setSclientn4(String sclientn4) {
		this.sclientn4 = sclientn4;
	}

	public String getInn_deb() {
		return inn_deb;
	}

	public void setInn_deb(String inn_deb) {
		this.inn_deb = inn_deb;
	}

	public String getKpp_deb() {
		return kpp_deb;
	}

	public void setKpp_deb(String kpp_deb) {
		this.kpp_deb = kpp_deb;
	}

	public String getAcc_deb() {
		return acc_deb;
	}

	public void setAcc_deb(String acc_deb) {
		this.acc_deb = acc_deb;
	}

	public String getRclientn1() {
		return rclientn1;
	}

	public void setRclientn1(String rclientn1) {
		this.rclientn1 = rclientn1;
	}

	public String getRclientn2() {
		return rclientn2;
	}

	public void setRclientn2(String rclientn2) {
		this.rclientn2 = rclientn2;
	}

	public String getRclientn3() {
		return rclientn3;
	}

	public void setRclientn3(String rclientn3) {
		this.rclientn3 = rclientn3;
	}

	public String getRclientn4() {
		return rclientn4;
	}

	public void setRclientn4(String rclientn4) {
		this.rclientn4 = rclientn4;
	}

	public String getInn_cred() {
		return inn_cred;
	}

	public void setInn_cred(String inn_cred) {
		this.inn_cred = inn_cred;
	}

	public String getKpp_cred() {
		return kpp_cred;
	}

	public void setKpp_cred(String kpp_cred) {
		this.kpp_cred = kpp_cred;
	}

	public String getAcc_kr() {
		return acc_kr;
	}

	public void setAcc_kr(String acc_kr) {
		this.acc_kr = acc_kr;
	}

	public String getSpecif() {
		return specif;
	}

	public void setSpecif(String specif) {
		this.specif = specif;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Instant getGenerationTime() {
		return generationTime;
	}

	public void setGenerationTime(Instant generationTime) {
		this.generationTime = generationTime;
	}

	public Long getGenerationId() {
		return generationId;
	}

	public void setGenerationId(Long generationId) {
		this.generationId = generationId;
	}

	public String getDoc_Num() {
		return Doc_Num;
	}

	/**
	 * Assigns without this. because the parameter name differs from the field Doc_Num only in
	 * case. A parameter named Doc_Num would shadow the field and the assignment would leave the
	 * field unchanged.
	 */
	public void setDoc_Num(String doc_Num) {
		Doc_Num = doc_Num;
	}

	public String getDoc_Date() {
		return Doc_Date;
	}

	public void setDoc_Date(String doc_Date) {
		Doc_Date = doc_Date;
	}

	public String getDt_in() {
		return dt_in;
	}

	public void setDt_in(String dt_in) {
		this.dt_in = dt_in;
	}

	public String getKt_in() {
		return kt_in;
	}

	public void setKt_in(String kt_in) {
		this.kt_in = kt_in;
	}

	public String getDt_out() {
		return dt_out;
	}

	public void setDt_out(String dt_out) {
		this.dt_out = dt_out;
	}

	public String getKt_out() {
		return kt_out;
	}

	public void setKt_out(String kt_out) {
		this.kt_out = kt_out;
	}

	/**
	 * The currency is read from pay_val through its getter, so it is null until setPay_val is
	 * called, and a subclass override of getPay_val changes it too.
	 */
	@Override
	public String currency() {
		return getPay_val();
	}
}
