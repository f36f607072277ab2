/*
 * Creates the RequestHelper bean from the message resolver, passing ClearingError.GeneralError as
 * its general error value.
 */
package ru.tordenor.clearing.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class RequestHelperConfiguration {

	@Bean
	public RequestHelper reqHelper(IMessageResolver msgRslv) {
		return new RequestHelper(msgRslv, ClearingError.GeneralError);
	}
}
