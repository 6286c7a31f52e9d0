/*
 * Runtime-permission helpers exposed as static methods, several as Context extensions that also
 * take the Activity receiving the request. The location helpers test grants through
 * checkSinglePermission and then call ActivityCompat.requestPermissions with the caller's request
 * code, which lets the Activity's result callback recognise the reply. The other helpers check
 * manifest declarations, current grants and rationale display.
 */
package dk.velberel.bnet.utils.Permission

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionManager {
    companion object {
        /**
         * Only fine location is requested, and only when it is not already granted.
         */
        @JvmStatic
        @TargetApi(Build.VERSION_CODES.P)
        fun Context.checkLocationPermissionAPI28(activity: Activity, locationRequestCode: Int): Unit {
            if(!checkSinglePermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(activity, arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION),
                    locationRequestCode)
            }
        }



        @JvmStatic
        @TargetApi(Build.VERSION_CODES.Q)
        fun Context.checkLocationPermissionAPI29(activity: Activity, locationRequestCode: Int): Unit {
            // If either permission is missing, both are requested together in one call.
            if(!checkSinglePermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                || !checkSinglePermission(activity, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION))
            {
                ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION), locationRequestCode)
            }
        }


        /**
         * Asks for one permission per call: fine location while it is missing, and background
         * location once fine is granted, so reaching background takes two calls. A request is sent
         * every time, even when both are already granted.
         */
        @JvmStatic
        @TargetApi(Build.VERSION_CODES.R)
        fun Context.checkBackgroundLocationPermissionAPI30(activity: Activity, backgroundLocationRequestCode: Int): Unit {
            val permission = if (checkSinglePermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION))
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION else android.Manifest.permission.ACCESS_FINE_LOCATION
            ActivityCompat.requestPermissions(activity, arrayOf(permission), backgroundLocationRequestCode)
        }

        /**
         * True only for PERMISSION_GRANTED, checked against the receiver Context.
         */
        private fun Context.checkSinglePermission(context: Context, PERMISSION: String)
                : Boolean {
            return ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun doesPermissionExistInManifest(context: Context, permissions: List<String>) : Boolean {
            val manifestPermissions = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            // An empty list yields false.
            if (permissions.isEmpty())
                return false

            // Every requested name must be in the manifest; intersect returns a set, so a list
            // with a repeated name fails, e.g. [A, A] gives 1 against 2.
            return manifestPermissions.intersect(permissions).size == permissions.size
        }

        @JvmStatic
        fun isPermissionGranted(context: Context, permission:String): Boolean {
            // Only PERMISSION_GRANTED gives true; denied or any other result gives false.
            if(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
                return true
            else if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED)
                return false
            else
                return false
        }

        @JvmStatic
        fun shouldShowRatinalForPermission(activity: Activity, permission: String): Boolean = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)


    }

}
