/*
 * Adds a default User-Agent and a JSON metadata header to a request's header map, and keeps any
 * value the caller already put under either key.
 */
package dk.velberel.bnet.api.requests;

import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.VolleySingleton;

import java.util.Map;

public class RequestUtils {

    public static void addStandartHeaders(Map<String, String> headers) {
        ApplicationContext context = ApplicationContext.getInstance();
        if (!headers.containsKey("User-Agent")) {
            headers.put("User-Agent", "NemDialogApp/0.4 (Foobar)");
        }
        if (!headers.containsKey("Assemble-Metadata")) {
            // A new manager is built on each call, so the metadata carries whatever token
            // VolleySingleton holds at that moment.
            AppMetaManager appjson = new AppMetaManager(VolleySingleton.getInstance().getToken(), context);

            headers.put("Assemble-Metadata", appjson.getAppMetaDataModelAsJsonString());
        }
    }

}
