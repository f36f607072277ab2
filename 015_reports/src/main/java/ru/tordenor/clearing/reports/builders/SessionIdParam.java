package ru.tordenor.clearing.reports.builders;

import java.util.List;

/**
 * Используется для отчетов, которые строятся по идентификаторам сессий
 */
public class SessionIdParam {

  private List<Long> sessionId;

  public List<Long> getSessionId() {
    return sessionId;
  }

  public void setSessionId(List<Long> sessionId) {
    this.sessionId = sessionId;
  }
}
