/*
 * Registers a Swagger 2 docket named clearing-gateway-api. It documents every path of the handlers
 * in the ru.tordenor.clearing.gatewayapi.controller package, using the title, description and
 * version that metadata() supplies.
 */
package ru.tordenor.clearing.gatewayapi.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Configuration
@EnableSwagger2
public class SwaggerConfig {

    @Bean
    public Docket api() {
        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("clearing-gateway-api")
                .apiInfo(metadata())
                .select()
                .apis(RequestHandlerSelectors.basePackage("ru.tordenor.clearing.gatewayapi.controller"))
                .paths(PathSelectors.any())
                .build()
                .useDefaultResponseMessages(false);
    }

    private ApiInfo metadata() {
        // Fixed metadata shown in the generated documentation; the version string is hard-coded
        // here.
        return new ApiInfoBuilder()
                .title("Example Gateway service")
                .description("gateway-api")
                .version("0.0.1")
                .build();
    }
}
