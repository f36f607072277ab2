/*
 * Provides the filePatterns map that classifies file names by type: DBF and XML by a
 * case-insensitive extension, SWT by an RDC_KS or KS_RDC fragment anywhere in the name.
 */
package ru.tordenor.clearing.tester.config;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.tester.enums.FileType;

@Configuration
public class MatcherConfig {
    @Bean("filePatterns")
    public EnumMap<FileType, Pattern> getFilePatterns(){
        // EnumMap iterates in enum declaration order, whatever order Map.of happens to keep. A
        // name such as "RDC_KS.xml" matches both the SWT and the XML patterns.
        return new EnumMap<>(Map.of(FileType.DBF, Pattern.compile(".+\\.[dD][bB][fF]"),
                                    FileType.SWT, Pattern.compile(".*(RDC_KS|KS_RDC).*"),
                                    FileType.XML, Pattern.compile(".+\\.[xX][mM][lL]")));
    }
}
