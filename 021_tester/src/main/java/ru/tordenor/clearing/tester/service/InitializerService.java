/*
 * Spring service that receives the application settings through its constructor and guards a
 * one-time initialization step with an instance flag, which init checks first.
 */
package ru.tordenor.clearing.tester.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;

@Service
public class InitializerService {

    private static final Logger log = LoggerFactory.getLogger(InitializerService.class);
    private final ApplicationSettings settings;
    /**
     * Starts false in each new instance; once true, init only logs and returns.
     */
    private boolean isInitialized = false;

    public InitializerService(ApplicationSettings settings) {
        this.settings = settings;
    }

    public void init() {
        if (isInitialized) {
            log.info("Application already initialized!");
            return;
        }
    }
}
