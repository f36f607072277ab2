/*
 * Wires outbound SFTP for the exporter; it is active outside the test profile and only when an
 * SFTP output directory is configured. One cached session factory feeds two paths. Files passed to
 * SftpGateway.sendToSftp travel over toSftpChannel to a handler that uploads them into the
 * configured directory. SftpGateway.listFiles travels over listSftpChannel to an LS gateway that
 * returns that directory's entries. A separate flow lists a path given as the payload, and the
 * gateway interface is exposed as a proxy bean named notificationsSftpGateway.
 */
package ru.tordenor.clearing.swt.exporter.config;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.expression.common.LiteralExpression;
import org.springframework.integration.annotation.Gateway;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.dsl.IntegrationFlows;
import org.springframework.integration.file.remote.gateway.AbstractRemoteFileOutboundGateway;
import org.springframework.integration.file.remote.session.CachingSessionFactory;
import org.springframework.integration.file.remote.session.SessionFactory;
import org.springframework.integration.gateway.AnnotationGatewayProxyFactoryBean;
import org.springframework.integration.sftp.gateway.SftpOutboundGateway;
import org.springframework.integration.sftp.outbound.SftpMessageHandler;
import org.springframework.integration.sftp.session.DefaultSftpSessionFactory;
import org.springframework.integration.sftp.session.SftpFileInfo;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

import ru.tordenor.clearing.swt.exporter.config.settings.ExportSwtServiceSettings;

@Profile("!test")
@Configuration
@ConditionalOnProperty({"export-swt-service.sftp-out.sftp-out-dir"})
public class SFTPConfig {
    protected Logger log = LoggerFactory.getLogger(getClass());

    @Bean("sftpSessionFactory")
    public SessionFactory<ChannelSftp.LsEntry> sftpSessionFactory(ExportSwtServiceSettings settings) {
        // The true argument makes the factory share one session; the CachingSessionFactory
        // wrapping it below keeps sessions for reuse between operations.
        DefaultSftpSessionFactory factory = new DefaultSftpSessionFactory(true);
        factory.setHost(settings.getSftpOut().getServerIp());
        factory.setPort(settings.getSftpOut().getServerPort());
        factory.setUser(settings.getSftpOut().getUser());
        factory.setPassword(settings.getSftpOut().getPassword());
        // Host keys are read from ~/.ssh/known_hosts of the user running the JVM, only if that
        // file exists; with unknown keys disallowed, a host whose key is not known there is
        // refused.
        File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
        if (knownHosts.isFile()) {
            factory.setKnownHosts(knownHosts.getAbsolutePath());
        }
        factory.setAllowUnknownKeys(false);

        return new CachingSessionFactory<>(factory);
    }

    @Bean("sftpHandler")
    @ServiceActivator(inputChannel = "toSftpChannel")
    public MessageHandler handler(@Qualifier("sftpSessionFactory") SessionFactory<ChannelSftp.LsEntry> sessionFactory, ExportSwtServiceSettings settings) {
        SftpMessageHandler handler = new SftpMessageHandler(sessionFactory);
        handler.setRemoteDirectoryExpression(new LiteralExpression(settings.getSftpOut().getSftpOutDir()));
        log.info("Configure sftp output directory \"{}\"", settings.getSftpOut().getSftpOutDir());
        handler.setAutoCreateDirectory(true);
        // The remote name keeps only the local file's base name, so /tmp/export/a.txt is stored as
        // a.txt in the output directory; any non-File payload fails with IllegalArgumentException.
        handler.setFileNameGenerator(message -> {
            if (message.getPayload() instanceof File) {
                return ((File) message.getPayload()).getName();
            } else {
                throw new IllegalArgumentException("File must expected as payload.");
            }
        });
        return handler;
    }

    @Bean("sftpHandlerList")
    @ServiceActivator(inputChannel = "listSftpChannel")
    public MessageHandler handlerList(@Qualifier("sftpSessionFactory") SessionFactory<ChannelSftp.LsEntry> sessionFactory, ExportSwtServiceSettings settings) {
        // Builds a quoted SpEL literal, so for an output dir of out the expression evaluates to
        // /out whatever the message payload is.
        String expression = "'/%s'".formatted(settings.getSftpOut().getSftpOutDir());
        SftpOutboundGateway gate = new SftpOutboundGateway(sessionFactory,
                AbstractRemoteFileOutboundGateway.Command.LS.getCommand(),
                expression);

        return gate;
    }

    @Bean("toSftpChannel")
    public MessageChannel toSftpChannel(@Qualifier("sftpHandler") MessageHandler handler) {
        // A DirectChannel runs its subscribed handler on the sending thread, so sendToSftp returns
        // only after the upload and passes its exceptions back to the caller.
        DirectChannel dc = new DirectChannel();
        dc.subscribe(handler);
        return dc;
    }

    @Bean("listSftpChannel")
    public MessageChannel listSftpChannel(@Qualifier("sftpHandlerList") MessageHandler handler) {
        // The LS reply, a list of remote file entries, comes back on the calling thread as the
        // return value of listFiles.
        DirectChannel dc = new DirectChannel();
        dc.subscribe(handler);
        return dc;
    }

    // Messaging gateway contract: each method is proxied onto the channel named in its annotation;
    // the test profile supplies a no-op implementation under the same bean name.
    public static interface SftpGateway {

        @Gateway(requestChannel = "toSftpChannel")
        void sendToSftp(File file);

        @Gateway(requestChannel = "listSftpChannel")
        List<SftpFileInfo> listFiles(String dir);

    }

    // This flow reads from its own channel, so listSftpChannel keeps a single subscriber; it
    // lists the path given as the payload.
    @Bean("notificationsSftpOutboundListFlow")
    public IntegrationFlow sftpOutboundListFlow(@Qualifier("sftpSessionFactory") SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
        return IntegrationFlows.from("notificationsSftpListChannel")
                .handle(new SftpOutboundGateway(sessionFactory, "ls", "payload"))
                .get();
    }

    @Bean("notificationsSftpGateway")
    public AnnotationGatewayProxyFactoryBean dbfGateway() {
        // The proxy sends each method argument as the message payload to the annotated request
        // channel and waits for any reply.
        return new AnnotationGatewayProxyFactoryBean(SftpGateway.class);
    }
}
