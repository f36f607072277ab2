/*
 * Accepts every container with OK. Its real effect comes at startup, where the configured source
 * encoding is resolved and an unknown name stops bean initialisation.
 */
package ru.tordenor.clearing.dbf.importer.logic.stages;

import java.nio.charset.Charset;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.dbf.importer.config.settings.ImportDBFServiceSettings;
import ru.tordenor.clearing.dbf.importer.exceptions.ConfigException;
import ru.tordenor.clearing.dbf.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.StageResult;

@Component
public class ValidateFields extends Stage implements InitializingBean {
    private final ImportDBFServiceSettings settings;

    private Charset dbfCharset;

    public ValidateFields(ImportDBFServiceSettings settings) {
        this.settings = settings;
    }

    @Override
    public StageResult process(ResultContainer resultContainer) {
        return StageResult.OK;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        initDBFCharset();
    }

    private void initDBFCharset() {
        try {
              dbfCharset = Charset.forName(settings.getCommon().getEncodingSource());
        } catch (Exception e) {
            // Wrapping the failure in ConfigException makes a misspelled encoding stop the
            // application context at startup instead of failing each ImportToDB run.
            throw new ConfigException("Unknown encoding from properties: "+settings.getCommon().getEncodingSource(), e);
        }
    }
}
