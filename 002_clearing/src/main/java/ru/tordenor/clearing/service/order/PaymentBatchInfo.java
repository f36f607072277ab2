/*
 * Holds one clearing category's share of a company's payment instructions, along with an optional
 * check error. getOrderedPaymentInstructions decides the sequence. For category B it returns the
 * initial list as given; for any other category it returns clearing-to-bank payments followed by
 * bank-to-clearing payments.
 */
package ru.tordenor.clearing.service.order;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

public class PaymentBatchInfo {

  private List<PaymentInstruction> initialOrder;

  private List<PaymentInstruction> fromClearingToBank;
  private List<PaymentInstruction> fromBankToClearing;

  /**
   * Must be set before getOrderedPaymentInstructions is called, because that method calls equals
   * on it.
   */
  private ClearingCategory categoryD;

  private EnumMessage error;

  public Stream<PaymentInstruction> getOrderedPaymentInstructions() {
    Function<Collection<PaymentInstruction>, Stream<PaymentInstruction>> safeStream = paymentInstructions ->
            paymentInstructions != null
                    ? paymentInstructions.stream()
                    : Stream.empty();
    if (categoryD.equals(ClearingCategory.B)) {
      return safeStream.apply(initialOrder);
    }
    // All clearing-to-bank payments come before any bank-to-clearing payment, each group in its
    // list order.
    return Stream.concat(safeStream.apply(fromClearingToBank), safeStream.apply(fromBankToClearing));
  }

  public List<PaymentInstruction> getFromClearingToBank() {
    return fromClearingToBank;
  }

  public void setFromClearingToBank(List<PaymentInstruction> fromClearingToBank) {
    this.fromClearingToBank = fromClearingToBank;
  }

  public List<PaymentInstruction> getFromBankToClearing() {
    return fromBankToClearing;
  }

  public void setFromBankToClearing(List<PaymentInstruction> fromBankToClearing) {
    this.fromBankToClearing = fromBankToClearing;
  }

  public ClearingCategory getCategoryD() {
    return categoryD;
  }

  public void setCategoryD(ClearingCategory categoryD) {
    this.categoryD = categoryD;
  }

  public EnumMessage getError() {
    return error;
  }

  public void setError(EnumMessage error) {
    this.error = error;
  }

  public List<PaymentInstruction> getInitialOrder() {
    return initialOrder;
  }

  public void setInitialOrder(List<PaymentInstruction> initialOrder) {
    this.initialOrder = initialOrder;
  }
}
