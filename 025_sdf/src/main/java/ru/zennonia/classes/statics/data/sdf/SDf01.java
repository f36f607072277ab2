/*
 * Holds one record as a mutable bean with fifteen instance fields, each with a getter and a
 * setter, plus currency(), which answers the WithCurrency contract from curr_code. Every field
 * starts null, and each setter stores its argument as given, with no parsing, trimming or checks.
 * Amounts such as remainder, sumengage and sumunblock therefore stay text, and callers convert
 * them. The file name and the generation time and id travel alongside the record values.
 */
package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import ru.zennonia.classes.statics.data.api.WithCurrency;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithAccount;
import ru.tordenor.platform.classes.base.interfaces.WithFileName;
import ru.tordenor.platform.classes.base.interfaces.WithMarket;

public class SDf01 extends TordenorObjectBase implements WithAccount, WithMarket, WithFileName, WithCurrency{
    
	/**
	 * Fixes the version number that Java serialization checks, so changing it stops streams
	 * written with the current value from reading back into this class.
	 */
	private static final long serialVersionUID = 293236453421L;
 
    /**
     * Read by currency(), which is the only interface method this class overrides, so this string
     * is the currency the record reports.
     */
    private String   curr_code;
    private String   account;
    private String   remainder;    
    private String   deal;
    private String   acc_code;
    private String   dat;
    private String   market;
    private String   acc_name;
    private String   acc_type;
    private String   sumengage;
    private String   sumunblock;
    private String   file_type;
    private String   fileName;
    /**
     * generationTime and generationId are set independently, and nothing here keeps them
     * consistent with each other or with fileName.
     */
    private Instant  generationTime;
    private Long     generationId;   
	
    public String getCurr_code() {
		return curr_code;
	}

	public void setCurr_code(String curr_code) {
		this.curr_code = curr_code;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getRemainder() {
		return remainder;
	}

	public void setRemainder(String remainder) {
		this.remainder = remainder;
	}

	public String getDeal() {
		return deal;
	}

	public void setDeal(String deal) {
		this.deal = deal;
	}

	public String getAcc_code() {
		return acc_code;
	}

	public void setAcc_code(String acc_code) {
		this.acc_code = acc_code;
	}

	public String getDat() {
		return dat;
	}

	public void setDat(String dat) {
		this.dat = dat;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getAcc_name() {
		return acc_name;
	}

	public void setAcc_name(String acc_name) {
		this.acc_name = acc_name;
	}

	public String getAcc_type() {
		return acc_type;
	}

	public void setAcc_type(String acc_type) {
		this.acc_type = acc_type;
	}

	public String getSumengage() {
		return sumengage;
	}

	public void setSumengage(String sumengage) {
		this.sumengage = sumengage;
	}

	public String getSumunblock() {
		return sumunblock;
	}

	public void setSumunblock(String sumunblock) {
		this.sumunblock = sumunblock;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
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

	/**
	 * Goes through getCurr_code() rather than the field, so a subclass that overrides that getter
	 * also changes the reported currency. It returns null until setCurr_code has been called.
	 */
	@Override
	public String currency() {
		return getCurr_code();
	}
}
