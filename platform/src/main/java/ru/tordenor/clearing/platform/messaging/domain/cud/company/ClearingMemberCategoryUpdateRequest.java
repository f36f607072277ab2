package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of a clearing member category.
 */
@Getter
@Setter
public class ClearingMemberCategoryUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String clearingMemberCategory;
}
