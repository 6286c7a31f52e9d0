/*
 * Keeps one shared instance, created when the class loads, that holds its own VolleyFeedHandles.
 * It offers nothing beyond getInstance.
 */
package dk.velberel.bnet.repositories;

import dk.velberel.bnet.api.VolleyFeedHandles;

public class MediaRepository implements IMediaRepository {

    private VolleyFeedHandles volleyFeedHandles;

    private static final IMediaRepository ourInstance = new MediaRepository();

    public static IMediaRepository getInstance() {
        return ourInstance;
    }

    public MediaRepository() {
        volleyFeedHandles = new VolleyFeedHandles();
    }
}
