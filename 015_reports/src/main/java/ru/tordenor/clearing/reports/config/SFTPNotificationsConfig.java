/*
 * Wires Spring Integration so the service can upload files to, and list files on, the
 * notifications SFTP server named in the settings. One cached session factory, addressed by
 * qualifier, backs both paths. NotificationsGateway is the entry point. sendToSftp puts a File on
 * the upload channel, where an SftpMessageHandler writes it into the configured output directory.
 * listFiles puts a directory string on the list channel, where an outbound gateway runs ls and
 * returns the entries.
 */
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

@Configuration
public class SFTPNotificationsConfig {
    protected Logger log = LoggerFactory.getLogger(getClass());
    private final ReportsServiceSettings settings;

    public SFTPNotificationsConfig(final ReportsServiceSettings settings) {
        this.settings = settings;
    }

    @Bean("notificationsSftpSessionFactory")
    public SessionFactory<ChannelSftp.LsEntry> sftpSessionFactory() {
        // The true argument makes the factory share one SSH session among its users. The
        // CachingSessionFactory wrapper returned below pools the sessions it hands out, and the
        // connection settings are read once, when this bean is created.
        DefaultSftpSessionFactory factory = new DefaultSftpSessionFactory(true);
        factory.setHost(settings.getNotificationsStore().getServerIp());
        factory.setPort(settings.getNotificationsStore().getServerPort());
        factory.setUser(settings.getNotificationsStore().getUser());
        factory.setPassword(settings.getNotificationsStore().getPassword());
        // Host keys are checked against known_hosts in the home directory of the user running the
        // service. Because unknown keys are disallowed, a server missing from that file cannot be
        // connected to.
        factory.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
        factory.setAllowUnknownKeys(false);
        return new CachingSessionFactory<>(factory);
    }

    @Bean("notificationsSftpHandler")
    @ServiceActivator(inputChannel = "notificationsToSftpChannel")
    public MessageHandler handler(@Qualifier("notificationsSftpSessionFactory") SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        SftpMessageHandler handler = new SftpMessageHandler(sessionFactory);
        // The output directory is a literal fixed at startup from the settings, not evaluated per
        // message. It is created on the server if absent.
        handler.setRemoteDirectoryExpression(new LiteralExpression(settings.getNotificationsStore().getOutDir()));
        log.info("Configure sftp output directory \"{}\"", settings.getNotificationsStore().getOutDir());
        handler.setAutoCreateDirectory(true);
        // The remote file keeps the local file's name. Any payload other than a File, such as a
        // string or byte array, is rejected with IllegalArgumentException.
        handler.setFileNameGenerator(message -> {
            if (message.getPayload() instanceof File) {
                return ((File) message.getPayload()).getName();
            } else {
                throw new IllegalArgumentException("File must expected as payload.");
            }
        });
        return handler;
    }

    @Bean("notificationsListSftpChannel")
    public MessageChannel listSftpChannel(@Qualifier("notificationsSftpHandlerList") final MessageHandler handler) {
        // A DirectChannel runs its subscriber in the sender's thread, so a handler failure
        // surfaces to whoever called the gateway method.
        DirectChannel dc = new DirectChannel();
        dc.subscribe(handler);
        return dc;
    }

    @Bean("notificationsToSftpChannel")
    public MessageChannel toSftpChannel(@Qualifier("notificationsSftpHandler") final MessageHandler handler) {
        DirectChannel dc = new DirectChannel();
        dc.subscribe(handler);
        return dc;
    }

    @Bean("notificationsSftpHandlerList")
    @ServiceActivator(inputChannel = "notificationsListSftpChannel")
    public MessageHandler handlerList(@Qualifier("notificationsSftpSessionFactory") SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        // The payload expression means the message body itself, the directory string passed to
        // listFiles, is the remote path to list.
        final String expression = "payload";

        return new SftpOutboundGateway(sessionFactory, AbstractRemoteFileOutboundGateway.Command.LS.getCommand(), expression);
    }

    @Bean("notificationsSftpOutboundListFlow")
    public IntegrationFlow sftpOutboundListFlow(@Qualifier("notificationsSftpSessionFactory") SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        return IntegrationFlows.from("notificationsListSftpChannel")
            .handle(new SftpOutboundGateway(sessionFactory, "ls", "payload"))
            .get();
    }

    @MessagingGateway(name = "notificationsSftpGateway")
    public interface NotificationsGateway {

        @Gateway(requestChannel = "notificationsToSftpChannel")
        void sendToSftp(File file);

        @Gateway(requestChannel = "notificationsListSftpChannel")
        List<SftpFileInfo> listFiles(String directory);
    }

}
