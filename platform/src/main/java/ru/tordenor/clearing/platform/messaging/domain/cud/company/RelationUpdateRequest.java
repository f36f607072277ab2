/*
 * Names the relation by id and carries only the service status and comment; neither the company
 * nor the category is part of it.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of a relation.
 */
@Getter
@Setter
public class RelationUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String serviceStatus;
    private String comment;
}
