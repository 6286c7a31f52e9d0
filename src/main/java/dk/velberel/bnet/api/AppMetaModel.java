package dk.velberel.bnet.api;

/**
 * The app meta-object sent with every request (header "Assemble-Metadata"):
 * which app, on which platform, in which version and language, for which session.
 */
public class AppMetaModel {

    private final String platform;
    private final String appType;
    private final String appVersion;
    private final String language;
    /**
     * The only field that can change after construction. It is null until setToken is called.
     */
    private String token;

    public AppMetaModel(String platform, String appType, String appVersion, String language) {
        this.platform = platform;
        this.appType = appType;
        this.appVersion = appVersion;
        this.language = language;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
