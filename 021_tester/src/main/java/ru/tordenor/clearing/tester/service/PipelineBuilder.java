/*
 * Builds the ordered list of test stages and wraps it in a Pipeline together with a
 * PipelineContext that holds all input step directories. Directory data comes from FileManager,
 * and every stage is created here with the services, mapper, Hazelcast table maps and JDBC
 * templates it needs, so stages share these beans rather than own them. The first existing
 * directory gets the setup stages and the session start. Each following existing directory only
 * feeds files and handles the results. If any stage was added, closing, table comparison and
 * analysis stages finish the list.
 */
package ru.tordenor.clearing.tester.service;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.hazelcast.core.IMap;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.enums.FileType;
import ru.tordenor.clearing.tester.models.Pipeline;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.Stage;
import ru.tordenor.clearing.tester.models.stages.AddFilesToSftp;
import ru.tordenor.clearing.tester.models.stages.InsertValuesToHazelcast;
import ru.tordenor.clearing.tester.models.stages.MakeAnalysisOfProcessedFiles;
import ru.tordenor.clearing.tester.models.stages.MockDatesForExecution;
import ru.tordenor.clearing.tester.models.stages.MockDatesForSdf;
import ru.tordenor.clearing.tester.models.stages.StartClearingSession;
import ru.tordenor.clearing.tester.models.stages.StopClearingSessions;
import ru.tordenor.clearing.tester.models.stages.TableStateComparison;
import ru.tordenor.clearing.tester.models.stages.WorkWithSftp;

@Service("pipelineBuilder")
public class PipelineBuilder {
    private static final Logger log = LoggerFactory.getLogger(PipelineBuilder.class);

    private final FileManager fileManager;
    private final IFileGetterService fileGetterService;
    private final KafkaService kafkaService;
    private final ConverterService converterService;
    private final ApplicationSettings applicationSettings;
    private final AnalysisService analysisService;
    private final ResultFileWriterService resultFileWriterService;
    private final EnumMap<FileType, Pattern> filePatterns;
    private final XmlMapper xmlMapper;
    private final Map<String, IMap<Long, Object>> mapOfTables;
    private final JdbcTemplate jdbcTemplate;
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Autowired
    public PipelineBuilder(
            FileManager fileManager,
            IFileGetterService fileGetterService,
            KafkaService kafkaService,
            ConverterService converterService,
            ApplicationSettings applicationSettings,
            AnalysisService analysisService,
            ResultFileWriterService resultFileWriterService,
            @Qualifier("filePatterns") EnumMap<FileType, Pattern> filePatterns,
            @Qualifier("xmlMapper") XmlMapper xmlMapper,
            @Qualifier("mapOfTables") Map<String, IMap<Long, Object>> mapOfTables,
            JdbcTemplate jdbcTemplate,
            NamedParameterJdbcTemplate namedParameterJdbcTemplate
    ) {
        this.fileManager = fileManager;
        this.fileGetterService = fileGetterService;
        this.kafkaService = kafkaService;
        this.converterService = converterService;
        this.applicationSettings = applicationSettings;
        this.analysisService = analysisService;
        this.resultFileWriterService = resultFileWriterService;
        this.filePatterns = filePatterns;
        this.xmlMapper = xmlMapper;
        this.mapOfTables = mapOfTables;
        this.jdbcTemplate = jdbcTemplate;
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Пайплайн наполняется этапами здесь в зависимости от количества директорий с данными
     * @return Pipeline - Пайплайн, состоящий из этапов теста
     */
    public Pipeline buildPipeline() {
        List<Stage> stages = new ArrayList<>();
        // The order of this list decides which directory is treated as the first step (session
        // start) and which are follow-up steps.
        List<File> allStepDirs = fileManager.getAllInputDir();

        // Тип раздела и тип сессии берутся из имени директории вида "<раздел>-<сессия>" и передаются в этап запуска клиринговой сессии
        String[] sessionAndSectionType = fileManager.getSessionType().toPath().getFileName().toString().split("-");
        // The name must contain at least one "-": for a directory named "a-b", sectionType is "a"
        // and sessionType is "b". A name without "-" makes index 1 throw
        // ArrayIndexOutOfBoundsException. For "a-b-c", the part "c" is ignored.
        String sectionType = sessionAndSectionType[0];
        String sessionType = sessionAndSectionType[1];

        //Если нет ни одной папки с данными, то пайплайн не наполняется этапами
        Iterator<File> iteratorOnDirs = allStepDirs.iterator();

        // Если существует первая папка на начало скрипта
        // 1) Закидываем файлы в sftp
        // 2) Запуск клиринговой сессии
        // 3) Управляем sftp
        if (iteratorOnDirs.hasNext() && iteratorOnDirs.next().exists()) {
            // getMockDates is a boxed Boolean, so null counts as enabled and mocking is skipped
            // only when it is explicitly false; the SDF date mock is added before the execution
            // date mock.
            if (applicationSettings.getMockDates() == null || applicationSettings.getMockDates()) {
                stages.add(new MockDatesForSdf(fileManager, xmlMapper, filePatterns, resultFileWriterService));
                stages.add(new MockDatesForExecution(mapOfTables, jdbcTemplate));
            }

            // Hazelcast/DB preload runs only when a CSV directory is configured, and always before
            // any files are sent.
            if (fileManager.getCsvDir() != null)
                stages.add(new InsertValuesToHazelcast(fileManager, mapOfTables, namedParameterJdbcTemplate, resultFileWriterService));

            stages.add(new AddFilesToSftp(fileGetterService, resultFileWriterService, jdbcTemplate));
            // The session is started after the first batch of files is placed for import, using
            // the two parts parsed from the session directory name.
            stages.add(new StartClearingSession(kafkaService, sectionType, sessionType));
            // The first directory passes false for the boolean flag, while every later directory
            // passes true (see the loop below).
            stages.add(new WorkWithSftp(fileGetterService, converterService, fileManager, false, filePatterns, resultFileWriterService));
        }

        // Наполняем оставшеюся часть стадиями.
        // Этапы запуска клиринговых сессий не нужны
        // А остальные всегда
        // 1) Запуск новых файлов
        // 2) Управление файлами
        while (iteratorOnDirs.hasNext() && iteratorOnDirs.next().exists()) {
            // The loop stops at the first directory that does not exist, so any directories after
            // it get no stages even if they exist.
            stages.add(new AddFilesToSftp(fileGetterService, resultFileWriterService, jdbcTemplate));
            stages.add(new WorkWithSftp(fileGetterService, converterService, fileManager, true, filePatterns, resultFileWriterService));
        }

        // An empty list stays empty, and the result is a Pipeline with no stages rather than one
        // that only stops sessions.
        if (!stages.isEmpty()) {
            // Закрываем сессии
            // Проверяем датасеты
            // Делаем анализ
            stages.add(new StopClearingSessions(kafkaService));
            stages.add(new TableStateComparison(fileManager, resultFileWriterService, applicationSettings));
            stages.add(new MakeAnalysisOfProcessedFiles(analysisService));
        }

        PipelineContext pipelineContext;
        // The context receives the full directory list, including directories that were skipped
        // because they do not exist.
        pipelineContext = new PipelineContext(allStepDirs);

        return new Pipeline(pipelineContext, stages);

    }

}
