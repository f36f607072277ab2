/*
 * Exposes a GET /test endpoint that logs the call and returns a fixed plain-text reply. It also
 * logs once when Spring finishes setting up the bean.
 */
package ru.tordenor.clearing.reports.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The annotation value "/" is the bean name, not a URL prefix, so the handler is mapped at /test
 * relative to the application's context path.
 */
@Controller(value = "/")
public class DefaultController implements InitializingBean
{
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @RequestMapping(method = RequestMethod.GET, path = "/test", produces = "text/plain")
    @ResponseBody
    public String processGet()
    {
        log.info("Call test method for exporter controller");
        return "exporter controller test method";
    }

    /**
     * Spring calls this once after injection, so the log line marks the controller's creation.
     */
    @Override
    public void afterPropertiesSet() throws Exception
    {
        log.info("controller started");
    }
}
