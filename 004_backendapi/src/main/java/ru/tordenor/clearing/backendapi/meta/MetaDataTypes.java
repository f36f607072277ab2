/*
 * Enumerates the metadata value types, giving each a stable numeric id through IEnumId and a fixed
 * size figure through getTypeSize.
 */
package ru.tordenor.clearing.backendapi.meta;

import ru.tordenor.platform.utils.enumeration.IEnumId;

public enum MetaDataTypes implements IEnumId {
    Identity(1L),
    String(2L),
    Long(3L),
    DateTime(4L),
    Time(5L),
    Date(6L),
    Array(7L),
    Object(8L),
    Boolean(9L),
    Double(10L),
    UID(11L);

    /**
     * Id returned by getId; the constants carry 1 through 11 in declaration order.
     */
    private final Long id;

    MetaDataTypes(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    /**
     * Long and Identity get the digit count of Long.MAX_VALUE, which is 19. Array gets 19 * 400 =
     * 7600. Boolean gets the length of "true", which is 4. String and Object fall through to the
     * default 0.
     */
    public int getTypeSize() {
        switch (this) {
            case Long:
                return java.lang.String.valueOf(java.lang.Long.MAX_VALUE).length();
            case Identity:
                return java.lang.String.valueOf(java.lang.Long.MAX_VALUE).length();
            case DateTime:
                return 25;
            case Time:
                return 25;
            case Date:
                return 25;
            case Array:
                return java.lang.String.valueOf(java.lang.Long.MAX_VALUE).length() * 400;
            case Boolean:
                return java.lang.Boolean.TRUE.toString().length();
            case Double:
                return 18;
            case UID:
                return 36;
            default:
                return 0;
        }
    }
}
