/*
 * Splits a batch companies request into one message per company and publishes each to the
 * "company-gateway-request" queue. For every company, the flat child lists (clearing categories,
 * symbols, contacts, profile documents, clients) are filtered to the entries carrying that
 * company's id and converted by the adapter. These are attached to a CompanyGatewayRequest
 * together with the converted company and its first matching company info. Each company runs in
 * its own try block, so a failure is logged and the loop moves on to the next company.
 */
package ru.tordenor.clearing.gatewayapi.service.processor;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.Client;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.CompaniesRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.Company;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.CompanyClearingCategory;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.CompanySymbols;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.Contact;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.ProfileDocument;
import ru.tordenor.clearing.gatewayapi.service.adapter.CompanyRequestAdapter;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentNewRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
public class CompanyProcessor {
  private final Logger log = LoggerFactory.getLogger(getClass());
  private final CompanyRequestAdapter companyRequestAdapter;
  private final KafkaSender kafkaSender;

  public CompanyProcessor(CompanyRequestAdapter companyRequestAdapter,
      KafkaSender kafkaSender) {
    this.companyRequestAdapter = companyRequestAdapter;
    this.kafkaSender = kafkaSender;
  }

  /**
   * Every child list is scanned once per company, so the work grows with companies times child
   * entries. A company that appears twice in the list is processed and sent twice, with the same
   * children each time.
   */
  public void process(CompaniesRequest request) {

    List<Company> companyList = request.getCompanyList();

    for (Company memberCompany : companyList) {
      // Catching Throwable keeps one bad company, such as one with a conversion error, from
      // stopping the batch; that company simply produces no message.
      try {
        UUID companyId = memberCompany.getId();

        log.debug("Grouping by companyId: {}", companyId);
        List<CompanyClearingCategory> companyClearingCategories = groupByCompanyId(
            request.getCompanyClearingCategoryList(), companyId);
        List<CompanySymbols> companySymbols = groupByCompanyId(
            request.getMemberCompanySymbolsList(), companyId);
        List<Contact> contacts = groupByCompanyId(request.getContactList(), companyId);
        List<ProfileDocument> profileDocuments = groupByCompanyId(
            request.getProfileDocumentList(), companyId);
        List<Client> clients = groupByCompanyId(request.getClientList(), companyId);

        List<CompanySymbolNewRequest> companySymbolNewRequests = companySymbols.stream()
            .map(companyRequestAdapter::toCompanySymbolsRequest)
            .toList();

        List<ContactNewRequest> contactNewRequests = contacts.stream()
            .map(companyRequestAdapter::toContactRequest)
            .toList();

        List<ProfileDocumentNewRequest> profileDocumentNewRequests = profileDocuments.stream()
            .map(companyRequestAdapter::toProfileDocumentRequest)
            .toList();

        List<ClientCodeNewRequest> clientCodeNewRequests = clients.stream()
            .map(companyRequestAdapter::toClientRequest)
            .toList();

        List<ClearingMemberCategoryNewRequest> categories = companyClearingCategories.stream()
            .map(companyRequestAdapter::toCategoryRequest)
            .toList();

        CompanyGatewayRequest companyGatewayRequest = new CompanyGatewayRequest();
        // With a null company id the uuid is left unset, and the filters match no child entries
        // because equals(null) is false.
        if (companyId != null) {
          companyGatewayRequest.setUuid(companyId.toString());
        }
        companyGatewayRequest.setCompany(
            companyRequestAdapter.toCompanyRequest(memberCompany)
        );

        // Only the first info carrying this company id is used and any further matches are
        // ignored. With no match, the company info stays unset.
        request.getCompanyInfoList()
            .stream()
            .filter(info -> info.getCompanyId().equals(companyId))
            .findFirst()
            .map(companyRequestAdapter::toCompanyInfoRequest)
            .ifPresent(companyGatewayRequest::setCompanyInfo);

        companyGatewayRequest.setCompanySymbols(companySymbolNewRequests);
        companyGatewayRequest.setContacts(contactNewRequests);
        companyGatewayRequest.setProfileDocuments(profileDocumentNewRequests);
        companyGatewayRequest.setClientCodes(clientCodeNewRequests);
        companyGatewayRequest.setCategories(categories);

        // Sending happens only after every part is built, so a company that throws partway through
        // sends nothing.
        kafkaSender.sendRequestToQueue(
            "company-gateway-request",
            companyGatewayRequest);
      } catch (Throwable e) {
        log.error("{}", ExceptionUtils.getStackTrace(e));
      }
    }

    log.debug("process CompaniesRequest done");
  }

  /**
   * Keeps the entries whose companyId equals the given id, in input order. It calls
   * getCompanyId().equals, so an entry with a null company id throws. The per-company catch then
   * logs it, and that company is dropped.
   */
  private <T extends WithCompanyId> List<T> groupByCompanyId(List<T> listToProcess, UUID companyId) {

      List<T> result = listToProcess.stream()
        .filter(t -> t.getCompanyId().equals(companyId))
        .collect(Collectors.toList());

      return result;
  }
}
