/*
 * Boots the Spring application from this class; on startup failure it logs the exception's class
 * name and message, then exits with status -1.
 */
package ru.tordenor.clearing.dbf.exporter;

import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class DBFExportApplication
{
    public static void main(String[] args)
    {
        // Catching Throwable means Errors as well as exceptions reach the exit path.
        try
        {
            SpringApplicationBuilder builder = new SpringApplicationBuilder(DBFExportApplication.class);
            builder.run(args);
        }
        catch (Throwable e)
        {
            LoggerFactory.getLogger(DBFExportApplication.class).error("DBF-Loader start failed: {} -> {}", e.getClass().getSimpleName(), e.getMessage());
            System.exit(-1);
        }
    }
}
