package ru.tordenor.clearing.platform.messaging.domain.cud.balance;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Export of an SDF group to a file.
 */
@Getter
@Setter
public class ExportToFileRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nameOfTable;
    private Long sdfGroupId;
    private String fileName;
}
