/*
 * Holds the names of the shared-preference files used by the geofence code.
 */
package dk.velberel.bnet.geofence;

public class Constants {
	
    public static class SharedPrefs {
    	
    	public static String GEOFENCES = "SHARED_PREFS_GEOFENCES";
    	
    	public static String LOCATION_STATUS = "SHARED_PREFS_LOCATION_TIME_STATUS";
    	
    }
    
}
