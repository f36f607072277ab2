/*
 * Under the test profile, replaces the SFTP gateway with an in-process stub bound to the same bean
 * name, so nothing connects to a server.
 */
package ru.tordenor.clearing.swt.exporter.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.integration.sftp.session.SftpFileInfo;

@Profile("test")
@Configuration
public class SFTPMockConfig {

    public static class SftpGateway implements SFTPConfig.SftpGateway {

        public void sendToSftp(File file) {
        }

        public List<SftpFileInfo> listFiles(String dir) {
            // Each call returns a new, empty, mutable list, so tests see no remote files.
            return new ArrayList<>();
        }

    }

    @Bean("notificationsSftpGateway")
    public SFTPConfig.SftpGateway dbfGateway() {
        return new SftpGateway();
    }

}
