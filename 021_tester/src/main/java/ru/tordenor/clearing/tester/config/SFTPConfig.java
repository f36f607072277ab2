/*
 * Wires Spring Integration flows that upload local files to an SFTP server and download remote
 * directories, in every profile except dev. Each file kind (DBF, SWT, XML) has an upload path and
 * a listing path. The upload path runs from a gateway method through a DirectChannel to an
 * SftpMessageHandler that writes into that kind's importer in-directory. The listing path runs
 * from a gateway method through a DirectChannel to a reply-producing handler that downloads a
 * remote directory's regular files into the exporter out-directory and returns them as local
 * Files. All handlers share one cached session factory, and DirectChannel runs each handler on the
 * caller's thread, so every gateway call blocks until its transfer is done.
 */
package ru.tordenor.clearing.tester.config;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.expression.common.LiteralExpression;
import org.springframework.integration.annotation.Gateway;
import org.springframework.integration.annotation.MessagingGateway;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.file.remote.session.CachingSessionFactory;
import org.springframework.integration.file.remote.session.Session;
import org.springframework.integration.file.remote.session.SessionFactory;
import org.springframework.integration.handler.AbstractReplyProducingMessageHandler;
import org.springframework.integration.scheduling.PollerMetadata;
import org.springframework.integration.sftp.outbound.SftpMessageHandler;
import org.springframework.integration.sftp.session.DefaultSftpSessionFactory;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessagingException;
import org.springframework.scheduling.support.PeriodicTrigger;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.enums.ResultFileTag;
import ru.tordenor.clearing.tester.service.ResultFileWriterService;

/**
 * Каналы: toDbfSftpChannel, toSwtSftpChannel, toXmlSftpChannel, listDbfExporterChannel, listSwtExporterChannel, listXmlExporterChannel.
 * Используемый интерфейс: SftpGateway
 * <p>
 * -- Канал на сервер
 *
 * @see #toDbfSftpChannel(MessageHandler) , #toSwtSftpChannel(MessageHandler) , #toXmlSftpChannel(MessageHandler)
 * -- Шлюз на сервер с каналом
 * @see SFTPConfig.SftpGateway#sendToDbfSftp(File)
 * , @see SFTPConfig.SftpGateway#sendToSwtSftp(File)
 * , @see SFTPConfig.SftpGateway#sendToXmlSftp(File)
 * <p>
 * -- Канал ответа на запрос листинга файлов с сервера
 * @see #listDbfExporterChannel(SessionFactory<ChannelSftp.LsEntry>)  , @see #listSwtExporterChannel(SessionFactory<ChannelSftp.LsEntry>) , @see #listXmlExporterChannel(SessionFactory<ChannelSftp.LsEntry>)
 * -- Шлюз запроса на получение листинга файлов
 * @see SFTPConfig.SftpGateway#listDbfExporterFiles(String)
 * , @see SFTPConfig.SftpGateway#listSwtExporterFiles(String)
 * , @see SFTPConfig.SftpGateway#listXmlExporterFiles(String)
 */
@Profile("!dev")
@Configuration
public class SFTPConfig {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final ApplicationSettings settings;
    /**
     * Used only in the upload file-name generator, to record an error before the process exits.
     */
    private final ResultFileWriterService resultFileWriterService;

    @Autowired
    public SFTPConfig(ApplicationSettings settings, ResultFileWriterService resultFileWriterService) {
        this.settings = settings;
        this.resultFileWriterService = resultFileWriterService;
    }

    /**
     * Фабрика для создания SFTP соединений
     */
    @Bean
    public SessionFactory<ChannelSftp.LsEntry> sftpSessionFactory() {
        // Passing true makes all sessions share one underlying SSH connection.
        // CachingSessionFactory then caches SFTP sessions over it, so messages reuse sessions
        // instead of opening new ones.
        DefaultSftpSessionFactory factory = new DefaultSftpSessionFactory(true);
        factory.setHost(settings.getSftp().getServerIp());
        factory.setPort(settings.getSftp().getServerPort());
        factory.setUser(settings.getSftp().getUser());
        factory.setPassword(settings.getSftp().getPassword());
        // The server's host key must already be listed in the known_hosts file of the user running
        // the process. Because unknown keys are refused, the first connection to a new server
        // fails until its key is added there.
        factory.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
        factory.setAllowUnknownKeys(false);
        return new CachingSessionFactory<>(factory);
    }

    /**
     * Registering under this reserved name replaces Spring Integration's default poller: any
     * polling endpoint without its own poller polls every 5 seconds. The DirectChannels in this
     * class are not polled.
     */
    @Bean(name = "org.springframework.integration.context.defaultPollerMetadata")
    public PollerMetadata defaultPoller() {
        PollerMetadata pollerMetadata = new PollerMetadata();
        pollerMetadata.setTrigger(new PeriodicTrigger(5, TimeUnit.SECONDS));
        return pollerMetadata;
    }

    /**
     * Обработчики загрузки файлов
     */
    @Bean("dbfSftpHandler")
    @ServiceActivator(inputChannel = "toDbfSftpChannel")
    public MessageHandler dbfSftpHandler(@Qualifier("sftpSessionFactory") SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        // The remote target directory is taken from the DBF importer in-dir setting once, when the
        // bean is created.
        return createMessageHandler(sessionFactory, settings.getSftp().getDbf().getImporter().getInDir(), "toDbfSftpChannel");
    }

    @Bean("swtSftpHandler")
    @ServiceActivator(inputChannel = "toSwtSftpChannel")
    public MessageHandler swtSftpHandler(@Qualifier("sftpSessionFactory") SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        return createMessageHandler(sessionFactory, settings.getSftp().getSwt().getImporter().getInDir(), "toSwtSftpChannel");
    }

    @Bean("xmlSftpHandler")
    @ServiceActivator(inputChannel = "toXmlSftpChannel")
    public MessageHandler xmlSftpHandler(@Qualifier("sftpSessionFactory") SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        return createMessageHandler(sessionFactory, settings.getSftp().getXml().getImporter().getInDir(), "toXmlSftpChannel");
    }


    /**
     * Builds an upload handler bound to a fixed remote directory and creates that directory on the
     * server if it is missing. channelName is used only in the debug log.
     */
    private SftpMessageHandler createMessageHandler(
            SessionFactory<ChannelSftp.LsEntry> sessionFactory,
            String remoteDir,
            String channelName) {
        SftpMessageHandler handler = new SftpMessageHandler(sessionFactory);
        handler.setRemoteDirectoryExpression(new LiteralExpression(remoteDir));
        handler.setAutoCreateDirectory(true);
        // Генератор имени файла
        handler.setFileNameGenerator(message -> {
            // For a File payload the uploaded name is the file's own name, without its local path.
            // For example, /tmp/work/report.dbf lands as report.dbf in the remote directory. Any
            // other payload type writes an ERROR line to the result file and ends the JVM with
            // code 1.
            if (message.getPayload() instanceof File payload) {
                String fileName = payload.getName();
                log.debug("{}: new file \"{}\"", channelName, fileName);
                return fileName;
            } else {
                resultFileWriterService.writeToResultFile(ResultFileTag.ERROR,
                        "File must be expected as payload. Location: "+getClass().getSimpleName());
                System.exit(1);
                return null;
            }
        });
        return handler;
    }

    /**
     * Каналы для отправки файлов
     */
    @Bean("toDbfSftpChannel")
    public MessageChannel toDbfSftpChannel(@Qualifier("dbfSftpHandler") MessageHandler handler) {
        // The returned channel already has the handler subscribed. A send runs the upload
        // synchronously, and any upload exception propagates back to the gateway caller.
        return createDirectChannel(handler);
    }

    @Bean("toSwtSftpChannel")
    public MessageChannel toSwtSftpChannel(@Qualifier("swtSftpHandler") MessageHandler handler) {
        return createDirectChannel(handler);
    }

    @Bean("toXmlSftpChannel")
    public MessageChannel toXmlSftpChannel(@Qualifier("xmlSftpHandler") MessageHandler handler) {
        return createDirectChannel(handler);
    }

    /**
     * Обработчики получения листинга файлов
     */
    @Bean
    @ServiceActivator(inputChannel = "listDbfExporterChannel")
    public MessageHandler handlerDbfExporterList(SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        // The exporter out-dir setting is used as the local download directory; the remote
        // directory to read comes from each gateway call's payload.
        return createListMessageChannel(sessionFactory, settings.getSftp().getDbf().getExporter().getOutDir());
    }

    @Bean
    @ServiceActivator(inputChannel = "listSwtExporterChannel")
    public MessageHandler handlerSwtExporterList(SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        return createListMessageChannel(sessionFactory, settings.getSftp().getSwt().getExporter().getOutDir());
    }

    @Bean
    @ServiceActivator(inputChannel = "listXmlExporterChannel")
    public MessageHandler handlerXmlExporterList(SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        return createListMessageChannel(sessionFactory, settings.getSftp().getXml().getExporter().getOutDir());
    }


    /**
     * Despite its name, this returns a handler, not a channel. Each request takes a String payload
     * naming the remote directory, downloads every regular file in it into localDirPath and
     * replies with the list of local Files. A payload that is not a String fails the cast inside
     * the try block and is reported as a MessagingException.
     */
    private AbstractReplyProducingMessageHandler createListMessageChannel(
            SessionFactory<ChannelSftp.LsEntry> sessionFactory,
            String localDirPath) {
        return new AbstractReplyProducingMessageHandler() {

            @Override
            protected Object handleRequestMessage(Message<?> requestMessage) {
                String remoteDir = (String) requestMessage.getPayload();
                // try-with-resources closes the session after every request, including failed
                // ones, which hands it back to the caching factory.
                try (Session<ChannelSftp.LsEntry> session = sessionFactory.getSession()) {
                    List<File> localFiles = new ArrayList<>();
                    ChannelSftp channelSftp = (ChannelSftp) session.getClientInstance();

                    // 1. Получаем список файлов на удаленном сервере
                    Vector<ChannelSftp.LsEntry> entries = channelSftp.ls(remoteDir);

                    // 2. Фильтруем файлы и сортируем по дате (новые первыми)
                    List<ChannelSftp.LsEntry> sortedFiles = entries.stream()
                            .filter(entry -> !entry.getAttrs().isDir())
                            .filter(entry -> !entry.getFilename().equals(".") && !entry.getFilename().equals(".."))
                            .sorted(Comparator.comparingInt((ChannelSftp.LsEntry entry) -> entry.getAttrs().getMTime()).reversed())
                            .toList();

                    // 3. Создаем локальную папку, если не существует
                    File localDir = new File(localDirPath);
                    // mkdirs creates any missing parent directories too; if the directory cannot
                    // be created, the whole request fails before anything is downloaded.
                    if (!localDir.exists() && !localDir.mkdirs()) {
                        throw new IOException("Failed to create local directory: " + localDir);
                    }

                    // 4. Скачиваем файлы
                    for (ChannelSftp.LsEntry entry : sortedFiles) {
                        // Paths are joined with "/", so remoteDir "out" and file "x.dbf" give
                        // "out/x.dbf"; a remoteDir ending in "/" yields a double slash.
                        String remotePath = remoteDir + "/" + entry.getFilename(); // Полный путь на сервере
                        File localFile = new File(localDir, entry.getFilename());  // Локальный путь
                        // Скачиваем файл
                        channelSftp.get(remotePath, localFile.getAbsolutePath());
                        localFiles.add(localFile);
                    }

                    // The logged time is the local copy's lastModified, not the remote mtime that
                    // the sort used.
                    log.info("SFTP found file = {}", localFiles.stream()
                            .map(f -> f.getName()
                                    + " | Last modified at: "
                                    + LocalDateTime.ofInstant(Instant.ofEpochMilli(f.lastModified()), ZoneId.systemDefault()))
                            .toList());
                    // The reply becomes the gateway method's return value; a directory with no
                    // regular files yields an empty list.
                    return localFiles;

                } catch (Exception e) {
                    // Any failure in listing, creating the directory or downloading becomes one
                    // MessagingException. Files downloaded before the failure stay on disk, but
                    // the caller receives no list.
                    throw new MessagingException("Failed to process SFTP files", e);
                }
            }
        };
    }

    /**
     * Каналы для получения листинга файлов
     */
    @Bean
    public MessageChannel listDbfExporterChannel(SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        // Because @Configuration classes proxy their @Bean methods, this call returns the
        // container's singleton handler rather than building a second one.
        return createDirectChannel(handlerDbfExporterList(sessionFactory));
    }

    @Bean
    public MessageChannel listSwtExporterChannel(SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        return createDirectChannel(handlerSwtExporterList(sessionFactory));
    }

    @Bean
    public MessageChannel listXmlExporterChannel(SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        return createDirectChannel(handlerXmlExporterList(sessionFactory));
    }

    /**
     * The handler is subscribed before the channel is returned, so the channel has a subscriber as
     * soon as it is injected. A DirectChannel with no subscriber rejects every send.
     */
    private DirectChannel createDirectChannel(MessageHandler handler) {
        DirectChannel dc = new DirectChannel();
        dc.subscribe(handler);
        return dc;
    }

    /**
     * Интерфейс для отправки файлов
     */
    @MessagingGateway(name = "notificationsSftpGateway")
    public interface SftpGateway {
        // Для файлов
        @Gateway(requestChannel = "toDbfSftpChannel")
        void sendToDbfSftp(File file);

        /**
         * The String is the remote directory to read. The call returns only after the files are
         * downloaded, newest remote modification first.
         */
        @Gateway(requestChannel = "listDbfExporterChannel")
        List<File> listDbfExporterFiles(String remoteDir);

        /**
         * Returns once the file has been written into the SWT importer directory, since the
         * channel runs the upload on the calling thread.
         */
        @Gateway(requestChannel = "toSwtSftpChannel")
        void sendToSwtSftp(File file);

        /**
         * Downloads into the SWT exporter out-directory; failures reach the caller as
         * MessagingException.
         */
        @Gateway(requestChannel = "listSwtExporterChannel")
        List<File> listSwtExporterFiles(String remoteDir);

        /**
         * A payload that is not a File never reaches this method's signature, but the name
         * generator guards against it for other senders on the channel.
         */
        @Gateway(requestChannel = "toXmlSftpChannel")
        void sendToXmlSftp(File file);

        /**
         * Returns an empty list when the remote directory holds only subdirectories.
         */
        @Gateway(requestChannel = "listXmlExporterChannel")
        List<File> listXmlExporterFiles(String remoteDir);
    }
}
