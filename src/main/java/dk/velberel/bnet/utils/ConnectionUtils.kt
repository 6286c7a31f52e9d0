package dk.velberel.bnet.utils

import android.content.Context
import android.net.ConnectivityManager

object ConnectionUtils {

    /**
     * @return whether the device has a network connection it can use
     */
    @JvmStatic
    fun hasInternetConnection(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = manager.activeNetworkInfo
        // No active network, or one that is not connected, gives false.
        return networkInfo != null && networkInfo.isConnected
    }
}
