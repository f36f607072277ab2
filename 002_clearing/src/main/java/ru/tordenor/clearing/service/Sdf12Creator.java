/*
 * Turns a payment instruction into an SDf12 transfer record but does not store it, so persisting
 * the result is left to the caller. create picks the direction by matching the given account
 * against the instruction's legs. createWithoutIntermediate always builds a DELFREE record that
 * sends from the credit leg. Both take the quantity from the credit-leg amount and the security
 * code from a lookup by the credit-leg security id. maxTxNumber reads the "Map_SDf12" grid map to
 * derive the next transaction number.
 */
package ru.tordenor.clearing.service;

import java.time.Instant;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.sdf.SDf12;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

@Component
public class Sdf12Creator {

    private Logger log = LoggerFactory.getLogger(getClass());

    private final ImdgId idGenerator;

    private final SecuritySelector<Security> securitySelector;

    private final Imdg<SDf12> sDf12Imdg;

    public Sdf12Creator(ImdgProvider imdgProvider) {
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.securitySelector = new SecuritySelector<Security>(imdgProvider, Security.class);
        this.sDf12Imdg = imdgProvider.getImdg("Map_SDf12", SDf12.class);
    }

    /**
     * If the debit-leg account id equals dtrnAcc's id, the result is RECFREE with the debit
     * account as sender. Otherwise, if the credit-leg id matches, it is DELFREE with the accounts
     * swapped. When neither matches, direction and both depo codes stay unset. The debit check
     * runs first, so it wins when both legs match. Objects.equals also counts two null ids as
     * equal. dtrnAcc itself must not be null.
     */
    public SDf12 create(PaymentInstruction paymentInstruction, Account dtrnAcc) {
        log.debug("creating sdf12");
        SDf12 sDf12 = new SDf12();

        if (Objects.equals(paymentInstruction.getDebitLeg_accountId(), dtrnAcc.getId())) {
            sDf12.setDirection("RECFREE");
            sDf12.setDepoCodeSender(paymentInstruction.getDebitLeg_account());
            sDf12.setDepoCodeAdressee(paymentInstruction.getCreditLeg_account());
        } else if (Objects.equals(paymentInstruction.getCreditLeg_accountId(), dtrnAcc.getId())) {
            sDf12.setDirection("DELFREE");
            sDf12.setDepoCodeSender(paymentInstruction.getCreditLeg_account());
            sDf12.setDepoCodeAdressee(paymentInstruction.getDebitLeg_account());
        }

        sDf12.setId(idGenerator.nextId());
        // The document reference is just the new id in decimal text, so id 4711 gives "4711".
        sDf12.setOutDocument(sDf12.getId().toString());

        // The credit-leg amount must be non-null, since toString is called on it directly. Its
        // text is passed through limitDecimalPlaces with a limit of 2.
        sDf12.setQuantity(BigDecimalUtil.limitDecimalPlaces(paymentInstruction.getCreditLeg_amount().toString(), 2));

        Security security = securitySelector.selectSecurityById(paymentInstruction.getCreditLeg_securityId());
        // If the security is not found, securityCode stays unset and the record is still returned.
        if (security != null) {
            sDf12.setSecurityCode(security.getSecuritySymbol());
        }

        sDf12.setGenerationTime(Instant.now());

        return sDf12;
    }

    /**
     * Makes no account comparison. The direction is fixed at DELFREE, with the credit-leg account
     * as sender and the debit-leg account as addressee.
     */
    public SDf12 createWithoutIntermediate(PaymentInstruction paymentInstruction) {
        log.debug("creating sdf12");
        SDf12 sDf12 = new SDf12();

        sDf12.setId(idGenerator.nextId());
        sDf12.setOutDocument(sDf12.getId().toString());
        sDf12.setDirection("DELFREE");

        sDf12.setQuantity(BigDecimalUtil.limitDecimalPlaces(paymentInstruction.getCreditLeg_amount().toString(), 2));

        Security security = securitySelector.selectSecurityById(paymentInstruction.getCreditLeg_securityId());
        if (security != null) {
            sDf12.setSecurityCode(security.getSecuritySymbol());
        }

        sDf12.setDepoCodeSender(paymentInstruction.getCreditLeg_account());
        sDf12.setDepoCodeAdressee(paymentInstruction.getDebitLeg_account());

        sDf12.setGenerationTime(Instant.now());

        return sDf12;
    }

    /**
     * Takes the row with the largest id among stored SDf12 rows whose transactionNumber is not "",
     * and returns that number plus one. For example, if that row holds "41", the result is 42.
     * With no such row the result is 1. The result follows the largest id, not the largest
     * transaction number, and non-numeric text makes parseLong throw NumberFormatException.
     */
    public Long maxTxNumber() {
        long maxTxNumber = 1;
        ImdgPredicateBuilder predicateBuilder = sDf12Imdg.predicateBuilder();
        ImdgPredicate notEmptyTransactionNum = predicateBuilder.not(predicateBuilder.equals("transactionNumber" , ""));
        Long maxId = sDf12Imdg.aggregateLongMax("id", notEmptyTransactionNum);
        if (maxId != null) {
            SDf12 sDf12 = sDf12Imdg.getSingleObjectByID(maxId);
            maxTxNumber = Long.parseLong(sDf12.getTransactionNumber()) + 1;
        }

        return maxTxNumber;
    }
}
