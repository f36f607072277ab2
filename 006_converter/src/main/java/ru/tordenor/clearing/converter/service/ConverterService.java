/*
 * Routes one input file to the matching file creator: convert chooses a DBF, SWT or XML path by
 * the conversion type, and each path then picks the DF-03 or DF-12 creator from the file name. The
 * DBF and SWT paths open the source with the charset named in the application settings and reject
 * input with no records before any creator runs. The XML path passes the injected XmlMapper to the
 * creator, which reads the file itself. isConsoleMode is passed through unchanged.
 */
package ru.tordenor.clearing.converter.service;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.linuxense.javadbf.DBFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.converter.configuration.settings.ApplicationSettings;
import ru.tordenor.clearing.converter.enums.TypeOfConversion;
import ru.tordenor.clearing.converter.enums.swt.ETable;
import ru.tordenor.clearing.converter.readers.swt.SWTReader;
import ru.tordenor.clearing.converter.readers.swt.SWTRecord;
import ru.tordenor.clearing.converter.service.filecreator.FileCreatorSDf03;
import ru.tordenor.clearing.converter.service.filecreator.FileCreatorSDf12;

@Service
public class ConverterService {

    private final static Logger log = LoggerFactory.getLogger(ConverterService.class);

    private final ApplicationSettings applicationSettings;

    private final FileCreatorSDf03 fileCreatorSDf03;
    private final FileCreatorSDf12 fileCreatorSDf12;

    private final XmlMapper xmlMapper;

    @Autowired
    public ConverterService(ApplicationSettings applicationSettings,
                            FileCreatorSDf03 fileCreatorSDf03, FileCreatorSDf12 fileCreatorSDf12, @Qualifier("xmlMapper") XmlMapper xmlMapper) {
        this.applicationSettings = applicationSettings;
        this.fileCreatorSDf03 = fileCreatorSDf03;
        this.fileCreatorSDf12 = fileCreatorSDf12;
        this.xmlMapper = xmlMapper;
    }

    public File convert(File fileToConversion, TypeOfConversion conversion, boolean isConsoleMode) throws IOException {
        log.info("Start of file conversion...");
        // The switch expression has no default branch, so every TypeOfConversion constant must
        // appear in a case; adding a constant without a case here stops compilation.
        return switch (conversion) {
            case DBF_ALL_STRINGS_OK, DBF_ALL_STRINGS_OK_EXCEPT_ONE, DBF_ALL_STRINGS_NOT_OK, DBF_ALL_STRINGS_EMPTY ->
                    convertDbf(fileToConversion, conversion, isConsoleMode);
            case SWT -> convertSwt(fileToConversion, isConsoleMode);
            case XML_ALL_STRINGS_OK, XML_ALL_STRINGS_OK_EXCEPT_ONE, XML_ALL_STRINGS_NOT_OK, XML_ALL_STRINGS_EMPTY ->
                    convertXml(fileToConversion, conversion, isConsoleMode);
        };
    }

    private File convertDbf(File fileToConversion, TypeOfConversion conversion, boolean isConsoleMode) throws IOException {
        log.info("Start of dbf conversion!");
        // Charset.forName throws for an unknown or unsupported encoding name, before the file is
        // opened.
        final Charset charset = Charset.forName(applicationSettings.getEncodingSource());
//          return file converted to sdf_03 or sdf_12
        try (final InputStream is = new FileInputStream(fileToConversion);
             final DBFReader dbfReader = new DBFReader(is, charset)) {
//             if there is no records in dbf
            if (dbfReader.getRecordCount() == 0)
                throw new IllegalStateException("There is no any dbf record!");

            // DF-03 is tested first, so a name holding both markers, such as X_DF-03_DF-12.dbf,
            // goes to the SDf03 creator; a name with neither marker fails.
            if (fileToConversion.getName().contains("DF-03"))
                return fileCreatorSDf03.makeConvertedDbfFile(dbfReader, fileToConversion, conversion, isConsoleMode);
            else if (fileToConversion.getName().contains("DF-12"))
                return fileCreatorSDf12.makeConvertedDbfFile(dbfReader, fileToConversion, conversion, isConsoleMode);
            else
                throw new IllegalStateException("Action for file with this name not found!");
        }
    }

    private File convertSwt(File fileToConversion, boolean isConsoleMode) throws IOException {
        log.info("Start of swt conversion!");
        final Charset charset = Charset.forName(applicationSettings.getEncodingSource());
        // ETable chooses the reader's table from the file name, separately from the DF-03/DF-12
        // choice below.
        try (SWTReader swtReader = new SWTReader(new FileInputStream(fileToConversion), charset,
                ETable.getTableForFilename(fileToConversion.getName()))) {
            if (!swtReader.hasNextRecord())
                throw new IllegalStateException("There is no any swt record!");

            // The grouped records are collected while the reader is still open, then handed on as
            // a list.
            final List<SWTRecord> groupOfRecords = swtReader.getGroupRecords();

            if (fileToConversion.getName().contains("DF-03"))
                return fileCreatorSDf03.makeConvertedSwtFile(groupOfRecords, fileToConversion, isConsoleMode);
            else if (fileToConversion.getName().contains("DF-12"))
                return fileCreatorSDf12.makeConvertedSwtFile(groupOfRecords, fileToConversion, isConsoleMode);
            else
                throw new IllegalStateException("Action for file with this name not found!");
        }
    }

    private File convertXml(File fileToConversion, TypeOfConversion conversion, boolean isConsoleMode) throws IOException {
        log.info("Start of xml conversion!");

        // Unlike the DBF and SWT paths, no empty-input check happens here; the same name test as
        // above picks the creator.
        if (fileToConversion.getName().contains("DF-03"))
            return fileCreatorSDf03.makeConvertedXmlFile(fileToConversion, conversion, xmlMapper, isConsoleMode);
        else if (fileToConversion.getName().contains("DF-12"))
            return fileCreatorSDf12.makeConvertedXmlFile(fileToConversion, conversion, xmlMapper, isConsoleMode);
        else
            throw new IllegalStateException("Action for file with this name not found!");
    }
}
