/*
 * Handles create, update and delete requests for contacts that arrive on three queue destinations,
 * reading and writing Contact objects in the "Map_Contact" grid map. Each handler checks the
 * caller's role first and then runs its validator, returning the first non-null RequestInfoUpdate
 * as the response. If both pass, it writes to the map directly, without a transaction, and returns
 * null to signal success. The map handle is fetched once in the constructor and shared by all
 * handlers.
 */
package ru.tordenor.clearing.company.service;

import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.profile.Contact;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class ContactService extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Obtained once from the provider in the constructor rather than per request.
     */
    private final Imdg<Contact> contactMap;
    private final ValidationHelper validationHelper;
    private final Function<ContactNewRequest, IValidator> contactNewRequestValidator;
    private final Function<ContactUpdateRequest, IValidator> contactUpdateRequestValidator;
    private final Function<CommonDeleteRequest, IValidator> contactDeleteRequestValidator;
    private final UserRoleVerification userRoleVerification;

    @Autowired
    public ContactService(Consumer<String, Object> kafkaQueue,
                          Producer<String, Object> kafkaProducer,
                          ImdgProvider imdgProvider, ValidationHelper validationHelper,
                          UserRoleVerification userRoleVerification,
                          @Qualifier("contactNewRequestValidator")
                                  Function<ContactNewRequest, IValidator> contactNewRequestValidator,
                          @Qualifier("contactDeleteRequestValidator")
                                  Function<CommonDeleteRequest, IValidator> contactDeleteRequestValidator,
                          @Qualifier("contactUpdateRequestValidator")
                                  Function<ContactUpdateRequest, IValidator> contactUpdateRequestValidator) {
        super(kafkaQueue, kafkaProducer);
        this.contactMap = imdgProvider.getImdg("Map_Contact", Contact.class);
        this.validationHelper = validationHelper;
        this.userRoleVerification = userRoleVerification;

        this.contactNewRequestValidator = contactNewRequestValidator;
        this.contactUpdateRequestValidator = contactUpdateRequestValidator;
        this.contactDeleteRequestValidator = contactDeleteRequestValidator;
    }

    @Override
    public void afterPropertiesSet() {
        // The "contact-delete" destination is routed to the method named companySymbolDelete in
        // this class.
        callback(ContactNewRequest.class).setFunction(this::contactNew).forDestination("contact-new", callbacks::put);
        callback(ContactUpdateRequest.class).setFunction(this::contactUpdate)
                .forDestination("contact-update", callbacks::put);
        callback(CommonDeleteRequest.class).setFunction(this::companySymbolDelete)
                .forDestination("contact-delete", callbacks::put);

        init();
    }

    /**
     * Builds a Contact from the payload's company id, type and value, then inserts it.
     */
    public RequestInfoUpdate contactNew(final BaseRequest<ContactNewRequest> userRequest) {
        log.debug("ContactNewRequest received");

        RequestInfoUpdate requestInfoUpdate = this.userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        requestInfoUpdate = this.validationHelper
                .validateTillFirstError(userRequest, contactNewRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        ContactNewRequest contactNewRequest = userRequest.getRequestPayload();

        // No id is set on the contact; the id returned by insert is the one logged.
        Contact contact = new Contact();
        contact.setCompanyId(contactNewRequest.getCompanyId());
        contact.setContactType(contactNewRequest.getContactType());
        contact.setContactValue(contactNewRequest.getContactValue());
        Long id = contactMap.insert(contact);
        log.debug("successfully processed, id {}", id);
        return null;
    }

    /**
     * Changes only the contact value of the stored contact found by the payload id; companyId and
     * contactType are left as stored.
     */
    public RequestInfoUpdate contactUpdate(BaseRequest<ContactUpdateRequest> userRequest) {
        log.debug("ContactUpdateRequest received");
        RequestInfoUpdate requestInfoUpdate = this.userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        requestInfoUpdate = this.validationHelper
                .validateTillFirstError(userRequest, contactUpdateRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        ContactUpdateRequest req = userRequest.getRequestPayload();

        Contact contact = contactMap.getSingleObjectByID(req.getId());
        contact.setContactValue(req.getContactValue());

        // Writes the modified object back, because changing the fetched contact alone is not shown
        // to update the map.
        contactMap.update(contact);
        log.debug("successfully processed, id {}", contact.getId());
        return null;
    }

    /**
     * Role check and delete validation come first. Then the contact is looked up by the payload id
     * and removed from the map.
     */
    public RequestInfoUpdate companySymbolDelete(BaseRequest<CommonDeleteRequest> userRequest) {
        log.debug("CommonDeleteRequest received for contact service.");
        RequestInfoUpdate requestInfoUpdate = this.userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        requestInfoUpdate = validationHelper
                .validateTillFirstError(userRequest, contactDeleteRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        CommonDeleteRequest req = userRequest.getRequestPayload();

        Contact contact = contactMap.getSingleObjectByID(req.getId());
        contactMap.delete(contact);

        // The id is read from the object fetched before the delete.
        log.debug("successfully deleted, id {}", contact.getId());
        return null;
    }
}
