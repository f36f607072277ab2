/*
 * Integration tests for the jobs that act on a company record itself. Each test stores its
 * starting state straight into grid maps through the base helpers, sends one request on the job's
 * topic and asserts the reply status. It then reads grid maps and the listened outbound topics to
 * check the effects. Every test builds its own company with a fresh grid id, so lookups by company
 * id see only that test's data. The grid, dictionaries and broker are still shared across tests.
 * Repeat sends inside a test cover the refusal paths: duplicates, the id -1, a user without a role
 * and a company with liabilities.
 */
package ru.tordenor.clearing.company;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountTerminationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyInfoUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactNewRequest;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.liabilities.LiabilitiesClaimsAssets;
import ru.zennonia.classes.statics.data.profile.Contact;

/** Jobs on the company itself: new/update/delete/block, the termination round trip, profile, gateway batch. */
class CompanyJobsTest extends CompanyTestBase {

    /**
     * Stores an active relation in which the company is the consumer of the given service, with
     * supplier id 1. The returned object is kept so the test can reread the same relation by id
     * after the job has run.
     */
    private Relation relation(Company company, String service) {
        Relation relation = new Relation();
        relation.setConsumerId(company.getId());
        relation.setSupplierId(1L);
        relation.setService(service);
        relation.setServiceStatus(ServiceStatus.Active.getKey());
        return put("Map_Relation", relation);
    }

    /**
     * company-new must store the company and its INN symbol and ask for an information account. An
     * identical second request must be refused because the symbol value is already taken.
     */
    @Test
    void companyNewCreatesCompanyAndAsksForInformationAccount() {
        CompanyNewRequest req = new CompanyNewRequest();
        req.setShortName("Alpha");
        req.setCompanySymbol("INN");
        req.setCompanySymbolValue("7700000001");
        req.setWorkflowStatus("ACTV");
        ok(send("company-new", req));
        // The service assigns the company id, so the test finds the new company through the unique
        // symbol value it sent.
        CompanySymbols symbol = imdg.getImdg("Map_CompanySymbols", CompanySymbols.class)
                .getFirstObjectByFieldValues(Map.of("companySymbolValue", "7700000001"));
        assertEquals("Alpha", get("Map_Company", Company.class, symbol.getCompanyId()).getShortName());
        // The outbound message is matched on the new company's id, so messages left on the topic
        // by other tests cannot satisfy it.
        assertNotNull(sentTo("information-account-system-new", "companyId", symbol.getCompanyId()));
        // the same INN again is refused
        refused(send("company-new", req), CompanyErrors.CompanyWithCompanySymbolAlreadyExist);
    }

    /**
     * An update that sets BLKD must rename the company, close its active MKR relation and publish
     * an account-termination message for it, all in one job.
     */
    @Test
    void companyUpdateBlocksAndTerminatesAccounts() {
        Company company = company(WorkflowStatus.Active);
        Relation relation = relation(company, "MKR");
        CompanyNewRequest req = new CompanyNewRequest();
        req.setId(company.getId());
        req.setShortName("Renamed");
        req.setWorkflowStatus("BLKD");
        // Sent with ActionType.UPDATE and no user id, so no user role is involved;
        // roleIsCheckedWhenRequestCarriesUser shows the refusal when a user id is set.
        ok(send("company-update", req, ActionType.UPDATE, null));
        assertEquals("Renamed", get("Map_Company", Company.class, company.getId()).getShortName());
        assertEquals(ServiceStatus.Closed.getKey(), get("Map_Relation", Relation.class, relation.getId()).getServiceStatus());
        assertNotNull(sentTo("account-termination", "companyId", company.getId()));
        // With the id cleared, the same payload sent on company-new as an UPDATE is expected to
        // fail; only the Error status is checked, not a particular code.
        req.setId(null);
        assertEquals(ru.tordenor.clearing.platform.messaging.service.Status.Error,
                send("company-new", req, ActionType.UPDATE, null).getStatus());
    }

    /**
     * Blocking a company whose account carries liabilities must be refused with
     * CompanyAlreadyHasLiabilities, and the stored status must stay ACTV. The job is sent on
     * company-new with ActionType.UPDATE.
     */
    @Test
    void companyUpdateWithLiabilitiesIsRolledBack() {
        Company company = company(WorkflowStatus.Active);
        Account account = new Account();
        account.setCompanyId(company.getId());
        put("Map_Account", account);
        // The liability is tied to the account by the id the account has after it was stored, and
        // the account is tied to the company. This is the chain the refusal depends on.
        LiabilitiesClaimsAssets liability = new LiabilitiesClaimsAssets();
        liability.setAccountId(account.getId());
        liability.setLiabilitiesQuantity(BigDecimal.TEN);
        put("Map_LiabilitiesClaimsAssets", liability);
        CompanyNewRequest req = new CompanyNewRequest();
        req.setId(company.getId());
        req.setShortName("Debtor");
        req.setWorkflowStatus("BLKD");
        refused(send("company-new", req, ActionType.UPDATE, null), CompanyErrors.CompanyAlreadyHasLiabilities);
        assertEquals("ACTV", get("Map_Company", Company.class, company.getId()).getWorkflowStatus());
    }

    /**
     * Deleting an active company blocks it rather than removing it and publishes
     * account-termination. A second delete on the now blocked company is refused with
     * CompanyDisabled.
     */
    @Test
    void companyDeleteBlocksActiveCompanyOnly() {
        Company company = company(WorkflowStatus.Active);
        ok(send("company-delete", idRequest(company.getId())));
        assertEquals("BLKD", get("Map_Company", Company.class, company.getId()).getWorkflowStatus());
        assertNotNull(sentTo("account-termination", "companyId", company.getId()));
        refused(send("company-delete", idRequest(company.getId())), CompanyErrors.CompanyDisabled);
    }

    /**
     * company-block must set BLKD and close the company's active FOND relation. An id with no
     * company behind it is refused with CompanyNotFound.
     */
    @Test
    void companyBlockClosesRelations() {
        Company company = company(WorkflowStatus.Active);
        Relation relation = relation(company, "FOND");
        ok(send("company-block", idRequest(company.getId())));
        assertEquals("BLKD", get("Map_Company", Company.class, company.getId()).getWorkflowStatus());
        assertEquals(ServiceStatus.Closed.getKey(), get("Map_Relation", Relation.class, relation.getId()).getServiceStatus());
        refused(send("company-block", idRequest(-1L)), CompanyErrors.CompanyNotFound);
    }

    /**
     * The second termination step, given only the company id, must leave the company BLKD and its
     * MKR relation closed.
     */
    @Test
    void accountTerminationStep2FinishesTermination() {
        Company company = company(WorkflowStatus.Active);
        Relation relation = relation(company, "MKR");
        AccountTerminationRequest req = new AccountTerminationRequest();
        req.setCompanyId(company.getId());
        ok(send("account-termination-step2", req));
        assertEquals("BLKD", get("Map_Company", Company.class, company.getId()).getWorkflowStatus());
        assertEquals(ServiceStatus.Closed.getKey(), get("Map_Relation", Relation.class, relation.getId()).getServiceStatus());
    }

    /**
     * company-info-update writes the full name onto the company and the description onto the
     * stored profile. The later send with id -1 goes to company-info-new and is refused with
     * CompanyNotFound.
     */
    @Test
    void companyInfoUpdateCopiesProfile() {
        Company company = company(WorkflowStatus.Active);
        CompanyInfoUpdateRequest req = new CompanyInfoUpdateRequest();
        req.setId(company.getId());
        req.setFullName("Alpha Full");
        req.setDescription("about");
        ok(send("company-info-update", req));
        Company stored = get("Map_Company", Company.class, company.getId());
        assertEquals("Alpha Full", stored.getFullName());
        assertEquals("about", stored.getProfile().getDescription());
        req.setId(-1L);
        refused(send("company-info-new", req), CompanyErrors.CompanyNotFound);
    }

    /**
     * The same delete that succeeds without a user is refused with UserVerifyDenial once it
     * carries user id 777, for which no role data is stored in the grid.
     */
    @Test
    void roleIsCheckedWhenRequestCarriesUser() {
        Company company = company(WorkflowStatus.Active);
        refused(send("company-delete", idRequest(company.getId()), ActionType.NEW, 777L), CompanyErrors.UserVerifyDenial);
    }

    /**
     * One gateway request carries the company and its children: an extra INN symbol, a contact, a
     * category, a client code and an empty document list. The test checks that each lands in its
     * map or topic under the new company id.
     */
    @Test
    void gatewayRequestCreatesCompanyWithChildren() {
        CompanyNewRequest company = new CompanyNewRequest();
        company.setShortName("Gw");
        company.setCompanySymbol("UUID");
        company.setCompanySymbolValue("gw-uuid-1");
        company.setWorkflowStatus("ACTV");
        company.setTradingCode("TRD1");
        CompanySymbolNewRequest inn = new CompanySymbolNewRequest();
        inn.setCompanySymbol("INN");
        inn.setCompanySymbolValue("7700000099");
        ContactNewRequest contact = new ContactNewRequest();
        contact.setContactType("PHON");
        contact.setContactValue("+7 495 000");
        ClearingMemberCategoryNewRequest category = new ClearingMemberCategoryNewRequest();
        category.setClearingMemberCategory("B");
        ClientCodeNewRequest clientCode = new ClientCodeNewRequest();
        clientCode.setCode("CC1");
        CompanyGatewayRequest req = new CompanyGatewayRequest();
        req.setUuid("gw-uuid-1");
        req.setCompany(company);
        req.setCompanySymbols(new java.util.ArrayList<>(List.of(inn)));
        req.setContacts(List.of(contact));
        req.setProfileDocuments(List.of());
        req.setCategories(List.of(category));
        req.setClientCodes(List.of(clientCode));
        ok(send("company-gateway-request", req));
        // The company is located through the UUID symbol, whose value equals the request's uuid.
        CompanySymbols symbol = imdg.getImdg("Map_CompanySymbols", CompanySymbols.class)
                .getFirstObjectByFieldValues(Map.of("companySymbolValue", "gw-uuid-1"));
        Long companyId = symbol.getCompanyId();
        assertEquals("TRD1", get("Map_Company", Company.class, companyId).getTradingCode());
        assertNotNull(imdg.getImdg("Map_CompanySymbols", CompanySymbols.class)
                .getFirstObjectByFieldValues(Map.of("companyId", companyId, "companySymbol", "INN")));
        assertEquals("+7 495 000", imdg.getImdg("Map_Contact", Contact.class)
                .getFirstObjectByFieldValues(Map.of("companyId", companyId)).getContactValue());
        // Client codes are not stored by this service; they are forwarded as a message carrying
        // the company id.
        assertNotNull(sentTo("client-code-new-from-api-um-company", "companyId", companyId));
        // sent again, the same company is found by its UUID and updated, not created twice
        company.setShortName("Gw2");
        ok(send("company-gateway-request", req));
        assertEquals("Gw2", get("Map_Company", Company.class, companyId).getShortName());
    }
}
