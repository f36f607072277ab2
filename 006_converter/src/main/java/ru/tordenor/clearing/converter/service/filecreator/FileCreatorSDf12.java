/*
 * Names DF-12 outputs by replacing DF-12 with DF-13, and for SWT names it also reorders the
 * underscore-separated parts.
 */
package ru.tordenor.clearing.converter.service.filecreator;

import java.util.logging.Logger;

import org.springframework.stereotype.Service;

import ru.tordenor.clearing.converter.configuration.settings.ApplicationSettings;
import ru.tordenor.clearing.converter.service.FileManager;

@Service
public class FileCreatorSDf12 extends AbstractFileCreator {

    private static Logger log = Logger.getLogger(FileCreatorSDf12.class.getName());

    public FileCreatorSDf12(FileManager fileManager, ApplicationSettings applicationSettings) {
        super(fileManager, applicationSettings);
    }

    @Override
    public String replaceSwtFileName(String originalFileName) {
        // The replacement happens before splitting, so the tag inside any part is already changed.
        String[] parts = originalFileName.replace("DF-12", "DF-13").split("_");
        if (parts.length >= 5) {
            // Unlike the DF-03 variant, the third part is kept: "A_B_C_D_E" becomes "B_A_C_D-E",
            // and any parts past the fifth are dropped.
            return parts[1] + "_" + parts[0] + "_" + parts[2] + "_" + parts[3] + "-" + parts[4];
        } else {
            throw new IllegalArgumentException("Invalid input file name format: " + originalFileName);
        }
    }

    @Override
    public String replaceDbfFileName(String originalFileName) {
        return originalFileName.replace("DF-12", "DF-13");
    }

    @Override
    public String replaceXmlFileName(String originalFileName) {
        return originalFileName.replace("DF-12", "DF-13");
    }
}
