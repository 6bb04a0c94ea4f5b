/*
 * Stand-in for the Broadstar BLE card-reader SDK (blecardsdk), which no registry serves: a plain
 * device stand-in. The vendor's transport protocol is unknown, so it can't drive a real reader; the
 * card behind it is the simulated one in stubdevice.CardSlot.
 *
 * The link to the reader is a real Android GATT connection: initService() calls
 * BluetoothDevice.connectGatt, and the connection state it reports drives the callbacks —
 * connected: onDeviceConnected() then onServiceInited(true) (there is no vendor service to set up);
 * disconnected after that: onDeviceDisconnected(); failing before it ever connected:
 * onServiceInited(false). No device, or no permission to connect: onServiceInited(false).
 * After close() nothing more is reported and the reader answers ReaderException.
 * Callbacks come on the thread Android (or, under Robolectric, the test) reports the connection on.
 *
 * Under Robolectric, connectGatt makes a shadow BluetoothGatt that does not connect by itself: a test
 * connects it with shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
 * BluetoothProfile.STATE_CONNECTED) (and cuts it with STATE_DISCONNECTED), on the test's thread;
 * or, before the screen starts, shadowOf(device).setGattConnectionInterceptor(gatt ->
 * shadowOf(gatt).notifyConnection(device.getAddress())) connects it inside initService.
 */
package com.broadstar.blecardsdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

public class ServiceManager {

	private static final String TAG = "BroadstarBle";

	public interface Callback {
		void onServiceInited(boolean isSuccess);

		void onDeviceConnected();

		void onDeviceDisconnected();
	}

	private final Context context;
	private final BluetoothDevice device;
	private final BleReader reader = new BleReader();
	private volatile Callback callback;
	private BluetoothGatt gatt;
	private boolean started;
	private boolean closed;

	public ServiceManager(Context context, BluetoothDevice device) {
		this.context = context;
		this.device = device;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Starts connecting to the reader; the answer comes through the Callback. */
	public void initService() {
		synchronized (this) {
			if (closed || started) {
				return;
			}
			started = true;
		}
		BluetoothGatt g = null;
		if (device != null) {
			try {
				g = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
			} catch (SecurityException e) {
				Log.w(TAG, "no permission to connect", e);
			}
		}
		if (g == null) {
			report(Boolean.FALSE);
			return;
		}
		boolean closeNow;
		synchronized (this) {
			closeNow = closed;
			if (!closeNow) {
				gatt = g;
			}
		}
		if (closeNow) {
			g.close();
		}
	}

	/** The reader to hand to LogicCard; it works while the connection is up. */
	public BleReader getBleReader() {
		return reader;
	}

	/** Drops the connection; nothing further is reported. */
	public void close() {
		BluetoothGatt g;
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			reader.linked = false;
			g = gatt;
			gatt = null;
		}
		if (g != null) {
			try {
				g.disconnect();
				g.close();
			} catch (SecurityException e) {
				Log.w(TAG, "no permission to disconnect", e);
			}
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			Boolean inited = null;
			boolean disconnected = false;
			synchronized (ServiceManager.this) {
				if (closed) {
					return;
				}
				boolean wasLinked = reader.linked;
				if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
					if (wasLinked) {
						return;
					}
					reader.linked = true;
					inited = Boolean.TRUE;
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED
						|| status != BluetoothGatt.GATT_SUCCESS) {
					reader.linked = false;
					if (wasLinked) {
						disconnected = true;
					} else {
						inited = Boolean.FALSE;
					}
				} else {
					return; // connecting / disconnecting
				}
			}
			if (disconnected) {
				Callback cb = callback;
				if (cb != null) {
					cb.onDeviceDisconnected();
				}
			} else {
				report(inited);
			}
		}
	};

	/** TRUE: connected and ready; FALSE: the service could not be set up. */
	private void report(Boolean inited) {
		Callback cb = callback;
		if (cb == null) {
			return;
		}
		if (inited.booleanValue()) {
			cb.onDeviceConnected();
			cb.onServiceInited(true);
		} else {
			cb.onServiceInited(false);
		}
	}
}
