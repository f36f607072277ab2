package ru.tordenor.clearing.tester.config;

import java.nio.file.Path;

/**
 * Constants used as static final field values in various places of the application
 */
public class Consts {

    /**
     * Relative paths resolve against the process working directory, not against where the
     * application is installed.
     */
    public static final Path RELATIVE_PATH_FOR_SFTP_DBF_FILES_STORING = Path.of("output/sftp/dbf");
    public static final Path RELATIVE_PATH_FOR_SFTP_SWT_FILES_STORING = Path.of("output/sftp/swt");
    public static final Path RELATIVE_PATH_FOR_SFTP_XML_FILES_STORING = Path.of("output/sftp/xml");

}
