/*
 * Exposes REST endpoints under /launchers for listing launchers and for creating them as commands
 * sent through processRequest. Listing reads every Launcher through IStateLoader. Both create
 * paths first resolve the task code in the task dictionary store and then the caller in the user
 * store; both stores are obtained from ImdgProvider at construction. They then stamp the user's id
 * onto a LauncherNew and send it as launcher-new. An unknown or missing task code raises
 * NotFound404Exception, which the local handler turns into a 404 body. A caller who cannot be
 * matched to a User raises IllegalStateException instead, which that handler does not catch.
 */
package ru.tordenor.clearing.backendapi.controller.queue.scheduler;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

import ru.zennonia.classes.statics.data.scheduler.Launcher;
import ru.zennonia.classes.statics.data.user.User;
import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.schedule.LauncherNew;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.errors.NotFound404Exception;
import ru.tordenor.clearing.backendapi.security.KeycloakUtils;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Controller
@RequestMapping("/launchers")
public class LauncherController extends AbstractQueueController {

    /**
     * Only addSpecific writes to it, to warn when it gets a task outside its expected set.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());
    private final IStateLoader stateLoader;
    /**
     * Users are matched on their identifier field to turn the logged-in name into a user id.
     */
    private final Imdg<User> userImdg;
    /**
     * Dictionary entries are matched on their code field to confirm that a requested task exists.
     */
    private final Imdg<AbstractDictionary> taskDictionary;
    private final Imdg<Launcher> launcherImdg;
    /**
     * Field-injected, so it is not yet set while the constructor runs. Only the exception handler
     * uses it, to turn an EnumMessage into text.
     */
    @Autowired
    private IMessageResolver errorResolver;

    /**
     * The store handles are fetched once here by map name and then reused by every request.
     */
    @Autowired
    public LauncherController(IStateLoader stateLoader, IOperator operator, ImdgProvider imdgProvider) {
        super(operator);
        this.stateLoader = stateLoader;
        this.userImdg = imdgProvider.getImdg("Map_User", User.class);
        this.taskDictionary = imdgProvider.getImdg("Map_TaskDictionary", AbstractDictionary.class);
        this.launcherImdg = imdgProvider.getImdg("Map_Launcher", Launcher.class);
    }

    @ApiOperation(value = "get all Launchers.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)})
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {
        var all = stateLoader.getAllMetaTransform("Map_Launcher", Launcher.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }

    /**
     * Creates a launcher from nothing but a task code in the path, such as POST /launchers/ABLK.
     * With no body, only the task and the caller's user id are set on the command.
     */
    @ApiOperation(value = "create launcher.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/{task-code}", method = RequestMethod.POST, produces = "application/json")
    public @ResponseBody
    CudResponse add(@ApiParam(value = "Код задания из taskDictionary", required = true, example = "ABLK")
                    @PathVariable("task-code") String dictionaryName) throws ExecutionException, InterruptedException {
        // Exact match on the code field. A code with no entry stops the request with a 404 before
        // any command is built or sent.
        AbstractDictionary taskEnum = taskDictionary.getFirstObjectByFieldValues(Map.of("code", dictionaryName));
        if (taskEnum == null) {
            throw new NotFound404Exception("task dictionary element with code '" + dictionaryName + "'");
        }
        LauncherNew launcherCommand = new LauncherNew();
        // The authentication comes from the security context bound to the current request thread.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        String username = KeycloakUtils.getUserNameFromAuthentication(authentication);
        // The null guard is needed because Map.of rejects null values. With no user name the
        // lookup is skipped and the check below fails.
        User user = username == null ? null : userImdg.getFirstObjectByFieldValues(Map.of("identifier", username));
        // A missing name and an unmatched name end the same way, with a server-side state error
        // rather than a 404.
        if (user == null) {
            throw new IllegalStateException("cannot obtain userId from logged in user " + username);
        }
        launcherCommand.setTask(dictionaryName);
        launcherCommand.setUserId(user.getId());
        return processRequest("launcher-new", launcherCommand);
    }

    /**
     * Variant for callers that send a full LauncherNew body. The task and any other fields come
     * from the JSON, and only the user id is overwritten here.
     */
    @ApiOperation(value = "create specific launcher.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/specific", method = RequestMethod.POST, produces = "application/json")
    public @ResponseBody
    CudResponse addSpecific(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                            @RequestBody LauncherNew launcherNew) throws ExecutionException, InterruptedException {
        // Checked before the lookup because Map.of would throw on a null value. A body without a
        // task gets the same 404 path as an unknown code.
        if (launcherNew.getTask() == null) {
            throw new NotFound404Exception("task dictionary element with code '" + launcherNew.getTask() + "'");
        }
        AbstractDictionary taskEnum = taskDictionary.getFirstObjectByFieldValues(
                Map.of("code", launcherNew.getTask()));
        if (taskEnum == null) {
            throw new NotFound404Exception("task dictionary element with code '" + launcherNew.getTask() + "'");
        }
        // The four listed tasks are the ones this endpoint expects to take body parameters. Any
        // other task only triggers a warning, and the command is still sent.
        if (!IEnumKey.contains(taskEnum.getCode(), Task.startOfClearing, Task.dbfExport_OUTV, Task.getAllBalance, Task.createRegistry_GBRR)) {
            log.warn(String.format("Task %s not support request with body", taskEnum.getCode()));
        }
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        String username = KeycloakUtils.getUserNameFromAuthentication(authentication);
        User user = username == null ? null : userImdg.getFirstObjectByFieldValues(Map.of("identifier", username));
        if (user == null) {
            throw new IllegalStateException("cannot obtain userId from logged in user " + username);
        }
        // The authenticated caller's id replaces any user id bound from the body, so the body's
        // value never reaches the command.
        launcherNew.setUserId(user.getId());
        return processRequest("launcher-new", launcherNew);
    }

    /**
     * Controller-local handler: Spring applies it only to NotFound404Exception thrown from this
     * controller's endpoints, answering with HTTP 404. The response code is the id of the
     * message's subject, and the text is resolved from the EnumMessage by errorResolver.
     */
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    @ExceptionHandler(NotFound404Exception.class)
    public BasicTordenorResponse conflict(NotFound404Exception ex) {
        BasicTordenorResponse response = new BasicTordenorResponse();
        EnumMessage message = ex.getError();
        response.setCode(message.getSubject().getId());
        response.setMessage(errorResolver.resolve(message));
        return response;
    }


}
