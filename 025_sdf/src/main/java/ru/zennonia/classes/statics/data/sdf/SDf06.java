/*
 * Holds one record as a mutable bean whose setters store values unchanged, with currency()
 * reporting the pay_val field for the WithCurrency contract. Unlike the text fields, sum and
 * number are BigDecimal, so callers convert before setting them and read exact decimal values
 * back. The bean also carries its file name and generation time and id, which are set separately
 * and not checked against each other.
 */
package ru.zennonia.classes.statics.data.sdf;

import java.math.BigDecimal;
import java.time.Instant;

import ru.zennonia.classes.statics.data.api.WithCurrency;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithFileName;

public class SDf06 extends TordenorObjectBase implements WithFileName, WithCurrency{

	/**
	 * Explicit stream version for Java serialization; changing it makes streams written with the
	 * current value unreadable into this class.
	 */
	private static final long serialVersionUID = 293236453421L;

    private String          account;
    /**
     * BigDecimal equality includes scale, so equals treats 10.0 and 10.00 as different. Compare
     * sums with compareTo, which returns 0 for that pair.
     */
    private BigDecimal      sum;
    private String          market;
    private String          type;
    private String          deal;
    private String          clientN;
    private String          inn;
    private String          bic;
    private String          spec;
    private BigDecimal      number;
    private String          fileName;
    private Instant         generationTime;
    private Long            generationId;   
    /**
     * Capitalised field names. The JavaBeans introspector reports getDoc_Num and getDoc_Date as
     * properties doc_Num and doc_Date, so binding by field name and binding by property name use
     * different spellings.
     */
    private String          Doc_Num;
    private String          Doc_Date;
    private String          pay_val;
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public BigDecimal getSum() {
		return sum;
	}
	public void setSum(BigDecimal sum) {
		this.sum = sum;
	}
	public String getMarket() {
		return market;
	}
	public void setMarket(String market) {
		this.market = market;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDeal() {
		return deal;
	}
	public void setDeal(String deal) {
		this.deal = deal;
	}
	public String getClientN() {
		return clientN;
	}
	public void setClientN(String clientN) {
		this.clientN = clientN;
	}
	public String getInn() {
		return inn;
	}
	public void setInn(String inn) {
		this.inn = inn;
	}
	public String getBic() {
		return bic;
	}
	public void setBic(String bic) {
		this.bic = bic;
	}
	public String getSpec() {
		return spec;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	public BigDecimal getNumber() {
		return number;
	}
	public void setNumber(BigDecimal number) {
		this.number = number;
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
	 * Assigns without this. because the parameter doc_Num differs from the field Doc_Num only in
	 * case. Renaming the parameter to Doc_Num would make the line assign the parameter to itself
	 * and leave the field null.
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
	public String getPay_val() {
		return pay_val;
	}
	public void setPay_val(String pay_val) {
		this.pay_val = pay_val;
	}
	
	/**
	 * The currency comes from pay_val, and it is null until setPay_val is called.
	 */
	@Override
	public String currency() {
		return getPay_val();
	}
}
