/*
 * Handles the geofence transition intents that Play services sends, on a background worker. Each
 * intent first prunes stored geofences whose JSON lacks a RangeInMeters field and reloads the
 * preferences. It then reads the GeofencingEvent, handling enter and dwell as ENTER and exit as
 * EXIT. For each triggering request id it finds the stored geofence with that safe id, updates the
 * current institutions in ApplicationContext and broadcasts the change.
 */
package dk.velberel.bnet.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import dk.velberel.bnet.api.ApplicationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A subclass of {@link IntentService} used to respond to the geofencing transition.
 */
public class LocationIntentService extends IntentService {
    
	/**
	 * Broadcast action for transition updates; receivers filter on this value.
	 */
	public static String update = "LOCATIONUPDATE";
    private final String TAG = LocationIntentService.class.getName();
    private SharedPreferences prefs;
    private Gson gson;
    
    /**
     * Transition kinds sent in the broadcast extra; dwell is reported as ENTER.
     */
    public enum Transition	{
    	ENTER, EXIT
    }


    public LocationIntentService() {
        super("LocationIntentService");
    }
    
    /**
     * Removes every preference entry whose JSON text lacks the quoted key RangeInMeters. It then
     * fetches the preferences again for the lookups that follow.
     */
    public void cleanupAndLoadPref()	{
    	 
    	prefs = getApplicationContext().getSharedPreferences(Constants.SharedPrefs.GEOFENCES, Context.MODE_PRIVATE);
    	 Map<String,?> allids = prefs.getAll();
    	 SharedPreferences.Editor editor = prefs.edit();
    	 
    	 for(Map.Entry<String,?> entry : allids.entrySet()){
    		   String json = prefs.getString(entry.getKey(), null);
    		   if (!json.contains("\"RangeInMeters\""))
    			   editor.remove(entry.getKey()); 
    	 }
    	 
    	 editor.apply();
    	 prefs = getApplicationContext().getSharedPreferences(Constants.SharedPrefs.GEOFENCES, Context.MODE_PRIVATE);
    }


    @Override
    public void onHandleIntent(Intent intent) {
    	
    	/** Drop stored geofences that have no RangeInMeters field */
    	cleanupAndLoadPref();
    	
    	// Created for each intent before any lookup parses stored JSON.
    	gson = new Gson();
    	
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event != null) {
            if (event.hasError())	{
                onError(event.getErrorCode());
            }
            else	{

                int transition = event.getGeofenceTransition();

                // Any other transition code is ignored.
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                    List<Geofence> triggeredGeofences = event.getTriggeringGeofences();
                    final ArrayList<String> geofenceRequestIds = new ArrayList<String>();

                    for (Geofence triggeredGeofence : triggeredGeofences) {
                        geofenceRequestIds.add(triggeredGeofence.getRequestId());
                    }

                    if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                    	onEnteredGeofences(geofenceRequestIds);
                    } else {
                    	onExitGeofences(geofenceRequestIds);
                    }
                }
            }
        }
    }
    
    /**
     * Matches each request id by parsing every stored entry and comparing its region's safe id, so
     * the work grows with ids times stored entries. Only a match that has a child with an
     * institution updates the current institutions and sends the broadcast.
     */
    private void handleTransitionEvent(List<String> geofenceRequestIds, Transition transition)	{
        if (geofenceRequestIds != null)	{
	        for (String geofenceRequestId : geofenceRequestIds) {

	        	String safeId = "";
	            
				   NamedGeofence geofence = null;
				   Map<String,?> ids = prefs.getAll();
				   for(Map.Entry<String,?> entry : ids.entrySet()){
					   String json = prefs.getString(entry.getKey(), null);
					   geofence = gson.fromJson(json, NamedGeofence.class);
					   if (geofence != null)	{
						   if (geofence.region.getSafeId().equals(geofenceRequestId))	{
							   safeId = geofence.region.getSafeId();
							   break;
						   }
					   }
				}

				// When nothing matched, geofence still holds the last parsed entry, so the empty
				// safeId is what marks a miss.
				if (!safeId.equals("") && geofence != null)	{

					if (geofence.child != null && geofence.child.institution != null)	{

						if (transition == Transition.ENTER)
							ApplicationContext.getInstance().addCurrentInstitution(geofence.child.institution.InstitutionId);
						else
							ApplicationContext.getInstance().removeCurrentInstitution(geofence.child.institution.InstitutionId);
						
						// The Transition enum goes into the intent as a Serializable extra, next
						// to the institution id.
						Intent intent = new Intent(update);
						intent.putExtra("transition", transition);
						intent.putExtra("institutionId", geofence.child.institution.InstitutionId);
						sendBroadcast(intent);
					}
				}
	        }
        }
    }


    private void onEnteredGeofences(List<String> geofenceRequestIds) {
    	handleTransitionEvent(geofenceRequestIds, Transition.ENTER);
    }

    private void onExitGeofences(List<String> geofenceRequestIds) {
    	handleTransitionEvent(geofenceRequestIds, Transition.EXIT);
    }


    private void onError(int errorCode) {
    }

    
}
