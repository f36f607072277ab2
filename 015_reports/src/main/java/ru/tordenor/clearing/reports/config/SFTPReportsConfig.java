package ru.tordenor.clearing.reports.config;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.expression.common.LiteralExpression;
import org.springframework.integration.annotation.Gateway;
import org.springframework.integration.annotation.MessagingGateway;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.dsl.IntegrationFlows;
import org.springframework.integration.file.remote.gateway.AbstractRemoteFileOutboundGateway;
import org.springframework.integration.file.remote.session.CachingSessionFactory;
import org.springframework.integration.file.remote.session.SessionFactory;
import org.springframework.integration.sftp.gateway.SftpOutboundGateway;
import org.springframework.integration.sftp.outbound.SftpMessageHandler;
import org.springframework.integration.sftp.session.DefaultSftpSessionFactory;
import org.springframework.integration.sftp.session.SftpFileInfo;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

import ru.tordenor.clearing.reports.config.settings.ReportsServiceSettings;

/**
 * Конфигурация интеграции по SFTP для выгрузки файлов отчётов и получения списка файлов.
 */
@Configuration
public class SFTPReportsConfig {

    protected Logger log = LoggerFactory.getLogger(getClass());

    private final ReportsServiceSettings settings;

    public SFTPReportsConfig(ReportsServiceSettings settings) {
        this.settings = settings;
    }

    /**
     * Настроечный бин с параметрами подключения.
     *
     * @return фабрика сессии к удалённому серверу SFTP.
     */
    @Bean("reportsSftpSessionFactory")
    public SessionFactory<ChannelSftp.LsEntry> sftpSessionFactory() {
        final var factory = new DefaultSftpSessionFactory(true);
        factory.setHost(settings.getReportsStore().getServerIp());
        factory.setPort(settings.getReportsStore().getServerPort());
        factory.setUser(settings.getReportsStore().getUser());
        factory.setPassword(settings.getReportsStore().getPassword());
        factory.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
        factory.setAllowUnknownKeys(false);

        return new CachingSessionFactory<>(factory);
    }

    /**
     * Настройка адаптера для отправки файлов на удалённый сервер.
     *
     * @param sessionFactory фабрика сессии.
     * @return адаптер отправки файла на удалённый сервер.
     */
    @Bean("reportsSftpHandler")
    @ServiceActivator(inputChannel = "reportsToSftpChannel")
    public MessageHandler handler(@Qualifier("reportsSftpSessionFactory") SessionFactory<ChannelSftp.LsEntry> sessionFactory) {

        final SftpMessageHandler handler = new SftpMessageHandler(sessionFactory);
        // папка на удалённом сервере, куда выгружаются отчёты
        handler.setRemoteDirectoryExpression(new LiteralExpression(settings.getReportsStore().getOutDir()));
        log.info("Configure sftp output directory \"{}\"", settings.getReportsStore().getOutDir());
        handler.setAutoCreateDirectory(true);
        handler.setFileNameGenerator(message -> {
            if (message.getPayload() instanceof final File file) {
                return file.getName();
            } else {
                throw new IllegalArgumentException("File must expected as payload.");
            }
        });
        return handler;
    }

    /**
     * Настройка канала, по которому будет получен список файлов в заданной папке
     *
     * @param handler обработчик получения списка.
     * @return канал для отправки запроса.
     */
    @Bean("reportsListSftpChannel")
    public MessageChannel listSftpChannel(@Qualifier("reportsSftpHandlerList") MessageHandler handler) {
        DirectChannel dc = new DirectChannel();
        dc.subscribe(handler);
        return dc;
    }

    /**
     * Настройка канала, по которому передаются файлы для отправки на сервер.
     *
     * @param handler обработчик отправки файла.
     * @return канал для отправки файлов.
     */
    @Bean("reportsToSftpChannel")
    public MessageChannel toSftpChannel(@Qualifier("reportsSftpHandler") MessageHandler handler) {
        DirectChannel dc = new DirectChannel();
        dc.subscribe(handler);
        return dc;
    }

    /**
     * Конфигурация шлюза для получения списка файлов.
     *
     * @param sessionFactory фабрика сессий.
     * @return обработчик обработчик получения списка.
     */
    @Bean("reportsSftpHandlerList")
    @ServiceActivator(inputChannel = "reportsListSftpChannel")
    public MessageHandler handlerList(@Qualifier("reportsSftpSessionFactory") final SessionFactory<ChannelSftp.LsEntry> sessionFactory) {

        final String expression = "payload";
        return new SftpOutboundGateway(sessionFactory, AbstractRemoteFileOutboundGateway.Command.LS.getCommand(), expression);
    }

    /**
     * Конфигурация потока на случай запроса списка файлов в заданной папке с сервера удалённого хранилища.
     *
     * @param sessionFactory фабрика сессий.
     * @return поток на получение списка.
     */
    @Bean("reportsSftpOutboundListFlow")
    public IntegrationFlow sftpOutboundListFlow(@Qualifier("reportsSftpSessionFactory") final SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        return IntegrationFlows
                .from("reportsListSftpChannel")
                .handle(new SftpOutboundGateway(sessionFactory, "ls", "payload"))
                .get();
    }

    /**
     * Конфигурация шлюза с целью объявления методов отправки файла и получения списка.
     */
    @MessagingGateway(name = "reportsSftpGateway")
    public interface ReportsGateway {

        /**
         * Отправка файла на сервер SFTP.
         *
         * @param file файл.
         */
       @Gateway(requestChannel = "reportsToSftpChannel")
        void sendToSftp(File file);

        /**
         * Шлюз для получения списка файлов.
         *
         * @param path путь.
         * @return список файлов.
         */
        @Gateway(requestChannel = "reportsListSftpChannel")
        List<SftpFileInfo> listFiles(String path);
    }
}
