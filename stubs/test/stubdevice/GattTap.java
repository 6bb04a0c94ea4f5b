/*
 * Part of the simulated card readers (BhReader, HyReader, XfReader), not a stand-in for any SDK.
 */
package stubdevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * The app's GATT callback with a simulated reader listening in: Robolectric's GATT shadow keeps only the
 * latest written bytes, so a reader overrides onCharacteristicWrite (calling super) to see every write on its
 * way to the app. Everything else goes on to the app's callback as it is.
 */
class GattTap extends BluetoothGattCallback {
	/**
	 * Only the six callbacks below reach app; others, such as onMtuChanged, hit
	 * BluetoothGattCallback's empty defaults.
	 */
	final BluetoothGattCallback app;

	GattTap(BluetoothGattCallback app) {
		this.app = app;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
		app.onConnectionStateChange(g, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt g, int status) {
		app.onServicesDiscovered(g, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
		app.onDescriptorWrite(g, d, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
		app.onCharacteristicWrite(g, c, status);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
		app.onCharacteristicChanged(g, c, value);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
		app.onCharacteristicChanged(g, c);
	}
}
