/*
 * Defines factories that turn each fixed-income cash-flow new-request or update-request into a
 * validator. Every call builds a fresh ImdgValidationContext holding the request and the
 * Map_FixedIncomeCashFlow map taken from the shared imdgForValidation table, then wraps a fixed
 * list of rules in ValidatorImpl. The rules read the request through method references and report
 * SecuritiesError values, with null meaning no error from a custom check.
 */
package ru.tordenor.clearing.securities.config.validation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowUpdateRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.clearing.validation.common.rules.IsLongValueRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class FixedIncomeCashFlowValidationConfig {

    @Bean("fixedIncomeCashFlowNewRequestValidator")
    public Function<FixedIncomeCashFlowNewRequest, IValidator>
    fixedIncomeCashFlowNewRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

        // The context is created per request and captured by the rule lambdas below, so rules for
        // different requests never share state.
        return fixedIncomeCashFlowNewRequest -> {
            ImdgValidationContext<FixedIncomeCashFlowNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(fixedIncomeCashFlowNewRequest);

            // The key must match both an entry in imdgForValidation and the name used in obtainMap
            // below; otherwise the context receives null for that map.
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_FixedIncomeCashFlow");

            // The symbol is checked as a long first because the uniqueness check below passes it
            // to Long.valueOf, which throws NumberFormatException on non-numeric text.
            return new ValidatorImpl<>(context, new IValidationRule[]{
                    IsLongValueRule.instance(
                            "securitySymbol",
                            FixedIncomeCashFlowNewRequest::getSecuritySymbol,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.WrongFieldValue),
                    FieldRequiredRule.instance("securitySymbol",
                            FixedIncomeCashFlowNewRequest::getSecuritySymbol,
                            SecuritiesError.RequiredFieldIsEmpty,
                            securitySymbol -> {
                                // Looks for existing cash flows of the same security, narrowed by
                                // number and value date only when the request has them. For
                                // example, symbol "42", number 3 and no value date give the query
                                // {securityId=42, number=3}, so any stored cash flow numbered 3
                                // for security 42 makes it report CouponPeriodAlreadyExists,
                                // whatever its date.
                                Imdg<FixedIncomeCashFlow> fixedIncomeCashFlowImdg = context
                                        .obtainMap("Map_FixedIncomeCashFlow", FixedIncomeCashFlow.class);
                                Long securityId = Long.valueOf(securitySymbol);
                                Map<String, Comparable<?>> query = new HashMap<>();
                                query.put("securityId", securityId);

                                if (fixedIncomeCashFlowNewRequest.getNumber() != null) {
                                    query.put("number", fixedIncomeCashFlowNewRequest.getNumber());
                                }

                                if (fixedIncomeCashFlowNewRequest.getValueDate() != null) {
                                    query.put("valueDate", fixedIncomeCashFlowNewRequest.getValueDate());
                                }

                                Collection<FixedIncomeCashFlow> fixedIncomeCashFlows = fixedIncomeCashFlowImdg
                                        .getCollectionObjectsByFieldValues(query);

                                if (!fixedIncomeCashFlows.isEmpty()) {
                                    return SecuritiesError.CouponPeriodAlreadyExists;
                                }

                                // Null signals that no duplicate period was found.
                                return null;
                            }),
                    FieldRequiredRule.instance("nominalValue",
                            FixedIncomeCashFlowNewRequest::getNominalValue,
                            SecuritiesError.RequiredFieldIsEmpty)
            });
        };
    }

    /**
     * Validates an update against the cash flow it targets rather than checking for duplicates.
     */
    @Bean("fixedIncomeCashFlowUpdateRequestValidator")
    public Function<FixedIncomeCashFlowUpdateRequest, IValidator>
    fixedIncomeCashFlowUpdateRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

        return fixedIncomeCashFlowUpdateRequest -> {
            ImdgValidationContext<FixedIncomeCashFlowUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(fixedIncomeCashFlowUpdateRequest);

            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_FixedIncomeCashFlow");

            return new ValidatorImpl<>(context, new IValidationRule[]{
                    IsLongValueRule.instance(
                            "securitySymbol",
                            FixedIncomeCashFlowUpdateRequest::getSecuritySymbol,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.WrongFieldValue,
                            false),
                    IdPresentRule.instance(
                            "id",
                            FixedIncomeCashFlowUpdateRequest::getId,
                            "Map_FixedIncomeCashFlow",
                            FixedIncomeCashFlow.class,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.CouponPeriodNotFound,
                            fixedIncomeCashFlow -> {
                                if (fixedIncomeCashFlowUpdateRequest.getSecuritySymbol() == null) {
                                    return null;
                                }

                                if (!fixedIncomeCashFlowUpdateRequest.getSecuritySymbol()
                                        .equalsIgnoreCase(String.valueOf(fixedIncomeCashFlow.getSecurityId()))) {
                                    return SecuritiesError.WrongFieldValue;
                                }

                                return null;
                            })
            });
        };
    }
}
