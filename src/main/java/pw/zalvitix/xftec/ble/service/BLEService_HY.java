/*
 * Runs the HY reader's GATT link. Reads, notification switches and writes go into one queue, and
 * the next starts only when the current one's callback arrives or it fails to start. Notifications
 * from the READ characteristic are rebuilt into replies by onPacket, which tracks the expected
 * packet index in CommonData.rxNext. Two timers on the main Looper give the replies a deadline:
 * mStall reports a stalled reply and finally drops it, and mNoReply reports an acknowledged
 * command with no answer. A finished reply's data is stored as hex in CommonData.mydata before
 * FOLLOWWRITE is sent.
 */
package pw.zalvitix.xftec.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import pw.zalvitix.xftec.ble.util.ByteUtil;
import pw.zalvitix.xftec.ble.util.CommonData;
import pw.zalvitix.xftec.ble.util.SampleGattAttributes;

/**
 * HY 读卡器的蓝牙服务（照 Google 的 BluetoothLeService 改的）。
 * 状态用全局广播 pw.zalvitix.xftec.ACTION_*（只发给本应用），界面在主线程收：
 * CONNECTED / DISCONNECTED / SERVICES_DISCOVERED；DIDWRITE（一包写完，EXTRA_DATA = 是否成功）；
 * FOLLOWWRITE（一条应答收齐，数据在 CommonData.mydata）；ERRORWRITE（应答丢包，EXTRA_DATA = 请重发的包序号）；
 * PACKGEWRITE（应答收了一半停住 200 毫秒）；REWRITE（读卡器确认收到命令后 3 秒没有应答）。
 * 应答的包：首字节 = 总包数 << 4 | 序号，后面最多 19 字节；拼起来是 5 字节帧头
 * [类型, 长度+2 (2 字节), 长度 (2 字节)] 加数据。"10 15 00" 是读卡器收到命令的确认。
 */
public class BLEService_HY extends GattService {
	private static final String TAG = "BLEService_HY";

	private static final String ACTION = "pw.zalvitix.xftec.";
	private static final String EXTRA_DATA = "pw.zalvitix.xftec.EXTRA_DATA";
	private static final UUID READ = UUID.fromString(SampleGattAttributes.HEART_READ);
	private static final UUID CCC = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
	/**
	 * Each stall check runs this long after the last progress.
	 */
	private static final long STALL_MS = 200;
	/**
	 * The number of PACKGEWRITE reports before a stalled reply is dropped.
	 */
	private static final int STALL_TRIES = 3;
	private static final long NO_REPLY_MS = 3000;

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	// GATT 一次只能做一个操作：读、写描述符、写特征都排队
	private final LinkedList<Op> mOps = new LinkedList<Op>();
	/**
	 * True while an operation has started and its callback has not yet arrived. runOps starts
	 * nothing while it is set.
	 */
	private boolean mBusy;

	// 应答拼包
	private final ByteArrayOutputStream mRx = new ByteArrayOutputStream();
	/**
	 * Total packets expected for the reply being built. 0 means no reply is in progress, which
	 * mStall and onPacket both test.
	 */
	private int mRxCount;
	/**
	 * Set after ERRORWRITE is sent, so one gap is reported only once until a packet arrives in
	 * order.
	 */
	private boolean mRxLost;
	/**
	 * PACKGEWRITE reports sent since the last packet that arrived in order.
	 */
	private int mStalls;

	public class LocalBinder extends Binder {
		public BLEService_HY getService() {
			return BLEService_HY.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	protected BluetoothGattCallback gattCallback() {
		return mGattCallback;
	}

	/** 取蓝牙适配器；手机没有蓝牙时返回 false */
	public boolean initBluetoothParam() {
		return initialize();
	}

	/** 已发现的服务；没有连接时为 null */
	public List<BluetoothGattService> getServices() {
		BluetoothGatt gatt = mGatt;
		return gatt == null ? null : gatt.getServices();
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic != null) {
			queue(new Op(Op.READ, characteristic, null, false));
		}
	}

	/** 开/关通知：本地登记并写 CCC 描述符 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (characteristic != null) {
			queue(new Op(Op.NOTIFY, characteristic, null, enabled));
		}
	}

	/** 写一包数据；写完广播 DIDWRITE。没有连接时返回 false */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
		if (characteristic == null || data == null || mGatt == null || !mConnected) {
			Log.w(TAG, "writeCharacteristic: not connected");
			return false;
		}
		// A copy, so the caller may reuse its array before the queued write starts.
		queue(new Op(Op.WRITE, characteristic, data.clone(), false));
		return true;
	}

	@Override
	protected void onClose() {
		// Queued operations are dropped with no DIDWRITE, and any partial reply and the no-reply
		// timer are cleared.
		reset();
	}

	private synchronized void reset() {
		mOps.clear();
		mBusy = false;
		resetRx();
		mHandler.removeCallbacks(mNoReply);
	}

	// —— 操作队列 ——

	private static class Op {
		static final int READ = 0;
		static final int NOTIFY = 1;
		static final int WRITE = 2;
		final int type;
		final BluetoothGattCharacteristic c;
		final byte[] data;
		final boolean enable;

		Op(int type, BluetoothGattCharacteristic c, byte[] data, boolean enable) {
			this.type = type;
			this.c = c;
			this.data = data;
			this.enable = enable;
		}

		/** 发起操作；返回 false 表示没发起，不会有回调 */
		boolean start(BluetoothGatt gatt) {
			if (type == READ) {
				return gatt.readCharacteristic(c);
			}
			if (type == WRITE) {
				c.setValue(data);
				return gatt.writeCharacteristic(c);
			}
			if (!gatt.setCharacteristicNotification(c, enable)) {
				Log.w(TAG, "setCharacteristicNotification failed: " + c.getUuid());
			}
			BluetoothGattDescriptor d = c.getDescriptor(CCC);
			if (d == null) {
				return false;
			}
			// Indication is used only when the characteristic has INDICATE and lacks NOTIFY.
			// Otherwise enabling writes the notification value.
			boolean indicate = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
					&& (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
			d.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
					: indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
					: BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// This operation finishes through onDescriptorWrite. The missing-descriptor case above
			// returns false and gets no callback.
			return gatt.writeDescriptor(d);
		}
	}

	private synchronized void queue(Op op) {
		mOps.add(op);
		runOps();
	}

	// 回调可能在 start() 里同步到来（Robolectric），这时 opDone 已接着做下一个
	private synchronized void runOps() {
		while (!mBusy && !mOps.isEmpty()) {
			Op op = mOps.poll();
			BluetoothGatt gatt = mGatt;
			// Set before start(). If a callback came inside start() and cleared the flag, setting
			// it afterwards would leave mBusy stuck and the queue would stop.
			mBusy = true;
			if (gatt == null || !op.start(gatt)) {
				mBusy = false;
				// A write that never started still gets a DIDWRITE, with false, so a caller
				// waiting on it is not left hanging. Reads and notification switches that fail to
				// start are only skipped.
				if (op.type == Op.WRITE) {
					broadcast(intent("ACTION_GATT_DIDWRITE").putExtra(EXTRA_DATA, false));
				}
			}
		}
	}

	private synchronized void opDone() {
		mBusy = false;
		runOps();
	}

	// —— GATT 回调 ——

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				broadcast(intent("ACTION_GATT_CONNECTED"));
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				// A disconnect drops all queued operations and any partial reply.
				reset();
				broadcast(intent("ACTION_GATT_DISCONNECTED"));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(intent("ACTION_GATT_SERVICES_DISCOVERED"));
			} else {
				Log.w(TAG, "onServicesDiscovered: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			opDone();
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			opDone();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			opDone();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The result is broadcast before the next queued operation starts.
			broadcast(intent("ACTION_GATT_DIDWRITE").putExtra(EXTRA_DATA, status == BluetoothGatt.GATT_SUCCESS));
			opDone();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			received(characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			received(characteristic, value);
		}
	};

	// —— 应答拼包 ——

	private void received(BluetoothGattCharacteristic characteristic, byte[] value) {
		// Only READ-characteristic notifications are handled, and the value is copied before
		// processing.
		if (value != null && value.length > 0 && READ.equals(characteristic.getUuid())) {
			onPacket(value.clone());
		}
	}

	private synchronized void onPacket(byte[] p) {
		// Any incoming packet cancels the pending stall and no-reply timers. The paths below
		// re-arm the timer they need.
		mHandler.removeCallbacks(mStall);
		mHandler.removeCallbacks(mNoReply);
		if (p.length == 3 && p[0] == 0x10 && p[1] == 0x15 && p[2] == 0x00) {
			// 读卡器确认收到了命令
			resetRx();
			// After the acknowledgement, a reply must begin within 3 seconds or REWRITE is sent.
			mHandler.postDelayed(mNoReply, NO_REPLY_MS);
			return;
		}
		// The mask removes sign extension: first byte 0xF2 is -14, and (-14 >> 4) & 0x0F gives a
		// count of 15. The index is 2.
		int count = (p[0] >> 4) & 0x0F;
		int index = p[0] & 0x0F;
		// Drops malformed headers, such as a count of 0 or 0x22, whose index equals its count.
		if (count == 0 || index >= count) {
			return;
		}
		if (index == 0) {
			// 首包总是开始一条新应答（重发也从这里开始）
			resetRx();
			mRxCount = count;
		} else if (mRxCount == 0) {
			mRxCount = count;
			lost();
			return;
		} else if (count != mRxCount || index < CommonData.rxNext) {
			stall();
			return;
		} else if (index > CommonData.rxNext) {
			lost();
			return;
		}
		mRxLost = false;
		// The first byte is the header, so only the bytes after it join the reply.
		mRx.write(p, 1, p.length - 1);
		CommonData.rxNext = index + 1;
		if (CommonData.rxNext < mRxCount) {
			// Progress resets the stall count, so each gap gets its own three reports.
			mStalls = 0;
			stall();
			return;
		}
		// 收齐：去掉 5 字节帧头，按帧里的长度取数据
		byte[] f = mRx.toByteArray();
		resetRx();
		// For example, f = [t, a, b, 0x00, 0x04, d0, d1, d2, d3] gives len 4 and mydata as the hex
		// of d0..d3. The length is capped at the bytes actually received, and fewer than 5 bytes
		// gives len 0, so mydata is "00".
		int len = f.length < 5 ? 0 : Math.min((f[3] & 0xFF) << 8 | (f[4] & 0xFF), f.length - 5);
		CommonData.mydata = len > 0 ? ByteUtil.byteArr2HexStr(Arrays.copyOfRange(f, 5, 5 + len)) : "00";
		broadcast(intent("ACTION_GATT_FOLLOWWRITE"));
	}

	// 中间丢了包：请读卡器从 rxNext 重发（只报一次，之后等重发或超时）
	private void lost() {
		if (!mRxLost) {
			mRxLost = true;
			broadcast(intent("ACTION_GATT_ERRORWRITE").putExtra(EXTRA_DATA, CommonData.rxNext));
		}
		stall();
	}

	private void stall() {
		// Replaces any pending check, so only one stall timer is ever queued.
		mHandler.removeCallbacks(mStall);
		mHandler.postDelayed(mStall, STALL_MS);
	}

	private synchronized void resetRx() {
		mHandler.removeCallbacks(mStall);
		mRx.reset();
		mRxCount = 0;
		mRxLost = false;
		mStalls = 0;
		// The shared next index goes back to 0 with the local state, so the next reply starts
		// clean.
		CommonData.rxNext = 0;
	}

	// 应答停住了：通知界面去纠错，几次无果就放弃这条应答
	private final Runnable mStall = new Runnable() {
		@Override
		public void run() {
			// Runs on the main Looper but locks the service, the same monitor as onPacket and
			// resetRx.
			synchronized (BLEService_HY.this) {
				if (mRxCount == 0) {
					return;
				}
				// Starting from 0, reports go out at 200, 400 and 600 ms after the last progress,
				// and the reply is dropped at 800 ms.
				if (mStalls++ < STALL_TRIES) {
					broadcast(intent("ACTION_GATT_PACKGEWRITE"));
					mHandler.postDelayed(this, STALL_MS);
				} else {
					resetRx();
				}
			}
		}
	};

	private final Runnable mNoReply = new Runnable() {
		@Override
		public void run() {
			broadcast(intent("ACTION_GATT_REWRITE"));
		}
	};

	private Intent intent(String action) {
		// Every action gets this prefix, and setPackage restricts delivery to this app's
		// receivers.
		return new Intent(ACTION + action).setPackage(getPackageName());
	}

	private void broadcast(Intent intent) {
		sendBroadcast(intent);
	}
}
