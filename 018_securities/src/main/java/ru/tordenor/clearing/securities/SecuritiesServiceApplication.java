package ru.tordenor.clearing.securities;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Главный класс сервиса Справочник (SecuritiesService).
 * <p>
 * Запускает приложение сервиса и конфигурирует его в связке с библиотекой spring boot.
 * </p>
 *
 */
@SpringBootApplication
public class SecuritiesServiceApplication {
    /**
     * Запуск приложения сервиса
     *
     * @param args аргументы запуска
     */
    public static void main(String[] args) {
        // Building from this class makes component scanning cover ru.tordenor.clearing.securities and
        // all of its subpackages.
        SpringApplication app = new SpringApplication(SecuritiesServiceApplication.class);
        app.run(args);
    }
}
