/*
 * Under the "test" profile, registers a "dbfGateway" bean whose gateway uploads nothing and lists
 * no files, so code using SFTPConfig.DbfGateway runs without an SFTP server.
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
public class SFTPMockConfig {

    @Bean("dbfGateway")
    public SFTPConfig.DbfGateway dbfGateway() {
        return new DGateway();
    }

    public static class DGateway implements SFTPConfig.DbfGateway {

        @Override
        public void sendToSftp(File file, String path) {
            // noop
        }

        @Override
        public List<SftpFileInfo> listFiles(String dir) {
            // Each call returns a new, empty, modifiable list whatever dir is, so callers see no
            // remote files.
            List<SftpFileInfo> result = new ArrayList<>();
            return result;
        }
    }
}
