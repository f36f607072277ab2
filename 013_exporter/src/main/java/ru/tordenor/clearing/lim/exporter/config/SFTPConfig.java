/*
 * Sets up the outbound SFTP path. A file passed to LimGateway.sendToSftp becomes a message on the
 * direct channel toSftpChannel, whose handler uploads it through a cached SFTP session into the
 * configured output directory under the file's own name. Host, port, credentials and directory all
 * come from the store section of ExportLimServiceSettings, and the upload runs on the caller's
 * thread.
 */
package ru.tordenor.clearing.lim.exporter.config;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.expression.common.LiteralExpression;
import org.springframework.integration.annotation.Gateway;
import org.springframework.integration.annotation.MessagingGateway;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.file.remote.session.CachingSessionFactory;
import org.springframework.integration.file.remote.session.SessionFactory;
import org.springframework.integration.sftp.outbound.SftpMessageHandler;
import org.springframework.integration.sftp.session.DefaultSftpSessionFactory;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

import ru.tordenor.clearing.lim.exporter.config.settings.ExportLimServiceSettings;

@Configuration
public class SFTPConfig {
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	@Bean
    public SessionFactory<ChannelSftp.LsEntry> sftpSessionFactory(ExportLimServiceSettings settings) {
        // Passing true makes the factory share one SSH session across its users.
        DefaultSftpSessionFactory factory = new DefaultSftpSessionFactory(true);
        factory.setHost(settings.getStore().getServerIp());
        factory.setPort(settings.getStore().getServerPort());
        factory.setUser(settings.getStore().getUser());
        factory.setPassword(settings.getStore().getPassword());
        // Host keys are checked against known_hosts in the running user's home directory, and the
        // next line rejects unknown keys, so the server's key must already be listed there.
        factory.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
        factory.setAllowUnknownKeys(false);
        // The caching wrapper reuses sessions across uploads instead of opening a new one for each
        // file.
        return new CachingSessionFactory<ChannelSftp.LsEntry>(factory);
    }
	
    @Bean
    @ServiceActivator(inputChannel = "toSftpChannel")
    public MessageHandler handler(SessionFactory<ChannelSftp.LsEntry> sessionFactory, ExportLimServiceSettings settings) {
        SftpMessageHandler handler = new SftpMessageHandler(sessionFactory);

        // The directory is a fixed literal read once when the bean is built, so changing it needs
        // a restart.
        handler.setRemoteDirectoryExpression(new LiteralExpression(settings.getStore().getOutDir()));
        log.info("Configure sftp output directory \"{}\"", settings.getStore().getOutDir());

		// A missing remote directory is created on upload.
		handler.setAutoCreateDirectory(true);
        // Only File payloads are accepted; any other payload fails with IllegalArgumentException.
        // The remote name is the local file name without its path, so "/tmp/a/lim.csv" is stored
        // as "lim.csv".
        handler.setFileNameGenerator(message -> {
            if (message.getPayload() instanceof File) {
                return ((File) message.getPayload()).getName();
            }

            throw new IllegalArgumentException("File must expected as payload.");
        });
        return handler;
    }
    
    @Bean
    public MessageChannel toSftpChannel(SessionFactory<ChannelSftp.LsEntry> sessionFactory, ExportLimServiceSettings settings) {
        DirectChannel dc = new DirectChannel();
        // Inside this @Configuration class, the call goes through the Spring proxy and returns the
        // existing handler bean instead of building a second handler.
        dc.subscribe(handler(sessionFactory, settings));
        return dc;
    }

    @MessagingGateway
    public interface LimGateway {
        /**
         * Because the channel is direct, the upload completes, or its exception propagates, before
         * sendToSftp returns.
         */
        @Gateway(requestChannel = "toSftpChannel")
        void sendToSftp(File file);
    }
}
