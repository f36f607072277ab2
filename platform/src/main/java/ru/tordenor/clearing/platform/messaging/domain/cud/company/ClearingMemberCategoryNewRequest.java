package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW clearing member category of a company.
 */
@Getter
@Setter
public class ClearingMemberCategoryNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private String clearingMemberCategory;
}
