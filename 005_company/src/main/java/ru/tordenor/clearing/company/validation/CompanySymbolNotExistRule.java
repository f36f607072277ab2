/*
 * Rejects a new-company request when its symbol is of the INN, CIO or UUID kind and the
 * company-symbols grid map already holds a record with the same kind and value. Symbols of any
 * other kind pass without a lookup. For the checked kinds, it reads the code and value from the
 * request, queries the map with an AND of two equality predicates, and reports an error only when
 * the query finds a match.
 */
package ru.tordenor.clearing.company.validation;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyNewRequest;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public class CompanySymbolNotExistRule implements IValidationRule<ImdgValidationContext<CompanyNewRequest>> {

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<CompanyNewRequest> context) {
        CompanyNewRequest request = context.getValidatedObject();
        String companySymbolCode = request.getCompanySymbol();
        // Only these three kinds are checked for uniqueness, so a null code or any other code
        // returns success at once.
        if (!Arrays
            .asList(CompanySymbol.INN.getKey(), CompanySymbol.CIO.getKey(), CompanySymbol.UUID.getKey())
            .contains(companySymbolCode)) {
            return Optional.empty();
        }

        String companySymbolValue = request.getCompanySymbolValue();
        Imdg<CompanySymbols> companySymbolsImdg = context
            .obtainMap("Map_CompanySymbols", CompanySymbols.class);
        ImdgPredicateBuilder pb = companySymbolsImdg.predicateBuilder();
        ImdgPredicate companySymbolPredicate = pb.equals("companySymbol", companySymbolCode);
        ImdgPredicate companySymbolValuePredicate = pb.equals("companySymbolValue",
            companySymbolValue);

        // Both fields must match, so a record with value "X" under a different kind is not a
        // conflict; only one with the same kind and "X" is.
        ImdgPredicate andPredicate = pb.and(companySymbolPredicate, companySymbolValuePredicate);

        Collection<CompanySymbols> companySymbols = companySymbolsImdg.getCollectionObjectsByPredicate(andPredicate);
        // No matching record means the symbol is still free, so the request passes.
        if (companySymbols.isEmpty()) {
            return Optional.empty();
        }

        // The code and value are passed as message arguments so the error can name the duplicate.
        return of(CompanyErrors.CompanyWithCompanySymbolAlreadyExist, companySymbolCode, companySymbolValue);

    }
}
