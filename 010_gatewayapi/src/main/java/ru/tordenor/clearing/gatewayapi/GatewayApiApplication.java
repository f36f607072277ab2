package ru.tordenor.clearing.gatewayapi;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class GatewayApiApplication {

    public static void main(String[] args) {
        SpringApplication springApplication = new SpringApplication(GatewayApiApplication.class);
        springApplication.run(args);
    }

}
