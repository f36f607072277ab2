/*
 * Development-only endpoint that writes map names into the Hazelcast map "REVAL". At startup it
 * waits on the data-grid provider and then takes the map from it. Each POST then stores every name
 * in the request under a fresh Long key drawn from an in-process counter.
 */
package ru.tordenor.clearing.backendapi.controller.test;

import com.hazelcast.core.IMap;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;
import ru.tordenor.platform.utils.error.ValidationException;

@Profile("dev")
@Controller
@RequestMapping("/anonymous/reval")
public class RevalMapController implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final ImdgProvider imdgProvider;

    /**
     * Assigned in afterPropertiesSet; processPost relies on it being set before any request
     * arrives.
     */
    private IMap<Long, String> revalMap;

    @Autowired
    public RevalMapController(ImdgProvider imdgProvider) {
        this.imdgProvider = imdgProvider;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        imdgProvider.waitAvailable();
        // The cast ties this controller to HazelcastService; any other ImdgProvider causes a
        // ClassCastException during startup.
        revalMap = ((HazelcastService) imdgProvider).getHazelcast().getMap("REVAL");
    }

    /**
     * Key counter starting at 1 and local to this controller instance; for example two names in
     * the first request get keys 1 and 2, and the next request continues at 3.
     */
    private final AtomicLong l = new AtomicLong(1);

    @ApiOperation(value = "Test backend-api availability.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = String.class),
    })
    @RequestMapping(method = RequestMethod.POST, path = "/", produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String processPost(@ApiParam(value = "Параметры команды в JSON формате.", required = true) @RequestBody RevalMapAction revalCommand) throws ClassNotFoundException, ValidationException {
        log.info("Call test method for backend-api reval maps");
        List<String> maps = revalCommand.getMaps();
        // An empty list is rejected with IllegalArgumentException before anything is written to
        // the map.
        if(maps.isEmpty()) throw new IllegalArgumentException("must be at least one map");
        for (String map : maps) {
            revalMap.put(l.getAndIncrement(), map);
        }
        return "success";
    }

}
