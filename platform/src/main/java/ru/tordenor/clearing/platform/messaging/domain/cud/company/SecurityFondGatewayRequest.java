package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingNewRequest;

/**
 * A security of the fond market as the gateway sends it, with its listings, coupon periods and cash
 * flows; uuid is the issuer id at the exchange. The security itself is held by the subclass that
 * securityType names.
 */
@Getter
@Setter
public class SecurityFondGatewayRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String securityType;
    private List<ListingNewRequest> listing;
    private List<CouponPeriodNewRequest> couponPeriods;
    private List<FixedIncomeCashFlowNewRequest> fixedIncomesCashFlow;
}
