/*
 * Static helpers that query and toggle the device's default Bluetooth adapter.
 */
package dk.velberel.bnet.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

public class BluetoothUtils {

	public static boolean isBluetoothEnabled() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// A device with no adapter counts as Bluetooth off.
		if (bluetoothAdapter == null) {
			return false;
		} else {
			return bluetoothAdapter.isEnabled();
		}
	}

	/**
	 * Checks only that the hardware feature exists, not whether Bluetooth is on.
	 */
	public static boolean isBluetoothSupported(Context mContext) {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
	}

	/**
	 * Flips the adapter state and returns the requested state, true when enabling and false when
	 * disabling; it needs an adapter to exist.
	 */
	public static boolean switchBluetooth() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
			return true;
		} else {
			bluetoothAdapter.disable();
			return false;
		}
	}
}
