package ru.tordenor.clearing.dbf.importer.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * Моки для sftp-залички
 */
@Profile("test")
@Configuration
public class SFTPMockConfig {

    /**
     * Метод получения gateway
     *
     * @return gateway
     */
    @Bean("dbfGateway")
    public SFTPConfig.DbfGateway dbfGateway() {
        return new DGateway();
    }

    /**
     * Реализация интерфейса, осуществляющая возврат списка файлов
     */
    public static class DGateway implements SFTPConfig.DbfGateway {

        /**
         * Заглушка получения файлов из sftp-каталога
         *
         * @param dir Путь к каталогу
         * @return Пустой список файлов
         */
        @Override
        public List<File> listFiles(String dir) {
            return new ArrayList<>();
        }
    }
}
