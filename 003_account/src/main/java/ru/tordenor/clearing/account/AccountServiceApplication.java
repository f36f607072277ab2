/*
 * Starts the account service as a Spring Boot application, whose component scan also picks up the
 * configuration classes in the packages beneath this one.
 */
package ru.tordenor.clearing.account;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AccountServiceApplication
{
	public static void main( String[] args )
	{
		SpringApplication springApplication = new SpringApplication( AccountServiceApplication.class );
		springApplication.run( args );
	}
}
