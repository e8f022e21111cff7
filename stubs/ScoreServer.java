// Stand-in for the outside scoring service, not the service: it answers each POST with {"score":N}, N worked out from the posted body.
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Usage: java stubs/ScoreServer.java <port> */
public class ScoreServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The same body always gets the same score, from 0 to 999.
            byte[] answer = ("{\"score\":" + Math.floorMod(body.hashCode(), 1000) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Scoring stand-in listening on http://localhost:" + args[0] + "/");
    }
}
