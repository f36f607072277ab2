/*
 * Boots the Spring converter in one of two modes, chosen by the "--convert" argument. With that
 * argument, main turns off the web server, and run passes every argument to CommandLineService
 * once the context is ready. Without it, nothing runs at startup.
 */
package ru.tordenor.clearing.converter;

import java.util.Arrays;
import java.util.List;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import ru.tordenor.clearing.converter.service.CommandLineService;

@SpringBootApplication
public class SwtDbfConverterApplication implements CommandLineRunner {

    private final CommandLineService commandLineService;

    public SwtDbfConverterApplication(CommandLineService commandLineService) {
        this.commandLineService = commandLineService;
    }

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(SwtDbfConverterApplication.class);
        // the command line converts one file and needs no web server
        if (Arrays.asList(args).contains("--convert")) {
            application.setWebApplicationType(WebApplicationType.NONE);
        }
        application.run(args);
    }

    @Override
    public void run(String... args) throws Exception {
        List<String> argList = Arrays.asList(args);
        // Spring calls run on every startup, so the flag is tested again here to keep starts in
        // web mode from triggering a conversion.
        if (argList.contains("--convert")) {
            commandLineService.process(argList);
        }
    }
}
