/*
 * Names DF-03 outputs: DBF and XML names swap DF-03 for DF-04, while SWT names are rebuilt from
 * underscore-separated parts.
 */
package ru.tordenor.clearing.converter.service.filecreator;

import org.springframework.stereotype.Service;

import ru.tordenor.clearing.converter.configuration.settings.ApplicationSettings;
import ru.tordenor.clearing.converter.service.FileManager;

@Service
public class FileCreatorSDf03 extends AbstractFileCreator {
    public FileCreatorSDf03(FileManager fileManager, ApplicationSettings applicationSettings) {
        super(fileManager, applicationSettings);
    }

    @Override
    public String replaceSwtFileName(String originalFileName) {
        // For example, "A_B_C_D_E.swt" splits into five parts and becomes "B_A_D-E.swt": the first
        // two parts swap, the third is dropped, and any parts past the fifth are lost.
        String[] parts = originalFileName.split("_");
        if (parts.length >= 5) {
            return parts[1] + "_" + parts[0] + "_" + parts[3] + "-" + parts[4];
        } else {
            throw new IllegalArgumentException("Invalid input file name format: " + originalFileName);
        }
    }

    @Override
    public String replaceDbfFileName(String originalFileName) {
        // String.replace changes every occurrence, and a name without DF-03 is returned unchanged.
        return originalFileName.replace("DF-03", "DF-04");
    }

    @Override
    public String replaceXmlFileName(String originalFileName) {
        return originalFileName.replace("DF-03", "DF-04");
    }
}
