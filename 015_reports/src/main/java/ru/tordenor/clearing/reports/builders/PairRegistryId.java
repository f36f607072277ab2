package ru.tordenor.clearing.reports.builders;

import java.util.Objects;

import ru.zennonia.classes.statics.data.registry.Registry;

/**
 * Ключ группировки пары реестров CM_T/LM_T: счет и сессия.
 */
public class PairRegistryId {

  private final String account;
  private final Long sessionId;

  public PairRegistryId(Registry registry) {
    this.account = registry.getAccount();
    this.sessionId = registry.getSessionId();
  }

  public String getAccount() {
    return account;
  }

  public Long getSessionId() {
    return sessionId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PairRegistryId other)) {
      return false;
    }
    return Objects.equals(account, other.account) && Objects.equals(sessionId, other.sessionId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(account, sessionId);
  }
}
