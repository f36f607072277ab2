/*
 * Registers a FileManager built from the application settings as the primary bean named
 * fileManager, so it is chosen whenever several FileManager candidates could be injected.
 */
package ru.tordenor.clearing.tester.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.service.FileManager;

@Configuration
public class FileManagerConfiguration {

    @Primary
    @Bean("fileManager")
    public FileManager getSwtFileManager(ApplicationSettings settings) {

        return new FileManager(settings);
    }
}
