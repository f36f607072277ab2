/*
 * Active outside the test profile and only when the remote source directory property is set, this
 * configuration moves files from an SFTP server into the local source directory. Every five
 * seconds the default poller triggers the message source, which runs the synchronizer, and the
 * synchronizer downloads the remote files and then deletes them. Each new local file is sent on
 * "sftpChannel", where the handler logs its name. The bean methods call one another, and the
 * configuration proxy makes those calls return the single shared bean.
 */
package ru.tordenor.clearing.swt.importer.config;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.integration.annotation.InboundChannelAdapter;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.core.MessageSource;
import org.springframework.integration.file.filters.AcceptAllFileListFilter;
import org.springframework.integration.file.remote.session.CachingSessionFactory;
import org.springframework.integration.file.remote.session.SessionFactory;
import org.springframework.integration.scheduling.PollerMetadata;
import org.springframework.integration.sftp.inbound.SftpInboundFileSynchronizer;
import org.springframework.integration.sftp.inbound.SftpInboundFileSynchronizingMessageSource;
import org.springframework.integration.sftp.session.DefaultSftpSessionFactory;
import org.springframework.messaging.MessageHandler;
import org.springframework.scheduling.support.PeriodicTrigger;

import ru.tordenor.clearing.swt.importer.config.settings.ImportSWTServiceSettings;

@Profile("!test")
@Configuration
@ConditionalOnProperty("import-swt-service.store.sftp-in.sftp-src-dir")
public class SFTPConfig {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final ImportSWTServiceSettings settings;


    @Autowired
    public SFTPConfig(ImportSWTServiceSettings settings) {
        this.settings = settings;

    }

    @Bean
    public SessionFactory<ChannelSftp.LsEntry> sftpSessionFactory() {
        // true makes all channels share one SSH session, and the caching wrapper reuses sessions
        // between polls instead of reconnecting.
        DefaultSftpSessionFactory factory = new DefaultSftpSessionFactory(true);
        factory.setHost(settings.getStore().getSftpIn().getServerIp());
        factory.setPort(settings.getStore().getSftpIn().getServerPort());
        factory.setUser(settings.getStore().getSftpIn().getUser());
        factory.setPassword(settings.getStore().getSftpIn().getPassword());
        // The server key must already be listed in ~/.ssh/known_hosts of the running user; because
        // unknown keys are refused, a new or changed server key makes the connection fail.
        factory.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
        factory.setAllowUnknownKeys(false);
        return new CachingSessionFactory<>(factory);
    }


    @Bean(name = PollerMetadata.DEFAULT_POLLER)
    public PollerMetadata defaultPoller() {

        PollerMetadata pollerMetadata = new PollerMetadata();
        // As the default poller, this five-second period applies to every inbound adapter that
        // declares no poller of its own, including the one below.
        pollerMetadata.setTrigger(new PeriodicTrigger(5, TimeUnit.SECONDS));
        return pollerMetadata;
    }

    @Bean
    SftpInboundFileSynchronizer sftpInboundFileSynchronizer() {
        SftpInboundFileSynchronizer fileSync = new SftpInboundFileSynchronizer(sftpSessionFactory());
        // Remote files are removed after they are copied, so a file is fetched once rather than
        // again on every poll.
        fileSync.setDeleteRemoteFiles(true);
        // Files are written under a .tmp name and renamed when complete, so readers of the local
        // directory never see partial files.
        fileSync.setTemporaryFileSuffix(".tmp");
        fileSync.setRemoteDirectory(settings.getStore().getSftpIn().getSftpSrcDir());
        fileSync.setFilter(new AcceptAllFileListFilter<>());
        fileSync.setPreserveTimestamp(true);
        // Remote files are handled oldest first, by modification time in whole seconds, and the
        // preserved timestamp carries that time onto the local copy.
        fileSync.setComparator(Comparator.comparingInt((f) -> f.getAttrs().getMTime()));
        return fileSync;

    }

    @Bean
    @InboundChannelAdapter("sftpChannel")
    public MessageSource<File> sftpMessageSource() {
        SftpInboundFileSynchronizingMessageSource source =
                new SftpInboundFileSynchronizingMessageSource(sftpInboundFileSynchronizer());
        source.setLocalDirectory(new File(settings.getStore().getSrcDir()));
        source.setAutoCreateLocalDirectory(true);
        return source;
    }

    @Bean
    @ServiceActivator(inputChannel = "sftpChannel")
    MessageHandler messageHandler() {
        // The handler only logs, and the downloaded file stays in the local source directory.
        return message -> {
            File f = (File) message.getPayload();
            log.info("copy file '{}' from sftp event", f.getName());
        };
    }
}
