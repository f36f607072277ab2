/*
 * Payload carrying only the id of the SDF group to export.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.clearing;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * SDF group to export.
 */
@Getter
@Setter
public class SdfClearingRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long groupId;
}
