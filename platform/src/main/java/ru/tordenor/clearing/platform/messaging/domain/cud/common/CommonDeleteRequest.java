package ru.tordenor.clearing.platform.messaging.domain.cud.common;

/**
 * Deletion of one object, given by its id.
 */
public class CommonDeleteRequest extends CommonIdRequest {

    private static final long serialVersionUID = 1L;
}
