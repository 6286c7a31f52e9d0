/*
 * Watches the beacon regions set up for each child's institution in the current profile and
 * reports state changes through OnBeaconActivity. beginBeaconMonitoring binds this consumer; when
 * the service connects, onBeaconServiceConnect builds the regions, fills beaconMap and
 * beaconStatus, and starts monitoring. An entry while no activity is visible may send a
 * notification, rate-limited per region by a timestamp in default shared preferences, and an exit
 * schedules a delayed refresh. unbind cancels that refresh, drops the notifier and releases the
 * binding.
 */
package dk.velberel.bnet.utils.NBToolbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Handler
import android.os.RemoteException
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import dk.velberel.bnet.R
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.models.profile.Profile
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region

class BeaconUtil(
    private var context: Context,
    private val activity: Activity,
    onBeaconActivity: OnBeaconActivity
) : BeaconConsumer {
    //region timing values
    private val coolDownPeriodInSeconds: Long = 300

    /**
     * Shortest gap between notifications for one region: 15 minutes = 900000 ms, compared against
     * a difference of epoch milliseconds.
     */
    private val maxTimeBetweenBeaconNotifications =
        TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES)
    //endregion

    //region Private Global Variables & Objects
    private var callback: OnBeaconActivity = onBeaconActivity
    private var beaconManager: BeaconManager
    /**
     * Created in setupBecons before bind, and didExitRegion dereferences it with !!.
     */
    private var beaconCoolDownPeriod: Handler? = null
    /**
     * Kept so that unbind removes exactly the notifier registered on connect.
     */
    private var monitorNotifier: MonitorNotifier? = null
    /**
     * Child id to the regions of that child's institution, in the profile's child order.
     */
    private var beaconMap: MutableMap<Int, ArrayList<Region>> =
        LinkedHashMap()
    /**
     * Keyed by beaconStatusKeyBuilder; false until the monitor reports INSIDE.
     */
    private var beaconStatus: MutableMap<String, Boolean> = LinkedHashMap()
    //endregion

    //region callback interface
    interface OnBeaconActivity {
        fun updateCheckinItems(
            beaconMap: Map<Int, ArrayList<Region>>,
            beaconStatus: Map<String, Boolean>
        )

        fun sendNotification()
    }

    //endregion

    init {
        // The manager is shared per application, so turning off region state persistence affects
        // every user of it.
        beaconManager = BeaconManager.getInstanceForApplication(activity)
        beaconManager.setRegionStatePersistenceEnabled(false)
    }

    //region private methods
    private fun beaconNotificationMorningCheck(region: Region): Boolean {
        // time of the last stored visit
        val beaconTime: Date
        // Returns true when nothing is stored; otherwise true only at hours 7 to 12 on a different
        // day of month than the stored time, e.g. stored 8:00 on the 3rd and now 9:30 on the 4th.
        // Both branches store now under the key the other checks use.
        val prefCoolDown = PreferenceManager.getDefaultSharedPreferences(
            context
        )
        val lastCheckinTime = prefCoolDown.getLong(
            beaconStatusKeyBuilder(region),
            0
        )
        val now = Date(System.currentTimeMillis())
        if (lastCheckinTime == 0L) {
            prefCoolDown.edit().putLong(beaconStatusKeyBuilder(region), now.time).apply()
            return true
        } else {
            beaconTime = Date(lastCheckinTime)
            val beaconTimeCal = Calendar.getInstance()
            val nowCal = Calendar.getInstance()
            nowCal.time = now
            beaconTimeCal.time = beaconTime
            prefCoolDown.edit().putLong(beaconStatusKeyBuilder(region), now.time).apply()
            return nowCal[Calendar.HOUR_OF_DAY] in 7..12 &&
                    nowCal[Calendar.DAY_OF_MONTH] != beaconTimeCal[Calendar.DAY_OF_MONTH]
        }
    }

    /**
     * Like the morning check with hours 12 to 18, so hour 12 passes both; stored 13:00 on the 4th
     * gives true at 17:45 on the 5th and false at 19:00.
     */
    private fun beaconNotificationAfternoonCheck(region: Region): Boolean {
        // time of the last stored visit
        val beaconTime: Date
        val prefCoolDown = PreferenceManager.getDefaultSharedPreferences(
            context
        )
        val lastCheckinTime = prefCoolDown.getLong(
            beaconStatusKeyBuilder(region),
            0
        )
        val now = Date(System.currentTimeMillis())
        if (lastCheckinTime == 0L) {
            prefCoolDown.edit().putLong(beaconStatusKeyBuilder(region), now.time).apply()
            return true
        } else {
            beaconTime = Date(lastCheckinTime)
            val beaconTimeCal = Calendar.getInstance()
            val nowCal = Calendar.getInstance()
            nowCal.time = now
            beaconTimeCal.time = beaconTime
            prefCoolDown.edit().putLong(beaconStatusKeyBuilder(region), now.time).apply()
            return nowCal[Calendar.HOUR_OF_DAY] in 12..18 &&
                    nowCal[Calendar.DAY_OF_MONTH] != beaconTimeCal[Calendar.DAY_OF_MONTH]
        }
    }

    /**
     * Stores now and returns true when nothing is stored or at least 15 minutes have passed;
     * otherwise leaves the time unchanged, so stored 10:00 gives false at 10:14 and true at 10:15,
     * which stores 10:15.
     */
    private fun beaconNotificationCooldown(region: Region): Boolean {
        // time of the last notification
        val beaconTime: Date
        val prefCoolDown = PreferenceManager.getDefaultSharedPreferences(
            context
        )
        val lastCheckinTime = prefCoolDown.getLong(
            beaconStatusKeyBuilder(region),
            0
        )
        val now = Date(System.currentTimeMillis())
        if (lastCheckinTime == 0L) {
            prefCoolDown.edit().putLong(beaconStatusKeyBuilder(region), now.time).apply()
            return true
        } else {
            beaconTime = Date(lastCheckinTime)
            if (now.time - beaconTime.time >= maxTimeBetweenBeaconNotifications) {
                prefCoolDown.edit().putLong(beaconStatusKeyBuilder(region), now.time).apply()
                return true
            }
        }
        return false
    }

    /**
     * Confirm opens this app's system details page through a package URI, and cancel only
     * dismisses the dialog.
     */
    private fun buildPermissionDeniedDialog() {
        val deniedAlertTitle = context.getString(R.string.permission_disabled_alert_title)
        val deniedAlertContent = context.getString(R.string.permission_disabled_alert_content)
        val deniedConfirmText = context.getString(R.string.permission_disabled_alert_confirm)
        val deniedCancelText = context.getString(R.string.permission_disabled_alert_cancel)
        AlertDialog.Builder(context)
            .setTitle(deniedAlertTitle)
            .setMessage(deniedAlertContent)
            .setPositiveButton(deniedConfirmText) { dialogInterface, i ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
                context.startActivity(intent)
            }
            .setNegativeButton(deniedCancelText) { dialogInterface, i -> dialogInterface.dismiss() }
            .show()
    }

    private fun handlePermissions(permissions: List<String>) {
    }

    private fun runBeaconSim() {
    }

    //region BeaconManager Setup Methods
    private fun setupBecons(context: Context) {
        // The no-argument Handler uses the calling thread's looper, so delayed refreshes run on
        // that thread.
        beaconCoolDownPeriod = Handler()
        try {
            // The layout and bind share one try block, so an exception while adding the parser
            // skips the bind.
            beaconManager.beaconParsers.add(
                BeaconParser().setBeaconLayout(
                    "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
                )
            )
            // After the bind, the library calls onBeaconServiceConnect once its service is up.
            beaconManager.bind(this)
        } catch (e: Exception) {
        }
    }

    //endregion

    //region Notification CoolDownPeriod Runnable
    private val beaconCoolDownPeriodRunnable =
        Runnable { callback.updateCheckinItems(beaconMap, beaconStatus) }
    //endregion

    //endregion

    //region Public methods
    fun beaconStatusKeyBuilder(region: Region): String {
        // Joins the region's unique id and three identifiers with underscores; the result keys
        // beaconStatus, the preference timestamps and the ApplicationContext location records.
        return region.uniqueId + "_" + region.id1 + "_" + region.id2 + "_" + region.id3
    }

    /**
     * Regions are read from the profile only later, when the service connects.
     */
    fun beginBeaconMonitoring() {
        setupBecons(context)
    }

    /**
     * The pending refresh is cancelled first so it cannot report after teardown.
     */
    fun unbind() {
        beaconCoolDownPeriod?.removeCallbacks(beaconCoolDownPeriodRunnable)
        monitorNotifier?.let { beaconManager.removeMonitorNotifier(it) }
        monitorNotifier = null
        beaconManager.unbind(this)
    }

    //region BeaconConsumer interface implementation
    override fun onBeaconServiceConnect() {
        // monitor beacons that match this filter
        val regions = HashSet<Region>()
        // Children with a null or empty region list get no entry; the HashSet monitors an equal
        // region once even when it appears under several children.
        for (child in Profile.getInstance().childList) {
            if (child.institution.checkinBeaconRegions != null && child.institution.checkinBeaconRegions.size > 0) {
                beaconMap[child.id] = ArrayList()
                for (beacon in child.institution.checkinBeaconRegions) {
                    // The configured name becomes the unique id, and UUID, Major and Minor are
                    // parsed from their string forms.
                    val region = Region(
                        beacon.Name,
                        Identifier.parse(beacon.Uuid.toString()),
                        Identifier.parse(beacon.Major.toString()),
                        Identifier.parse(beacon.Minor.toString())
                    )
                    regions.add(region)
                    beaconMap[child.id]!!.add(region)
                    beaconStatus[beaconStatusKeyBuilder(region)] = false
                }
            }
        }
        val regionStateConsumer: MonitorNotifier = object : MonitorNotifier {
            // The location record is written on every entry, but a notification is sent only when
            // no activity is visible and the cooldown allows it.
            override fun didEnterRegion(region: Region) {
                // set the daily location variables to true and store the time stamp.
                ApplicationContext.addLocationTime(true, beaconStatusKeyBuilder(region))
                if (!ApplicationContext.isActivityVisible()) {
                    if (beaconNotificationCooldown(region)) {
                        ApplicationContext.addLocationNotification(
                            beaconStatusKeyBuilder(
                                region
                            )
                        )
                        callback.sendNotification()
                    }
                }
            }

            // Each exit posts another runnable, which reports the maps as they are when it runs.
            override fun didExitRegion(region: Region) {
                // set the daily location variables to false and store the time stamp.
                ApplicationContext.addLocationTime(false, beaconStatusKeyBuilder(region))
                beaconCoolDownPeriod!!.postDelayed(
                    beaconCoolDownPeriodRunnable,
                    coolDownPeriodInSeconds * 1000
                )
            }

            // Every report updates beaconStatus, but the caller hears only of INSIDE; an OUTSIDE
            // change waits for the next refresh.
            override fun didDetermineStateForRegion(state: Int, region: Region) {
                beaconStatus[beaconStatusKeyBuilder(region)] = state == MonitorNotifier.INSIDE

                if (state == MonitorNotifier.INSIDE) {
                    callback.updateCheckinItems(beaconMap, beaconStatus)
                }
            }
        }
        // The notifier is added before any region is monitored.
        beaconManager.addMonitorNotifier(regionStateConsumer)
        monitorNotifier = regionStateConsumer
        // A RemoteException ends the loop, so regions after the failing one are not monitored, and
        // the exception is only printed.
        try {
            for (r in regions) {
                beaconManager.startMonitoringBeaconsInRegion(r)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        runBeaconSim()
    }

    /**
     * These three overrides let the library bind its service through the given activity.
     */
    override fun getApplicationContext(): Context? {
        return activity.applicationContext
    }

    override fun unbindService(serviceConnection: ServiceConnection) {
        activity.unbindService(serviceConnection)
    }

    override fun bindService(
        intent: Intent?,
        serviceConnection: ServiceConnection,
        flags: Int
    ): Boolean {
        return activity.bindService(intent, serviceConnection, flags)
    }
    //endregion

    fun getBeaconMap(): Map<Int, ArrayList<Region>> {
        // Returns the live map, so changes on a later connect show through.
        return if (beaconMap is Map<*, *>) {
            beaconMap
        } else {
            mapOf()
        }
    }

    //endregion
}
