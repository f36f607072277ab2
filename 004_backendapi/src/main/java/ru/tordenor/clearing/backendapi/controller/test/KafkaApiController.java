/*
 * Development-only endpoint that posts an arbitrary payload to a Kafka topic. The handler checks
 * that the topic name, the class name and the JSON text are all present. It then loads the named
 * class and has Jackson build an instance of it from the JSON. It passes that object with the
 * topic to KafkaSender and returns the id KafkaSender gives back in the plain-text response.
 * Because of @Profile("dev"), the controller is registered only when the dev profile is active.
 */
package ru.tordenor.clearing.backendapi.controller.test;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.text.TextUtil;

/**
 * internal kafka-api controller
 */
@Profile("dev")
@Controller
@RequestMapping({"/anonymous/kafka-api"})
public class KafkaApiController {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final KafkaSender kafkaSender;
    // One mapper with default settings is shared by all requests and is used only to read
    // payloads.
    private static final ObjectMapper json = new ObjectMapper();

    @Autowired
    public KafkaApiController(KafkaSender kafkaSender) {
        this.kafkaSender = kafkaSender;
    }

    @ApiOperation(value = "Test backend-api availability.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = String.class),
    })
    @RequestMapping(method = RequestMethod.POST, path = "/any/message", produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String processGet(@ApiParam(value = "Параметры команды в JSON формате.", required = true) @RequestBody AnyKafkaMessageAction bankAccountNewAction) throws ClassNotFoundException, ValidationException, JsonProcessingException {
        log.info("Call test method for backend-api controller");
        // Runs first, so a missing field gives a ValidationException before any class loading or
        // parsing happens.
        validate(bankAccountNewAction);

        // Resolves the name with the default class loader; an unknown name throws
        // ClassNotFoundException out of the handler.
        Class<?> parameterType = ClassUtils.forName(bankAccountNewAction.getFullClassName(), ClassUtils.getDefaultClassLoader());
        JavaType requestType = json.getTypeFactory().constructSimpleType(parameterType, null);
        // The JSON must fit that class; with default ObjectMapper settings a property the class
        // lacks fails with a JsonProcessingException.
        Object obj = json.readValue(bankAccountNewAction.getJson(), requestType);

        Long idOfBaseRequestMessage = kafkaSender.sendRequestToQueue(bankAccountNewAction.getTopicName(), obj);

        return "success: baseRequest.id = "+ idOfBaseRequestMessage;
    }

    // Checks topicName, then fullClassName, then json, and throws on the first empty one, so a
    // body missing all three reports only topicName.
    private void validate(AnyKafkaMessageAction bankAccountNewAction) throws ValidationException {
        if(TextUtil.isEmpty(bankAccountNewAction.getTopicName())){
            throw new ValidationException(new EnumMessage(BackEndError.ValidationError, "topicName"));
        }
        if(TextUtil.isEmpty(bankAccountNewAction.getFullClassName())){
            throw new ValidationException(new EnumMessage(BackEndError.ValidationError, "fullClassName"));
        }
        if(TextUtil.isEmpty(bankAccountNewAction.getJson())){
            throw new ValidationException(new EnumMessage(BackEndError.ValidationError, "json"));
        }
    }
}
