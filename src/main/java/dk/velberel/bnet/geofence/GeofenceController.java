/*
 * Registers geofences with Google Play services and keeps a local copy of each one, as JSON keyed
 * by the region's safe id, in a private SharedPreferences file. getInstance gives one shared
 * controller. init must run before use, because it creates the list, Gson and preferences and
 * loads the stored geofences. Adding and removing both connect the shared GoogleApiClient first,
 * call the GeofencingApi from the connection callback, and update the list and preferences only on
 * success. Each add or remove call replaces the single listener, which hears about updates and
 * about connection or API failures.
 */
package dk.velberel.bnet.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GeofenceController implements LocationListener {
	
	private static GeofenceController INSTANCE;

    private GoogleApiClient googleApiClient;
    
    private List<NamedGeofence> namedGeofences;
    private List<NamedGeofence> namedGeofencesToRemove;
    private SharedPreferences prefs;
    private Gson gson;
    private Context context;

    /**
     * Last listener passed to an add or remove call; every pending result reports to it.
     */
    private GeofenceControllerListener listener;
    
    /**
     * Location update interval in milliseconds.
     */
    private final int  UPDATE_INTEVAL = 5000; // 5 Seconds

	public GeofenceController() {  }

    
    /**
     * Builds and connects the client on first use with the given callbacks. Later calls add the
     * callbacks to the existing client and connect only if it is neither connected nor connecting.
     * Connection failures go to connectionFailedListener.
     */
    private void connectWithCallbacks(GoogleApiClient.ConnectionCallbacks connectionCallbacks)	{
    	if (googleApiClient == null)	{
	    	googleApiClient = new GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(connectionCallbacks)
            .addOnConnectionFailedListener(connectionFailedListener)
            .build();
	    	googleApiClient.connect();
    	}
    	else	{
    		googleApiClient.registerConnectionCallbacks(connectionCallbacks);
    		if (!googleApiClient.isConnected() && !googleApiClient.isConnecting())
    			googleApiClient.connect();
    	}
    }
    
    
    /**
     * Wraps one geofence in a request whose initial triggers cover dwell, enter and exit, so an
     * event can fire at registration based on where the device already is.
     */
    private GeofencingRequest getAddGeofencingRequest(NamedGeofence namedGeofence)	{
    	List<Geofence> geofences = new ArrayList<Geofence>();
    	geofences.add(namedGeofence.geofence());

    	GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
    	builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL | GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
    	builder.addGeofences(geofences);
    	
    	return builder.build();
    }
    
    
    /**
     * Creates the shared instance on the first call; init still has to be called on it.
     */
    public static GeofenceController getInstance() {
        if (INSTANCE == null)	{
        	INSTANCE = new GeofenceController();
        }
        return INSTANCE;
    }
    
        
	 /**
	  * Treats every entry in the geofence preferences file as NamedGeofence JSON and appends it to
	  * the list, then sorts by NamedGeofence's own ordering.
	  */
	 private void loadGeofences()	{

		 Map<String,?> ids = prefs.getAll();

		 for(Map.Entry<String,?> entry : ids.entrySet()){
			   String json = prefs.getString(entry.getKey(), null);
			   NamedGeofence namedGeofence = gson.fromJson(json, NamedGeofence.class);
			   namedGeofences.add(namedGeofence);
		 }
		 
		 Collections.sort(namedGeofences);
    }
	
	/**
	 * Connection callback shared by both remove paths. It removes the safe ids in
	 * namedGeofencesToRemove from Play services and, on success, from local storage. An empty
	 * removal list makes no call, so the listener hears nothing.
	 */
	private GoogleApiClient.ConnectionCallbacks connectionRemoveListener = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle connectionHint) {

			ArrayList<String> keys = new ArrayList<String>();
			for (NamedGeofence namedGeofence : namedGeofencesToRemove) {
				keys.add(namedGeofence.region.getSafeId());
			}
			if (keys.size() > 0)	{
				LocationServices.GeofencingApi.removeGeofences(googleApiClient, keys).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						if (status.isSuccess())	{
							removeSavedGeofences();
						}
						else	{
							sendError();
						}
					}
				});
			}
		}
		
		@Override
		public void onConnectionSuspended(int cause) {
			sendError();
		}
		
	};
	
	private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			sendError();
		}
	};
	
	/**
	 * Deletes each removed geofence's preference key and its list entry, which is found by equals.
	 * A geofence missing from the list loses only its key. The listener is notified once, at the
	 * end.
	 */
	private void removeSavedGeofences()	{
		SharedPreferences.Editor editor = prefs.edit();
		for (NamedGeofence namedGeofence : namedGeofencesToRemove) {
			int index = namedGeofences.indexOf(namedGeofence);
			editor.remove(namedGeofence.region.getSafeId());
			if (index >= 0)
				namedGeofences.remove(index);
			editor.apply();
		}
		
		if (listener != null)
			listener.onGeofencesUpdated();
	}

    /**
     * Adds the geofence to the in-memory list, notifies the listener, then stores the JSON under
     * the region's safe id, the same key that removal deletes.
     */
    private void saveGeofence(NamedGeofence namedGeofence) {
        namedGeofences.add(namedGeofence);

        if (listener != null)
        	listener.onGeofencesUpdated();
        
        String json = gson.toJson(namedGeofence);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(namedGeofence.region.getSafeId(), json);
        editor.apply();
    }
    

    public interface GeofenceControllerListener	{
    	public void onGeofencesUpdated();
    	public void onError();
    }


    public List<NamedGeofence> getNamedGeofences() {
        return namedGeofences;
    }


    /**
     * Uses the application context so the singleton holds no shorter-lived context. Creating a new
     * list means a second call reloads from storage instead of appending to the old list.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.gson = new Gson();
        this.namedGeofences = new ArrayList<NamedGeofence>();
        this.namedGeofencesToRemove = new ArrayList<NamedGeofence>();
        this.prefs = this.context.getSharedPreferences(Constants.SharedPrefs.GEOFENCES, Context.MODE_PRIVATE);
        loadGeofences();
    }
    
    
    private void sendError() {
    	if (listener != null)
    		listener.onError();
	}

	/**
	 * Registers the geofence with a PendingIntent that starts LocationIntentService on
	 * transitions. Request code 0 and FLAG_UPDATE_CURRENT give every geofence the same
	 * PendingIntent. The geofence is saved locally, and location updates are requested, only after
	 * Play services accepts it.
	 */
	public void addGeofence(final NamedGeofence namedGeofence, GeofenceControllerListener listener) {
		this.listener = listener;
		connectWithCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
        	
				Intent intent = new Intent(context, LocationIntentService.class);
				PendingIntent locationIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				try {
					LocationServices.GeofencingApi.addGeofences(googleApiClient, getAddGeofencingRequest(namedGeofence), locationIntent).setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							if (status.isSuccess()) {
								saveGeofence(namedGeofence);
								createLocationRequest();
							}
							else	{
								sendError();
							}
						}
					});
				} catch (IllegalArgumentException e) {
				}

			}
			@Override
			public void onConnectionSuspended(int cause) {
				sendError();
			}
		});
	}
	


	
	/**
	 * Requests high-accuracy fused location updates every 5000 ms and no more often than every
	 * 1250 ms, delivered to this controller.
	 */
	public void createLocationRequest() {
		LocationRequest mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTEVAL);
		mLocationRequest.setFastestInterval(UPDATE_INTEVAL / 4);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	public void stopLocationLogging() {
		LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
	}
	
	
	@Override
	public void onLocationChanged(Location location) {

	}


	/**
	 * Stores the removal list and the listener for connectionRemoveListener to use once connected.
	 */
	public void removeGeofences(List<NamedGeofence> namedGeofencesToRemove, GeofenceControllerListener listener) {
    	this.namedGeofencesToRemove = namedGeofencesToRemove;
    	this.listener = listener;
    	connectWithCallbacks(connectionRemoveListener);
	}


	/**
	 * Copies every current geofence into a separate removal list, so removeSavedGeofences can
	 * remove from namedGeofences while iterating the copy. If init has not run, nothing starts and
	 * the listener is not stored.
	 */
	public void removeAllGeofences(GeofenceControllerListener listener) {
		namedGeofencesToRemove = new ArrayList<NamedGeofence>();
		if (namedGeofences != null)	{
			for (NamedGeofence namedGeofence : namedGeofences) {
				namedGeofencesToRemove.add(namedGeofence);
			}
	    	this.listener = listener;
	    	connectWithCallbacks(connectionRemoveListener);
		}
	}

}
