package dk.velberel.bnet.api;

/**
 * Receives the outcome of a request made through {@link VolleyFeedHandles}:
 * either the parsed response or the error text with the HTTP status code.
 */
public interface NetworkListener<T> {

    void onError(String error, int statusCode);

    /**
     * data is the response already parsed into T.
     */
    void acceptResponse(T data);
}
