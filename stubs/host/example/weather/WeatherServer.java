package example.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the weather service the app reads (weather.example), which cannot be had here: an
 * HTTP server on 127.0.0.1 answering GET /weather?app=...&amp;city=ID with
 * {"code": int, "temp": int, "name": string} for the cities of a data file (stubs/weather.tsv:
 * id, name, condition code, temperature), and 404 for a city it does not know. The app reaches it
 * through its "weather_server" setting.
 */
public class WeatherServer {
    private final Map<String, String[]> cities = new HashMap<>();
    private final HttpServer server;

    public WeatherServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#"))
                cities.put(line.split("\t")[0], line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/weather", this::answer);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
            query.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
        String[] city = cities.get(query.get("city"));
        if (city == null || !query.containsKey("app")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = city[1].replace("\\", "\\\\").replace("\"", "\\\"");
        byte[] body = String.format("{\"code\": %d, \"temp\": %d, \"name\": \"%s\"}",
                Integer.parseInt(city[2]), Integer.parseInt(city[3]), name).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
