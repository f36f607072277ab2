/*
 * Declares a Spring Integration messaging gateway: each call on its methods becomes a message on
 * the named channel. sendToSftp sends a local file, and listFiles asks for the file entries of a
 * remote directory.
 */
package ru.tordenor.clearing.registry.conf;

import java.io.File;
import java.util.List;

import org.springframework.integration.annotation.Gateway;
import org.springframework.integration.annotation.MessagingGateway;
import org.springframework.integration.sftp.session.SftpFileInfo;

public class SFTPReportsConfig {

    @MessagingGateway(name = "reportsSftpGateway")
    public static interface ReportsGateway {

        @Gateway(requestChannel = "reportsToSftpChannel")
        void sendToSftp(File file);

        @Gateway(requestChannel = "reportsListSftpChannel")
        List<SftpFileInfo> listFiles(String remoteDir);
    }
}
