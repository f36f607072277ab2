/*
 * Converts one inbound account record into an outgoing TkrAccount message after checking it
 * against its operation type. Identity fields are copied first. Then CHECK, ADD and UPDATE each
 * apply their own rule on client_code and tkr_code. A record that fails its rule is logged and
 * dropped by returning null, so callers must treat null as "skip". Records that pass also get
 * tkr_code, depo account and money accounts, with each money account mapped through a private
 * helper.
 */
package ru.tordenor.clearing.gatewayapi.service.adapter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.tkr.request.InfoAccount;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.tkr.request.MoneyAccount;
import ru.tordenor.clearing.gatewayapi.enums.TypeOperations;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccount;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.MoneyAccountMsgRequest;

@Service
public class TkrAdapter {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Returns null for a rejected record. An operation type other than CHECK, ADD or UPDATE skips
     * all three checks and is always converted. hasText treats null, empty and whitespace-only
     * values as missing, so a CHECK with tkr_code "  " is skipped.
     */
    public TkrAccount toTkrResponse(InfoAccount infoAccount) {
        TkrAccount tkrResponse = new TkrAccount();
        tkrResponse.setCompanyId(infoAccount.getCompanyId());
        tkrResponse.setTradingCode(infoAccount.getTradingCode());
        tkrResponse.setClientCode(infoAccount.getClientCode());
        tkrResponse.setEnabled(infoAccount.getEnabled());
        if(TypeOperations.CHECK.equalsByKey(infoAccount.getTypeOperationClient()) &&
           !StringUtils.hasText(infoAccount.getTkrCode())){
            log.warn("For check action trk_code is required, skip this account." +
                     "client_code: {}", infoAccount.getClientCode());
            return null;
        }
        // ADD is rejected when client_code is blank or tkr_code has text.
        // Only a record with client_code and no tkr_code passes.
        if(TypeOperations.ADD.equalsByKey(infoAccount.getTypeOperationClient()) &&
           (!StringUtils.hasText(infoAccount.getClientCode()) ||
            StringUtils.hasText(infoAccount.getTkrCode()))){
            log.warn("For add action client_code is required and tkr_code should be empty, skip this account." +
                     "company_id: {}", infoAccount.getCompanyId());
            return null;
        }

        // UPDATE is rejected when client_code or tkr_code is blank. Both are needed to pass.
        if(TypeOperations.UPDATE.equalsByKey(infoAccount.getTypeOperationClient()) &&
           (!StringUtils.hasText(infoAccount.getClientCode()) ||
            !StringUtils.hasText(infoAccount.getTkrCode()))){
            log.warn("For update action client_code and tkr_code is required, skip this account." +
                     "company_id: {}", infoAccount.getCompanyId());
            return null;
        }

        // These are copied only after validation, so a rejected record never reaches this point.
        tkrResponse.setTkrCode(infoAccount.getTkrCode());
        tkrResponse.setDepoAccount(infoAccount.getDepoAccount());

        // A null money-account list leaves the field unset, while an empty list yields an empty
        // list.
        if(infoAccount.getMoneyAccounts() != null){
            List<MoneyAccountMsgRequest> moneyAccountMsgs = infoAccount.getMoneyAccounts().stream().map(this::toMoneyAccountMsg).toList();
            tkrResponse.setMoneyAccounts(moneyAccountMsgs);
        }
        return tkrResponse;
    }

    /**
     * Copies only the account and the currency code into the message.
     */
    private MoneyAccountMsgRequest toMoneyAccountMsg(MoneyAccount moneyAccount) {
        MoneyAccountMsgRequest moneyAccountMsg = new MoneyAccountMsgRequest();
        moneyAccountMsg.setAccount(moneyAccount.getAccount());
        moneyAccountMsg.setCurrCode(moneyAccount.getCurrCode());
        return moneyAccountMsg;
    }
}
