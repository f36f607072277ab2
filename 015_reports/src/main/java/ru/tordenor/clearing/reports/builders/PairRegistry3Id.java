package ru.tordenor.clearing.reports.builders;

import java.util.Objects;

import ru.zennonia.classes.statics.data.registry.Registry;

/**
 * Ключ группировки пары реестров CS_T/LS_T: счет, сессия и бумага.
 */
public class PairRegistry3Id {

  private final String account;
  private final Long sessionId;
  private final String securitySymbol;

  public PairRegistry3Id(Registry registry) {
    this.account = registry.getAccount();
    this.sessionId = registry.getSessionId();
    this.securitySymbol = registry.getSecuritySymbol();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PairRegistry3Id other)) {
      return false;
    }
    return Objects.equals(account, other.account)
            && Objects.equals(sessionId, other.sessionId)
            && Objects.equals(securitySymbol, other.securitySymbol);
  }

  @Override
  public int hashCode() {
    return Objects.hash(account, sessionId, securitySymbol);
  }

  @Override
  public String toString() {
    return "PairRegistry3Id{account='" + account + "', sessionId=" + sessionId + ", securitySymbol='" + securitySymbol + "'}";
  }
}
