/*
 * Holds a pattern of four registry attributes and tests real registries against it. A null
 * component acts as a wildcard, so a pattern can fix only some of designation, instrument type,
 * capacity and unit. The dsgn, type, cpcty and unit methods each return a new record with one
 * component replaced, either from an enum value or from its string key, and leave the original
 * unchanged. This lets the shared static patterns below be adjusted by chaining, for example
 * OS_T.cpcty(RegistryCapacity.A), without affecting other users of OS_T.
 */
package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Параметры выбора торгового расчетного реестра
 * @param registryDesignation Обозначение
 * @param registryInstrumentType Тип инструмента
 * @param registryCapacity Мощность
 * @param registryUnit Единица измерения
 */
public record RegistryTradingParams(
        RegistryDesignation registryDesignation,
        RegistryInstrumentType registryInstrumentType,
        RegistryCapacity registryCapacity,
        RegistryUnit registryUnit
) {


    // Незаданный (null) параметр совпадает с любым значением
    public boolean equalByRegistry(RegistryDesignation registryDesignation, RegistryInstrumentType registryInstrumentType, RegistryCapacity registryCapacity, RegistryUnit registryUnit) {
        // Components are compared by enum identity with ==. When the pattern fixes a component and
        // the argument is null, the test fails. Example: OS_T checked against (O, S, C, T) gives
        // O==O true, S==S true, capacity null so true, and T==T true, so the result is true. The
        // same check against (O, M, C, T) fails on the instrument type.
        boolean isEqualDesignation = this.registryDesignation == null || registryDesignation == this.registryDesignation;
        boolean isEqualInstrumentType = this.registryInstrumentType == null || registryInstrumentType == this.registryInstrumentType;
        boolean isEqualCapacity = this.registryCapacity == null || registryCapacity == this.registryCapacity;
        boolean isEqualUnit = this.registryUnit == null || registryUnit == this.registryUnit;
        // All four tests must pass. A record whose four components are all null therefore matches
        // every combination, nulls included.
        return isEqualDesignation && isEqualInstrumentType && isEqualCapacity && isEqualUnit;
    }

    /**
     * Copies the other three components into a new record. Passing null turns designation into a
     * wildcard.
     */
    public RegistryTradingParams dsgn(RegistryDesignation registryDesignation) {
        return new RegistryTradingParams(registryDesignation, registryInstrumentType, registryCapacity, registryUnit);
    }

    public RegistryTradingParams dsgn(String registryDesignationS) {
        // Resolves the string through RegistryDesignation's keys, which equal the constant names,
        // so "D" gives RegistryDesignation.D.
        RegistryDesignation registryDesignation = IEnumKey.getEnumByKey(RegistryDesignation.class, registryDesignationS);
        return new RegistryTradingParams(registryDesignation, registryInstrumentType, registryCapacity, registryUnit);
    }

    /**
     * Same copy pattern as dsgn. Only the instrument type is replaced.
     */
    public RegistryTradingParams type(RegistryInstrumentType registryInstrumentType) {
        return new RegistryTradingParams(registryDesignation, registryInstrumentType, registryCapacity, registryUnit);
    }

    public RegistryTradingParams type(String registryInstrumentTypeS) {
        // RegistryInstrumentType keys are the single letters M and S.
        RegistryInstrumentType registryInstrumentType = IEnumKey.getEnumByKey(RegistryInstrumentType.class, registryInstrumentTypeS);
        return new RegistryTradingParams(registryDesignation, registryInstrumentType, registryCapacity, registryUnit);
    }

    /**
     * Most of the constants below leave capacity null, so this is the usual way to narrow one of
     * them to a specific capacity.
     */
    public RegistryTradingParams cpcty(RegistryCapacity registryCapacity) {
        return new RegistryTradingParams(registryDesignation, registryInstrumentType, registryCapacity, registryUnit);
    }

    public RegistryTradingParams cpcty(String registryCapacityS) {
        // RegistryCapacity keys equal the constant names, for example "Z" gives Z.
        RegistryCapacity registryCapacity = IEnumKey.getEnumByKey(RegistryCapacity.class, registryCapacityS);
        return new RegistryTradingParams(registryDesignation, registryInstrumentType, registryCapacity, registryUnit);
    }

    /**
     * Replaces only the unit. Passing null lets the pattern match any unit.
     */
    public RegistryTradingParams unit(RegistryUnit registryUnit) {
        return new RegistryTradingParams(registryDesignation, registryInstrumentType, registryCapacity, registryUnit);
    }

    public RegistryTradingParams unit(String registryUnitS) {
        // RegistryUnit keys equal the constant names, for example "I" gives I.
        RegistryUnit registryUnit = IEnumKey.getEnumByKey(RegistryUnit.class, registryUnitS);
        return new RegistryTradingParams(registryDesignation, registryInstrumentType, registryCapacity, registryUnit);
    }

    // Наборы постоянных ключей параметров
    public final static RegistryTradingParams OS_T = new RegistryTradingParams(RegistryDesignation.O, RegistryInstrumentType.S, null, RegistryUnit.T);
    /**
     * Each constant's name spells designation, instrument type, then unit; an underscore in a
     * position means that component is null.
     */
    public final static RegistryTradingParams OM_T = new RegistryTradingParams(RegistryDesignation.O, RegistryInstrumentType.M, null, RegistryUnit.T);
    public final static RegistryTradingParams TS_T = new RegistryTradingParams(RegistryDesignation.T, RegistryInstrumentType.S, null, RegistryUnit.T);
    public final static RegistryTradingParams TM_T = new RegistryTradingParams(RegistryDesignation.T, RegistryInstrumentType.M, null, RegistryUnit.T);
    public final static RegistryTradingParams DM_X = new RegistryTradingParams(RegistryDesignation.D, RegistryInstrumentType.M, null, RegistryUnit.X);
    public final static RegistryTradingParams DM_T = new RegistryTradingParams(RegistryDesignation.D, RegistryInstrumentType.M, null, RegistryUnit.T);
    public final static RegistryTradingParams DM_I = new RegistryTradingParams(RegistryDesignation.D, RegistryInstrumentType.M, null, RegistryUnit.I);
    /**
     * The AM_ group differs only in unit (F, T, B), so these three patterns never match the same
     * registry.
     */
    public final static RegistryTradingParams AM_F = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.M, null, RegistryUnit.F);
    public final static RegistryTradingParams AM_T = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.M, null, RegistryUnit.T);
    public final static RegistryTradingParams AM_B = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.M, null, RegistryUnit.B);
    /**
     * A__B fixes only designation A and unit B. It matches A registries with unit B of money and
     * securities alike, and so covers everything AM_B and AS_B match.
     */
    public final static RegistryTradingParams A__B = new RegistryTradingParams(RegistryDesignation.A, null, null, RegistryUnit.B);
    public final static RegistryTradingParams A__F = new RegistryTradingParams(RegistryDesignation.A, null, null, RegistryUnit.F);
    public final static RegistryTradingParams A__T = new RegistryTradingParams(RegistryDesignation.A, null, null, RegistryUnit.T);

    /**
     * The securities counterparts of the money patterns above, with the same designations and
     * units.
     */
    public final static RegistryTradingParams AS_T = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, null, RegistryUnit.T);
    public final static RegistryTradingParams DS_I = new RegistryTradingParams(RegistryDesignation.D, RegistryInstrumentType.S, null, RegistryUnit.I);
    public final static RegistryTradingParams DS_T = new RegistryTradingParams(RegistryDesignation.D, RegistryInstrumentType.S, null, RegistryUnit.T);
    public final static RegistryTradingParams AS_B = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, null, RegistryUnit.B);
    public final static RegistryTradingParams AS_F = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, null, RegistryUnit.F);

    /**
     * The C and L designation patterns. L__T leaves the instrument type open.
     */
    public final static RegistryTradingParams CM_T = new RegistryTradingParams(RegistryDesignation.C, RegistryInstrumentType.M, null, RegistryUnit.T);
    public final static RegistryTradingParams LM_T = new RegistryTradingParams(RegistryDesignation.L, RegistryInstrumentType.M, null, RegistryUnit.T);
    public final static RegistryTradingParams CS_T = new RegistryTradingParams(RegistryDesignation.C, RegistryInstrumentType.S, null, RegistryUnit.T);
    public final static RegistryTradingParams LS_T = new RegistryTradingParams(RegistryDesignation.L, RegistryInstrumentType.S, null, RegistryUnit.T);
    public final static RegistryTradingParams L__T = new RegistryTradingParams(RegistryDesignation.L, null, null, RegistryUnit.T);

    /**
     * The name has four characters, ending in two underscores: capacity and unit are both null, so
     * any D money registry matches whatever its unit.
     */
    public final static RegistryTradingParams DM__ = new RegistryTradingParams(RegistryDesignation.D, RegistryInstrumentType.M, null, null);
    public final static RegistryTradingParams AM__ = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.M, null, null);
    public final static RegistryTradingParams AS__ = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, null, null);
    public final static RegistryTradingParams CM__ = new RegistryTradingParams(RegistryDesignation.C, RegistryInstrumentType.M, null, null);
    /**
     * C__T, O__T and T__T each fix only designation and unit T, so they match both money and
     * securities.
     */
    public final static RegistryTradingParams C__T = new RegistryTradingParams(RegistryDesignation.C, null, null, RegistryUnit.T);
    public final static RegistryTradingParams O__T = new RegistryTradingParams(RegistryDesignation.O, null, null, RegistryUnit.T);
    public final static RegistryTradingParams T__T = new RegistryTradingParams(RegistryDesignation.T, null, null, RegistryUnit.T);
    public final static RegistryTradingParams LM__ = new RegistryTradingParams(RegistryDesignation.L, RegistryInstrumentType.M, null, null);

    /**
     * DMAU and DMAI are the only constants that fix capacity. A D money registry with unit U and
     * any capacity other than A does not match DMAU.
     */
    public final static RegistryTradingParams DMAU = new RegistryTradingParams(RegistryDesignation.D, RegistryInstrumentType.M, RegistryCapacity.A, RegistryUnit.U);
    public final static RegistryTradingParams DMAI = new RegistryTradingParams(RegistryDesignation.D, RegistryInstrumentType.M, RegistryCapacity.A, RegistryUnit.I);
    /**
     * D__I and D__V leave instrument type and capacity open.
     */
    public final static RegistryTradingParams D__I = new RegistryTradingParams(RegistryDesignation.D, null, null, RegistryUnit.I);
    public final static RegistryTradingParams D__V = new RegistryTradingParams(RegistryDesignation.D, null, null, RegistryUnit.V);

    /**
     * The designation is null, so this matches a securities registry with unit T under any
     * designation, including null.
     */
    public final static RegistryTradingParams _S_T = new RegistryTradingParams(null, RegistryInstrumentType.S, null, RegistryUnit.T);

}
