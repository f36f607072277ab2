/*
 * Spring configuration whose method takes qualified file managers, a file matcher, a Kafka service
 * and an SFTP gateway and returns a list of DBF pipeline stages.
 */
package ru.tordenor.clearing.tester.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.tester.models.Stage;
import ru.tordenor.clearing.tester.models.matchers.FileMatcher;
import ru.tordenor.clearing.tester.service.FileManager;
import ru.tordenor.clearing.tester.service.KafkaService;

@Configuration
public class PipelineConfig {

    List<Stage> getDbfPipeline(
            @Qualifier("dbfLocalFileManager") FileManager localFileManager,
            @Qualifier("sftpFileManager") FileManager sftpFileManager,
            @Qualifier("fileMatcher") FileMatcher fileMatcher,
            @Qualifier("kafkaService") KafkaService kafkaService,
            SFTPConfig.SftpGateway sftpGateway
    ) {

        // Capacity 10 only presizes storage; the list starts empty and can grow past ten.
        List<Stage> pipelineForDbf = new ArrayList<>(10);

        // The returned list is mutable and holds no stages here.
        return pipelineForDbf;
    }

}
