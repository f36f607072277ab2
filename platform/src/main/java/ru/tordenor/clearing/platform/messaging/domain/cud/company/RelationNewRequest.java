/*
 * Holds, as plain values with Lombok accessors, a companyId plus the member category, service
 * status and comment of the relation.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW relation of a company.
 */
@Getter
@Setter
public class RelationNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private String clearingMemberCategory;
    private String serviceStatus;
    private String comment;
}
