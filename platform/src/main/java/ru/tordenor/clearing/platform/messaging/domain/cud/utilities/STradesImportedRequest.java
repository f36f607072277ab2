package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;

/**
 * Announces that trades were imported; it carries no data.
 */
public class STradesImportedRequest implements Serializable {

    private static final long serialVersionUID = 1L;
}
