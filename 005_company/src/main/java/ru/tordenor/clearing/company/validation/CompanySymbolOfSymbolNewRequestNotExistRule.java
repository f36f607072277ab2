/*
 * Rejects a request to add a symbol to a company when the company-symbols grid map already holds a
 * record for that company with the same symbol kind. The lookup matches on company id and symbol
 * kind together and ignores the symbol value, so a second entry of the same kind is refused
 * whatever its value.
 */
package ru.tordenor.clearing.company.validation;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public class CompanySymbolOfSymbolNewRequestNotExistRule implements IValidationRule<ImdgValidationContext<CompanySymbolNewRequest>> {

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<CompanySymbolNewRequest> context) {
        CompanySymbolNewRequest request = context.getValidatedObject();
        Imdg<CompanySymbols> companySymbolsImdg = context.obtainMap("Map_CompanySymbols", CompanySymbols.class);

        // Map.of rejects null keys and values, so a null company id or symbol throws a
        // NullPointerException before any lookup runs.
        Collection<CompanySymbols> companySymbols = companySymbolsImdg.getCollectionObjectsByFieldValues(
            Map.of(
                "companyId", request.getCompanyId(),
                "companySymbol", request.getCompanySymbol()
            )
        );

        if(companySymbols.isEmpty()){
            return Optional.empty();
        }

        // The error names the company id and symbol kind that already have a record.
        return of(CompanyErrors.RecordAlreadyExist, request.getCompanyId(), request.getCompanySymbol());
    }
}
