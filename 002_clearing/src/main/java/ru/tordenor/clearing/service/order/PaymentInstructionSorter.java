/*
 * Splits one company's payment instructions into a batch per clearing category, using the
 * company's categories read from the in-memory grid. For category I, each payment is placed by the
 * account types of its two legs as clearing-to-bank or bank-to-clearing. The two directions must
 * then have equal credit totals and equal debit totals. On a mismatch, every given payment is
 * marked cher and written back to the grid, and the batch carries the error. Category B passes the
 * list through unchanged, and other categories get no batch.
 */
package ru.tordenor.clearing.service.order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.TransactionStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Component
public class PaymentInstructionSorter {

  private final Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Grid maps read for categories and accounts; the payment map is written only when a check
   * fails.
   */
  private final Imdg<ClearingMemberCategory> clrngMmbrImdg;
  private final Imdg<Account> accImdg;
  private final IMessageResolver messageResolver;
  private final Imdg<PaymentInstruction> pmtInstrctnsImdg;

  @Autowired
  public PaymentInstructionSorter(ImdgProvider imdgProvider, IMessageResolver messageResolver) {
    this.clrngMmbrImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
    this.pmtInstrctnsImdg = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);
    this.accImdg = imdgProvider.getImdg("Map_Account", Account.class);
    this.messageResolver = messageResolver;
  }

  public List<PaymentBatchInfo> sortCompanyPayments(Long generationId, Long senderId, List<PaymentInstruction> payments) {
    List<PaymentBatchInfo> result = new ArrayList<PaymentBatchInfo>(2);
    log.info("processing PaymentInstruction's generationId={} senderId={} size={}", generationId, senderId, payments.size());
    Collection<ClearingMemberCategory> cmcList = clrngMmbrImdg.getCollectionObjectsByFieldValues(Map.of("companyId", senderId));
    Collection<ClearingCategory> companyCategory = cmcList.stream().filter(cat -> cat.getClearingMemberCategory() != null)
        .map(cat -> IEnumKey.getEnumByKey(ClearingCategory.class, cat.getClearingMemberCategory())).collect(Collectors.toSet());
    for (ClearingCategory categoryValue: companyCategory) {
      log.debug("For category {}", categoryValue);
      PaymentBatchInfo batchInfo = new PaymentBatchInfo();
      batchInfo.setCategoryD(categoryValue);
      if (ClearingCategory.I.equals(categoryValue)) {
        EnumMessage error = null;
        List<PaymentInstruction> aList = new ArrayList<>();
        List<PaymentInstruction> bList = new ArrayList<>();
        for (PaymentInstruction payment: payments) {
          // A payment whose account on either leg is missing is logged and skipped. It joins
          // neither list and is left out of both totals.
          Account creditLegAcc = accImdg.getSingleObjectByID(payment.getCreditLeg_accountId());
          Account debitLegAcc = accImdg.getSingleObjectByID(payment.getDebitLeg_accountId());
          if (creditLegAcc == null || debitLegAcc == null) {
            String message = String.format("cannot find account CreditLegAccountId/DebitLegAccountId %d/%d", payment.getCreditLeg_accountId(), payment.getDebitLeg_accountId());
            log.error("generationId={}, senderId={} payment.id={} {}", generationId, senderId, payment.getId(), message);
            continue;
          }
          // Credit leg on a Clrn account and debit leg on a Bank account goes to the
          // clearing-to-bank list; the reverse goes to the bank-to-clearing list. Any other pair
          // is logged and left out.
          if (AccountType.Clrn.equalsByKey(creditLegAcc.getAccountType()) && AccountType.Bank.equalsByKey(debitLegAcc.getAccountType())) {
            aList.add(payment);
          } else if (AccountType.Bank.equalsByKey(creditLegAcc.getAccountType()) && AccountType.Clrn.equalsByKey(debitLegAcc.getAccountType())) {
            bList.add(payment);
          } else {
            String message = String.format("cannot sort creditLegAccount.type=%s, debitLegAccount.type=%s",
                creditLegAcc.getAccountType(), debitLegAcc.getAccountType());
            log.error("generationId={}, senderId={} payment.id={} {}", generationId, senderId, payment.getId(), message);
          }
        }
        // credit totals and debit totals of both directions must match
        Function<List<PaymentInstruction>, BigDecimal> creditAmountSum = paymentInstructions ->
            paymentInstructions.stream().map(PaymentInstruction::getCreditLeg_amount).reduce(BigDecimal.ZERO, BigDecimal::add);
        Function<List<PaymentInstruction>, BigDecimal> debitAmountSum = paymentInstructions ->
            paymentInstructions.stream().map(PaymentInstruction::getDebitLeg_amount).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Sums start from zero, so two empty lists pass the check. A null leg amount would make
        // BigDecimal.add throw. For example, clearing-to-bank credits 100 + 50 against
        // bank-to-clearing credits 150 pass; debits of 100 against 90 then give CompanyDebitCheck.
        BigDecimal fromClearingToBankCreditAmount = creditAmountSum.apply(aList);
        BigDecimal fromBankToClearingCreditAmount = creditAmountSum.apply(bList);
        BigDecimal fromClearingToBankDebitAmount = debitAmountSum.apply(aList);
        BigDecimal fromBankToClearingDebitAmount = debitAmountSum.apply(bList);
        // Totals are compared by value with compareTo, so 100.0 and 100.00 are equal.
        // The debit totals are compared only when the credit totals matched, so at most one error
        // is recorded.
        if (fromClearingToBankCreditAmount.compareTo(fromBankToClearingCreditAmount) != 0) {
          error = new EnumMessage(ClearingError.CompanyCreditCheck, senderId.toString());
        } else if (fromClearingToBankDebitAmount.compareTo(fromBankToClearingDebitAmount) != 0) {
          error = new EnumMessage(ClearingError.CompanyDebitCheck, senderId.toString());
        }
        log.info("processing PaymentInstruction's generationId={} senderId={} "
                + "[fromClearingToBankCreditAmount={}, fromBankToClearingCreditAmount={}, fromClearingToBankDebitAmount={}, fromBankToClearingDebitAmount={}] {}",
            generationId, senderId, fromClearingToBankCreditAmount, fromBankToClearingCreditAmount, fromClearingToBankDebitAmount, fromBankToClearingDebitAmount,
            error != null ? "error " + messageResolver.resolve(error) : "ok");
        if (error != null) {
          //set cher status for batch instructions
          batchInfo.setError(error);
          // Marks the whole input list, including payments skipped above, and updates each one in
          // the grid separately.
          payments.forEach(pmt -> {
            pmt.setTransactionStatus(TransactionStatus.cher.getKey());
            pmtInstrctnsImdg.update(pmt);
          });
          result.add(batchInfo);
        } else {
          // Both lists are stored, even if empty, so getOrderedPaymentInstructions returns them in
          // direction order.
          batchInfo.setFromClearingToBank(aList);
          batchInfo.setFromBankToClearing(bList);
          result.add(batchInfo);
        }
      } else if (ClearingCategory.B.equals(categoryValue)) {
        // Stores the caller's list reference itself, so the original order is kept.
        batchInfo.setInitialOrder(payments);
        result.add(batchInfo);
      } else {
        log.debug("Do nothing as category {}, check next", categoryValue);
      }
    }
    // Runs after the loop on every call and lists the whole category set.
    log.warn("unknown clearing member category [" + companyCategory + "] for generationId=" + generationId + " companyId=" + senderId);
    return result;
  }

}
