/*
 * Serves two plain-text availability checks under /system/ping. After Spring injects the settings,
 * afterPropertiesSet reads the authorization-disabled flag once and keeps it in a field, and the
 * second endpoint reports that cached value.
 */
package ru.tordenor.clearing.backendapi.controller.test;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.tordenor.clearing.backendapi.config.element.BackendApiSettings;

/**
 * Test controller.
 */
@Controller
@RequestMapping("/")
public class DefaultController  implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Copied once in afterPropertiesSet, so later changes to the settings object are not seen by
     * processProtectedGet.
     */
    private Boolean authorizationDisabled = false;

    @Autowired
    private BackendApiSettings settings;

    @ApiOperation(value = "Test backend-api availability.")
    @ApiResponses({
        @ApiResponse(code = 200, message = "OK", response = String.class),
    })
    @RequestMapping(method = RequestMethod.GET, path = "/system/ping", produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String processGet() {
        log.info( "Call test method for backend-api controller" );
        // Fixed text, so a 200 with this body shows only that the controller is reachable.
        return "backend-api controller test method";
    }
    
    @ApiOperation(value = "Test backend-api availability (for authorized access). Available for anonymous, if authorization-disabled=true.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
    })
    @RequestMapping(method = RequestMethod.GET, path = "/system/ping/authorized", produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String processProtectedGet() {
        log.info( "controller method2" );
        // Reports the flag as captured at startup; for example the response ends with
        // "authorization: disabled" when the setting was true.
        return "backend-api controller test method (authorized endpoint); authorization: " + (authorizationDisabled ? "disabled" : "enabled");
    }
    
    /**
     * Spring calls this once after injection, so settings is already set here; the flag comes from
     * the security section of those settings.
     */
    public void afterPropertiesSet() {
        
        log.info("controller started");
        log.info("settings example {}", settings.getExampleSetting());
        
        authorizationDisabled = settings.getSecurity().getAuthorizationDisabled();
    }
}
