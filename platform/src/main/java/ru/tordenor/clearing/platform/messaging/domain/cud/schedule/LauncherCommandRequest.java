/*
 * Puts every parameter a task may take into one flat bean, and any field a command does not use
 * stays null. GatewayTaskRequest extends it and also keeps the JSON properties this class lacks.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.schedule;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import lombok.Getter;
import lombok.Setter;

/**
 * A command to run a task now, with the parameters that the task reads.
 */
@Getter
@Setter
public class LauncherCommandRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskName;
    private Long companyId;
    private Long securityId;
    private Long userId;
    private String section;
    private String sessionType;
    private Long sessionId;
    private BigDecimal balance;
    private BigDecimal fullBalance;
    private String securitySymbol;
    /**
     * Together with paymentPurpose, senderId, the account ids, addresseeId and swiftCode, this
     * matches PIClearingOutbondActionNewRequest field for field, by name and type.
     */
    private BigDecimal creditLeg_amount;
    private String paymentPurpose;
    private Long senderId;
    private Long creditLeg_accountId;
    private Long addresseeId;
    private Long debitLeg_accountId;
    private LocalTime fromTime;
    private String swiftCode;
    private LocalDate fromDate;
    private LocalDate toDate;
}
