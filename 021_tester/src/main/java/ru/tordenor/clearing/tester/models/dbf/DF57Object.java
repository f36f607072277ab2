/*
 * Holds one record of a fixed-layout dBASE table as a plain bean and converts it to and from the
 * javadbf library's types. getFields describes the 43 columns in order, toObjectArray emits the
 * bean's 43 values in that same order, and toDFObject builds a bean from a DBFRow by looking each
 * column up by name. The positional path and the named path must stay in step, so adding, removing
 * or reordering a column means editing the field list, the array builder, the row reader and
 * toString together. No state is shared: each static method works on its own new list or instance.
 */
package ru.tordenor.clearing.tester.models.dbf;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFRow;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * Mutable bean whose setters do no checking, so any value is stored as given, including null or
 * text longer than its column width; widths only come into play through the field list returned by
 * getFields.
 */
public class DF57Object {

    /**
     * The only non-text field, paired with the NUMERIC column ID of width 14 and read back with
     * getBigDecimal rather than getString.
     */
    private BigDecimal id;

    /**
     * Each String field below maps to a CHARACTER column named after the field in upper case with
     * underscores, e.g. cAccDeb to C_ACC_DEB; these two columns are only 4 characters wide.
     */
    private String dealDeb;
    private String dealCred;

    /**
     * The sending code column is 12 characters wide while the matching receiving one, rbankcode,
     * is 35, so a value that fits one side may not fit the other.
     */
    private String sbankcode;
    private String cAccDeb;

    /**
     * A name is spread over five 35-character columns, giving at most 5 × 35 = 175 characters;
     * splitting a longer text across the parts is left to the caller.
     */
    private String sbanknam1;
    private String sbanknam2;
    private String sbanknam3;
    private String sbanknam4;
    private String sbanknam5;

    private String rbankcode;
    private String cAccCred;

    private String rbanknam1;
    private String rbanknam2;
    private String rbanknam3;
    private String rbanknam4;
    private String rbanknam5;

    /**
     * Backed by a 2-character column.
     */
    private String opType;

    /**
     * Both dates are kept as text in 8-character columns; nothing here parses or formats them.
     */
    private String payDate;
    private String extDate;

    /**
     * Amounts stay as text in CHARACTER columns (12 and 35 wide), so no numeric rounding or scale
     * is applied here and any number formatting is up to the caller.
     */
    private String payVal;
    private String sumDeb;

    /**
     * Four 35-character parts, up to 4 × 35 = 140 characters per client name; the receiving side
     * below uses the same layout.
     */
    private String sclientn1;
    private String sclientn2;
    private String sclientn3;
    private String sclientn4;

    /**
     * Columns of 12, 9 and 35 characters; the credit side repeats the first two widths, with its
     * account held in accKr.
     */
    private String innDeb;
    private String kppDeb;
    private String accDeb;

    private String rclientn1;
    private String rclientn2;
    private String rclientn3;
    private String rclientn4;

    private String innCred;
    private String kppCred;
    private String accKr;

    /**
     * Backed by the widest column of the set, 254 characters.
     */
    private String specif;

    /**
     * docNum has only 3 characters of room; docDate, like the other dates, has 8.
     */
    private String docNum;
    private String docDate;

    /**
     * Four text values, each in a 22-character column.
     */
    private String dtIn;
    private String ktIn;

    private String dtOut;
    private String ktOut;

    /**
     * Every field starts as null, so toObjectArray on a fresh instance returns an array of 43
     * nulls.
     */
    public DF57Object() {
    }

    public BigDecimal getId() {
        return id;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public String getDealDeb() {
        return dealDeb;
    }

    public void setDealDeb(String dealDeb) {
        this.dealDeb = dealDeb;
    }

    public String getDealCred() {
        return dealCred;
    }

    public void setDealCred(String dealCred) {
        this.dealCred = dealCred;
    }

    public String getSbankcode() {
        return sbankcode;
    }

    public void setSbankcode(String sbankcode) {
        this.sbankcode = sbankcode;
    }

    public String getcAccDeb() {
        return cAccDeb;
    }

    public void setcAccDeb(String cAccDeb) {
        this.cAccDeb = cAccDeb;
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

    public String getcAccCred() {
        return cAccCred;
    }

    public void setcAccCred(String cAccCred) {
        this.cAccCred = cAccCred;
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

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getExtDate() {
        return extDate;
    }

    public void setExtDate(String extDate) {
        this.extDate = extDate;
    }

    public String getPayVal() {
        return payVal;
    }

    public void setPayVal(String payVal) {
        this.payVal = payVal;
    }

    public String getSumDeb() {
        return sumDeb;
    }

    public void setSumDeb(String sumDeb) {
        this.sumDeb = sumDeb;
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

    public String getInnDeb() {
        return innDeb;
    }

    public void setInnDeb(String innDeb) {
        this.innDeb = innDeb;
    }

    public String getKppDeb() {
        return kppDeb;
    }

    public void setKppDeb(String kppDeb) {
        this.kppDeb = kppDeb;
    }

    public String getAccDeb() {
        return accDeb;
    }

    public void setAccDeb(String accDeb) {
        this.accDeb = accDeb;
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

    public String getInnCred() {
        return innCred;
    }

    public void setInnCred(String innCred) {
        this.innCred = innCred;
    }

    public String getKppCred() {
        return kppCred;
    }

    public void setKppCred(String kppCred) {
        this.kppCred = kppCred;
    }

    public String getAccKr() {
        return accKr;
    }

    public void setAccKr(String accKr) {
        this.accKr = accKr;
    }

    public String getSpecif() {
        return specif;
    }

    public void setSpecif(String specif) {
        this.specif = specif;
    }

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public String getDocDate() {
        return docDate;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
    }

    public String getDtIn() {
        return dtIn;
    }

    public void setDtIn(String dtIn) {
        this.dtIn = dtIn;
    }

    public String getKtIn() {
        return ktIn;
    }

    public void setKtIn(String ktIn) {
        this.ktIn = ktIn;
    }

    public String getDtOut() {
        return dtOut;
    }

    public void setDtOut(String dtOut) {
        this.dtOut = dtOut;
    }

    public String getKtOut() {
        return ktOut;
    }

    public void setKtOut(String ktOut) {
        this.ktOut = ktOut;
    }

    /**
     * Returns the values in exactly the order of the columns from getFields, so element i belongs
     * to field i; javadbf pairs record values with fields by position.
     */
    public Object[] toObjectArray() {
        // The list is only appended to and then copied once, so its type has no effect on the
        // result.
        List<Object> objectList = new LinkedList<>();

        // The order of these adds is the contract with getFields; swapping two lines here without
        // swapping the matching fields shifts every later value into the wrong column.
        objectList.add(this.getId());
        objectList.add(this.getDealDeb());
        objectList.add(this.getDealCred());
        objectList.add(this.getSbankcode());
        objectList.add(this.getcAccDeb());
        objectList.add(this.getSbanknam1());
        objectList.add(this.getSbanknam2());
        objectList.add(this.getSbanknam3());
        objectList.add(this.getSbanknam4());
        objectList.add(this.getSbanknam5());
        objectList.add(this.getRbankcode());
        objectList.add(this.getcAccCred());
        objectList.add(this.getRbanknam1());
        objectList.add(this.getRbanknam2());
        objectList.add(this.getRbanknam3());
        objectList.add(this.getRbanknam4());
        objectList.add(this.getRbanknam5());
        objectList.add(this.getOpType());
        objectList.add(this.getPayDate());
        objectList.add(this.getExtDate());
        objectList.add(this.getPayVal());
        objectList.add(this.getSumDeb());
        objectList.add(this.getSclientn1());
        objectList.add(this.getSclientn2());
        objectList.add(this.getSclientn3());
        objectList.add(this.getSclientn4());
        objectList.add(this.getInnDeb());
        objectList.add(this.getKppDeb());
        objectList.add(this.getAccDeb());
        objectList.add(this.getRclientn1());
        objectList.add(this.getRclientn2());
        objectList.add(this.getRclientn3());
        objectList.add(this.getRclientn4());
        objectList.add(this.getInnCred());
        objectList.add(this.getKppCred());
        objectList.add(this.getAccKr());
        objectList.add(this.getSpecif());
        objectList.add(this.getDocNum());
        objectList.add(this.getDocDate());
        objectList.add(this.getDtIn());
        objectList.add(this.getKtIn());
        objectList.add(this.getDtOut());
        objectList.add(this.getKtOut());

        // A new array is built on every call, so callers may keep or change it without touching
        // the bean.
        return objectList.toArray(Object[]::new);
    }

    /**
     * Builds a new 43-element column layout on every call; the order here fixes the order of
     * values that toObjectArray must produce.
     */
    public static DBFField[] getFields() {
        List<DBFField> fieldList = new LinkedList<>();

        // NUMERIC with width 14 and no decimal count given, unlike all the other columns, which
        // are CHARACTER.
        fieldList.add(new DBFField("ID", DBFDataType.NUMERIC, 14));

        fieldList.add(new DBFField("DEAL_DEB", DBFDataType.CHARACTER, 4));
        fieldList.add(new DBFField("DEAL_CRED", DBFDataType.CHARACTER, 4));

        fieldList.add(new DBFField("SBANKCODE", DBFDataType.CHARACTER, 12));
        fieldList.add(new DBFField("C_ACC_DEB", DBFDataType.CHARACTER, 35));

        fieldList.add(new DBFField("SBANKNAM1", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("SBANKNAM2", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("SBANKNAM3", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("SBANKNAM4", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("SBANKNAM5", DBFDataType.CHARACTER, 35));

        fieldList.add(new DBFField("RBANKCODE", DBFDataType.CHARACTER, 35));
        // dBASE column names are limited to ten characters, and C_ACC_CRED already uses all ten,
        // so a longer name added here would not fit.
        fieldList.add(new DBFField("C_ACC_CRED", DBFDataType.CHARACTER, 35));

        fieldList.add(new DBFField("RBANKNAM1", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("RBANKNAM2", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("RBANKNAM3", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("RBANKNAM4", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("RBANKNAM5", DBFDataType.CHARACTER, 35));

        fieldList.add(new DBFField("OP_TYPE", DBFDataType.CHARACTER, 2));

        fieldList.add(new DBFField("PAY_DATE", DBFDataType.CHARACTER, 8));
        fieldList.add(new DBFField("EXT_DATE", DBFDataType.CHARACTER, 8));

        fieldList.add(new DBFField("PAY_VAL", DBFDataType.CHARACTER, 12));
        fieldList.add(new DBFField("SUM_DEB", DBFDataType.CHARACTER, 35));

        fieldList.add(new DBFField("SCLIENTN1", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("SCLIENTN2", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("SCLIENTN3", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("SCLIENTN4", DBFDataType.CHARACTER, 35));

        fieldList.add(new DBFField("INN_DEB", DBFDataType.CHARACTER, 12));
        fieldList.add(new DBFField("KPP_DEB", DBFDataType.CHARACTER, 9));
        fieldList.add(new DBFField("ACC_DEB", DBFDataType.CHARACTER, 35));

        fieldList.add(new DBFField("RCLIENTN1", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("RCLIENTN2", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("RCLIENTN3", DBFDataType.CHARACTER, 35));
        fieldList.add(new DBFField("RCLIENTN4", DBFDataType.CHARACTER, 35));

        fieldList.add(new DBFField("INN_CRED", DBFDataType.CHARACTER, 12));
        fieldList.add(new DBFField("KPP_CRED", DBFDataType.CHARACTER, 9));

        fieldList.add(new DBFField("ACC_KR", DBFDataType.CHARACTER, 35));

        // 254 characters, the largest width used in this layout.
        fieldList.add(new DBFField("SPECIF", DBFDataType.CHARACTER, 254));

        fieldList.add(new DBFField("DOC_NUM", DBFDataType.CHARACTER, 3));
        fieldList.add(new DBFField("DOC_DATE", DBFDataType.CHARACTER, 8));

        fieldList.add(new DBFField("DT_IN", DBFDataType.CHARACTER, 22));
        fieldList.add(new DBFField("KT_IN", DBFDataType.CHARACTER, 22));

        fieldList.add(new DBFField("DT_OUT", DBFDataType.CHARACTER, 22));
        fieldList.add(new DBFField("KT_OUT", DBFDataType.CHARACTER, 22));

        // Returned as an array sized to the list, 43 entries.
        return fieldList.toArray(DBFField[]::new);
    }

    /**
     * Reads columns by name rather than position, so the column order in the file does not matter,
     * but every name here must match the one in getFields exactly.
     */
    public static DF57Object toDFObject(DBFRow dbfRow) {
        DF57Object object = new DF57Object();

        // Read as BigDecimal to match the NUMERIC column type declared in getFields.
        object.setId(dbfRow.getBigDecimal("ID"));
        // Every other column is CHARACTER and is read with getString into the field of the same
        // meaning.
        object.setDealDeb(dbfRow.getString("DEAL_DEB"));
        object.setDealCred(dbfRow.getString("DEAL_CRED"));
        object.setSbankcode(dbfRow.getString("SBANKCODE"));
        object.setcAccDeb(dbfRow.getString("C_ACC_DEB"));
        object.setSbanknam1(dbfRow.getString("SBANKNAM1"));
        object.setSbanknam2(dbfRow.getString("SBANKNAM2"));
        object.setSbanknam3(dbfRow.getString("SBANKNAM3"));
        object.setSbanknam4(dbfRow.getString("SBANKNAM4"));
        object.setSbanknam5(dbfRow.getString("SBANKNAM5"));
        object.setRbankcode(dbfRow.getString("RBANKCODE"));
        object.setcAccCred(dbfRow.getString("C_ACC_CRED"));
        object.setRbanknam1(dbfRow.getString("RBANKNAM1"));
        object.setRbanknam2(dbfRow.getString("RBANKNAM2"));
        object.setRbanknam3(dbfRow.getString("RBANKNAM3"));
        object.setRbanknam4(dbfRow.getString("RBANKNAM4"));
        object.setRbanknam5(dbfRow.getString("RBANKNAM5"));
        object.setOpType(dbfRow.getString("OP_TYPE"));
        object.setPayDate(dbfRow.getString("PAY_DATE"));
        object.setExtDate(dbfRow.getString("EXT_DATE"));
        object.setPayVal(dbfRow.getString("PAY_VAL"));
        object.setSumDeb(dbfRow.getString("SUM_DEB"));
        object.setSclientn1(dbfRow.getString("SCLIENTN1"));
        object.setSclientn2(dbfRow.getString("SCLIENTN2"));
        object.setSclientn3(dbfRow.getString("SCLIENTN3"));
        object.setSclientn4(dbfRow.getString("SCLIENTN4"));
        object.setInnDeb(dbfRow.getString("INN_DEB"));
        object.setKppDeb(dbfRow.getString("KPP_DEB"));
        object.setAccDeb(dbfRow.getString("ACC_DEB"));
        object.setRclientn1(dbfRow.getString("RCLIENTN1"));
        object.setRclientn2(dbfRow.getString("RCLIENTN2"));
        object.setRclientn3(dbfRow.getString("RCLIENTN3"));
        object.setRclientn4(dbfRow.getString("RCLIENTN4"));
        object.setInnCred(dbfRow.getString("INN_CRED"));
        object.setKppCred(dbfRow.getString("KPP_CRED"));
        object.setAccKr(dbfRow.getString("ACC_KR"));
        object.setSpecif(dbfRow.getString("SPECIF"));
        object.setDocNum(dbfRow.getString("DOC_NUM"));
        object.setDocDate(dbfRow.getString("DOC_DATE"));
        object.setDtIn(dbfRow.getString("DT_IN"));
        object.setKtIn(dbfRow.getString("KT_IN"));
        object.setDtOut(dbfRow.getString("DT_OUT"));
        object.setKtOut(dbfRow.getString("KT_OUT"));

        // Returns a new bean; the row itself is not kept.
        return object;
    }

    @Override
    public String toString() {
        // Prints id without quotes and every text field in single quotes; string concatenation
        // turns a null field into the word null, so an unset value and a blank one can be told
        // apart.
        return "DF57Object{" +
                "id=" + id +
                ", dealDeb='" + dealDeb + '\'' +
                ", dealCred='" + dealCred + '\'' +
                ", sbankcode='" + sbankcode + '\'' +
                ", cAccDeb='" + cAccDeb + '\'' +
                ", sbanknam1='" + sbanknam1 + '\'' +
                ", sbanknam2='" + sbanknam2 + '\'' +
                ", sbanknam3='" + sbanknam3 + '\'' +
                ", sbanknam4='" + sbanknam4 + '\'' +
                ", sbanknam5='" + sbanknam5 + '\'' +
                ", rbankcode='" + rbankcode + '\'' +
                ", cAccCred='" + cAccCred + '\'' +
                ", rbanknam1='" + rbanknam1 + '\'' +
                ", rbanknam2='" + rbanknam2 + '\'' +
                ", rbanknam3='" + rbanknam3 + '\'' +
                ", rbanknam4='" + rbanknam4 + '\'' +
                ", rbanknam5='" + rbanknam5 + '\'' +
                ", opType='" + opType + '\'' +
                ", payDate='" + payDate + '\'' +
                ", extDate='" + extDate + '\'' +
                ", payVal='" + payVal + '\'' +
                ", sumDeb='" + sumDeb + '\'' +
                ", sclientn1='" + sclientn1 + '\'' +
                ", sclientn2='" + sclientn2 + '\'' +
                ", sclientn3='" + sclientn3 + '\'' +
                ", sclientn4='" + sclientn4 + '\'' +
                ", innDeb='" + innDeb + '\'' +
                ", kppDeb='" + kppDeb + '\'' +
                ", accDeb='" + accDeb + '\'' +
                ", rclientn1='" + rclientn1 + '\'' +
                ", rclientn2='" + rclientn2 + '\'' +
                ", rclientn3='" + rclientn3 + '\'' +
                ", rclientn4='" + rclientn4 + '\'' +
                ", innCred='" + innCred + '\'' +
                ", kppCred='" + kppCred + '\'' +
                ", accKr='" + accKr + '\'' +
                ", specif='" + specif + '\'' +
                ", docNum='" + docNum + '\'' +
                ", docDate='" + docDate + '\'' +
                ", dtIn='" + dtIn + '\'' +
                ", ktIn='" + ktIn + '\'' +
                ", dtOut='" + dtOut + '\'' +
                ", ktOut='" + ktOut + '\'' +
                '}';
    }

}
