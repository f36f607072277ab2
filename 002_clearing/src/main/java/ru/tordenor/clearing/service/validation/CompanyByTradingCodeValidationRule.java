/*
 * Finds the company for a validated object from a code that the supplied extractor pulls out. The
 * second to fourth characters of that code, with leading zeros removed, are matched against
 * Company.tradingCode. The single match is stored under ValidationStored.CompanyByTradingCode.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import ru.zennonia.classes.statics.data.company.Company;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Нахождение компании по торговому коду. Требуется {@code tradingCodeExtractor}, чтобы получить код из обрабатываемого объекта.
 *
 * @param <T> тип проверяемого объекта
 */
public class CompanyByTradingCodeValidationRule<T> implements IValidationRule<ImdgValidationContext<T>>
{
    private final Function<T, String> tradingCodeExtractor;

    private CompanyByTradingCodeValidationRule(Function<T, String> tradingCodeExtractor)
    {
        Objects.requireNonNull(tradingCodeExtractor, "cannot create CompanyByDepoCodeValidationRule: depoCodeExtractor is null");
        this.tradingCodeExtractor = tradingCodeExtractor;
    }

    /**
     * The private constructor rejects a null extractor with a NullPointerException, so a bad rule
     * fails when it is created rather than when it validates.
     */
    public static <C> CompanyByTradingCodeValidationRule<C> instance(Function<C, String> depoCodeExtractor)
    {
        return new CompanyByTradingCodeValidationRule<>(depoCodeExtractor);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<T> context)
    {
        T validatedObject = context.getValidatedObject();
        var companyImdg = context.obtainMap("Map_Company", Company.class);
        String depoCode = tradingCodeExtractor.apply(validatedObject);
        // Codes shorter than four characters fail before the substring, which would otherwise
        // throw for the range 1 to 4.
        if (TextUtil.isEmpty(depoCode) || depoCode.length() < 4)
            return of(ClearingError.CompanyNotFoundB, depoCode);

        // Example: "A012X" gives "012", and the regex then strips leading zeros but keeps a final
        // one, so "012" becomes "12" and "000" becomes "0".
        String tradingCode = depoCode.substring(1, 4);
        tradingCode = tradingCode.replaceFirst("^0+(?!$)", ""); // удалить все не последние 0, чтобы найти компанию
        // Single quotes are doubled so that the code stays inside the SQL string literal.
        var companies = companyImdg.getCollectionObjectsBySQL("tradingCode = '%s'".formatted(tradingCode.replace("'", "''")));
        // Both no match and several matches fail, and the error reports the stripped code.
        if (companies.size() != 1)
            return of(ClearingError.CompanyNotFoundB, tradingCode);

        context.storeObject(ValidationStored.CompanyByTradingCode, companies.iterator().next());
        return empty();
    }
}
