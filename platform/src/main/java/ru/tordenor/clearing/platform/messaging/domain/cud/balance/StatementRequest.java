package ru.tordenor.clearing.platform.messaging.domain.cud.balance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.tordenor.platform.enumeration.SdfTable;

import lombok.Getter;
import lombok.Setter;

/**
 * Processing of an imported SDF group (and the account service's answer on it).
 */
@Getter
@Setter
public class StatementRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private SdfTable table;
    private Long groupId;
    private Long childGenerationId;
    private boolean fromAccount;
    private boolean continueSdf;
    private List<AccountSdfToStatementRequestPart> accountCreationResults = new ArrayList<>();
}
