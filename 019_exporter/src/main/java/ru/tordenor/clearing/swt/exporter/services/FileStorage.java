/*
 * Writes export files to the local output directory from the settings and, when an SFTP gateway
 * bean exists, also sends each written file over SFTP. The constructor validates and, if needed,
 * creates the directory; the gateway is injected afterwards, optionally, through a setter.
 */
package ru.tordenor.clearing.swt.exporter.services;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.swt.exporter.config.SFTPConfig;
import ru.tordenor.clearing.swt.exporter.config.settings.ExportSwtServiceSettings;

@Service
public class FileStorage {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected File outPath;

    private SFTPConfig.SftpGateway gateway;

    @Autowired
    public FileStorage(ExportSwtServiceSettings config) {
        if (config.getDocOut() == null || config.getDocOut().isBlank()) {
            throw new IllegalArgumentException("Out directory settings is empty.");
        }
        outPath = new File(config.getDocOut());
        // mkdir creates only the last path element, so a missing parent leaves the directory
        // absent; that case is logged, and startup continues.
        if (!outPath.isDirectory()) {
            log.info("Path not exist. mkdir \"{}\"", outPath.getAbsolutePath());
            if (!outPath.mkdir()) log.error("Can not make output directory \"{}\"", outPath);
        }
        log.info("Output directory \"{}\"", outPath);
    }

    /**
     * required = false leaves gateway null when no gateway bean is configured, which turns SFTP
     * sending off.
     */
    @Autowired(required = false)
    public void setGateway(SFTPConfig.SftpGateway gateway) {
        this.gateway = gateway;
    }

    public void saveFile(String fileName, byte[] data) throws IOException {
        final File toFile = new File(outPath, fileName);
        // The local copy is written first, so the gateway always sends a complete file. An
        // existing file with the same name is overwritten.
        FileUtils.writeByteArrayToFile(toFile, data);
        if (gateway == null) {
            log.debug("sftp is disabled. not sending {}", toFile.getAbsolutePath());
        } else {
            log.debug("sftp is enabled. sending {}", toFile.getAbsolutePath());
            gateway.sendToSftp(toFile);
        }
    }
}
