/*
 * Payload for changing a company role, given by id, together with its company, role and workflow
 * status, with Lombok accessors.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of a company role.
 */
@Getter
@Setter
public class CompanyRoleSetUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long companyId;
    private String companyRole;
    private String workflowStatus;
}
