/*
 * Validation rules for an ExecutionDeposit, one enum constant per check, each reading grid maps
 * through the context. ClearingIsAllowed requires an Active service relation in which the
 * deposit's company is the consumer, and it stores that relation under
 * ClrngValidationStored.relation. CompanyIsNotBlocked requires the company to have Active workflow
 * status. FinancialObligationSecurity reads a ClearingCategory stored earlier under
 * ClrngValidationStored.categoryPredefined and applies only to category V.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Map;
import java.util.Optional;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.tordenor.clearing.error.ClearingErrorInternal;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum ExecutionDepositValidationRule implements IValidationRule<ImdgValidationContext<ExecutionDeposit>>
{
    /**
     * Клиринговое обслуживание по счёту дилера разрешено
     */
    ClearingIsAllowed
            {
                @Override
                public Optional<EnumMessage> validate(ImdgValidationContext<ExecutionDeposit> context)
                {
                    var validatedObject = context.getValidatedObject();
                    var relationImdg = context.obtainMap("Map_Relation", Relation.class);
                    // Takes the first relation whose consumerId equals the deposit's company id; a
                    // missing relation and an inactive one both fail with ClearingNotAllowed.
                    var relation = relationImdg.getFirstObjectByFieldValues(Map.of("consumerId", validatedObject.getCompanyId()));
                    if (relation == null || !ServiceStatus.Active.equalsByKey(relation.getServiceStatus()))
                        return of(ClearingErrorInternal.ClearingNotAllowed);
                    // The relation is stored only on success, so later readers find it only if
                    // this rule passed.
                    context.storeObject(ClrngValidationStored.relation, relation);
                    return empty();
                }
            },
    /**
     * Счёт дилера не заблокирован
     */
    AccountIsNotBlocked
            {
                @Override
                public Optional<EnumMessage> validate(ImdgValidationContext<ExecutionDeposit> context)
                {
                    var validatedObject = context.getValidatedObject();
                    //todo
                    // Проверяем, что счет дилера не заблокирован;
                    return of(ClearingErrorInternal.AccountNotActive);
                }
            },
    /**
     * Дилер "не заблокирован".
     */
    CompanyIsNotBlocked
            {
                @Override
                public Optional<EnumMessage> validate(ImdgValidationContext<ExecutionDeposit> context)
                {
                    var validatedObject = context.getValidatedObject();
                    var companyImdg = context.obtainMap("Map_Company", Company.class);
                    // Looks the company up by id; a missing company fails the same way as an
                    // inactive one.
                    var company = companyImdg.getFirstObjectByFieldValues(Map.of("id", validatedObject.getCompanyId()));
                    if (company == null || !WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()))
                        return of(ClearingErrorInternal.CompanyNotActive);
                    return empty();
                }
            },
    /**
     * Финансовые обязательства по операции покрыты операционным залогом и свободными средствами дилера
     */
    FinancialObligationSecurity
            {
                @Override
                public Optional<EnumMessage> validate(ImdgValidationContext<ExecutionDeposit> context)
                {
                    // Expects an earlier step to have stored the category under this key.
                    var category = context.<ClearingCategory>getStoredObject(ClrngValidationStored.categoryPredefined);
                    // Any category other than V passes this rule with no further check.
                    if (!category.equals(ClearingCategory.V))
                    {
                        return Optional.empty();
                    }
                    var validatedObject = context.getValidatedObject();
                    //todo
                    // Проверка, что финансовые обязательства по операции покрыты операционным залогом и свободными средствами дилера
                    return of(ClearingErrorInternal.FinancialObligationNotSatisfied);
                }
            };

    @Override
    public String ruleName()
    {
        // For example, ClearingIsAllowed is reported as "Sdf09ValidationRule.ClearingIsAllowed".
        return "Sdf09ValidationRule." + name();
    }

}
