/*
 * Stand-in for the vendor's web search server, which cannot be had here. It answers
 * GET /search?q=WORD&dir=1|2 from the word list stubs/words.txt ("english<TAB>german" lines):
 * every line whose word on the asked side (1 English, 2 German) starts with WORD, in UTF-8,
 * as "word<TAB>translation" lines.
 *
 * Start it from the project's root: java stubs/SearchServer.java [port]   (port 8090 by default)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        List<String> words = Files.readAllLines(Paths.get("stubs", "words.txt"), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/search", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String word = query.getOrDefault("q", "").toLowerCase();
            int from = "2".equals(query.get("dir")) ? 1 : 0;
            StringBuilder reply = new StringBuilder();
            for (String line : words) {
                String[] sides = line.split("\t");
                if (sides.length == 2 && sides[from].toLowerCase().startsWith(word)) {
                    reply.append(sides[from]).append('\t').append(sides[1 - from]).append('\n');
                }
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Search stand-in on http://localhost:" + port + "/search");
    }
}
