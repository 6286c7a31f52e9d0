/*
 * In-memory cache of opening hours, pickup persons and pickup buses keyed by group id, plus post
 * addresses and three flags for future messages, illness absence and vacation absence. It also
 * runs the login-time loading sequence. loadLoginData first handles the Firebase notification
 * token. Without Play Services it finishes at once; with a stored token it posts that token and
 * finishes on success or error; otherwise it fetches a fresh token and stores it without posting.
 * Each path ends in getCurrentAbsense, which calls the OnLoadListener with the isFromNemId flag it
 * was given.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.profile.Profile;

import java.util.HashMap;
import java.util.Map;

public class AppCacheUtils {

	/**
	 * Callback for the end of loadLoginData; its flag is the isFromNemId value passed in.
	 */
	public interface OnLoadListener{
		/**
		 * Called when loading of the login data has finished
		 */
		public void doneLoading(boolean goToLoginActivity);
	}
	
	/**
	 * Single shared instance made by getInstance; it keeps the Context from the first call.
	 */
	private static AppCacheUtils self;
	
	private final Context mContext;
	private boolean futureMessages = false, illnessAbsense = false, vacationAbsense = false;
	private int checkInInstitutionId = 0;
	private PostAddress[] postAddresses;
	/**
	 * The maps start empty, so a lookup for an uncached group id returns null.
	 */
	private Map<Integer, InstitutionOpeningHours> openingHours = new HashMap<Integer, InstitutionOpeningHours>();
	private Map<Integer, PickupPerson[]> pickupPersons = new HashMap<Integer, PickupPerson[]>();
	private Map<Integer, PickupBus[]> pickupBuses = new HashMap<Integer, PickupBus[]>();
	
	public AppCacheUtils(Context context) {
		mContext = context;
	}

	private void checkNotificationToken(final OnLoadListener loadListener, final boolean isFromNemId) {
		if (!ViewUtils.isGooglePlayServicesAvailable(mContext)) {
			getCurrentAbsense(loadListener, isFromNemId);
		} else {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			String token = prefs.getString("firebaseToken", null);
			if (token != null) {
				VolleyFeedHandles feedHandles = new VolleyFeedHandles(mContext);
				feedHandles.postNotificationToken(token, Profile.getInstance().id, new NetworkListener<String>() {

					@Override
					public void acceptResponse(String feed) {
						// The refresh flag is cleared only after the server accepts the token, so
						// a failed post leaves it unchanged.
						prefs.edit().putBoolean("hasFirebaseTokenRefreshed", false).commit();

						getCurrentAbsense(loadListener, isFromNemId);
					}

					@Override
					public void onError(String errorMessage, int errorObject) {
						getCurrentAbsense(loadListener, isFromNemId);
					}
				});
			} else {
				// getToken can return null while no token exists yet; putString with null removes
				// the key, so the next login takes this branch again.
				String newToken = FirebaseInstanceId.getInstance().getToken();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("firebaseToken", newToken);
				editor.commit();

				getCurrentAbsense(loadListener, isFromNemId);
			}
		}
	}

	/**
	 * Only hands control back to the listener; no absence data is loaded here.
	 */
	private void getCurrentAbsense(final OnLoadListener loadListener, final boolean isFromNemId) {
		loadListener.doneLoading(isFromNemId);
	}
	
	/**
	 * Creates the instance on the first call only, so the context passed by later calls is
	 * ignored.
	 */
	public static AppCacheUtils getInstance(Context context){
		if(self == null){
			self = new AppCacheUtils(context);
		}
		return self;
	}

	/**
	 * Clearing swaps in a new map instead of emptying the old one, so any map obtained earlier
	 * keeps its old entries.
	 */
	public void clearOpeningHours() {
		this.openingHours = new HashMap<Integer, InstitutionOpeningHours>();
	}

	public void clearPickupBuses() {
		this.pickupBuses = new HashMap<Integer, PickupBus[]>();
	}

	public void clearPickupPersons() {
		this.pickupPersons = new HashMap<Integer, PickupPerson[]>();
	}

	/**
	 * Returns null when nothing is cached for the group.
	 */
	public InstitutionOpeningHours getOpeningHours(Integer groupId) {
		return this.openingHours.get(groupId);
	}

	/**
	 * The int id is boxed to Integer, so it matches the keys stored by putPickupBusses.
	 */
	public PickupBus[] getPickupBuses(int groupId) {
		return this.pickupBuses.get(groupId);
	}

	public PickupPerson[] getPickupPersons(int groupId) {
		return this.pickupPersons.get(groupId);
	}

	public PostAddress[] getPostAddresses() {
		return this.postAddresses;
	}

	public boolean hasFutureMessages() {
		return this.futureMessages;
	}

	public boolean hasIllnessAbsense() {
		return this.illnessAbsense;
	}

	public boolean hasVacationAbsense() {
		return this.vacationAbsense;
	}
	
	public void loadLoginData(OnLoadListener loadListener, boolean isFromNemId){
		// The notification token is checked first; the rest of the loading continues from there
		checkNotificationToken(loadListener, isFromNemId);
	}

	/**
	 * A second put for the same group replaces the earlier entry.
	 */
	public void putOpeningHours(Integer groupId, InstitutionOpeningHours data) {
		this.openingHours.put(groupId, data);
	}

	public void putPickupBusses(int groupId, PickupBus[] data) {
		this.pickupBuses.put(groupId, data);
	}

	public void putPickupPersons(int groupId, PickupPerson[] data) {
		this.pickupPersons.put(groupId, data);
	}

	public void setFutureDailyMessages(boolean hasFuturesMessages) {
		this.futureMessages = hasFuturesMessages;
	}

	public void setIllnessAbsense(boolean absent) {
		this.illnessAbsense = absent;
	}

	public void setPostAddresses(PostAddress[] postAddresses) {
		this.postAddresses = postAddresses;
	}

	public void setVacationAbsense(boolean absent) {
		this.vacationAbsense = absent;
	}
}
