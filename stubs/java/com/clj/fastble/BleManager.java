/*
 * Stand-in for FastBle (com.clj.fastble, an outside library no registry serves): a small working
 * replacement over Android's GATT API with only what the app calls, for one device at a time:
 * connect (then discovers the services; fails after 10 s), notify (turns notifications on through
 * the CCC descriptor 0x2902), write (split into 20-byte packets, written one after the other, each
 * reported), disconnect and destroy. GATT operations are queued, one at a time. As in FastBle, every
 * callback but onStartConnect runs on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Each connect builds a Connection that serves as the GATT callback and holds that link's
 * operation queue and flags, and the GATT callbacks take the BleManager's lock before they touch
 * it. A link counts as connected only once service discovery succeeds, which also cancels the
 * pending timeout. notify and write put Ops in the queue, and each Op after the first starts only
 * when onDescriptorWrite or onCharacteristicWrite calls finished for the one before it. A replaced
 * or destroyed Connection is marked dead, so results already posted to the main thread for it are
 * dropped there.
 */
public class BleManager {

	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int PACKET = 20;
	private static final long CONNECT_TIMEOUT = 10000;

	private static BleManager sInstance;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private Context mContext;
	private BluetoothAdapter mAdapter;
	private Connection mConn;

	public static synchronized BleManager getInstance() {
		if (sInstance == null) {
			sInstance = new BleManager();
		}
		return sInstance;
	}

	public synchronized void init(Application app) {
		mContext = app;
		BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = manager == null ? null : manager.getAdapter();
	}

	/** Connects to the device (dropping any earlier connection); the result comes to callback. */
	public synchronized BluetoothGatt connect(BleDevice device, BleGattCallback callback) {
		callback.onStartConnect();
		if (mAdapter == null || !mAdapter.isEnabled() || device == null || device.getDevice() == null) {
			connectFailed(null, device, callback, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!"));
			return null;
		}
		if (mConn != null) {
			mConn.dead = true;
			mConn.close();
		}
		Connection c = new Connection(device, callback);
		mConn = c;
		BluetoothGatt gatt = Build.VERSION.SDK_INT >= 23
				? device.getDevice().connectGatt(mContext, false, c, android.bluetooth.BluetoothDevice.TRANSPORT_LE)
				: device.getDevice().connectGatt(mContext, false, c);
		if (gatt == null) {
			c.close();
			connectFailed(c, device, callback, new BleException(BleException.ERROR_CODE_OTHER, "connectGatt failed"));
			return null;
		}
		if (c.gatt == null) {
			c.gatt = gatt;
		}
		if (!c.connected && !c.closed) {
			mMain.postDelayed(c.timeout, CONNECT_TIMEOUT);
		}
		return gatt;
	}

	/** Turns on notifications of a characteristic; every notification then goes to callback. */
	public synchronized void notify(BleDevice device, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
		Connection c = connected(device);
		BluetoothGattCharacteristic ch = c == null ? null : find(c.gatt, uuidService, uuidNotify);
		String error = null;
		BluetoothGattDescriptor d = null;
		if (c == null) {
			error = "This device not connect!";
		} else if (ch == null || (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
				| BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
			error = "this characteristic not support notify!";
		} else if (!c.gatt.setCharacteristicNotification(ch, true)) {
			error = "gatt setCharacteristicNotification fail";
		} else if ((d = ch.getDescriptor(CCC)) == null) {
			error = "descriptor equals null";
		}
		if (error != null) {
			final BleException e = new BleException(BleException.ERROR_CODE_OTHER, error);
			post(c, new Runnable() {
				@Override
				public void run() {
					callback.onNotifyFailure(e);
				}
			});
			return;
		}
		boolean indicate = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
		c.notifies.put(ch.getUuid(), callback);
		c.queue(new Op(d, indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
				: BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, callback));
	}

	/** Writes data in 20-byte packets; each written packet is reported to callback. */
	public synchronized void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, final BleWriteCallback callback) {
		Connection c = connected(device);
		BluetoothGattCharacteristic ch = c == null ? null : find(c.gatt, uuidService, uuidWrite);
		String error = null;
		if (data == null) {
			error = "the data to be written is empty";
		} else if (c == null) {
			error = "This device not connect!";
		} else if (ch == null || (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
			error = "this characteristic not support write!";
		}
		if (error != null) {
			final BleException e = new BleException(BleException.ERROR_CODE_OTHER, error);
			post(c, new Runnable() {
				@Override
				public void run() {
					callback.onWriteFailure(e);
				}
			});
			return;
		}
		int total = Math.max(1, (data.length + PACKET - 1) / PACKET);
		for (int i = 0; i < total; i++) {
			byte[] p = Arrays.copyOfRange(data, i * PACKET, Math.min(data.length, (i + 1) * PACKET));
			c.queue(new Op(ch, p, i + 1, total, callback));
		}
	}

	/** Disconnects; onDisConnected(true, …) follows. */
	public synchronized void disconnect(BleDevice device) {
		Connection c = mConn;
		if (c != null && c.gatt != null && device != null && c.device.getMac().equals(device.getMac())) {
			c.active = true;
			c.gatt.disconnect();
		}
	}

	/** Closes the connection; no callback follows. */
	public synchronized void destroy() {
		if (mConn != null) {
			mConn.dead = true;
			mConn.close();
			mConn = null;
		}
	}

	private Connection connected(BleDevice device) {
		Connection c = mConn;
		if (c == null || !c.connected || c.closed || device == null || !c.device.getMac().equals(device.getMac())) {
			return null;
		}
		return c;
	}

	private static BluetoothGattCharacteristic find(BluetoothGatt gatt, String uuidService, String uuidChar) {
		try {
			BluetoothGattService s = gatt.getService(UUID.fromString(uuidService));
			return s == null ? null : s.getCharacteristic(UUID.fromString(uuidChar));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private void connectFailed(Connection c, final BleDevice device, final BleGattCallback callback, final BleException e) {
		post(c, new Runnable() {
			@Override
			public void run() {
				callback.onConnectFail(device, e);
			}
		});
	}

	// runs r on the main thread, unless the connection has been dropped by then
	private void post(final Connection c, final Runnable r) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (c == null || !c.dead) {
					r.run();
				}
			}
		});
	}

	/** One queued GATT operation: a packet to write, or the CCC descriptor to write for notify. */
	private static class Op {
		final BluetoothGattCharacteristic ch;
		final BluetoothGattDescriptor d;
		final byte[] data;
		final int current;
		final int total;
		final Object callback;

		Op(BluetoothGattCharacteristic ch, byte[] data, int current, int total, BleWriteCallback callback) {
			this.ch = ch;
			this.d = null;
			this.data = data;
			this.current = current;
			this.total = total;
			this.callback = callback;
		}

		Op(BluetoothGattDescriptor d, byte[] value, BleNotifyCallback callback) {
			this.ch = null;
			this.d = d;
			this.data = value;
			this.current = 1;
			this.total = 1;
			this.callback = callback;
		}

		boolean start(BluetoothGatt gatt) {
			if (d != null) {
				d.setValue(data);
				return gatt.writeDescriptor(d);
			}
			ch.setValue(data);
			return gatt.writeCharacteristic(ch);
		}
	}

	/** One connection and its GATT callback; every field is guarded by the BleManager. */
	private class Connection extends BluetoothGattCallback {
		final BleDevice device;
		final BleGattCallback callback;
		final HashMap<UUID, BleNotifyCallback> notifies = new HashMap<UUID, BleNotifyCallback>();
		final LinkedList<Op> ops = new LinkedList<Op>();
		BluetoothGatt gatt;
		Op current;
		boolean connected;
		boolean active;
		boolean closed;
		boolean dead;

		final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				synchronized (BleManager.this) {
					if (connected || closed) {
						return;
					}
					close();
					connectFailed(Connection.this, device, callback,
							new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
				}
			}
		};

		Connection(BleDevice device, BleGattCallback callback) {
			this.device = device;
			this.callback = callback;
		}

		void close() {
			mMain.removeCallbacks(timeout);
			ops.clear();
			current = null;
			if (!closed && gatt != null) {
				gatt.close();
			}
			closed = true;
			if (mConn == this) {
				mConn = null;
			}
		}

		void queue(Op op) {
			ops.add(op);
			run();
		}

		// a callback may come inside start() (Robolectric); then done() has already moved on
		void run() {
			while (current == null && !closed && !ops.isEmpty()) {
				Op op = ops.poll();
				current = op;
				if (!op.start(gatt)) {
					current = null;
					done(op, false, BleException.ERROR_CODE_OTHER, op.d != null
							? "gatt writeDescriptor fail" : "gatt writeCharacteristic fail");
				}
			}
		}

		// reports an operation; a failed packet drops the rest of its write
		void done(final Op op, boolean ok, int code, String description) {
			final BleException e = ok ? null : new BleException(code, description);
			if (op.d != null) {
				final BleNotifyCallback cb = (BleNotifyCallback) op.callback;
				if (!ok) {
					notifies.remove(op.d.getCharacteristic().getUuid());
				}
				post(this, new Runnable() {
					@Override
					public void run() {
						if (e == null) {
							cb.onNotifySuccess();
						} else {
							cb.onNotifyFailure(e);
						}
					}
				});
				return;
			}
			final BleWriteCallback cb = (BleWriteCallback) op.callback;
			if (!ok) {
				for (Iterator<Op> it = ops.iterator(); it.hasNext(); ) {
					if (it.next().callback == cb) {
						it.remove();
					}
				}
			}
			post(this, new Runnable() {
				@Override
				public void run() {
					if (e == null) {
						cb.onWriteSuccess(op.current, op.total, op.data);
					} else {
						cb.onWriteFailure(e);
					}
				}
			});
		}

		void finished(int status) {
			Op op = current;
			if (op == null) {
				return;
			}
			current = null;
			done(op, status == BluetoothGatt.GATT_SUCCESS, BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status);
			run();
		}

		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, int newState) {
			synchronized (BleManager.this) {
				if (closed) {
					return;
				}
				gatt = g;
				if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
					if (!connected && !g.discoverServices()) {
						g.disconnect();
						close();
						connectFailed(this, device, callback,
								new BleException(BleException.ERROR_CODE_OTHER, "GATT discover services fail"));
					}
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					final boolean wasConnected = connected;
					close();
					if (wasConnected) {
						post(this, new Runnable() {
							@Override
							public void run() {
								callback.onDisConnected(active, device, g, status);
							}
						});
					} else {
						connectFailed(this, device, callback,
								new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
					}
				}
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			synchronized (BleManager.this) {
				if (closed || connected) {
					return;
				}
				gatt = g;
				if (status != BluetoothGatt.GATT_SUCCESS) {
					g.disconnect();
					close();
					connectFailed(this, device, callback,
							new BleException(BleException.ERROR_CODE_GATT, "GATT discover services fail, status " + status));
					return;
				}
				connected = true;
				mMain.removeCallbacks(timeout);
				post(this, new Runnable() {
					@Override
					public void run() {
						callback.onConnectSuccess(device, g, status);
					}
				});
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			synchronized (BleManager.this) {
				finished(status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (BleManager.this) {
				finished(status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			changed(characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
			changed(characteristic, value);
		}

		private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
			final BleNotifyCallback cb;
			synchronized (BleManager.this) {
				cb = closed ? null : notifies.get(characteristic.getUuid());
			}
			if (cb == null || value == null) {
				return;
			}
			final byte[] data = value.clone();
			post(this, new Runnable() {
				@Override
				public void run() {
					cb.onCharacteristicChanged(data);
				}
			});
		}
	}
}
