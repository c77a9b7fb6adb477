// Stand-in for the IPTV panel server that the app fetches its series from (not the real panel):
// answers GET <address>series_cat and <address>series_list with the categories and series of
// stubs/catalogue.tsv as JSON. Tests start it in-process on port 0; alone, from the project's root:
// java stubs/PanelServer.java [port], port 8080 by default.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.StringJoiner;

public final class PanelServer {

    /** Starts the stand-in on localhost; the catalogue is read once, here. */
    public static HttpServer start(int port) throws IOException {
        StringJoiner categories = new StringJoiner(",", "[", "]");
        StringJoiner series = new StringJoiner(",", "[", "]");
        String categoryId = null;
        // A line "id<TAB>name" is a category; one that starts with a tab is a series of the category above.
        for (String line : Files.readAllLines(Paths.get("stubs/catalogue.tsv"))) {
            String[] fields = line.trim().split("\t");
            if (line.startsWith("\t")) {
                series.add("{\"series_id\":" + Integer.parseInt(fields[0]) + ",\"name\":" + quote(fields[1])
                        + ",\"category_id\":" + quote(categoryId) + "}");
            } else {
                categoryId = fields[0];
                categories.add("{\"category_id\":" + quote(categoryId) + ",\"category_name\":" + quote(fields[1])
                        + ",\"parent_id\":\"0\"}");
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        answer(server, "/series_cat", categories.toString());
        answer(server, "/series_list", series.toString());
        server.start();
        return server;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void answer(HttpServer server, String path, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress().getPort();
        System.out.println("Panel stand-in at http://localhost:" + port + "/");
    }
}
