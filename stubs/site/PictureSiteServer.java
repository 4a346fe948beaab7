package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * Local replacement of the album picture search site (JDK HTTP server), serving the pictures of
 * one folder on this machine. GET /search?q=words answers an HTML page with an img tag for each
 * .jpg/.jpeg/.png file whose name holds one of the words; GET /pictures/name serves that file.
 * Start: java stubs/site/PictureSiteServer.java picture-folder [port]; then point the app at it
 * with -Dpicture.search.url=http://localhost:port/search?q=
 */
public class PictureSiteServer {

    private PictureSiteServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("picture site on http://localhost:" + server.getAddress().getPort() + "/search?q=");
    }

    /**
     * Starts the server on the port (0: any free one); stop it with server.stop(0).
     */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/search", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String words = query != null && query.startsWith("q=") ? URLDecoder.decode(query.substring(2), "UTF-8") : "";
            StringBuilder page = new StringBuilder("<html><body>\n");
            File[] files = folder.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (isPicture(file) && matches(file.getName(), words)) {
                        page.append("<img src=\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
                                .append("/pictures/").append(URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"))
                                .append("\">\n");
                    }
                }
            }
            send(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/pictures/", exchange -> {
            File file = new File(folder, URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(10), "UTF-8"));
            if (!isPicture(file) || !folder.equals(file.getParentFile())) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, file.getName().toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg",
                        Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        return server;
    }

    private static boolean isPicture(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
    }

    /** True when the name holds one of the words (case ignored). */
    private static boolean matches(String name, String words) {
        name = name.toLowerCase(Locale.US);
        for (String word : words.toLowerCase(Locale.US).split("\\s+")) {
            if (!word.isEmpty() && name.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
