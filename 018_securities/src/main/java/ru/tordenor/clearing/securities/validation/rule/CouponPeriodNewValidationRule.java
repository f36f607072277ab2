/*
 * Rejects a request to create a coupon period when "Map_CouponPeriod" in the validation context
 * already holds an entry with the same security id and coupon number.
 */
package ru.tordenor.clearing.securities.validation.rule;

import java.util.HashMap;
import java.util.Optional;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodNewRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum CouponPeriodNewValidationRule implements IValidationRule<ImdgValidationContext<CouponPeriodNewRequest>> {

    CouponPeriodNotExists {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<CouponPeriodNewRequest> context) {
            CouponPeriodNewRequest action = context.getValidatedObject();
            // A null security id is reported before the lookup so the query never searches on a
            // missing security.
            if (action.getSecurityId() == null) {
                return of(SecuritiesError.RequiredFieldIsEmpty, "securityId");
            }
            // The context must have "Map_CouponPeriod" registered under this exact name.
            Imdg<TordenorObjectBase> imdgDictionary = context.obtainMap("Map_CouponPeriod", TordenorObjectBase.class);
            HashMap<String, Long> fields = new HashMap<>();
            fields.put("securityId", action.getSecurityId());
            // A HashMap is used because it accepts a null number, whereas Map.of would throw on a
            // null value.
            fields.put("number", action.getNumber());
            TordenorObjectBase couponPeriod = imdgDictionary.getFirstObjectByFieldValues(fields);
            if (couponPeriod != null) {
                // The duplicate is reported against "securityId" even though the match is on
                // security id and number together.
                return of(SecuritiesError.CouponPeriodAlreadyExists, "securityId");
            }

            return empty();
        }
    };

    /**
     * Returns the prefix followed by the constant name, e.g.
     * "MmsNewValidationRule.CouponPeriodNotExists".
     */
    @Override
    public String ruleName() {
        return "MmsNewValidationRule." + name();
    }
}
