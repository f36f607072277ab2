/*
 * Wires Spring Integration for SFTP in every profile except test. A caching session factory built
 * from the store settings backs two direct channels. toSftpChannel uploads a File into the remote
 * directory named in the path header, and listSftpChannel runs a recursive ls on the directory
 * passed as payload. The DbfGateway interface exposes both operations as plain method calls, so
 * callers never build messages themselves.
 */
package ru.tordenor.clearing.dbf.exporter.config;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.integration.annotation.Gateway;
import org.springframework.integration.annotation.MessagingGateway;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.file.remote.gateway.AbstractRemoteFileOutboundGateway;
import org.springframework.integration.file.remote.session.CachingSessionFactory;
import org.springframework.integration.file.remote.session.SessionFactory;
import org.springframework.integration.sftp.gateway.SftpOutboundGateway;
import org.springframework.integration.sftp.outbound.SftpMessageHandler;
import org.springframework.integration.sftp.session.DefaultSftpSessionFactory;
import org.springframework.integration.sftp.session.SftpFileInfo;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;

import ru.tordenor.clearing.dbf.exporter.config.settings.ExportDBFServiceSettings;

@Profile("!test")
@Configuration
public class SFTPConfig {

  protected Logger log = LoggerFactory.getLogger(getClass());
  protected static final ExpressionParser EXPRESSION_PARSER = new SpelExpressionParser();

  @Bean
  public SessionFactory<ChannelSftp.LsEntry> sftpSessionFactory(ExportDBFServiceSettings settings) {
    // The true argument makes the factory share one session across threads, and the
    // CachingSessionFactory below wraps it.
    DefaultSftpSessionFactory factory = new DefaultSftpSessionFactory(true);
    factory.setHost(settings.getStore().getServerIp());
    factory.setPort(settings.getStore().getServerPort());
    factory.setUser(settings.getStore().getUser());
    factory.setPassword(settings.getStore().getPassword());
    // Host keys are checked against known_hosts in the running user's home directory, and unknown
    // keys are rejected, so the server's key must be there before the first connection.
    factory.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
    factory.setAllowUnknownKeys(false);
    return new CachingSessionFactory<>(factory);
  }

  @Bean
  @ServiceActivator(inputChannel = "toSftpChannel")
  public MessageHandler handler(SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
    SftpMessageHandler handler = new SftpMessageHandler(sessionFactory);
    // The remote directory comes from the message's path header, which the gateway fills from the
    // second argument of sendToSftp; missing directories are created.
    handler.setRemoteDirectoryExpression(EXPRESSION_PARSER.parseExpression("headers['path']"));
    handler.setAutoCreateDirectory(true);
    // The remote file name is the local file's name; any payload that is not a File fails with
    // IllegalArgumentException.
    handler.setFileNameGenerator(message -> {
      if (message.getPayload() instanceof File) {
        return ((File) message.getPayload()).getName();
      } else {
        throw new IllegalArgumentException("File must expected as payload.");
      }
    });
    return handler;
  }

  @Bean
  public MessageChannel listSftpChannel(SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
    DirectChannel dc = new DirectChannel();
    // Inside this @Configuration class the call goes through the bean proxy and yields the
    // handlerList bean.
    dc.subscribe(handlerList(sessionFactory));
    return dc;
  }

  @Bean
  public MessageChannel toSftpChannel(SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
    DirectChannel dc = new DirectChannel();
    dc.subscribe(handler(sessionFactory));
    return dc;
  }

  @Bean
  @ServiceActivator(inputChannel = "listSftpChannel")
  public MessageHandler handlerList(SessionFactory<ChannelSftp.LsEntry> sessionFactory) {
    // The expression "payload" takes the directory to list from the message body, and the
    // RECURSIVE option also descends into subdirectories.
    SftpOutboundGateway sftpOutboundGateway = new SftpOutboundGateway(sessionFactory, AbstractRemoteFileOutboundGateway.Command.LS.getCommand(), "payload");
    sftpOutboundGateway.setOption(AbstractRemoteFileOutboundGateway.Option.RECURSIVE);
    return sftpOutboundGateway;
  }

  @Profile("!test")
  @MessagingGateway(name = "dbfGateway")
  public interface DbfGateway {

    @Gateway(requestChannel = "toSftpChannel")
    void sendToSftp(@Payload File dbf, @Header("path") String path);

    @Gateway(requestChannel = "listSftpChannel")
    List<SftpFileInfo> listFiles(@Payload String directory);
  }
}
