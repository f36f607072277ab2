/*
 * Pipeline stage that, once Spring has injected the settings and called afterPropertiesSet, turns
 * the source encoding named in the common settings into a Charset. Any failure there, such as an
 * unknown or unsupported name, is rethrown as a ConfigException that stops bean creation. Its
 * process step reports OK to the pipeline.
 */
package ru.tordenor.clearing.swt.importer.logic.stages;

import java.nio.charset.Charset;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.swt.importer.config.settings.ImportSWTServiceSettings;
import ru.tordenor.clearing.swt.importer.exceptions.ConfigException;
import ru.tordenor.clearing.swt.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.swt.importer.logic.data.enums.StageResult;

@Component
public class ValidateFields extends Stage implements InitializingBean {

    private final ImportSWTServiceSettings settings;
    /**
     * Assigned only in afterPropertiesSet, so it stays null until Spring finishes initialising the
     * bean.
     */
    private Charset swtCharset;

    public ValidateFields(ImportSWTServiceSettings settings) {
        this.settings = settings;
    }

    @Override
    public StageResult process(ResultContainer resultContainer) {
        return StageResult.OK;
    }

    public void afterPropertiesSet() throws Exception {
        initSWTCharset();
    }

    private void initSWTCharset() {
        try {
            this.swtCharset = Charset.forName(settings.getCommon().getEncodingSource());
        } catch (Exception e) {
            throw new ConfigException("Unknown encoding from properties: " + settings.getCommon().getEncodingSource(), e);
        }
    }
}
