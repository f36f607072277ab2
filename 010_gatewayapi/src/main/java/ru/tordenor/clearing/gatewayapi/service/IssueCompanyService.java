/*
 * For each issuer company in a fond listings request, collects the symbols and contacts whose
 * company id equals that company's id and the first info entry with that id. Each item is
 * converted through the adapter, and one message per company is published to the
 * "company-gateway-request" queue. Companies are handled independently, so an exception for one is
 * logged and the others are still sent. Matching scans every list once per company.
 */
package ru.tordenor.clearing.gatewayapi.service;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.FondListingsRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.IssuerCompany;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.IssuerCompanySymbols;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.IssuerContact;
import ru.tordenor.clearing.gatewayapi.service.adapter.IssuerCompanyRequestAdapter;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactNewRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.utils.log.ExceptionUtils;

/**
 * Splits a fond listings request into one company-gateway-request per issuer company, attaching
 * that company's symbols, contacts and info.
 */
@Service
public class IssueCompanyService {

  private final Logger log = LoggerFactory.getLogger(this.getClass());

  private final IssuerCompanyRequestAdapter issuerCompanyRequestAdapter;
  private final KafkaSender kafkaSender;


  public IssueCompanyService(IssuerCompanyRequestAdapter issuerCompanyRequestAdapter, KafkaSender kafkaSender) {
    this.issuerCompanyRequestAdapter = issuerCompanyRequestAdapter;
    this.kafkaSender = kafkaSender;
  }

  /**
   * Any Throwable in the loop body is caught per company. This includes a list entry whose company
   * id is null, because equals is called on that id, and such an entry drops the whole company.
   */
  public void sendRequest(FondListingsRequest request) {
    List<IssuerCompany> issuerCompanyList = request.getIssuerCompanyList();
    for (IssuerCompany issuerCompany: issuerCompanyList) {
      try {
        UUID companyId = issuerCompany.getId();

        log.debug("Grouping by companyId: {}", companyId);
        List<IssuerCompanySymbols> issuerCompanySymbolsList =
                groupByCompanyId(request.getIssuerCompanySymbolsList(), companyId);
        List<IssuerContact> issuerContactList = groupByCompanyId(request.getIssuerContactList(), companyId);

        List<CompanySymbolNewRequest> companySymbolNewRequests = issuerCompanySymbolsList.stream()
                .map(issuerCompanyRequestAdapter::toCompanySymbolRequest)
                .toList();

        List<ContactNewRequest> contactNewRequests = issuerContactList.stream()
                .map(issuerCompanyRequestAdapter::toContactRequest)
                .toList();

        CompanyGatewayRequest companyGatewayRequest = new CompanyGatewayRequest();

        companyGatewayRequest.setCompany(issuerCompanyRequestAdapter.toCompanyRequest(issuerCompany));
        companyGatewayRequest.setCompanySymbols(companySymbolNewRequests);
        companyGatewayRequest.setContacts(contactNewRequests);

        // Only the first matching info entry is used. With no match, companyInfo stays unset on
        // the message.
        request.getIssuerCompanyInfoList().stream()
                .filter(info -> info.getCompanyId().equals(companyId))
                .findFirst()
                .map(issuerCompanyRequestAdapter::toCompanyInfoRequest)
                .ifPresent(companyGatewayRequest::setCompanyInfo);

        // The message is sent even when the company has no symbols or contacts, in which case both
        // lists are empty.
        kafkaSender.sendRequestToQueue("company-gateway-request", companyGatewayRequest);

      } catch (Throwable e) {
        log.error("{}", ExceptionUtils.getStackTrace(e));
      }
    }
  }

  /**
   * Returns a new list, in original order, of the entries whose company id equals the given id.
   * The list is empty when nothing matches.
   */
  private <T extends WithCompanyId> List<T> groupByCompanyId(List<T> listToProcess, UUID companyId) {
    return listToProcess.stream()
            .filter(t -> t.getCompanyId().equals(companyId))
            .collect(Collectors.toList());
  }
}
