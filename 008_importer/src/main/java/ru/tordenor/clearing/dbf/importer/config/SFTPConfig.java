package ru.tordenor.clearing.dbf.importer.config;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.integration.annotation.Gateway;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.file.remote.gateway.AbstractRemoteFileOutboundGateway;
import org.springframework.integration.file.remote.session.CachingSessionFactory;
import org.springframework.integration.file.remote.session.SessionFactory;
import org.springframework.integration.gateway.AnnotationGatewayProxyFactoryBean;
import org.springframework.integration.sftp.gateway.SftpOutboundGateway;
import org.springframework.integration.sftp.session.DefaultSftpSessionFactory;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

import ru.tordenor.clearing.dbf.importer.config.settings.ImportDBFServiceSettings;

/**
 * Конфигурация SFTP
 */
@Profile("!test")
@Configuration
public class SFTPConfig {

    /**
     * Логер
     */
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Метод получения сессии для подключения к sftp
     *
     * @param settings Настройки
     * @return Сформированная сессия
     */
    @Bean
    public SessionFactory<ChannelSftp.LsEntry> sftpSessionFactory(ImportDBFServiceSettings settings) {
        DefaultSftpSessionFactory factory = new DefaultSftpSessionFactory(true);
        factory.setHost(settings.getStore().getSftpIn().getServerIp());
        factory.setPort(settings.getStore().getSftpIn().getServerPort());
        factory.setUser(settings.getStore().getSftpIn().getUser());
        factory.setPassword(settings.getStore().getSftpIn().getPassword());
        factory.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
        factory.setAllowUnknownKeys(false);
        return new CachingSessionFactory<>(factory);
    }

    /**
     * Gateway для инициализации выкачивания dbf-файлов с sftp сервера
     *
     * @return Интерфейс, через который происходит загрузка
     */
    @Bean("dbfGateway")
    public AnnotationGatewayProxyFactoryBean dbfGateway() {
        return new AnnotationGatewayProxyFactoryBean(DbfGateway.class);
    }

    /**
     * Метод получения канала для работы командой mget
     *
     * @param sessionFactory Фабрика сессий для загрузки
     * @param settings       Настройки
     * @return Сформированный канал
     */
    @Bean
    public MessageChannel listSftpChannel(SessionFactory<ChannelSftp.LsEntry> sessionFactory, ImportDBFServiceSettings settings) {
        DirectChannel dc = new DirectChannel();
        dc.subscribe(handlerList(sessionFactory,settings));
        return dc;
    }

    /**
     * Сервис-активатор для команды mget с удалением загруженных файлов на сервере
     *
     * @param sessionFactory Фабрика сессий для загрузки
     * @param settings       Настройки
     * @return Обработчик запроса
     */
    @Bean
    @ServiceActivator(inputChannel = "listSftpChannel")
    public MessageHandler handlerList(SessionFactory<ChannelSftp.LsEntry> sessionFactory, ImportDBFServiceSettings settings) {
        SftpOutboundGateway sftpOutboundGateway = new SftpOutboundGateway(
                sessionFactory,
                AbstractRemoteFileOutboundGateway.Command.MGET.getCommand(), null);
        sftpOutboundGateway.setLocalDirectory(new File(settings.getStore().getSrcDir()));
        sftpOutboundGateway.setAutoCreateLocalDirectory(true);
        sftpOutboundGateway.setOption(AbstractRemoteFileOutboundGateway.Option.DELETE);
        return sftpOutboundGateway;
    }

    /**
     * Интерфейс-класс для прикладной работы с Spring Integration
     */
    public interface DbfGateway {
        /**
         * Метод загрузки файлов из sftp-каталога в локальный каталог
         *
         * @param dir Путь к каталогу
         * @return Список загруженных файлов
         */
        @Gateway(requestChannel = "listSftpChannel")
        List<File> listFiles(String dir);
    }

}
