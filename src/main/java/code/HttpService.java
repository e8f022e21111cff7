package code;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;

public class HttpService {

    private URI endpoint;

    /** The scoring endpoint's URL is passed in by Main from the command line. */
    public HttpService(String endpoint) {
        // A malformed URL throws IllegalArgumentException here, which Main hits before any file is
        // read.
        this.endpoint = URI.create(endpoint);
    }

    /**
     * Each call builds a new client.
     */
    public HttpClient createHttpClient() {
        return HttpClient.newHttpClient();
    }

    public HttpRequest createHttpRequest(Customer customer) {
        return HttpRequest.newBuilder(endpoint)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(customer.convertToJSON()))
                .build();
    }
}
