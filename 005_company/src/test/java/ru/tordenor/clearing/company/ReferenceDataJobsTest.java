/*
 * Integration tests for the create, update and delete jobs on a company's reference data. Each
 * test runs new, update and delete on one fresh company, with a refused request after each step to
 * check the error code for bad input. Records the service creates are found through first by
 * company id, because the service assigns their ids. Several tests also check side effects on
 * Map_Relation, where MKR and FOND relations are opened or closed as categories, documents and
 * relations change.
 */
package ru.tordenor.clearing.company;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyRoleSetNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyRoleSetUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.RelationNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.RelationUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.SettlementHousePropertyNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.SettlementHousePropertyUpdateRequest;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanyRoleSet;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.company.SettlementHouseProperties;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.profile.Contact;
import ru.zennonia.classes.statics.data.profile.ProfileDocument;

/** Jobs on a company's reference data: categories, role sets, symbols, contacts, documents, relations, SHP. */
class ReferenceDataJobsTest extends CompanyTestBase {

    /**
     * Returns the first record whose fields equal all the given values; which record comes first
     * when several match is left to the grid.
     */
    private <T extends ru.tordenor.platform.classes.base.TordenorObjectBase> T first(String map, Class<T> type, Map<String, ?> values) {
        return imdg.getImdg(map, type).getFirstObjectByFieldValues(values);
    }

    /**
     * Looks up the company's relation for one service. Tests call it after the jobs have run, to
     * see relations the service created itself.
     */
    private Relation relation(Long companyId, String service) {
        return first("Map_Relation", Relation.class, Map.of("consumerId", companyId, "service", service));
    }

    /**
     * Covers the category lifecycle and its effect on relations. Adding category B opens an MKR
     * relation, changing to C brings a FOND relation, and deleting the category closes that FOND
     * relation. An unknown code or id is refused at each step.
     */
    @Test
    void clearingMemberCategoryNewUpdateDelete() {
        Company company = company(WorkflowStatus.Active);
        ClearingMemberCategoryNewRequest req = new ClearingMemberCategoryNewRequest();
        req.setCompanyId(company.getId());
        req.setClearingMemberCategory("B");
        ok(send("clearing-member-category-new", req));
        ClearingMemberCategory category = first("Map_ClearingMemberCategory", ClearingMemberCategory.class,
                Map.of("companyId", company.getId()));
        // The test never stores an MKR relation, so an active one here was opened by the
        // category-new job.
        assertEquals("ACTV", relation(company.getId(), "MKR").getServiceStatus());
        req.setClearingMemberCategory("Z");
        // "Z" is not among the seeded category codes, so the lookup in the dictionary fails.
        refused(send("clearing-member-category-new", req), CompanyErrors.DictionaryNotFound);

        ClearingMemberCategoryUpdateRequest update = new ClearingMemberCategoryUpdateRequest();
        update.setId(category.getId());
        update.setClearingMemberCategory("C");
        ok(send("clearing-member-category-update", update));
        assertEquals("C", get("Map_ClearingMemberCategory", ClearingMemberCategory.class, category.getId()).getClearingMemberCategory());
        // No FOND relation was stored by the test, so its presence comes from switching the
        // category to "C".
        assertNotNull(relation(company.getId(), "FOND"));
        update.setId(-1L);
        refused(send("clearing-member-category-update", update), CompanyErrors.CategoryNotFound);

        ok(send("clearing-member-category-delete", idRequest(category.getId())));
        assertNull(get("Map_ClearingMemberCategory", ClearingMemberCategory.class, category.getId()));
        // After the category is deleted, the FOND relation is kept but its status is set to
        // Closed.
        assertEquals(ServiceStatus.Closed.getKey(), relation(company.getId(), "FOND").getServiceStatus());
        refused(send("clearing-member-category-delete", idRequest(-1L)), CompanyErrors.CategoryNotFound);
    }

    /**
     * Role sets: a new ODEP role is stored ACTV, and the same role again for the same company is
     * refused. Update moves the role to SETH, and delete removes the record. The id -1 gets
     * RecordNotFound on update and delete.
     */
    @Test
    void companyRoleSetNewUpdateDelete() {
        Company company = company(WorkflowStatus.Active);
        CompanyRoleSetNewRequest req = new CompanyRoleSetNewRequest();
        req.setCompanyId(company.getId());
        req.setCompanyRole("ODEP");
        ok(send("company-role-sets-new", req));
        CompanyRoleSet role = first("Map_CompanyRoleSet", CompanyRoleSet.class, Map.of("companyId", company.getId()));
        assertEquals("ACTV", role.getWorkflowStatus());
        refused(send("company-role-sets-new", req), CompanyErrors.RecordAlreadyExist);

        CompanyRoleSetUpdateRequest update = new CompanyRoleSetUpdateRequest();
        update.setId(role.getId());
        update.setCompanyId(company.getId());
        update.setCompanyRole("SETH");
        ok(send("company-role-sets-update", update));
        assertEquals("SETH", get("Map_CompanyRoleSet", CompanyRoleSet.class, role.getId()).getCompanyRole());
        update.setId(-1L);
        refused(send("company-role-sets-update", update), CompanyErrors.RecordNotFound);

        ok(send("company-role-sets-delete", idRequest(role.getId())));
        assertNull(get("Map_CompanyRoleSet", CompanyRoleSet.class, role.getId()));
        refused(send("company-role-sets-delete", idRequest(-1L)), CompanyErrors.RecordNotFound);
    }

    /**
     * A TRDC symbol value is mirrored into the company's trading code on create and on update.
     * Switching an existing symbol to another kind (CLRC) is refused with EditCompanySymbols.
     */
    @Test
    void companySymbolNewUpdateDelete() {
        Company company = company(WorkflowStatus.Active);
        CompanySymbolNewRequest req = new CompanySymbolNewRequest();
        req.setCompanyId(company.getId());
        req.setCompanySymbol("TRDC");
        req.setCompanySymbolValue("T001");
        ok(send("company-symbol-new", req));
        assertEquals("T001", get("Map_Company", Company.class, company.getId()).getTradingCode());
        refused(send("company-symbol-new", req), CompanyErrors.RecordAlreadyExist);
        // Looked up after the duplicate was refused, so the company has a single symbol to find.
        CompanySymbols symbol = first("Map_CompanySymbols", CompanySymbols.class, Map.of("companyId", company.getId()));

        CompanySymbolUpdateRequest update = new CompanySymbolUpdateRequest();
        update.setId(symbol.getId());
        update.setCompanyId(company.getId());
        update.setCompanySymbol("TRDC");
        update.setCompanySymbolValue("T002");
        ok(send("company-symbol-update", update));
        assertEquals("T002", get("Map_Company", Company.class, company.getId()).getTradingCode());
        update.setCompanySymbol("CLRC");
        refused(send("company-symbol-update", update), CompanyErrors.EditCompanySymbols);

        ok(send("company-symbol-delete", idRequest(symbol.getId())));
        assertNull(get("Map_CompanySymbols", CompanySymbols.class, symbol.getId()));
        // Deleting the TRDC symbol is expected to change the company's trading code too.
        assertEquals("", get("Map_Company", Company.class, company.getId()).getTradingCode());
        refused(send("company-symbol-delete", idRequest(-1L)), CompanyErrors.RecordNotFound);
    }

    /**
     * Contacts: a contact without a value is refused with RequiredFieldEmpty. The value of a
     * stored contact can be changed, but changing its type is refused with EditContactType.
     */
    @Test
    void contactNewUpdateDelete() {
        Company company = company(WorkflowStatus.Active);
        ContactNewRequest req = new ContactNewRequest();
        req.setCompanyId(company.getId());
        req.setContactType("MAIL");
        req.setContactValue("a@b.c");
        ok(send("contact-new", req));
        Contact contact = first("Map_Contact", Contact.class, Map.of("companyId", company.getId()));
        // Only the value is cleared; type and company stay valid, so the refusal is for the
        // missing value.
        req.setContactValue(null);
        refused(send("contact-new", req), CompanyErrors.RequiredFieldEmpty);

        ContactUpdateRequest update = new ContactUpdateRequest();
        update.setId(contact.getId());
        update.setContactType("MAIL");
        update.setContactValue("x@y.z");
        ok(send("contact-update", update));
        assertEquals("x@y.z", get("Map_Contact", Contact.class, contact.getId()).getContactValue());
        update.setContactType("PHON");
        refused(send("contact-update", update), CompanyErrors.EditContactType);

        ok(send("contact-delete", idRequest(contact.getId())));
        assertNull(get("Map_Contact", Contact.class, contact.getId()));
        refused(send("contact-delete", idRequest(-1L)), CompanyErrors.RecordNotFound);
    }

    /**
     * Profile documents: creation, then a request whose validity ends before it starts is expected
     * to fail, checked only by status. Updating the type publishes an account-termination message
     * keyed by the document id, and deleting the document closes the company's active MKR
     * relation.
     */
    @Test
    void profileDocumentNewUpdateDelete() {
        Company company = company(WorkflowStatus.Active);
        ProfileDocumentNewRequest req = new ProfileDocumentNewRequest();
        req.setCompanyId(company.getId());
        req.setDocumentType("CNTR");
        req.setIssueDate(LocalDate.of(2024, 1, 10));
        req.setIssuer("Exchange");
        req.setNumber("N-1");
        req.setValidFromDate(LocalDate.of(2024, 1, 10));
        req.setValidToDate(LocalDate.of(2025, 1, 10));
        ok(send("profile-document-new", req));
        ProfileDocument document = first("Map_ProfileDocument", ProfileDocument.class, Map.of("companyId", company.getId()));
        // The validity end now lies before both the issue date and the validity start.
        req.setValidToDate(LocalDate.of(2023, 1, 1));
        assertEquals(ru.tordenor.clearing.platform.messaging.service.Status.Error,
                send("profile-document-new", req).getStatus());

        ProfileDocumentUpdateRequest update = new ProfileDocumentUpdateRequest();
        update.setId(document.getId());
        update.setDocumentType("XCNT");
        ok(send("profile-document-update", update));
        assertEquals("XCNT", get("Map_ProfileDocument", ProfileDocument.class, document.getId()).getDocumentType());
        // Matched on terminationDocumentId, a value unique to this document, so stale messages on
        // the topic cannot match.
        assertNotNull(sentTo("account-termination", "terminationDocumentId", document.getId()));
        // Same document id with company id -1; the job checks the company before touching the
        // document.
        update.setCompanyId(-1L);
        refused(send("profile-document-update", update), CompanyErrors.CompanyNotFound);

        // The MKR relation is stored only after the update step, so it is still active when the
        // delete runs and its closing can be credited to that job.
        Relation relation = new Relation();
        relation.setConsumerId(company.getId());
        relation.setService("MKR");
        relation.setServiceStatus("ACTV");
        put("Map_Relation", relation);
        ok(send("profile-document-delete", idRequest(document.getId())));
        assertNull(get("Map_ProfileDocument", ProfileDocument.class, document.getId()));
        assertEquals(ServiceStatus.Closed.getKey(), get("Map_Relation", Relation.class, relation.getId()).getServiceStatus());
        refused(send("profile-document-delete", idRequest(-1L)), CompanyErrors.RecordNotFound);
    }

    /**
     * Relations: relation-new with category B opens an active MKR relation, and a second one is
     * refused. Update closes it in place, and delete marks it blocked and closes the company's
     * active FOND relation.
     */
    @Test
    void relationNewUpdateDelete() {
        Company company = company(WorkflowStatus.Active);
        RelationNewRequest req = new RelationNewRequest();
        req.setCompanyId(company.getId());
        req.setClearingMemberCategory("B");
        ok(send("relation-new", req));
        Relation relation = relation(company.getId(), "MKR");
        assertEquals("ACTV", relation.getServiceStatus());
        refused(send("relation-new", req), CompanyErrors.ClearingMemberCategoryOnMKRAlreadyExist);

        RelationUpdateRequest update = new RelationUpdateRequest();
        update.setId(relation.getId());
        update.setServiceStatus("CLOS");
        update.setComment("closed");
        ok(send("relation-update", update));
        // Counted across all services for the company. Only the MKR relation exists at this point,
        // so a count of 1 shows the update changed it in place rather than adding a relation.
        assertEquals(1, imdg.getImdg("Map_Relation", Relation.class)
                .getCollectionObjectsByFieldValues(Map.of("consumerId", company.getId())).size(), "no second open relation");
        update.setId(-1L);
        refused(send("relation-update", update), CompanyErrors.RelationNotFound);

        Relation fond = new Relation();
        fond.setConsumerId(company.getId());
        fond.setService("FOND");
        fond.setServiceStatus("ACTV");
        put("Map_Relation", fond);
        ok(send("relation-delete", idRequest(relation.getId())));
        // The deleted relation's service status is compared with the key of
        // WorkflowStatus.Blocked, not with a ServiceStatus key.
        assertEquals(WorkflowStatus.Blocked.getKey(), get("Map_Relation", Relation.class, relation.getId()).getServiceStatus());
        assertEquals(ServiceStatus.Closed.getKey(), get("Map_Relation", Relation.class, fond.getId()).getServiceStatus(),
                "a company without C/F categories keeps no open FOND relation");
        refused(send("relation-delete", idRequest(-1L)), CompanyErrors.RelationNotFound);
    }

    /**
     * Settlement house properties need an active SETH role. Without it the request is refused with
     * CompanyHasNoSETHRole, and once the role is stored directly in the grid the same request
     * succeeds. A RUB currency for this company is refused, and unknown ids get
     * CompanyParametersNotFound.
     */
    @Test
    void settlementHousePropertiesNewUpdateDelete() {
        Company company = company(WorkflowStatus.Active);
        SettlementHousePropertyNewRequest req = new SettlementHousePropertyNewRequest();
        req.setCompanyId(company.getId());
        req.setCurrencyCode("USD");
        refused(send("settlement-house-properties-new", req), CompanyErrors.CompanyHasNoSETHRole);
        // The role is put straight into the grid, not sent through company-role-sets-new, so this
        // test depends on no other job.
        CompanyRoleSet role = new CompanyRoleSet();
        role.setCompanyId(company.getId());
        role.setCompanyRole("SETH");
        role.setWorkflowStatus("ACTV");
        put("Map_CompanyRoleSet", role);
        ok(send("settlement-house-properties-new", req));
        SettlementHouseProperties shp = first("Map_SettlementHouseProperties", SettlementHouseProperties.class,
                Map.of("companyId", company.getId()));
        // Same company and request with the currency switched to RUB; the refusal code is checked
        // as the service names it.
        req.setCurrencyCode("RUB");
        refused(send("settlement-house-properties-new", req), CompanyErrors.RuCurrencyMayOnlyNKOAOPRC);

        SettlementHousePropertyUpdateRequest update = new SettlementHousePropertyUpdateRequest();
        update.setId(shp.getId());
        update.setCompanyId(company.getId());
        update.setCurrencyCode("USD");
        ok(send("settlement-house-properties-update", update));
        // Only the id changes, so the refusal is for the missing properties record and not for the
        // company or currency.
        update.setId(-1L);
        refused(send("settlement-house-properties-update", update), CompanyErrors.CompanyParametersNotFound);

        ok(send("settlement-house-properties-delete", idRequest(shp.getId())));
        assertNull(get("Map_SettlementHouseProperties", SettlementHouseProperties.class, shp.getId()));
        refused(send("settlement-house-properties-delete", idRequest(-1L)), CompanyErrors.CompanyParametersNotFound);
    }
}
