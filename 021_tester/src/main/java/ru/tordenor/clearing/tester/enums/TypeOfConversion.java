/*
 * Names nine conversion cases, each tied to a short command string used to look the case up.
 */
package ru.tordenor.clearing.tester.enums;

public enum TypeOfConversion {
    DBF_ALL_STRINGS_OK("DBF-OK"),
    DBF_ALL_STRINGS_NOT_OK("DBF-!OK"),
    DBF_ALL_STRINGS_OK_EXCEPT_ONE("DBF--OK"),
    DBF_ALL_STRINGS_EMPTY("DBF-EMPTY"),
    SWT("SWT"),
    XML_ALL_STRINGS_OK("XML-OK"),
    XML_ALL_STRINGS_NOT_OK("XML-!OK"),
    XML_ALL_STRINGS_OK_EXCEPT_ONE("XML--OK"),
    XML_ALL_STRINGS_EMPTY("XML-EMPTY"),
    ;

    /**
     * Text matched by getTypeOfConversion; each constant has a distinct value, so the first match
     * is the only one.
     */
    private final String directCommand;

    TypeOfConversion(String directCommand) {
        this.directCommand = directCommand;
    }

    public String getDirectCommand() {
        return this.directCommand;
    }

    /**
     * Linear, case-insensitive scan over the constants: "dbf-!ok" yields DBF_ALL_STRINGS_NOT_OK.
     * Null or unmatched input throws IllegalArgumentException.
     */
    public static TypeOfConversion getTypeOfConversion(String directCommand) {
        for (TypeOfConversion myEnum : TypeOfConversion.values()) {
            if (myEnum.directCommand.equalsIgnoreCase(directCommand)) {
                return myEnum;
            }
        }
        throw new IllegalArgumentException("No enum constant with directCommand: " + directCommand);
    }
}
