package ru.tordenor.platform.test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.junit.jupiter.api.function.Executable;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Test support: an SFTP server (Apache MINA SSHD) inside the test JVM, standing for the SFTP servers the importers,
 * exporters and reports talk to. It serves a fresh temporary folder on 127.0.0.1 at a free port, which
 * {@link #PORT_PROPERTY} names for the programs' settings (e.g. {@code xxx.server-port=${test.sftp.port}}), and
 * points {@code user.home} at a temporary home whose {@code .ssh/known_hosts} holds the server's RSA key, for the
 * clients that check it.
 */
public final class TestSftp {

    public static final String PORT_PROPERTY = "test.sftp.port";

    private static final List<SshServer> SERVERS = new ArrayList<>();

    private TestSftp() {
    }

    /** Starts a server that lets the user in with the password, sets the system properties, returns its root folder. */
    public static synchronized Path start(String user, String password) {
        try {
            Path home = Files.createTempDirectory("sftp-home");
            Path root = Files.createTempDirectory("sftp-root");
            SshServer sshd = SshServer.setUpDefaultServer();
            sshd.setHost("127.0.0.1");
            SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(home.resolve("host.ser"));
            keys.setAlgorithm("RSA");
            sshd.setKeyPairProvider(keys);
            sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
            sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
            sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
            sshd.start();
            SERVERS.add(sshd);
            Files.createDirectories(home.resolve(".ssh"));
            Files.writeString(home.resolve(".ssh/known_hosts"), "[127.0.0.1]:" + sshd.getPort() + " "
                    + PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic()) + "\n");
            System.setProperty("user.home", home.toString());
            System.setProperty(PORT_PROPERTY, String.valueOf(sshd.getPort()));
            return root;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The port of the server started last. */
    public static int port() {
        return Integer.parseInt(System.getProperty(PORT_PROPERTY));
    }

    /** Runs the check while known_hosts holds another key for the server started last, then puts the file back. */
    public static void withAnotherKnownKey(Executable check) throws Throwable {
        Path knownHosts = Path.of(System.getProperty("user.home"), ".ssh/known_hosts");
        String known = Files.readString(knownHosts);
        Files.writeString(knownHosts, "[127.0.0.1]:" + port() + " "
                + PublicKeyEntry.toString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic()) + "\n");
        try {
            check.execute();
        } finally {
            Files.writeString(knownHosts, known);
        }
    }

    /** Stops the servers started in this JVM. */
    public static synchronized void stop() throws Exception {
        for (SshServer sshd : SERVERS) {
            sshd.stop();
        }
        SERVERS.clear();
    }
}
