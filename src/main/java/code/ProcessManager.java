/*
 * Scores each unique customer through an HTTP endpoint and writes the highest-scoring ones to
 * output.txt. startProcess reads the records, then resends requests for whatever is still in the
 * records map until asynchronous responses have removed every entry. Successful responses are
 * grouped by score in scoreMap. findScoreFallsInTopThreePercentage reads scoreMap afterwards, so
 * it needs at least one scored customer.
 */
package code;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessManager {

    private HttpService httpService;
    private FileManager fileManager;

    /**
     * Maps a score to the customers with that score, keyed by legal ID; ascending order makes the
     * first and last entries the lowest and highest score.
     */
    private TreeMap<Integer, HashMap<String, Customer>> scoreMap;
    /**
     * Holds the customers still waiting for a scored response; callbacks remove entries from other
     * threads.
     */
    private ConcurrentHashMap<String, Customer> records;

    private int numberOfResponse = 0;
    private int numberOfRecords = 0;

    public ProcessManager(HttpService httpService, FileManager fileManager) {
        this.httpService = httpService;
        this.fileManager = fileManager;
        scoreMap = new TreeMap<>();
    }

    public void startProcess(String file) {

        records = fileManager.readFileAndExcludeDublicatedValues(file);
        // Taken before any request, so it counts all unique customers for the final check.
        numberOfRecords = records.size();


        System.out.println("Please wait for a minute...");
        HttpClient client = httpService.createHttpClient();

        // Ends only when every customer has received a 200 response whose score matched.
        while (records.size() != 0) {
            int count = 0;
            // A request still in flight may be sent again on the next pass; the legal-ID key in
            // addCustomerToList keeps a repeated identical score from being counted twice.
            for (Map.Entry<String, Customer> entry : records.entrySet()) {
                if (count == 100) {
                    /** Sleep thread for 500ms
                     * Because we send up to 100 requests per 500ms to the endpoint */
                    sleep(500);
                    count = 0;
                }
                count++;
                sendRequestThenProcessResponse(client, entry.getValue());
            }
            /** Sleep the thread for 3 seconds just in case if some of the requests are failed,
             * then send the remaining requests again */
            sleep(3000);
        }
        checkIfAllRequestsProcessed();
    }

    private void sendRequestThenProcessResponse(HttpClient client, Customer customer) {
        // Captures from just after "score": to the last digit in the body, e.g. {"score":75} gives
        // 75.
        Pattern pattern = Pattern.compile("(?<=\"score\":).*[0-9]");

        client.sendAsync(httpService.createHttpRequest(customer), HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    // extract only the score value from the response body
                    if (response.statusCode() == 200) {
                        Matcher m = pattern.matcher(response.body());
                        if (m.find()) {
                            int score = Integer.valueOf(m.group());
                            addCustomerToList(score, customer);

                            /** Remove the customer from the list */
                            records.remove(customer.getLegalId());
                        }
                    }
                });
    }

    public synchronized void findScoreFallsInTopThreePercentage() {

        // Example: with a highest of 120 and a lowest of 20, range is 100, then 97 after the next
        // line.
        double range = scoreMap.lastEntry().getKey() - scoreMap.firstEntry().getKey();
        range = range - (range * 0.03);

        System.out.println("Highest score: " + scoreMap.lastEntry().getKey() +
                " Lowest score: " + scoreMap.firstEntry().getKey() + " range: " + (range));

        fileManager.createFile();
        fileManager.writeToFile("Highest score: " + scoreMap.lastEntry().getKey() + " Lowest score: " + scoreMap.firstEntry().getKey() + " range: " + (range));
        // The threshold is lowest plus range rounded up, e.g. 20 + 97 = 117, so scores 117 to 120
        // are written; a range of 48.5 would add 49.
        scoreMap.tailMap(scoreMap.firstEntry().getKey() + (int) Math.ceil(range), true).forEach((k, v) -> {
            v.values().forEach(customer -> fileManager.writeToFile("Score: " + k + " " + customer.toString()));
        });
        fileManager.closeFile();
    }

    /**
     * Synchronized because the async response callbacks call it concurrently on a plain TreeMap,
     * which findScoreFallsInTopThreePercentage and checkIfAllRequestsProcessed lock too, as late
     * callbacks may still arrive while they read it.
     */
    private synchronized void addCustomerToList(int score, Customer customer) {
        if (scoreMap.containsKey(score)) {
            scoreMap.get(score).put(customer.getLegalId(), customer);
        } else {
            HashMap<String, Customer> customerMap = new HashMap<>();
            customerMap.put(customer.getLegalId(), customer);
            scoreMap.put(score, customerMap);
        }
    }

    private void sleep(long timeInMillisecond) {
        try {
            Thread.sleep(timeInMillisecond);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized void checkIfAllRequestsProcessed() {
        // Reset so that repeated calls do not accumulate; the lambda updates a field because it
        // cannot assign a local.
        numberOfResponse = 0;
        scoreMap.forEach((k, v) -> {
            numberOfResponse += v.size();
        });
        System.out.println("numberOfRecords: " + numberOfRecords + " numberOfResponse: " + numberOfResponse);
        if (numberOfRecords == numberOfResponse) {
            System.out.println("All records have been successfully processed.");
        }
    }
}
