/*
 * Builds the Spring validator beans for relation create, update and delete requests. Each bean is
 * a function that, per request, creates an ImdgValidationContext holding the request and registers
 * the needed grids from the injected imdgForValidation map under their keys. It then returns a
 * ValidatorImpl with the rules to apply. Rules and obtainMap find grids through the context by
 * those same keys, so any key they use must be registered in that bean. The set of registered maps
 * differs between the three beans.
 */
package ru.tordenor.clearing.company.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.platform.dictionary.ClearingCategoryDictionary;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.RelationNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.RelationUpdateRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

import static ru.tordenor.clearing.company.error.CompanyErrors.CompanyNotFound;
import static ru.tordenor.clearing.company.error.CompanyErrors.DictionaryNotFound;
import static ru.tordenor.clearing.company.error.CompanyErrors.RelationNotFound;
import static ru.tordenor.clearing.company.error.CompanyErrors.RequiredFieldEmpty;

@Configuration
public class RelationValidationConfig {
    /**
     * Validator for new relations. companyId must match a Company in Map_Company, and
     * clearingMemberCategory is checked against the clearing category dictionary with an extra
     * false argument. serviceStatus is checked against the service status dictionary.
     */
    @Bean("relationNewRequestValidation")
    public Function<RelationNewRequest, IValidator> relationNewRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (RelationNewRequest relationNewRequest) -> {
            // A fresh context per call keeps each request's validated object separate.
            ImdgValidationContext<RelationNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(relationNewRequest);
            // Registers under each key whatever the injected map holds for it, without checking
            // that the key is present.
            Consumer<String> addImdg = (String id) -> context.addImdg(id, imdgForValidation.get(id));
            addImdg.accept("Map_Company");
            addImdg.accept("Map_ClearingCategoryDictionary");
            addImdg.accept("Map_WorkflowStatusDictionary");
            addImdg.accept("Map_ServiceStatusDictionary");

            return new ValidatorImpl(context,
                    /*Идентификатор*/
                    IdPresentRule.instance("companyId", RelationNewRequest::getCompanyId,
                            "Map_Company", Company.class, RequiredFieldEmpty, CompanyNotFound),

                    /*Категория клирингового участника*/
                    DictionaryPresentRule.instance("clearingMemberCategory", RelationNewRequest::getClearingMemberCategory,
                            "Map_ClearingCategoryDictionary", ClearingCategoryDictionary.class,
                            RequiredFieldEmpty, DictionaryNotFound, false),

                    /*Сервисный статус*/
                    DictionaryPresentRule.instance("serviceStatus", RelationNewRequest::getServiceStatus,
                            "Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
                            RequiredFieldEmpty, DictionaryNotFound)
            );
        };
    }

    /**
     * Validator for relation updates. The relation must be found by id in Map_Relation, and its
     * consumer company is checked by the lambda below. serviceStatus is checked against its
     * dictionary, and no rule here covers companyId or the clearing category.
     */
    @Bean("relationUpdateRequestValidation")
    public Function<RelationUpdateRequest, IValidator> relationUpdateRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (RelationUpdateRequest relationUpdateRequest) -> {
            ImdgValidationContext<RelationUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(relationUpdateRequest);
            Consumer<String> addImdg = (String id) -> context.addImdg(id, imdgForValidation.get(id));
            // Map_Company is registered because the consumer check below obtains it from the
            // context directly rather than through a rule.
            addImdg.accept("Map_Relation");
            addImdg.accept("Map_Company");
            addImdg.accept("Map_WorkflowStatusDictionary");
            addImdg.accept("Map_ServiceStatusDictionary");

            return new ValidatorImpl(context,
                    /*Идентификатор*/
                    IdPresentRule.instance("id", RelationUpdateRequest::getId,
                            "Map_Relation", Relation.class, RequiredFieldEmpty, RelationNotFound,

                            /*проверка Потребитель*/
                            (Relation relation) -> {
                                // A Relation with no consumerId passes this check at once; null
                                // means no error, so the company lookup runs only when consumerId
                                // is set.
                                if (relation.getConsumerId() == null) return null;
                                Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
                                Company company = companyImdg.getSingleObjectByID(relation.getConsumerId());
                                // A consumerId with no matching entry in Map_Company yields
                                // CompanyNotFound.
                                if (company == null) return CompanyNotFound;
                                return null;
                            }),

                    /*Сервисный статус*/
                    DictionaryPresentRule.instance("serviceStatus", RelationUpdateRequest::getServiceStatus,
                            "Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
                            RequiredFieldEmpty, DictionaryNotFound)
            );
        };
    }

    /**
     * Validator for relation deletion. Its only rule is that the id names an existing Relation, so
     * Map_Relation is the only grid registered.
     */
    @Bean("relationDeleteRequestValidation")
    public Function<CommonDeleteRequest, IValidator> relationDeleteRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (CommonDeleteRequest relationDeleteRequest) -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(relationDeleteRequest);
            Consumer<String> addImdg = (String id) -> context.addImdg(id, imdgForValidation.get(id));
            addImdg.accept("Map_Relation");

            // Unlike the update validator, no consumer check is attached here, so the consumer's
            // company is not looked up on deletion.
            return new ValidatorImpl(context,
                    /*Идентификатор*/
                    IdPresentRule.instance("id", CommonDeleteRequest::getId,
                            "Map_Relation", Relation.class, RequiredFieldEmpty, RelationNotFound)
            );
        };
    }
}
