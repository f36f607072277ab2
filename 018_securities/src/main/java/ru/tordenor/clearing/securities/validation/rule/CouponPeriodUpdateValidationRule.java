/*
 * Requires the coupon period being updated to exist: it looks up "Map_CouponPeriod" in the context
 * by security id and coupon number and reports CouponPeriodNotFound when no entry matches.
 */
package ru.tordenor.clearing.securities.validation.rule;

import java.util.HashMap;
import java.util.Optional;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodUpdateRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum CouponPeriodUpdateValidationRule implements IValidationRule<ImdgValidationContext<CouponPeriodUpdateRequest>> {

    CouponPeriodExists {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<CouponPeriodUpdateRequest> context) {
            CouponPeriodUpdateRequest action = context.getValidatedObject();
            // A null security id fails before any lookup is made.
            if (action.getSecurityId() == null) {
                return of(SecuritiesError.RequiredFieldIsEmpty, "securityId");
            }
            Imdg<TordenorObjectBase> imdgDictionary = context.obtainMap("Map_CouponPeriod", TordenorObjectBase.class);
            // A HashMap accepts a null number, which Map.of would reject with an exception.
            HashMap<String, Long> query = new HashMap<>();
            query.put("securityId", action.getSecurityId());
            query.put("number", action.getNumber());
            TordenorObjectBase cPeriod = imdgDictionary.getFirstObjectByFieldValues(query);
            if (cPeriod == null) {
                // Both key values are put in the message argument, e.g. "securityId=7 and
                // number=3".
                return of(SecuritiesError.CouponPeriodNotFound, "securityId=" + action.getSecurityId() +
                                                                " and number=" + action.getNumber());
            }

            return empty();
        }
    };

    /**
     * Returns the prefix followed by the constant name, e.g.
     * "MmsNewValidationRule.CouponPeriodExists".
     */
    @Override
    public String ruleName() {
        return "MmsNewValidationRule." + name();
    }
}
