/*
 * Maps one record of a fixed twelve-column DBF table to and from Java values. getFields describes
 * the table layout, toObjectArray produces one record's values in the same column order for
 * writing, and toDFObject rebuilds an object from a javadbf DBFRow by column name. Every column is
 * character-typed; the date is held as a LocalDate in memory but stored as dd.MM.yy text, with one
 * shared static formatter converting it both ways. The order of values in toObjectArray must match
 * the order of fields in getFields.
 */
package ru.tordenor.clearing.tester.models.dbf;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFRow;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.List;

public class DF01Object {
    /**
     * DateTimeFormatter is immutable and thread-safe, so one static instance serves every call.
     * With the two-letter yy pattern, years parse into 2000 to 2099, so "05.03.24" reads as
     * 2024-03-05.
     */
    private static final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd.MM.yy");

    private String currCode;
    private String account;
    private String remainder;
    private String deal;
    private String accCode;
    /**
     * The only field not held as text. Its DAT column is eight characters wide, exactly the length
     * of dd.MM.yy output.
     */
    private LocalDate dat;
    private String market;
    private String accName;
    private String accType;
    private String sumengage;
    private String sumunblok;
    private String fileType;

    public String getCurrCode() {
        return currCode;
    }

    public void setCurrCode(String currCode) {
        this.currCode = currCode;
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

    public String getAccCode() {
        return accCode;
    }

    public void setAccCode(String accCode) {
        this.accCode = accCode;
    }

    public LocalDate getDat() {
        return dat;
    }

    public void setDat(LocalDate dat) {
        this.dat = dat;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getSumengage() {
        return sumengage;
    }

    public void setSumengage(String sumengage) {
        this.sumengage = sumengage;
    }

    public String getSumunblok() {
        return sumunblok;
    }

    public void setSumunblok(String sumunblok) {
        this.sumunblok = sumunblok;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * The array carries no column names, so position i must hold the value for the i-th field from
     * getFields. dat must be non-null because format is called on it; any other null field is
     * passed through as a null entry.
     */
    public Object[] toObjectArray() {
        List<Object> values = new LinkedList<>();
        values.add(this.getCurrCode());
        values.add(this.getAccount());
        values.add(this.getRemainder());
        values.add(this.getDeal());
        values.add(this.getAccCode());
        // A date of 2024-03-05 becomes "05.03.24", which is eight characters and fills the DAT
        // width exactly.
        values.add(this.getDat().format(dtf));
        values.add(this.getMarket());
        values.add(this.getAccName());
        values.add(this.getAccType());
        values.add(this.getSumengage());
        values.add(this.getSumunblok());
        values.add(this.getFileType());

        return values.toArray(Object[]::new);
    }

    /**
     * The listing order here sets the table's column order and must stay aligned with
     * toObjectArray. Widths are character counts, so ACCOUNT holds up to 35 characters. Each call
     * builds fresh DBFField instances.
     */
    public static DBFField[] getFields() {
        List<DBFField> dbfFields = new LinkedList<>();

        dbfFields.add(new DBFField("CURR_CODE", DBFDataType.CHARACTER, 12));
        dbfFields.add(new DBFField("ACCOUNT", DBFDataType.CHARACTER, 35));
        dbfFields.add(new DBFField("REMAINDER", DBFDataType.CHARACTER, 22));
        dbfFields.add(new DBFField("DEAL", DBFDataType.CHARACTER, 10));
        dbfFields.add(new DBFField("ACC_CODE", DBFDataType.CHARACTER, 5));
        // Declared as character rather than a DBF date type, so it stores the dd.MM.yy string
        // produced by the formatter.
        dbfFields.add(new DBFField("DAT", DBFDataType.CHARACTER, 8));
        dbfFields.add(new DBFField("MARKET", DBFDataType.CHARACTER, 1));
        dbfFields.add(new DBFField("ACC_NAME", DBFDataType.CHARACTER, 30));
        dbfFields.add(new DBFField("ACC_TYPE", DBFDataType.CHARACTER, 2));
        dbfFields.add(new DBFField("SUMENGAGE", DBFDataType.CHARACTER, 22));
        dbfFields.add(new DBFField("SUMUNBLOK", DBFDataType.CHARACTER, 22));
        dbfFields.add(new DBFField("FILE_TYPE", DBFDataType.CHARACTER, 1));

        return dbfFields.toArray(DBFField[]::new);
    }

    /**
     * Reads each column by its name rather than its position, so the lookups depend on the header
     * names matching those in getFields.
     */
    public static DF01Object toDFObject(DBFRow row) {
        DF01Object object = new DF01Object();
        object.setCurrCode(row.getString("CURR_CODE"));
        object.setAccount(row.getString("ACCOUNT"));
        object.setRemainder(row.getString("REMAINDER"));
        object.setDeal(row.getString("DEAL"));
        object.setAccCode(row.getString("ACC_CODE"));
        // Throws if DAT is missing or not in dd.MM.yy form, for example "5.3.24" or a four-digit
        // year such as "05.03.2024".
        object.setDat(LocalDate.parse(row.getString("DAT"), dtf));
        object.setMarket(row.getString("MARKET"));
        object.setAccName(row.getString("ACC_NAME"));
        object.setAccType(row.getString("ACC_TYPE"));
        object.setSumengage(row.getString("SUMENGAGE"));
        object.setSumunblok(row.getString("SUMUNBLOK"));
        object.setFileType(row.getString("FILE_TYPE"));

        return object;
    }

    /**
     * dat is printed in ISO form such as 2024-03-05, without quotes, not in the stored dd.MM.yy
     * form.
     */
    @Override
    public String toString() {
        return "DF01Object{" +
                "currCode='" + currCode + '\'' +
                ", account='" + account + '\'' +
                ", remainder='" + remainder + '\'' +
                ", deal='" + deal + '\'' +
                ", accCode='" + accCode + '\'' +
                ", dat=" + dat +
                ", market='" + market + '\'' +
                ", accName='" + accName + '\'' +
                ", accType='" + accType + '\'' +
                ", sumengage='" + sumengage + '\'' +
                ", sumunblok='" + sumunblok + '\'' +
                ", fileType='" + fileType + '\'' +
                '}';
    }
}
