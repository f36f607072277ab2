/*
 * Splits a fund listings request into one gateway request per security and sends bonds and
 * equities to separate Kafka queues. Securities missing a symbol or a workflow status are dropped.
 * The rest are ordered by a comparator built from those two fields, so sending follows that order.
 * For each security, the listings, coupon schedules and nominals that carry its securityId are
 * picked out. The adapter converts them, and fillRequest attaches them to the security's request.
 * A failure on one security is logged and the loop moves on to the next.
 */
package ru.tordenor.clearing.gatewayapi.service;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithSecurityId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.CouponSchedule;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.FondListingsRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.FondSecurity;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.IncomeListing;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.Nominal;
import ru.tordenor.clearing.gatewayapi.service.adapter.SecurityRequestAdapter;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.EquitySecurityGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.FixedIncomeGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.SecurityFondGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingNewRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
public class SecurityService {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final SecurityRequestAdapter securityRequestAdapter;
    private final KafkaSender kafkaSender;

    public SecurityService(
            SecurityRequestAdapter securityRequestAdapter,
            KafkaSender kafkaSender
    ) {
        this.securityRequestAdapter = securityRequestAdapter;
        this.kafkaSender = kafkaSender;
    }

    public void sendRequest(FondListingsRequest request) {
        // Comparator built from the symbol and workflow status getters; it fixes the order in
        // which securities are processed and sent.
        CodeStatusComparator<FondSecurity> comparatorBySecSymbolAndWorkflowStatus =
                CodeStatusComparator.create(FondSecurity::getSecuritySymbol, FondSecurity::getWorkflowStatus);
        var securityList = request.getSecurities().stream()
                .filter(r -> {
                    // Both fields are needed by the comparator, so a security lacking either is
                    // filtered out before sorting and only logged at debug level.
                    boolean ok = r.getSecuritySymbol() != null && r.getWorkflowStatus() != null;
                    if (!ok) {
                        log.debug("FondSecurity {}, ignore 1002: required field 'SecuritySymbol' or 'WorkflowStatus'  was empty", r.getId());
                    }
                    return ok;
                })
                .sorted(comparatorBySecSymbolAndWorkflowStatus).toList();
        for (FondSecurity security : securityList) {
            try {
                log.debug("process security uuid: {}", security.getId());
                var securityId = security.getId();
                log.debug("Grouping by securityId: {}", securityId);
                // All three lists are scanned in full for every security; with 10 securities and
                // 200 listings that is 2000 listing checks.
                var incomeListings = groupByCompanyId(request.getListingList(), securityId);
                var couponSchedules = groupByCompanyId(request.getCouponSchedules(), securityId);
                var nominals = groupByCompanyId(request.getNominalList(), securityId);
                var listingRequests = incomeListings.stream().map(securityRequestAdapter::toIncomeListing).toList();
                var couponPeriodRequests = couponSchedules.stream().map(securityRequestAdapter::toCouponPeriodRequest).toList();
                var cashFlowRequests = nominals.stream().map(securityRequestAdapter::toFixedIncomeCashFlowRequest).toList();

                // The instrument type key chooses the request class and queue: BOND goes to
                // "security-bond-gateway-request-new", EQTY to
                // "security-eqty-gateway-request-new", and any other type is logged with nothing
                // sent.
                if (InstrumentType.BOND.equalsByKey(security.getInstrumentType())) {
                    FixedIncomeSecurityNewRequest fixedIncomeSecurityNewRequest = securityRequestAdapter.toFixedIncomeSecurityRequest(security);
                    SecurityFondGatewayRequest securityGatewayRequest = new FixedIncomeGatewayRequest(fixedIncomeSecurityNewRequest);
                    fillRequest(securityGatewayRequest, security, listingRequests, couponPeriodRequests, cashFlowRequests);

                    log.debug("Send request to DESTINATION_SECURITY_BOND_GATEWAY");
                    kafkaSender.sendRequestToQueue("security-bond-gateway-request-new", securityGatewayRequest);

                } else if (InstrumentType.EQTY.equalsByKey(security.getInstrumentType())) {
                    EquitySecurityNewRequest equitySecurityNewRequest = securityRequestAdapter.toEquitySecurityNewRequest(security);
                    SecurityFondGatewayRequest securityGatewayRequest = new EquitySecurityGatewayRequest(equitySecurityNewRequest);
                    // Equities go through the same fillRequest, so coupon periods and cash flows
                    // are attached to them too, and these lists are empty when no entries match.
                    fillRequest(securityGatewayRequest, security, listingRequests, couponPeriodRequests, cashFlowRequests);

                    log.debug("Send request to DESTINATION_SECURITY_BOND_GATEWAY");
                    kafkaSender.sendRequestToQueue("security-eqty-gateway-request-new", securityGatewayRequest);
                } else {
                    log.error("Unknown instrumentType={}", security.getInstrumentType());
                }
            } catch (Throwable e) {
                // Catching Throwable keeps an error in one security's conversion or sending from
                // stopping the rest of the list.
                log.error("{}", ExceptionUtils.getStackTrace(e));
            }
        }
    }


    /**
     * Copies the instrument type onto the gateway request and attaches the three converted lists
     * unchanged.
     */
    private void fillRequest(
            SecurityFondGatewayRequest securityGatewayRequest,
            FondSecurity security,
            List<ListingNewRequest> listingRequests,
            List<CouponPeriodNewRequest> couponPeriodRequests,
            List<FixedIncomeCashFlowNewRequest> cashFlowRequests) {
        securityGatewayRequest.setSecurityType(security.getInstrumentType());
        securityGatewayRequest.setListing(listingRequests);
        securityGatewayRequest.setCouponPeriods(couponPeriodRequests);
        securityGatewayRequest.setFixedIncomesCashFlow(cashFlowRequests);
        // The uuid field carries the issuer id as a string, not the security id, and is null when
        // the issuer is unknown.
        securityGatewayRequest.setUuid(
                (security.getIssuerId() != null) ? security.getIssuerId().toString() : null
        );
    }

    /**
     * Despite its name, this filters by securityId and keeps the input order. An element with a
     * null securityId is left out.
     */
    private <T extends WithSecurityId> List<T> groupByCompanyId(List<T> listToProcess, UUID securityId) {
        return listToProcess.stream()
                .filter(t -> t.getSecurityId() != null && t.getSecurityId().equals(securityId))
                .collect(Collectors.toList());
    }
}
