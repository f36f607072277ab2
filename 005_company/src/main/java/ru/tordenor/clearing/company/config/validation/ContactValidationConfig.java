/*
 * Spring configuration providing validator factories for contact requests: create, update and
 * delete. Each bean is a Function that, for every request, builds a new ImdgValidationContext,
 * sets the request as the validated object and registers the grid maps its rules need. It then
 * returns a ValidatorImpl over the context and an ordered list of rules. Id rules find records in
 * a grid, and their optional callbacks receive the found record and return an error or null for
 * success.
 */
package ru.tordenor.clearing.company.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.profile.Contact;
import ru.zennonia.platform.dictionary.ContactTypeDictionary;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactUpdateRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class ContactValidationConfig {

    /**
     * Create factory: companyId must name an existing Company, contactType must exist in the
     * contact-type dictionary, and contactValue must be present.
     */
    @Bean("contactNewRequestValidator")
    public Function<ContactNewRequest, IValidator> contactNewRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return contactNewRequest -> {
            ImdgValidationContext<ContactNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(contactNewRequest);

            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Company");
            addImdg.accept("Map_ContactTypeDictionary");

            // The company check comes before the contact fields, and its two error codes
            // distinguish a missing companyId from an unknown one.
            return new ValidatorImpl(context,
                    IdPresentRule.instance(
                            "companyId",
                            ContactNewRequest::getCompanyId,
                            "Map_Company",
                            Company.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CompanyNotFound
                    ),
                    DictionaryPresentRule.instance(
                            "contactType",
                            ContactNewRequest::getContactType,
                            "Map_ContactTypeDictionary",
                            ContactTypeDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound
                    ),
                    FieldRequiredRule.instance(
                            "contactValue",
                            ContactNewRequest::getContactValue,
                            CompanyErrors.RequiredFieldEmpty
                    )
            );
        };
    }

    /**
     * Update factory: the contact must exist in Map_Contact, its type may not change, and any
     * supplied type must be known to the dictionary.
     */
    @Bean("contactUpdateRequestValidator")
    public Function<ContactUpdateRequest, IValidator> contactUpdateRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return contactUpdateRequest -> {
            ImdgValidationContext<ContactUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(contactUpdateRequest);

            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            // Map_Company is not registered, since no update rule looks up the owning company.
            addImdg.accept("Map_Contact");
            addImdg.accept("Map_ContactTypeDictionary");

            return new ValidatorImpl(context,
                    IdPresentRule.instance(
                            "id",
                            ContactUpdateRequest::getId,
                            "Map_Contact",
                            Contact.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.ContactNotFound,
                            contact -> {
                                // The callback uses the captured request, the same object held in
                                // the context; when no contactType is sent, the stored type is
                                // kept and nothing is compared.
                                if (contactUpdateRequest.getContactType() == null) {
                                    return null;
                                }
                                // The comparison ignores case, so "email" against a stored "EMAIL"
                                // passes, while "phone" against "EMAIL" returns EditContactType.
                                if (!contactUpdateRequest.getContactType().equalsIgnoreCase(contact.getContactType())) {
                                    return CompanyErrors.EditContactType;
                                }
                                return null;
                            }
                    ),
                    DictionaryPresentRule.instance(
                            "contactType",
                            ContactUpdateRequest::getContactType,
                            "Map_ContactTypeDictionary",
                            ContactTypeDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false
                    )
            );
        };
    }

    /**
     * Delete factory: the id must name an existing contact, and the company that contact belongs
     * to must still exist.
     */
    @Bean("contactDeleteRequestValidator")
    public Function<CommonDeleteRequest, IValidator> contactDeleteRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return contactDeleteRequest -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(contactDeleteRequest);

            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));

            // Both grids are registered: Map_Contact for the id rule and Map_Company for the owner
            // lookup in the callback.
            addImdg.accept("Map_Company");
            addImdg.accept("Map_Contact");

            return new ValidatorImpl(context,
                    IdPresentRule.instance(
                            "id",
                            CommonDeleteRequest::getId,
                            "Map_Contact",
                            Contact.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.RecordNotFound,
                            contact -> {
                                // The company grid is obtained from the context by name and typed
                                // as Company, then queried with the contact's companyId.
                                Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
                                Company company = companyImdg.getSingleObjectByID(contact.getCompanyId());
                               // When the owning company is absent the callback reports
                               // ContactNotFound, not CompanyNotFound; a non-null company passes
                               // with null.
                               if (company == null) {
                                   return CompanyErrors.ContactNotFound;
                               }
                               return null;
                            }
                    )
            );
        };
    }

}
