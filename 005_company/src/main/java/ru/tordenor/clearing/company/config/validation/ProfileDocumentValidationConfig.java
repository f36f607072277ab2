/*
 * Builds the Spring beans that turn profile document create, update and delete requests into
 * validators. Each bean is a function. On every call it makes a fresh ImdgValidationContext
 * holding the request and registers the grid maps the rules will look up, taking them from the
 * injected imdgForValidation map by key. It then returns a ValidatorImpl built from that context
 * and a list of rules. The string keys given to addImdg must match the keys the rules and
 * obtainMap name, such as "Map_Company", because grids are resolved through the context by that
 * key.
 */
package ru.tordenor.clearing.company.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.zennonia.platform.dictionary.DocumentTypeDictionary;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentUpdateRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.EndDtAfterStartDtRule;
import ru.tordenor.clearing.validation.common.rules.FieldNotBlankRequiredRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

import static ru.tordenor.clearing.company.error.CompanyErrors.CompanyNotFound;
import static ru.tordenor.clearing.company.error.CompanyErrors.DictionaryNotFound;
import static ru.tordenor.clearing.company.error.CompanyErrors.RecordNotFound;
import static ru.tordenor.clearing.company.error.CompanyErrors.RequiredFieldEmpty;
import static ru.tordenor.clearing.company.error.CompanyErrors.WrongFieldValue;

/**
 * Holds no state of its own; each validator bean closes only over the map of grids injected into
 * its method, so the three beans share nothing else.
 */
@Configuration
public class ProfileDocumentValidationConfig {

    /**
     * Validator for new profile documents. IdPresentRule checks companyId against Map_Company, and
     * DictionaryPresentRule checks documentType against the document type dictionary.
     * Required-field rules cover issueDate, issuer, number and validToDate, and
     * EndDtAfterStartDtRule compares validFromDate with validToDate.
     */
    @Bean("profileDocumentNewRequestValidation")
    public Function<ProfileDocumentNewRequest, IValidator> profileDocumentNewRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (ProfileDocumentNewRequest profileDocumentNewRequest) -> {
            // A new context per request keeps one request's validated object and registered maps
            // from leaking into another call of the same function.
            ImdgValidationContext<ProfileDocumentNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(profileDocumentNewRequest);
            // Registers each grid under the same key it has in the injected map; the value is
            // passed through as-is, so a key missing from imdgForValidation is not caught at this
            // point.
            Consumer<String> addImdg = (String id) -> context.addImdg(id, imdgForValidation.get(id));
            addImdg.accept("Map_Company");
            addImdg.accept("Map_DocumentTypeDictionary");
            addImdg.accept("Map_ProfileDocument");

            // Each rule gets the field name it reports on, the getter that reads that field from
            // the request, and the CompanyErrors codes it may report, all passed to ValidatorImpl
            // in this order.
            return new ValidatorImpl(context,
                    /*Идентификатор*/
                    IdPresentRule.instance("companyId", ProfileDocumentNewRequest::getCompanyId,
                            "Map_Company", Company.class, RequiredFieldEmpty, CompanyNotFound),

                    /*Тип документа*/
                    DictionaryPresentRule.instance("documentType", ProfileDocumentNewRequest::getDocumentType,
                            "Map_DocumentTypeDictionary", DocumentTypeDictionary.class, RequiredFieldEmpty, DictionaryNotFound),

                    /*Дата выдачи*/
                    FieldRequiredRule.instance("issueDate", ProfileDocumentNewRequest::getIssueDate, RequiredFieldEmpty),

                    /*Кем выдан*/
                    FieldNotBlankRequiredRule.instance("issuer", ProfileDocumentNewRequest::getIssuer, RequiredFieldEmpty),

                    /*Номер документа*/
                    FieldNotBlankRequiredRule.instance("number", ProfileDocumentNewRequest::getNumber, RequiredFieldEmpty),

                    /*Дата действия до*/
                    FieldRequiredRule.instance("validToDate", ProfileDocumentNewRequest::getValidToDate, RequiredFieldEmpty),

                    /*Период действия*/
                    EndDtAfterStartDtRule.instance("validFromDate", "validToDate", ProfileDocumentNewRequest::getValidFromDate,
                            ProfileDocumentNewRequest::getValidToDate, RequiredFieldEmpty, WrongFieldValue, false)
            );
        };
    }

    /**
     * Validator for profile document updates. Unlike creation, the record itself must be found by
     * id in Map_ProfileDocument. The companyId and documentType lookups take an extra false
     * argument, and no rule here covers issueDate, issuer or number.
     */
    @Bean("profileDocumentUpdateRequestValidation")
    public Function<ProfileDocumentUpdateRequest, IValidator> profileDocumentUpdateRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (ProfileDocumentUpdateRequest profileDocumentUpdateRequest) -> {
            // Built per call, so each update request is validated against its own context.
            ImdgValidationContext<ProfileDocumentUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(profileDocumentUpdateRequest);
            Consumer<String> addImdg = (String id) -> context.addImdg(id, imdgForValidation.get(id));
            addImdg.accept("Map_Company");
            addImdg.accept("Map_DocumentTypeDictionary");
            addImdg.accept("Map_ProfileDocument");

            return new ValidatorImpl(context,
                    /*Идентификатор*/
                    IdPresentRule.instance("id", ProfileDocumentUpdateRequest::getId,
                            "Map_ProfileDocument", ProfileDocument.class, RequiredFieldEmpty, RecordNotFound),

                    /*Юр лицо*/
                    IdPresentRule.instance("companyId", ProfileDocumentUpdateRequest::getCompanyId,
                            "Map_Company", Company.class, RequiredFieldEmpty, CompanyNotFound, false),

                    /*Тип документа*/
                    DictionaryPresentRule.instance("documentType", ProfileDocumentUpdateRequest::getDocumentType,
                            "Map_DocumentTypeDictionary", DocumentTypeDictionary.class, RequiredFieldEmpty, DictionaryNotFound, false),

                    /*Период действия*/
                    EndDtAfterStartDtRule.instance("validFromDate", "validToDate", ProfileDocumentUpdateRequest::getValidFromDate,
                            ProfileDocumentUpdateRequest::getValidToDate, RequiredFieldEmpty, WrongFieldValue, false)
            );
        };
    }

    /**
     * Validator for profile document deletion. The id must match a ProfileDocument in
     * Map_ProfileDocument. The extra lambda given to IdPresentRule takes a ProfileDocument and
     * checks that its owning company exists.
     */
    @Bean("profileDocumentDeleteRequestValidation")
    public Function<CommonDeleteRequest, IValidator> profileDocumentDeleteRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (CommonDeleteRequest profileDocumentDeleteRequest) -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(profileDocumentDeleteRequest);
            Consumer<String> addImdg = (String id) -> context.addImdg(id, imdgForValidation.get(id));
            // Map_Company has to be registered here because the owner check below reads it back
            // from the context with obtainMap.
            addImdg.accept("Map_Company");
            addImdg.accept("Map_DocumentTypeDictionary");
            addImdg.accept("Map_ProfileDocument");

            return new ValidatorImpl(context,
                    /*Идентификатор*/
                    IdPresentRule.instance("id", CommonDeleteRequest::getId, "Map_ProfileDocument",
                            ProfileDocument.class, RequiredFieldEmpty, RecordNotFound,

                            /*Проверка владельца Юр лица*/
                            (ProfileDocument profileDoc) -> {
                                // Fetches the company grid, typed as Company, from the same
                                // context this validator was built on.
                                Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
                                Company company = companyImdg.getSingleObjectByID(profileDoc.getCompanyId());
                                // A document whose companyId has no match in Map_Company yields
                                // CompanyNotFound, so such a document cannot pass deletion.
                                if (company == null) return CompanyNotFound;
                                // Null is returned when the owner is found, meaning this check
                                // adds no error.
                                return null;
                            })
            );
        };
    }
}
