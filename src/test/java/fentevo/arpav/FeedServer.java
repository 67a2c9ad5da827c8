package fentevo.arpav;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the feed servers: serves stubs/server over HTTP on 127.0.0.1 port 80, for every
 * host name that stubs/hosts maps to this machine. A test may replace or fail single paths and
 * reads which paths were asked.
 */
public class FeedServer implements AutoCloseable {
    public static final Path ROOT = Paths.get("stubs/server").toAbsolutePath();

    public final Map<String, byte[]> replaced = new ConcurrentHashMap<>();
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Serves the samples' days (14 to 21 December 2026) as the same days around today.
     */
    public boolean today;
    private final HttpServer server;

    public FeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // normalize() resolves any "..", and the startsWith(ROOT) check below then gives 404
            // to a path such as "/../x" that leaves ROOT.
            Path file = ROOT.resolve(path.substring(1)).normalize();
            byte[] body = replaced.containsKey(path) ? replaced.get(path)
                    : !failing.contains(path) && file.startsWith(ROOT) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // Images are skipped because decoding binary bytes as UTF-8 text and encoding them
            // back would change them.
            if (body != null && today && !path.matches(".*\\.(png|jpg|gif)")) {
                body = toToday(new String(body, "UTF-8")).getBytes("UTF-8");
            }
            // A length of -1 sends no body, which suits the 404; a length of 0 would mean a
            // chunked body instead.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        // A cached pool lets parallel requests from the app's background work be answered at the
        // same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Reads the file as it is on disk, without replaced, failing or toToday; the path is relative
     * to ROOT and has no leading slash.
     */
    public static String sample(String path) throws IOException {
        return new String(Files.readAllBytes(ROOT.resolve(path)), "UTF-8");
    }

    static String toToday(String text) {
        String[] patterns = {"EEE dd MMMM", "dd MMMM", "dd/MM/yyyy", "yyyyMMdd", "yyyy-MM-dd"};
        for (int pass = 0; pass < 2; pass++) {
            Calendar day = pass == 0 ? new GregorianCalendar(2026, Calendar.DECEMBER, 14) : Calendar.getInstance();
            if (pass == 1) {
                day.add(Calendar.DATE, -3);
            }
            for (int i = 0; i < 8; i++, day.add(Calendar.DATE, 1)) {
                for (int j = 0; j < patterns.length; j++) {
                    String date = new SimpleDateFormat(patterns[j], Locale.ITALIAN).format(day.getTime());
                    String mark = "@" + i + ":" + j + "@";
                    text = pass == 0 ? text.replace(date, mark) : text.replace(mark, date);
                }
            }
        }
        return text;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}
