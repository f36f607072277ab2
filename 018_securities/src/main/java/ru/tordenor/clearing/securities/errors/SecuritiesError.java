/*
 * Enumerates the error codes the securities services report, each constant carrying a fixed
 * numeric id that getId exposes through IErrorEnumId. The ids fall in bands: 1000 to 1004 for
 * general checks, and 1010 upward for instrument, coupon, currency, listing and market cases.
 */
package ru.tordenor.clearing.securities.errors;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

/*
 * это для валидации
 */
public enum SecuritiesError implements IErrorEnumId {

    GeneralError(1000L),
    UserVerifyDenial(1001L),
    RequiredFieldIsEmpty(1002L),
    DictionaryNotFound(1003L),
    WrongFieldValue(1004L),

    InstrumentAlreadyExists(1010L),
    InstrumentNotFound(1011L),
    InstrumentNotActive(1012L),

    CouponPeriodAlreadyExists(1013L),
    CouponPeriodNotFound(1014L),

    CurrencyAlreadyExists(1015L),
    CurrencyNotFound(1016L),

    //Listing on MMS
    ListingAlreadyExist(1017L),
    ListingNotFound(1018L),

    //Market
    MarketNotFound(1020L),

    ListingOnMMSCreatedBySystem(1021L),
    ListingOnMMSUpdatedBySystem(1022L),
    ListingOnMMSDeletedBySystem(1023L),

    ;

    private final Long id;

    SecuritiesError(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }
}
