/*
 * Starts the example Spring Boot application, with the starter's @EnableResultResponse turned on
 * beside the usual auto-configuration.
 */
package org.cyralio.lite.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.cyralio.lite.service.starter.annotation.EnableResultResponse;

/**
 * 示例应用: 以应用的身份使用框架的 starter 与各 SDK
 */
@SpringBootApplication
@EnableResultResponse
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

}
