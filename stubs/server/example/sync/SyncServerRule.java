// Stand-in for the sync/content server: a JUnit rule that runs it at https://sync.example/ for one test.
package example.sync;

import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

/**
 * Starts an empty server on 127.0.0.1:443 before the test and stops it after, with its files in a
 * temporary folder. The test JVM finds it under sync.example through the hosts file and trusts its
 * certificate through the trust store that surefire's argLine names (tools/sync-cert.sh).
 */
public class SyncServerRule extends ExternalResource {

    private SyncServer server;
    private Path files;

    @Override
    protected void before() throws Throwable {
        files = Files.createTempDirectory("sync-server");
        server = new SyncServer(new InetSocketAddress("127.0.0.1", 443), files);
        server.start();
    }

    /**
     * The mails the server sent during the test (password, export, schedule), oldest first.
     */
    public List<SyncServer.Mail> outbox() {
        return server.outbox();
    }

    /**
     * Adds a handler for the path on the running server, for a reply the stand-in does not send.
     */
    public void createContext(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    @Override
    protected void after() {
        server.stop();
        try (Stream<Path> paths = Files.walk(files)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException ignored) {
            // a temporary folder left behind
        }
    }
}
