/*
 * Carries the HTTP status of a failed download, or 0 when an exception stopped it.
 */
package dk.velberel.bnet.utils;

public class DownloadTaskException extends Exception {
    private final int statusCode;

    public DownloadTaskException(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
