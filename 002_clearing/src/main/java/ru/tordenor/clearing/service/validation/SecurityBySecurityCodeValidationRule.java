/*
 * Generic rule that takes a security symbol from any validated message through a supplied
 * extractor. It looks the security up across the fixed income, money market, equity and currency
 * pair security maps. On success it stores the hit in the context under SecurityBySecurityCode for
 * later rules. Instances are created only through the static factory, which passes the extractor
 * to the private constructor.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило валидации на поиск инструмента по полному коду инструмента
 *
 * @param <T> тип валидируемого сообщения
 */
public class SecurityBySecurityCodeValidationRule<T> implements IValidationRule<ImdgValidationContext<T>> {

    /**
     * Set once at construction and never null. Every validate call uses it, so one instance can
     * serve many contexts.
     */
    private final Function<T, String> securitySymbolExtractor;

    private SecurityBySecurityCodeValidationRule(Function<T, String> securitySymbolExtractor) {
        Objects.requireNonNull(
                securitySymbolExtractor,
                "cannot create SecurityBySecurityCodeValidationRule: securitySymbolExtractor is null"
        );
        this.securitySymbolExtractor = securitySymbolExtractor;
    }

    /**
     * Создание значения {@link SecurityBySecurityCodeValidationRule}
     *
     * @param depoCodeExtractor метод извлечения кода инструмента из валидируемого сообщения
     * @param <C>               тип валидируемого сообщения
     * @return новое значение правила
     */
    public static <C> SecurityBySecurityCodeValidationRule<C> instance(Function<C, String> depoCodeExtractor) {
        // A null extractor fails here with the constructor's NullPointerException.
        return new SecurityBySecurityCodeValidationRule<>(depoCodeExtractor);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<T> context) {
        var validatedObject = context.getValidatedObject();
        var securitySymbol = securitySymbolExtractor.apply(validatedObject);
        // A null or empty symbol is reported as SecurityNotFound without touching the maps, and
        // the message carries that empty value.
        if (TextUtil.isEmpty(securitySymbol)) {
            return of(ClearingError.SecurityNotFound, securitySymbol);
        }
        // A new selector is built on each call from the four maps the context supplies.
        SecuritySelector<Security> secSel = new SecuritySelector<>(
                context.obtainMap("Map_FixedIncomeSecurity", Security.class),
                context.obtainMap("Map_MoneyMarketSecurity", Security.class),
                context.obtainMap("Map_EquitySecurity", Security.class),
                context.obtainMap("Map_CurrencyPairSecurity", Security.class)
        );
        var security = secSel.selectSecurityBySymbol(securitySymbol);
        if (security == null) {
            return of(ClearingError.SecurityNotFound,
                    securitySymbol);
        } else {
            // This is the only write in the rule, so a failing call leaves the
            // SecurityBySecurityCode slot as it was.
            context.storeObject(ru.tordenor.clearing.service.validation.ValidationStored.SecurityBySecurityCode, security);
            return empty();
        }
    }
}
