/*
 * Payload carrying only the id of an imported SDF-04 group.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.clearing;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Imported SDF-04 group.
 */
@Getter
@Setter
public class Sdf04Request implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long groupId;
}
