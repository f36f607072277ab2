/*
 * Spring service that links an account to a company relation stored in the in-memory data grid and
 * turns account errors into error updates for a request. fillAccountFromRelation finds Relation
 * entries whose consumerId is the account's company. It can also narrow them by service, based on
 * the company's clearing member category. It writes the first match's id into the account. It
 * returns null on success and whenever nothing is found, and returns an error update from
 * makeError only when no category exists.
 */
package ru.tordenor.clearing.account.service;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Service
public class AccountHelper {
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Grid map Map_ClearingMemberCategory, which is searched by companyId.
     */
    private final Imdg<ClearingMemberCategory> clearingMemberCategoryMap;
    private final Imdg<Relation> relationMap;
    private final IMessageResolver messageResolver;

    @Autowired
    public AccountHelper(ImdgProvider imdgProvider,
                         IMessageResolver messageResolver) {
        this.clearingMemberCategoryMap = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        this.relationMap = imdgProvider.getImdg("Map_Relation", Relation.class);
        this.messageResolver = messageResolver;
    }

    /**
     * Changes the account in place. Callers must treat a null result as no error, even when no
     * relation id was set.
     */
    public RequestInfoUpdate fillAccountFromRelation(Account account,
                                                     Long requestId,
                                                     boolean checkClearingMemberCategory) {

        Long companyId = account.getCompanyId();

        ImdgPredicate finalRelationPredicate;
        Collection<Relation> relations;
        ImdgPredicateBuilder relationPredicateBuilder = relationMap.predicateBuilder();

        // When true, a company with no clearing member category is an error, and only certain
        // categories lead to a relation search.
        if (checkClearingMemberCategory) {
            // поиск relation с учетом ClearingMemberCategory

            ImdgPredicateBuilder clearingMemberCategoryPredicateBuilder = clearingMemberCategoryMap.predicateBuilder();
            ImdgPredicate companyIdEquals = clearingMemberCategoryPredicateBuilder.equals("companyId", companyId);

            Collection<ClearingMemberCategory> clearingMemberCategories = clearingMemberCategoryMap.getCollectionObjectsByPredicate(companyIdEquals);

            if (clearingMemberCategories.isEmpty()) {
                // The "(any)" argument fills the second placeholder of the
                // ClearingCategoryNotFound message, because no category value exists at this
                // point.
                return makeError(requestId, AccountError.ClearingCategoryNotFound, companyId, "(any)");
            }

            if (clearingMemberCategories.size() > 1) {
                // имеющий место быть косяк, обо всем расскажет в логах. Но работу не прерываем
                log.warn("ClearingMemberCategory for companyId {} contains multiply elements, use first", companyId);
            }
            // Takes whichever element the collection returns first, so the chosen category is not
            // defined when there are duplicates.
            ClearingMemberCategory clearingMemberCategory = clearingMemberCategories.iterator().next();

            ImdgPredicate consumerIdPredicate = relationPredicateBuilder.equals("consumerId", companyId);
            ImdgPredicate servicePredicate;

            String clearingCategoryValue = clearingMemberCategory.getClearingMemberCategory();
            if (IEnumKey.contains(clearingCategoryValue, ClearingCategory.B, ClearingCategory.I, ClearingCategory.V)) {
                servicePredicate = relationPredicateBuilder.equals("service", ru.tordenor.platform.enumeration.Service.MKR.getKey());
            } else if (IEnumKey.contains(clearingCategoryValue, ClearingCategory.F, ClearingCategory.C)) {
                servicePredicate = relationPredicateBuilder.equals("service", ru.tordenor.platform.enumeration.Service.FOND.getKey());
            } else {
                //по "clearingCategoryValue" нет обработки на поиск "relationPredicate"
                log.info("ClearingCategoryNotFound with clearingCategoryValue={} not implemented. Do not search Relation.", clearingCategoryValue);
                // Any other category ends the search without an error, and relationId stays
                // unchanged.
                return null;
            }
            // Both conditions must hold: same consumer company and the service chosen above.
            finalRelationPredicate = relationPredicateBuilder.and(consumerIdPredicate, servicePredicate);
            relations = relationMap.getCollectionObjectsByPredicate(finalRelationPredicate);

        } else {
            // поиск relation без учета ClearingMemberCategory
            finalRelationPredicate = relationPredicateBuilder.equals("consumerId", companyId);
            relations = relationMap.getCollectionObjectsByPredicate(finalRelationPredicate);
        }

        // A missing relation is only logged, not reported back to the request.
        if (relations.isEmpty()) {
            log.info("Relation not found: {}", finalRelationPredicate.toString());
            return null;
        }

        if (relations.size() > 1) {
            // имеющий место быть косяк, обо всем расскажет в логах. Но работу не прерываем
            log.warn("Relation for consumerId {} contains multiply elements, use first", companyId);
        }
        // As with the category, when several relations match, the first one in iteration order
        // wins.
        Relation relation = relations.iterator().next();
        account.setRelationId(relation.getId());

        return null;
    }


    /**
     * Resolves the message for the error code with args as its parameters. It returns an update
     * marking request reqId with the messaging Status.Error and that text.
     */
    public RequestInfoUpdate makeError(Long reqId,
                                       AccountError accountError,
                                       Object... args) {
        var errMsg = this.messageResolver.resolve(new EnumMessage(accountError, args));
        return new RequestInfoUpdate().setId(reqId).setStatus(Status.Error).setMessage(errMsg);
    }



}
