/*
 * Runs the BH reader's GATT link through GattService. Connection and discovery results go out as
 * local broadcasts. Reply notifications from the TX characteristic go to BleChannel's
 * recvResponse. Every write callback, connect and disconnect moves the channel back to its wait
 * state, so the channel can send its next packet. After the GATT object is created, onGattCreated
 * builds the BleChannel and waits up to one second for its thread to start. onClose clears and
 * closes that channel.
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
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

import pw.zalvitix.xftec.ble.manager.BleChannel;
import pw.zalvitix.xftec.ble.manager.MsgSession;
import pw.zalvitix.xftec.ble.util.SampleGattAttributes;

/**
 * BH 读卡器（"Gas B-card02"）的蓝牙服务：Nordic UART 式的 GATT 串口。
 * 连上后发现服务，界面收到 SERVICES_DISCOVERED 再调 enableTXNotification 打开 TX 通知；
 * 收发交给 BleChannel（十六进制转换、20 字节分包、拼应答）。
 * 状态经 LocalBroadcastManager 广播 com.datang.uart.*，在主线程送达。
 */
public class BLEService_BH extends GattService {
	private static final String TAG = "BLEService_BH";

	private static final String ACTION_GATT_CONNECTED = "com.datang.uart.ACTION_GATT_CONNECTED";
	private static final String ACTION_GATT_DISCONNECTED = "com.datang.uart.ACTION_GATT_DISCONNECTED";
	private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.datang.uart.ACTION_GATT_SERVICES_DISCOVERED";
	private static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART";

	private static final UUID UART_SERVICE = UUID.fromString(SampleGattAttributes.UART_SERVICE);
	private static final UUID UART_TX = UUID.fromString(SampleGattAttributes.UART_TX);
	private static final UUID CCC = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);

	private final IBinder mBinder = new LocalBinder();
	/**
	 * volatile because GATT callbacks, callers of sendServerData and onClose run on different
	 * threads. Each method reads it once into a local, so the null check and the use see the same
	 * channel.
	 */
	private volatile BleChannel mChannel;

	public class LocalBinder extends Binder {
		public BLEService_BH getService() {
			return BLEService_BH.this;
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

	@Override
	protected void onGattCreated(BluetoothGatt gatt) {
		// BleChannel 的线程就绪前，它的静态字段还是空的或上一个通道的：等它起来
		int started = MsgSession.started();
		mChannel = new BleChannel(this, gatt);
		// On timeout this only logs, and the service goes on with the channel it has.
		if (!MsgSession.awaitStarted(started, 1000)) {
			Log.w(TAG, "BleChannel thread not started");
		}
	}

	/** 断开连接（之后会广播 DISCONNECTED） */
	public void disconnect() {
		// Read once so the null check and the call use the same object.
		BluetoothGatt gatt = mGatt;
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	/** 打开 TX 特征的通知；设备没有 UART 服务时广播 DEVICE_DOES_NOT_SUPPORT_UART */
	public void enableTXNotification() {
		BluetoothGatt gatt = mGatt;
		BluetoothGattService service = gatt == null ? null : gatt.getService(UART_SERVICE);
		BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(UART_TX);
		if (tx == null) {
			broadcast(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		// This only registers locally. The descriptor write below is what asks the reader to send
		// notifications.
		if (!gatt.setCharacteristicNotification(tx, true)) {
			Log.w(TAG, "setCharacteristicNotification failed");
		}
		BluetoothGattDescriptor descriptor = tx.getDescriptor(CCC);
		if (descriptor == null) {
			Log.w(TAG, "TX has no CCC descriptor");
			return;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(descriptor);
	}

	/** 发送服务器给的十六进制命令（ASCII 字节），由 BleChannel 转成二进制分包写出 */
	public boolean sendServerData(byte[] hexAscii) {
		BleChannel channel = mChannel;
		if (channel == null || hexAscii == null) {
			Log.e(TAG, "sendServerData: not connected");
			return false;
		}
		// The result is whatever BleChannel returns for this command.
		return channel.sendServerData(hexAscii);
	}

	@Override
	protected void onClose() {
		BleChannel channel = mChannel;
		// Cleared before closing, so callbacks that arrive during or after the close find no
		// channel and return.
		mChannel = null;
		if (channel != null) {
			channel.Close();
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Connected only with a success status. A disconnect is handled whatever the status,
			// and other states are ignored.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				// Releasing on connect clears any wait left over from an earlier link.
				release();
				broadcast(ACTION_GATT_CONNECTED);
				// Discovery is started after the CONNECTED broadcast, and its result comes back as
				// SERVICES_DISCOVERED.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				release();
				broadcast(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w(TAG, "onServicesDiscovered: " + status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// 写完一包，BleChannel 才发下一包（失败也要放开，否则通道一直等）
			release();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Both notification overloads are handled, so either callback form reaches received.
			received(characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			received(characteristic, value);
		}
	};

	// 通道回到等待状态；连上、断开时也放开，免得断线时没等到的写回调把通道卡住
	private void release() {
		BleChannel channel = mChannel;
		if (channel != null) {
			channel.changeChannelState(BleChannel.STATUS_CHANNEL_WAIT);
		}
	}

	private void received(BluetoothGattCharacteristic characteristic, byte[] value) {
		BleChannel channel = mChannel;
		// Anything not from the TX characteristic, and any empty value, is ignored.
		if (channel == null || value == null || value.length == 0 || !UART_TX.equals(characteristic.getUuid())) {
			return;
		}
		// A copy, so later changes to the characteristic's value array cannot alter the packet
		// while the channel handles it.
		byte[] copy = value.clone();
		try {
			channel.recvResponse(copy, copy.length);
		} catch (RuntimeException e) {
			// 首包短得不成帧（BleChannel 读 value[1]）
			Log.e(TAG, "packet dropped: " + e);
		}
	}

	private void broadcast(String action) {
		// Local broadcasts stay inside this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}
}
