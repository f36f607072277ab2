/*
 * Consumes report and notification requests from Kafka topics, builds CSV report or notification
 * files into a local temp folder and uploads them over SFTP. Each report handler validates its
 * payload first and returns the validator's RequestInfoUpdate on the first error. Otherwise it
 * runs the builders mapped to the request, logs how many produced files and returns null. The
 * three launcher-task handlers share createReportsForTask and publish a SendReportRequest
 * describing the produced files to "reports-to-gateway" before uploading. All handlers share the
 * output folder and the deleteAfterSend flag, both fixed at construction, and afterPropertiesSet
 * calls init() only after every handler is registered.
 */
package ru.tordenor.clearing.reports.services;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.ReportPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SendReportRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.reports.ReportRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.reports.ReportRequestWithSessionId;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.EmptyParams;
import ru.tordenor.clearing.reports.builders.ReportInfo;
import ru.tordenor.clearing.reports.builders.SessionIdParam;
import ru.tordenor.clearing.reports.config.SFTPNotificationsConfig;
import ru.tordenor.clearing.reports.config.SFTPReportsConfig;
import ru.tordenor.clearing.reports.notifications.NCMPNotificationBuilder;
import ru.tordenor.clearing.reports.notifications.NTCRNotificationBuilder;
import ru.tordenor.clearing.reports.notifications.NotificationBuilder;
import ru.tordenor.clearing.platform.messaging.domain.cud.reports.NotificationRequest;
import ru.tordenor.clearing.reports.config.settings.ReportsServiceSettings;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.ReportType;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Receives its Kafka consumer and response producer through the QueueConsumer superclass and fills
 * the inherited callbacks map with one handler per topic.
 */
@Service
public class ReportService extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final ValidationHelper validationHelper;
    private final KafkaSender kafkaSender;
    /**
     * Each validator function turns a payload into an IValidator that validationHelper runs until
     * the first error.
     */
    private final Function<ReportRequest, IValidator> reportRequestValidator;
    private final Function<ReportRequestWithSessionId, IValidator> reportRequestWithSessionIdValidator;
    private final Function<LauncherCommandRequest, IValidator> reportRequestGREPValidator;
    private final Function<LauncherCommandRequest, IValidator> reportRequestGRETValidator;
    private final Function<LauncherCommandRequest, IValidator> reportRequestGREFValidator;
    /**
     * Keyed by ReportBuilderType with a list per key, so one report id can yield several files,
     * one per builder.
     */
    private final Map<ReportBuilderType, List<CSVReportBuilder<EmptyParams, ?>>> reportBuildersWithoutParams;
    private final Map<ReportBuilderType, List<CSVReportBuilder<SessionIdParam, ?>>> reportBuildersWithSessionIdParam;
    /**
     * Only the values of the three task maps are read, so every builder in them runs for each task
     * request regardless of its key.
     */
    private final Map<ReportBuilderType, List<CSVReportBuilder<?, ?>>> reportBuildersForGREP;
    private final Map<ReportBuilderType, List<CSVReportBuilder<?, ?>>> reportBuildersForGREF;
    private final Map<ReportBuilderType, List<CSVReportBuilder<?, ?>>> reportBuildersForGRET;
    private final Imdg<Session> sessionImdg;
    /**
     * Every builder and notification builder writes its files into this folder, and
     * sendFilesToSftp uploads them from it.
     */
    private final File outFolder;
    private final SFTPReportsConfig.ReportsGateway reportsSftpGateway;
    /**
     * When true, each report file is deleted right after its SFTP upload, so the temp folder does
     * not keep files that were already sent.
     */
    private final boolean deleteAfterSend;
    private final NCMPNotificationBuilder ncmpNotificationBuilder;
    private final NTCRNotificationBuilder ntcrNotificationBuilder;
    private final SFTPNotificationsConfig.NotificationsGateway notificationsSftpGateway;

    /**
     * The qualifiers select beans by name, because several parameters share the same generic map
     * or Function type and could not be told apart by type alone.
     */
    public ReportService(Consumer<String, Object> kafkaQueue,
                         Producer<String, Object> kafkaResponseQueue,
                         KafkaSender kafkaSender,
                         ValidationHelper validationHelper,
                         ReportsServiceSettings reportsServiceSettings,
                         @Qualifier("reportBuildersWithoutParams")
                         Map<ReportBuilderType, List<CSVReportBuilder<EmptyParams, ?>>> reportBuildersWithoutParams,
                         @Qualifier("reportBuildersWithSessionIdParam")
                         Map<ReportBuilderType, List<CSVReportBuilder<SessionIdParam, ?>>> reportBuildersWithSessionIdParam,
                         @Qualifier("reportBuildersForGREP")
                         Map<ReportBuilderType, List<CSVReportBuilder<?, ?>>> reportBuildersForGREP,
                         @Qualifier("reportBuildersForGREF")
                         Map<ReportBuilderType, List<CSVReportBuilder<?, ?>>> reportBuildersForGREF,
                         @Qualifier("reportBuildersForGRET")
                         Map<ReportBuilderType, List<CSVReportBuilder<?, ?>>> reportBuildersForGRET,
                         @Qualifier("reportRequestValidator")
                         Function<ReportRequest, IValidator> reportRequestValidator,
                         @Qualifier("reportRequestWithSessionIdValidator")
                         Function<ReportRequestWithSessionId, IValidator> reportRequestWithSessionIdValidator,
                         @Qualifier("reportRequestGREPValidator")
                         Function<LauncherCommandRequest, IValidator> reportRequestGREPValidator,
                         @Qualifier("reportRequestGRETValidator")
                         Function<LauncherCommandRequest, IValidator> reportRequestGRETValidator,
                         @Qualifier("reportRequestGREFValidator")
                         Function<LauncherCommandRequest, IValidator> reportRequestGREFValidator,
                         ImdgProvider imdgProvider,
                         SFTPReportsConfig.ReportsGateway reportsSftpGateway,
                         NCMPNotificationBuilder ncmpNotificationBuilder,
                         NTCRNotificationBuilder ntcrNotificationBuilder,
                         SFTPNotificationsConfig.NotificationsGateway notificationsSftpGateway) {
        super(kafkaQueue, kafkaResponseQueue);

        this.validationHelper = validationHelper;
        this.kafkaSender = kafkaSender;
        this.reportRequestValidator = reportRequestValidator;
        this.reportRequestWithSessionIdValidator = reportRequestWithSessionIdValidator;
        this.reportBuildersWithoutParams = reportBuildersWithoutParams;
        this.reportBuildersWithSessionIdParam = reportBuildersWithSessionIdParam;
        this.reportRequestGREPValidator = reportRequestGREPValidator;
        this.reportRequestGRETValidator = reportRequestGRETValidator;
        this.reportRequestGREFValidator = reportRequestGREFValidator;

        this.reportBuildersForGREP = reportBuildersForGREP;
        this.reportBuildersForGREF = reportBuildersForGREF;
        this.reportBuildersForGRET = reportBuildersForGRET;

        this.reportsSftpGateway = reportsSftpGateway;
        this.ncmpNotificationBuilder = ncmpNotificationBuilder;
        this.ntcrNotificationBuilder = ntcrNotificationBuilder;
        this.notificationsSftpGateway = notificationsSftpGateway;

        sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);

        // The folder is created or checked here so a bad path stops bean creation at startup
        // instead of failing on the first report; for example, a path that exists as a regular
        // file throws at the isDirectory check.
        outFolder = new File(reportsServiceSettings.getReportsStore().getLocalTempDir());
        if (!outFolder.exists()) {
            boolean mkDirOk = outFolder.mkdirs();
            if (!mkDirOk) {
                throw new IllegalStateException("Can't create output directory for reports, reports-service was terminated");
            }
        } else if (!outFolder.isDirectory()) {
            throw new IllegalStateException("Output reports path from settings is not directory!");
        }
        // Holds after the checks above: the folder either existed as a directory or mkdirs
        // succeeded; the assert itself only runs when assertions are enabled.
        assert outFolder.isDirectory();
        deleteAfterSend = reportsServiceSettings.getReportsStore().isDeleteAfterSend();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Registers the five report handlers before init() is called. Of them, the last three share the
        // LauncherCommandRequest payload and differ only in topic, validator and builder map.
        callback(ReportRequest.class).setFunction(this::createReport).forDestination("create-report", callbacks::put);
        callback(ReportRequestWithSessionId.class).setFunction(this::createReportForSessionId).forDestination("create-report-for-session-id", callbacks::put);
        callback(LauncherCommandRequest.class).setFunction(this::createReportForGREP).forDestination(Task.createReport_GREP.topic(), callbacks::put);
        callback(LauncherCommandRequest.class).setFunction(this::createReportForGRET).forDestination(Task.createDealsReport_GRET.topic(), callbacks::put);
        callback(LauncherCommandRequest.class).setFunction(this::createReportForGREF).forDestination(Task.createDealsReport_GREF.topic(), callbacks::put);
        // 003_account asks for the DOCX notifications of a new information account and a new registry.
        callback(NotificationRequest.class).setConsumer(r -> sendNotification(ncmpNotificationBuilder, r))
                .forDestination("create-notification-ncmp", callbacks::put);
        // setConsumer is used instead of setFunction because sendNotification returns no
        // RequestInfoUpdate; the two notification topics differ only in the builder passed.
        callback(NotificationRequest.class).setConsumer(r -> sendNotification(ntcrNotificationBuilder, r))
                .forDestination("create-notification-ntcr", callbacks::put);

        // init() runs last, so every destination is already in callbacks by the time it is called.
        init();
    }

    /**
     * Handles "create-report": resolves the report id to a builder list, runs each builder with
     * empty params, uploads whatever files were produced and returns null even if some builds
     * failed.
     */
    public RequestInfoUpdate createReport(BaseRequest<ReportRequest> userRequest) {
        log.debug("ReportRequest received");

        RequestInfoUpdate requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, reportRequestValidator);
        // A non-null result means validation found an error: the request is answered with it and
        // not processed further. After processing every handler returns null (Success).
        if (requestInfoUpdate != null) {
            //Some error in payload
            return requestInfoUpdate;
        }
        ReportRequest req = userRequest.getRequestPayload();

        logUnknownProperties(userRequest);

        log.debug("Create report type {}...", req.getReportId());
        // getEnumByKey maps the payload's string report id to a ReportBuilderType, whose list of
        // parameterless builders is then run in order.
        List<CSVReportBuilder<EmptyParams, ?>> builders = reportBuildersWithoutParams.get(IEnumKey.getEnumByKey(ReportBuilderType.class, req.getReportId()));

        List<String> outFilenames = new ArrayList<>();
        List<File> outFiles = new ArrayList<>();
        EmptyParams params;
        for (CSVReportBuilder<EmptyParams, ?> builder : builders) {
            // A fresh EmptyParams per builder keeps builders from sharing one params object.
            params = new EmptyParams();
            File outFile = builder.createReport(params, outFolder);
            // A null file marks a failed build; it is skipped here and shows up only in the count
            // comparison below.
            if (outFile == null) {
                continue;
            }
            outFilenames.add(outFile.getAbsolutePath());
            outFiles.add(outFile);
        }

        // Example: with three builders and two files returned, outFilesCnt is 2, which is below 3,
        // so the partial-failure error is logged but the two files are still uploaded.
        int outFilesCnt = outFilenames.size();
        if (outFilesCnt == 0) {
            log.error("Create report {} failed, see log", req.getReportId());
        } else if (outFilesCnt < builders.size()) {
            log.error("Create some error for {} failed, see log", req.getReportId());
        } else {
            log.debug("Reports {} successfully created. Output files: {}", req.getReportId(), String.join(", ", outFilenames));
        }

        // Runs even after failures; an empty list uploads nothing.
        sendFilesToSftp(outFiles);

        return null;
    }

    /**
     * Same flow as createReport, but each builder receives a SessionIdParam holding the payload's
     * single session id.
     */
    public RequestInfoUpdate createReportForSessionId(BaseRequest<ReportRequestWithSessionId> userRequest) {
        log.debug("ReportRequestWithSessionId received");

        RequestInfoUpdate requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, reportRequestWithSessionIdValidator);
        if (requestInfoUpdate != null) {
            //Some error in payload
            return requestInfoUpdate;
        }
        ReportRequestWithSessionId req = userRequest.getRequestPayload();

        logUnknownProperties(userRequest);

        log.debug("Create report type {}...", req.getReportId());
        List<CSVReportBuilder<SessionIdParam, ?>> builders = reportBuildersWithSessionIdParam.get(IEnumKey.getEnumByKey(ReportBuilderType.class, req.getReportId()));

        List<String> outFilenames = new ArrayList<>();
        List<File> outFiles = new ArrayList<>();
        SessionIdParam sessionIdParam;
        for (CSVReportBuilder<SessionIdParam, ?> builder : builders) {
            sessionIdParam = new SessionIdParam();
            // List.of throws NullPointerException for a null element, so a null session id at this
            // point fails the whole request before any builder runs.
            sessionIdParam.setSessionId(List.of(req.getSessionId()));
            File outFile = builder.createReport(sessionIdParam, outFolder);
            if (outFile == null) {
                continue;
            }
            outFilenames.add(outFile.getAbsolutePath());
            outFiles.add(outFile);
        }

        int outFilesCnt = outFilenames.size();
        if (outFilesCnt == 0) {
            log.error("Create report {} failed, see log", req.getReportId());
        } else if (outFilesCnt < builders.size()) {
            log.error("Create some error for {} failed, see log", req.getReportId());
        } else {
            log.debug("Reports {} successfully created. Output files: {}", req.getReportId(), String.join(", ", outFilenames));
        }

        sendFilesToSftp(outFiles);

        return null;
    }

    /**
     * Handles the GREP launcher task: builds every GREP report, announces all of them to the
     * gateway as REPORT_KS_TMP, then uploads them.
     */
    public RequestInfoUpdate createReportForGREP(BaseRequest<LauncherCommandRequest> userRequest) {
        log.debug("GREP task received");
        RequestInfoUpdate requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, reportRequestGREPValidator);
        if (requestInfoUpdate != null) {
            //Some error in payload
            return requestInfoUpdate;
        }

        logUnknownProperties(userRequest);
        // Unlike createReportForSessionId, a missing session id is allowed: sessionIds stays null
        // and is passed as null both to the session-id builders and to the gateway request.
        List<Long> sessionIds = null;
        if (userRequest.getRequestPayload().getSessionId() != null) {
            sessionIds = List.of(userRequest.getRequestPayload().getSessionId());
        }
        Map<File, ReportInfo> outFiles = createReportsForTask(sessionIds, reportBuildersForGREP.values());
        // The gateway message is sent before the upload, and so before the files can be deleted;
        // it carries file names only, not file contents.
        sendReportsToGateway(sessionIds, outFiles, ReportType.REPORT_KS_TMP.getKey());
        sendFilesToSftp(outFiles.keySet());

        return null;
    }

    /**
     * Handles the GRET launcher task: builds every GRET report, then sends separate gateway
     * requests for PFX64 and PFX65 files before uploading all files.
     */
    public RequestInfoUpdate createReportForGRET(BaseRequest<LauncherCommandRequest> userRequest) {
        log.debug("GRET task received");
        RequestInfoUpdate requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, reportRequestGRETValidator);
        if (requestInfoUpdate != null) {
            //Some error in payload
            return requestInfoUpdate;
        }

        logUnknownProperties(userRequest);
        List<Long> sessionIds = null;
        if (userRequest.getRequestPayload().getSessionId() != null) {
            sessionIds = List.of(userRequest.getRequestPayload().getSessionId());
        }
        Map<File, ReportInfo> outFiles = createReportsForTask(sessionIds, reportBuildersForGRET.values());

        // Example: a file whose ReportInfo key resolves to KS_BR_PFX65_DEALS goes to the PFX65
        // map, one resolving to any of the four KS_BR_PFX64_INFTYPE keys goes to the PFX64 map,
        // and a file with any other key goes to neither.
        Map<File, ReportInfo> outFilesWithReportType_PFX64 = new HashMap<>();
        Map<File, ReportInfo> outFilesWithReportType_PFX65 = new HashMap<>();
        for (Map.Entry<File, ReportInfo> entry : outFiles.entrySet()) {
            File reportFile = entry.getKey();
            ReportInfo reportInfo = entry.getValue();
            ReportKeys reportKey = IEnumKey.getEnumByKey(ReportKeys.class, reportInfo.reportKey());
            if (reportKey == ReportKeys.KS_BR_PFX65_DEALS) {
                outFilesWithReportType_PFX65.put(reportFile, reportInfo);
            } else if (reportKey == ReportKeys.KS_BR_PFX64_INFTYPE_1 ||
                    reportKey == ReportKeys.KS_BR_PFX64_INFTYPE_2 ||
                    reportKey == ReportKeys.KS_BR_PFX64_INFTYPE_3 ||
                    reportKey == ReportKeys.KS_BR_PFX64_INFTYPE_4) {
                outFilesWithReportType_PFX64.put(reportFile, reportInfo);
            }
        }
        // Both requests are sent even when a map is empty, in which case the request carries an
        // empty report list.
        sendReportsToGateway(sessionIds, outFilesWithReportType_PFX64, ReportType.PFX64.getKey());
        sendReportsToGateway(sessionIds, outFilesWithReportType_PFX65, ReportType.PFX65.getKey());

        // Uploads every built file, including those whose key matched neither group and so were
        // not announced to the gateway.
        sendFilesToSftp(outFiles.keySet());

        return null;
    }

    /**
     * Handles the GREF launcher task with the same steps as GREP, but announces the files as
     * REPORT_KS_FINAL.
     */
    public RequestInfoUpdate createReportForGREF(BaseRequest<LauncherCommandRequest> userRequest) {
        log.debug("GREF task received");
        RequestInfoUpdate requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, reportRequestGREFValidator);
        if (requestInfoUpdate != null) {
            //Some error in payload
            return requestInfoUpdate;
        }

        logUnknownProperties(userRequest);
        List<Long> sessionIds = null;
        if (userRequest.getRequestPayload().getSessionId() != null) {
            sessionIds = List.of(userRequest.getRequestPayload().getSessionId());
        }
        Map<File, ReportInfo> outFiles = createReportsForTask(sessionIds, reportBuildersForGREF.values());
        sendReportsToGateway(sessionIds, outFiles, ReportType.REPORT_KS_FINAL.getKey());
        sendFilesToSftp(outFiles.keySet());

        return null;
    }

    /**
     * Runs every builder of a task, choosing params by each builder's getParamsClass, and returns
     * the produced files mapped to their report key and section; failed builds are logged and
     * counted, not returned.
     */
    @SuppressWarnings("unchecked")
    private Map<File, ReportInfo> createReportsForTask(List<Long> sessionIds,
                                                       Collection<List<CSVReportBuilder<?, ?>>> buildersForTask) {
        Map<File, ReportInfo> outFiles = new HashMap<>();

        ReportInfo reportInfo;
        File outFile;
        int cntErrors = 0;
        for (List<CSVReportBuilder<?, ?>> builders : buildersForTask) {
            for (CSVReportBuilder<?, ?> builder : builders) {
                // Built before the report is created so a failed build can still be named in the
                // warning.
                reportInfo = new ReportInfo(builder.getReportKey().getKey(), builder.getSection());
                // The unchecked casts below rely on this Class comparison; builders reporting any
                // other params class are neither run nor counted as errors.
                if (builder.getParamsClass() == EmptyParams.class) {
                    outFile = ((CSVReportBuilder<EmptyParams, ?>) builder).createReport(new EmptyParams(), outFolder);
                    if (outFile == null) {
                        log.warn("Something wrong for {}", reportInfo);
                        cntErrors++;
                        continue;
                    }
                    // An equal ReportInfo is built anew here; its key and section match reportInfo
                    // above.
                    outFiles.put(outFile, new ReportInfo(builder.getReportKey().getKey(), builder.getSection()));
                } else if (builder.getParamsClass() == SessionIdParam.class) {
                    SessionIdParam sessionIdParam = new SessionIdParam();
                    // sessionIds may be null when the launcher request carried no session id, and
                    // it is passed to the builder unchanged.
                    sessionIdParam.setSessionId(sessionIds);
                    outFile = ((CSVReportBuilder<SessionIdParam, ?>) builder).createReport(sessionIdParam, outFolder);
                    if (outFile == null) {
                        log.warn("Something wrong for {}", reportInfo);
                        cntErrors++;
                        continue;
                    }
                    // Keys are File objects, so two builders returning the same path would leave
                    // only the later ReportInfo in the map.
                    outFiles.put(outFile, reportInfo);
                }
            }
        }

        // Both outcomes log at debug level; the count is the only sign of how many builds failed.
        if (cntErrors == 0) {
            log.debug("All reports successfully created. Output files: {}", outFiles.keySet().stream().map(File::getName).collect(Collectors.joining(", ")));
        } else {
            log.debug("Some reports ({}) create failed. Output files: {}", cntErrors, outFiles.keySet().stream().map(File::getName).collect(Collectors.joining(", ")));
        }

        return outFiles;
    }

    /**
     * Sends one SendReportRequest per call with the session ids, the report type key and one
     * ReportPart per file; parts follow the map's iteration order, which a HashMap does not fix.
     */
    private void sendReportsToGateway(List<Long> sessionIds,
                                      Map<File, ReportInfo> reportsWithReportType,
                                      String type) {
        SendReportRequest sendReportRequest = new SendReportRequest();
        sendReportRequest.setSessionId(sessionIds);
        sendReportRequest.setType(type);
        List<ReportPart> reports = new ArrayList<>(reportsWithReportType.size());
        ReportInfo reportInfo;
        ReportPart reportPart;
        for (Map.Entry<File, ReportInfo> entry : reportsWithReportType.entrySet()) {
            reportInfo = entry.getValue();
            reportPart = new ReportPart();
            reportPart.setReportType(reportInfo.reportKey());
            reportPart.setSection(reportInfo.section());
            // Only the bare file name is sent, not the absolute path inside outFolder.
            reportPart.setFileName(entry.getKey().getName());
            reports.add(reportPart);
        }
        sendReportRequest.setReports(reports);
        kafkaSender.sendRequestToQueue("reports-to-gateway", sendReportRequest);
    }

    /**
     * Extra properties in a request are only warned about, one warning per entry; they never fail
     * the request.
     */
    private void logUnknownProperties(BaseRequest<?> request) {
        Map<String, Object> unknownProperties = request.getUnknownProperties();
        for (Map.Entry<String, Object> unknownProperty : unknownProperties.entrySet()) {
            log.warn("Unknown property in request {} = {}", unknownProperty.getKey(), unknownProperty.getValue());
        }
    }

    /** Builds the notification of the request's consumer and puts it on the notifications SFTP folder. */
    private void sendNotification(NotificationBuilder builder, BaseRequest<NotificationRequest> request) {
        // The consumer id from the payload selects what is built; a null file means nothing was
        // built and nothing is uploaded.
        File file = builder.buildNotification(request.getRequestPayload().getConsumerId(), outFolder);
        if (file != null) {
            notificationsSftpGateway.sendToSftp(file);
        }
    }

    /**
     * Uploads each file through the reports gateway and, when deleteAfterSend is set, deletes it
     * afterwards; deleting first would leave nothing to upload.
     */
    private void sendFilesToSftp(Collection<File> files) {
        for (File file : files) {
            reportsSftpGateway.sendToSftp(file);

            if (deleteAfterSend) {
                // A failed delete is only warned about, so the file remains in outFolder and later
                // calls do not retry it.
                boolean delete = file.delete();
                if (!delete) {
                    log.warn("Can't delete temp file {}", file.getAbsolutePath());
                }
            }
        }
    }
}
