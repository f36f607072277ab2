/*
 * Handles a fund listings request by passing the same request first to the issuer service and then
 * to the security service. Nothing is caught here, so an exception from the issuer call skips the
 * security call and reaches the caller.
 */
package ru.tordenor.clearing.gatewayapi.service.processor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.FondListingsRequest;
import ru.tordenor.clearing.gatewayapi.service.IssueCompanyService;
import ru.tordenor.clearing.gatewayapi.service.SecurityService;

@Service
public class ListingFondProcessor {

  private final Logger log = LoggerFactory.getLogger(getClass());
  private final IssueCompanyService issueCompanyProcessor;
  private final SecurityService securityService;


  public ListingFondProcessor(IssueCompanyService issueCompanyProcessor,
      SecurityService securityService) {
    this.issueCompanyProcessor = issueCompanyProcessor;
    this.securityService = securityService;
  }

  public void process(FondListingsRequest request) {
    issueCompanyProcessor.sendRequest(request);
    securityService.sendRequest(request);
    log.debug("process FondListingsRequest done");
  }

}
