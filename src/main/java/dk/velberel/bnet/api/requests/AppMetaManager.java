/*
 * Builds the metadata object that goes with requests, holding the platform, app type, app version
 * name, app language and a session token, and turns it into JSON with Gson. The constructor builds
 * the model at once, and createAppMetaModel can be called again to replace it with one that
 * carries a new token.
 */
package dk.velberel.bnet.api.requests;

import com.google.gson.Gson;

import dk.velberel.bnet.api.AppMetaModel;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.LocaleUtils;

/**
 * This class contains methods for handling data needed for the
 * app meta-object.
 */
public class AppMetaManager {


    private static final String PLATFORM = "android";
    private static final String APP_TYPE = "parent";
    private AppMetaModel appMetaModel;
    private ApplicationContext context;

    public AppMetaManager(String myToken, ApplicationContext cxt) {
        context = cxt;
        createAppMetaModel(myToken);
    }

    public void createAppMetaModel(String myToken) {
        // The language is read from the context given to the constructor, while the version name
        // comes from the ApplicationContext singleton.
        String language = LocaleUtils.getAppLanguage(context);
        String appVersion = GeneralUtils.getAppVersionName(ApplicationContext
                .getInstance());
        appMetaModel = new AppMetaModel(PLATFORM, APP_TYPE, appVersion, language);
        appMetaModel.setToken(myToken);
    }

    /**
     * Falls back to an empty string if no model has been built.
     */
    public String getAppMetaDataModelAsJsonString() {
        String jsonString = "";
        if (appMetaModel != null) {
            Gson gson = new Gson();
            jsonString = gson.toJson(appMetaModel);
        }
        return jsonString;
    }


    public AppMetaModel getAppMetaModel() {
        return appMetaModel;
    }


}
