// Stand-in of the delivery platform's API (stub server for tests and the start harness): HTTP on 127.0.0.1.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's backend for tests and the start command: the JDK's HttpServer on 127.0.0.1 with a free
 * port, the seed data (stubs/server/seed.json) in memory, OTPs "sent" to workDir/sms-outbox.txt.
 * <pre>
 * StubServer server = StubServer.start(workDir);
 * server.baseUrl();  // "http://127.0.0.1:PORT/"
 * server.lastOtp();  // newest code in the SMS outbox
 * server.state();    // copy of the in-memory data: fleets, tasks, locations, uploads, ...
 * server.stop();
 * </pre>
 * The seed file is the system property "stubserver.seed" if set, else seed.json on the class path.
 */
public class StubServer {

    private static final Pattern OTP = Pattern.compile("Your OTP is (\\d+)");

    private final HttpServer server;
    private final Api api;

    private StubServer(HttpServer server, Api api) {
        this.server = server;
        this.api = api;
    }

    public static StubServer start(File workDir) {
        try {
            Files.createDirectories(workDir.toPath());
            Api api = new Api(loadSeed(), workDir, LocalDate.now());
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            StubServer stub = new StubServer(http, api);
            api.baseUrl = stub.baseUrl();
            http.createContext("/", stub::serve);
            http.start();
            System.out.println("[stubserver] listening on " + stub.baseUrl() + ", SMS outbox " + api.outbox().getAbsolutePath());
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The newest OTP in the SMS outbox, or null when none was sent.
     */
    public String lastOtp() {
        File outbox = api.outbox();
        if (!outbox.isFile()) return null;
        try {
            List<String> lines = Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8);
            for (int i = lines.size() - 1; i >= 0; i--) {
                Matcher m = OTP.matcher(lines.get(i));
                if (m.find()) return m.group(1);
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A copy of the in-memory data.
     */
    public JsonObject state() {
        synchronized (api) {
            return api.state.deepCopy();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            if ("GET".equals(request.method) && request.path.startsWith("/uploads/")) {
                serveUpload(exchange, request.path.substring("/uploads/".length()));
                return;
            }
            JsonObject answer;
            synchronized (api) {
                answer = api.handle(request);
            }
            if (answer == null) {
                send(exchange, 404, Api.answer(404, "No endpoint " + request.path, new JsonObject()));
            } else {
                send(exchange, answer.get("status").getAsInt() == 405 ? 405 : 200, answer);
            }
            System.out.println("[stubserver] " + request.method + " " + request.path + " -> "
                    + (answer == null ? 404 : answer.get("status").getAsInt() + " " + answer.get("message").getAsString()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, Api.answer(500, "Server error: " + e, new JsonObject()));
        } finally {
            exchange.close();
        }
    }

    private void serveUpload(HttpExchange exchange, String name) throws IOException {
        File file = api.uploaded(name);
        if (file == null) {
            send(exchange, 404, Api.answer(404, "No file " + name, new JsonObject()));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject loadSeed() throws IOException {
        String property = System.getProperty("stubserver.seed");
        if (property != null) return read(Files.newInputStream(new File(property).toPath()));
        InputStream resource = StubServer.class.getResourceAsStream("/seed.json");
        if (resource != null) return read(resource);
        throw new IOException("seed.json not found (set -Dstubserver.seed=PATH)");
    }

    private static JsonObject read(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
