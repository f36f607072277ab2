/*
 * Converts inbound listing data for securities into create requests: fixed-income and equity
 * securities from one FondSecurity shape, plus listings, coupon periods and nominal cash-flow
 * entries. Conversions build a fresh request per call and copy fields across with at most small
 * changes. No state is held, so the same input can be converted repeatedly. Unlike the
 * money-market and currency adapters, the instrument type comes from the input rather than being
 * fixed.
 */
package ru.tordenor.clearing.gatewayapi.service.adapter;

import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.CouponSchedule;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.FondSecurity;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.IncomeListing;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.Nominal;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewRequest;

@Service
public class SecurityRequestAdapter {
    /**
     * Copies the bond's naming, ISIN, type, nominal, maturity and status fields one to one; only
     * the coupon frequency needs conversion.
     */
    public FixedIncomeSecurityNewRequest toFixedIncomeSecurityRequest(FondSecurity fondSecurity) {
        var fixedIncomeSecurityNewRequest = new FixedIncomeSecurityNewRequest();
        fixedIncomeSecurityNewRequest.setSecuritySymbol(fondSecurity.getSecuritySymbol());
        fixedIncomeSecurityNewRequest.setShortName(fondSecurity.getShortName());
        fixedIncomeSecurityNewRequest.setFullName(fondSecurity.getFullName());
        fixedIncomeSecurityNewRequest.setIsin(fondSecurity.getIsin());
        fixedIncomeSecurityNewRequest.setBondType(fondSecurity.getBondType());
        fixedIncomeSecurityNewRequest.setNominalValue(fondSecurity.getNominalValue());
        fixedIncomeSecurityNewRequest.setNominalForDate(fondSecurity.getNominalForDate());
        fixedIncomeSecurityNewRequest.setNominalCurrency(fondSecurity.getNominalCurrency());
        fixedIncomeSecurityNewRequest.setMaturityDate(fondSecurity.getMaturityDate());
        // Converted to long only when present, since calling longValue on null would throw. A
        // missing frequency leaves the field at whatever the new request starts with.
        if (fondSecurity.getCouponFrequency() != null) {
            fixedIncomeSecurityNewRequest.setCouponFrequency(fondSecurity.getCouponFrequency().longValue());
        }
        fixedIncomeSecurityNewRequest.setShortNameEng(fondSecurity.getShortNameEng());
        fixedIncomeSecurityNewRequest.setFullNameEng(fondSecurity.getFullNameEng());
        fixedIncomeSecurityNewRequest.setWorkflowStatus(fondSecurity.getWorkflowStatus());
        // Instrument type is passed through from the input, not fixed here.
        fixedIncomeSecurityNewRequest.setInstrumentType(fondSecurity.getInstrumentType());
        return fixedIncomeSecurityNewRequest;
    }

    /**
     * Shares the naming, ISIN, English names, status and instrument type with the fixed-income
     * conversion, but adds share type and sets no nominal, maturity or coupon fields.
     */
    public EquitySecurityNewRequest toEquitySecurityNewRequest(FondSecurity fondSecurity) {
        var equitySecurityNewRequest = new EquitySecurityNewRequest();
        equitySecurityNewRequest.setSecuritySymbol(fondSecurity.getSecuritySymbol());
        equitySecurityNewRequest.setShortName(fondSecurity.getShortName());
        equitySecurityNewRequest.setFullName(fondSecurity.getFullName());
        equitySecurityNewRequest.setIsin(fondSecurity.getIsin());
        equitySecurityNewRequest.setShareType(fondSecurity.getShareType());
        equitySecurityNewRequest.setShortNameEng(fondSecurity.getShortNameEng());
        equitySecurityNewRequest.setFullNameEng(fondSecurity.getFullNameEng());
        equitySecurityNewRequest.setWorkflowStatus(fondSecurity.getWorkflowStatus());
        equitySecurityNewRequest.setInstrumentType(fondSecurity.getInstrumentType());
        return equitySecurityNewRequest;
    }

    public CurrencyPairSecurityNewRequest toCurrencyPairSecurityNewRequest(FondSecurity fondSecurity) {
        throw new IllegalStateException("TODO currency pair");
    }

    /**
     * The listing's code is written to the market field, not to a code field; symbol code and
     * name, lot size, trading currency and status are copied as given.
     */
    public ListingNewRequest toIncomeListing(IncomeListing incomeListing) {
        var listingNewRequest = new ListingNewRequest();

        String code = incomeListing.getCode();

        listingNewRequest.setMarket(code);
        listingNewRequest.setSymbolCode(incomeListing.getSymbolCode());
        listingNewRequest.setSymbolName(incomeListing.getSymbolName());
        listingNewRequest.setLotSize(incomeListing.getLotSize());
        listingNewRequest.setTradingCurrency(incomeListing.getTradingCurrency());
        listingNewRequest.setWorkflowStatus(incomeListing.getWorkflowStatus());

        return listingNewRequest;
    }

    /**
     * The schedule's coupon number becomes the period number; rate and both period dates are
     * copied unchanged.
     */
    public CouponPeriodNewRequest toCouponPeriodRequest(CouponSchedule couponSchedule) {
        var couponPeriodNewRequest = new CouponPeriodNewRequest();
        couponPeriodNewRequest.setCouponRate(couponSchedule.getCouponRate());
        couponPeriodNewRequest.setNumber(couponSchedule.getCouponNumber());
        couponPeriodNewRequest.setPeriodEndDate(couponSchedule.getPeriodEndDate());
        couponPeriodNewRequest.setPeriodStartDate(couponSchedule.getPeriodStartDate());
        return couponPeriodNewRequest;
    }

    /**
     * Field names change on the way: nominal becomes nominal value, coupon number becomes number
     * and date becomes value date, while the accrued coupon keeps its name.
     */
    public FixedIncomeCashFlowNewRequest toFixedIncomeCashFlowRequest(Nominal nominal) {
        var fixedIncomeCashFlowNewRequest = new FixedIncomeCashFlowNewRequest();
        fixedIncomeCashFlowNewRequest.setAccruedCoupon(nominal.getAccruedCoupon());
        fixedIncomeCashFlowNewRequest.setNominalValue(nominal.getNominal());
        fixedIncomeCashFlowNewRequest.setNumber(nominal.getCouponNumber());
        fixedIncomeCashFlowNewRequest.setValueDate(nominal.getDate());
        return fixedIncomeCashFlowNewRequest;
    }
}
