/*
 * Runs Main end to end against a local HTTP server that answers its first request with 503 and
 * scores every other customer by year of birth. It then checks the console message, that the
 * failed customer is sent again, that no duplicated legal ID is posted, and the contents of
 * output.txt in the working directory.
 */
package code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void scoresEveryKeptCustomerRetryingFailuresAndWritesTopThreePercent() throws Exception {
        ConcurrentLinkedQueue<String> posted = new ConcurrentLinkedQueue<>();
        AtomicBoolean failed = new AtomicBoolean();
        // Matches only a year written as 'yob':'digits' in single quotes; a body without it gets
        // an empty answer.
        Pattern yob = Pattern.compile("'yob':'(\\d+)'");
        // Port 0 lets the system pick a free loopback port, which is read back to build the URL
        // passed to Main.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/score", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posted.add(body);
            // The first request fails, so a second pass is needed; every other scores its year of birth.
            Matcher m = yob.matcher(body);
            byte[] answer = (m.find() ? "{\"score\":" + m.group(1) + "}" : "").getBytes(StandardCharsets.UTF_8);
            // compareAndSet succeeds only for the first request, so that one gets 503 and all
            // later ones 200.
            exchange.sendResponseHeaders(failed.compareAndSet(false, true) ? 503 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Main.main(new String[] {"customers.csv", "http://localhost:" + server.getAddress().getPort() + "/score"});
        } finally {
            System.setOut(stdout);
            server.stop(0);
        }

        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("All records have been successfully processed."));
        // Five customers are kept, so more than five posts means at least one was sent again.
        assertTrue(posted.size() > 5, "the failed request is sent again");
        assertTrue(posted.stream().noneMatch(body -> body.contains("B200")), "no copy of a duplicated legal ID is posted");
        // Range 2000 - 1950 = 50, of which the top 3% starts at 1998.5: 1998 is below it.
        assertEquals(List.of(
                "Highest score: 2000 Lowest score: 1950 range: 48.5",
                "Score: 2000 6, Finn Gray, 2000, F600, 5 Maple Court"), Files.readAllLines(Path.of("output.txt")));
    }
}
