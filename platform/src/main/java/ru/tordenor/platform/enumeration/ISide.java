package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * A side of a deal (buy or sell), whatever enumeration writes it: {@link Side} (keys B/S, securities) or
 * {@link MoneyFlowSide} (keys BUY/SELL, deposits).
 */
public interface ISide {

    boolean isBuy();

    boolean isSell();

    /**
     * The element of {@code sideClass} whose key is exactly {@code key}, e.g. parse(Side.class, "B") gives Side.BUY.
     *
     * @throws IllegalArgumentException when no element has that key (or the key is null)
     */
    static <T extends Enum<T> & IEnumKey & ISide> T parse(Class<T> sideClass, String key) {
        T side = IEnumKey.getEnumByKey(sideClass, key);
        if (side == null) {
            throw new IllegalArgumentException("Unknown " + sideClass.getSimpleName() + " key: " + key);
        }
        return side;
    }
}
