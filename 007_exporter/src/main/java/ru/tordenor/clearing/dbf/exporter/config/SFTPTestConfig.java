/*
 * Under the test profile, supplies a stub DbfGateway bean named dbfGatewayTest. Its upload does
 * nothing and its listing always returns a new empty list, so no SFTP server is needed.
 */
package ru.tordenor.clearing.dbf.exporter.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.integration.sftp.session.SftpFileInfo;

@Profile("test")
@Configuration
public class SFTPTestConfig {

    @Bean(value = "dbfGatewayTest")
    public SFTPConfig.DbfGateway dbfGateway() {
        return new DGateway();
    }

    /**
     * Заглушка шлюза SFTP для тестового профиля: ничего не отправляет, возвращает пустой список.
     */
    public static class DGateway implements SFTPConfig.DbfGateway {
        /**
         * The upload is a no-op: both the file and the path are ignored.
         */
        @Override
        public void sendToSftp(File file, String path) {

        }

        @Override
        public List<SftpFileInfo> listFiles(String dir) {
            return new ArrayList<>();
        }
    }
}
