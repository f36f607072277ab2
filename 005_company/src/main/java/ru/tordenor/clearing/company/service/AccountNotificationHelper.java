/*
 * Builds account-service requests and publishes them through KafkaSender to named queues. There
 * are four: a company-wide account termination guarded by a liabilities check against the
 * in-memory grid, a termination tied to a document, a new information account, and a client code
 * creation. The two grid maps are opened once in the constructor and are read only by the
 * liabilities check. Methods returning CompanyErrors use null for success and a CompanyErrors
 * value for a refusal.
 */
package ru.tordenor.clearing.company.service;

import java.math.BigDecimal;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.liabilities.LiabilitiesClaimsAssets;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.InformationAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountTerminationRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

/**
 * Класс для формирования и отправки сообщений по событию во внешнюю систему
 */
@Service
public class AccountNotificationHelper {
  private final Logger                              log = LoggerFactory.getLogger(getClass());
  KafkaSender                                       kafkaSender;
  /**
   * Grid map of liability records, queried by account id to decide whether a company's accounts
   * may be terminated.
   */
  Imdg<LiabilitiesClaimsAssets>                     liabilitiesClaimsAssetsMap;
  Imdg<Account>                                     accountMap;

  @Autowired
  public AccountNotificationHelper (KafkaSender kafkaSender, ImdgProvider imdgProvider) {
    this.kafkaSender = kafkaSender;
    this.liabilitiesClaimsAssetsMap =
        imdgProvider.getImdg("Map_LiabilitiesClaimsAssets", LiabilitiesClaimsAssets.class);
    this.accountMap = imdgProvider.getImdg("Map_Account", Account.class);
  }

  /**
   * Refuses termination when any account of the company holds a non-zero liability quantity;
   * otherwise sends one termination request for the whole company with no document id. A company
   * with no accounts passes the check, and the request is still sent.
   */
  public CompanyErrors accountTerminationNotification (Long companyId) {
  	
      Collection<Account> accounts = 
    	accountMap.getCollectionObjectsBySQL("companyId="+ companyId);
      
      log.trace("Found {} accounts by company {}", accounts.size(), companyId);

      for(Account account : accounts) {
          Collection<LiabilitiesClaimsAssets> liabilities = 
          	liabilitiesClaimsAssetsMap.getCollectionObjectsBySQL("accountId="+ account.getId());
          
          for (LiabilitiesClaimsAssets liability : liabilities) {
            // compareTo ignores scale, so a quantity of 0.00 counts as zero, while 0.01 or -5
            // blocks termination; a null quantity is skipped. The first blocking record returns at
            // once, and nothing is sent.
            if (liability.getLiabilitiesQuantity() != null && 
                  (BigDecimal.ZERO.compareTo(liability.getLiabilitiesQuantity()) != 0)) {
              return CompanyErrors.CompanyAlreadyHasLiabilities;
            }
          }
      }

      log.debug("Sending messages to account-service for {} account", accounts.size());
      
      Long reqId = kafkaSender.sendRequestToQueue("account-termination", createAccountsRequest(
                                                  companyId, null));
      log.debug("Send termination request id={}", reqId);

      return null;
  }

  /**
   * Shared by both termination paths; a null terminationDocumentId marks the company-wide request.
   */
  private AccountTerminationRequest createAccountsRequest (Long companyId, Long terminationDocumentId) {
    AccountTerminationRequest requestBatch = new AccountTerminationRequest();
    requestBatch.setCompanyId(companyId);
    requestBatch.setTerminationDocumentId(terminationDocumentId);
    return requestBatch;
  }

  /**
   * Unlike accountTerminationNotification, this runs no liabilities check and always returns null
   * after sending.
   */
  public CompanyErrors accountTerminationByDocumentNotification (Long companyId, Long terminationDocumentId) {
    AccountTerminationRequest requestBatch = createAccountsRequest(companyId, terminationDocumentId);
    Long reqId = kafkaSender.sendRequestToQueue("account-termination", requestBatch);
    log.debug("For terminate account send termination by document request id={}", reqId);
    return null;
  }

  /**
   * The request carries only the company id.
   */
  public void makeInfoAccount (Long companyId) {
  	
      InformationAccountNewRequest r = new InformationAccountNewRequest(); 
      r.setCompanyId(companyId);
      
      log.debug("Sending messages to account-service {} for company {}", 
         "information-account-system-new", companyId);
      
      Long reqId = kafkaSender.sendRequestToQueue("information-account-system-new", r);
      
      log.debug("Send request id={}", reqId);
  }

  /**
   * Forwards the caller's request unchanged; only its company id is read, for the log.
   */
  public void clientCodeNew (ClientCodeNewRequest clientCodeNewRequest) {
    log.debug("Sending messages to account-service {} for company {}",
              "client-code-new-from-api-um-company", clientCodeNewRequest.getCompanyId());

    Long reqId = kafkaSender.sendRequestToQueue("client-code-new-from-api-um-company", clientCodeNewRequest);
    log.debug("Send request id={}", reqId);
  }
}
