// Stand-in for the sync/content server: HTTPS for https://sync.example/api/ and https://sync.example/content/.
package example.sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API takes one multipart/form-data POST per request: part "data" holds the JSON text, the
 * other parts are files named by the id_unique of their row. The reply is one JSON object. The
 * content path serves the saved files by GET ?key=folder/name.
 */
public final class SyncServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    /**
     * A mail the server sent to an account's e-mail: its subject is the request type that sent it.
     */
    public static final class Mail {
        public final String to, subject, text;

        Mail(String to, String subject, String text) {
            this.to = to;
            this.subject = subject;
            this.text = text;
        }
    }

    private final HttpsServer server;
    private final SyncStore store;

    /**
     * The certificate is the default SSL context's key store (javax.net.ssl.keyStore).
     */
    public SyncServer(InetSocketAddress address, Path files) throws IOException, GeneralSecurityException {
        store = new SyncStore(files);
        server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/", this::api);
        server.createContext("/content/", this::content);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds a test's own handler for the path.
     */
    public void createContext(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /**
     * The mails sent so far, oldest first.
     */
    public List<Mail> outbox() {
        return store.outbox();
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, null);
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
            Map<String, byte[]> parts = boundary.find() ? parts(exchange.getRequestBody().readAllBytes(), boundary.group(1)) : new LinkedHashMap<>();
            byte[] data = parts.remove("data");
            if (data == null) {
                send(exchange, 400, null);
                return;
            }
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            JSONObject reply = store.answer(new JSONObject(new String(data, StandardCharsets.UTF_8)), parts, ip);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, null);
        } finally {
            exchange.close();
        }
    }

    private void content(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, null);
                return;
            }
            String key = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("key=")) {
                    key = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
            Path file = key == null ? null : store.file(key);
            if (file == null) {
                send(exchange, 400, null);
            } else if (!Files.isRegularFile(file) || Files.size(file) == 0) {
                send(exchange, 404, null);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                send(exchange, 200, Files.readAllBytes(file));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Sends the status with a Content-Length (0 when there is no body).
     */
    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Splits the body into its parts by name. Each part ends at the line break before the next
     * delimiter; the app writes one more line break before the closing delimiter, which is not
     * part of the last part's content.
     */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);

        int at = indexOf(all, delimiter, 0);
        while (at >= 0 && !closing(all, at + delimiter.length)) {
            int headers = at + delimiter.length + 2;
            int content = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            int next = content < 0 ? -1 : indexOf(all, delimiter, content + 4);
            if (next < 0) {
                break;
            }
            content += 4;
            int end = next;
            if (closing(all, next + delimiter.length) && end - 2 >= content && all[end - 2] == '\r' && all[end - 1] == '\n') {
                end -= 2;
            }
            Matcher name = NAME.matcher(new String(all, headers, content - headers, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(all, content, Math.max(content, end)));
            }
            at = next;
        }
        return parts;
    }

    private static boolean closing(byte[] bytes, int at) {
        return at + 1 < bytes.length && bytes[at] == '-' && bytes[at + 1] == '-';
    }

    private static int indexOf(byte[] bytes, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= bytes.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (bytes[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
