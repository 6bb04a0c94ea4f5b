/*
 * A simulated device, not a stand-in for any SDK: the HY Bluetooth card reader (the BLE reader of the
 * SLE4442 gas card that the app drives itself with BLEService_HY and HyBleApduControl), which can't be
 * had here, on Robolectric's Bluetooth shadows. It works on the card in CardSlot.
 *
 * It advertises the reader's service (SampleGattAttributes.HEART_SERVICE, the Nordic UART service) in
 * its scan record, to whatever LE scans are running (advertise()). When the app calls connectGatt on
 * its device, it connects at once and offers the service: the write characteristic (…0002, write and
 * write without response) and the notify one (…0003, notify, with its 0x2902 descriptor).
 *
 * Its protocol: every message goes in packets of at most 20 bytes, the first byte the packet count in
 * the high nibble and the packet's index in the low one, then up to 19 bytes of the frame. A command
 * frame is [type 08, length+2 (2 bytes), length (2 bytes), APDU]; the APDUs are SLE4442 operations:
 * 01 01 00 aa nn read nn bytes at aa (00 = 256); 01 02 00 aa nn data write; 01 03 00 00 03 psc verify;
 * 01 05 00 00 03 psc change the PSC. The reader answers with the ack 10 15 00, then the reply frame
 * [08, length+2, length, data] in packets on the notify characteristic; data is what was read plus the
 * card's status word (90 00 when done), or the status word alone. 6F 00: no card in the slot, or an
 * APDU it does not know. Single-packet control frames [type, length (2), data]: type 13 (10 13 00 01 n)
 * asks for the last reply again from packet n; type 00 is the app's keep-alive, which it ignores.
 * Its replies come on the main looper, as a device's notifications would.
 */
package stubdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class HyReader {

	public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final int PAYLOAD = 19;
	private static final int TYPE_APDU = 0x08;
	private static final int TYPE_RESEND = 0x13;
	private static final byte[] ACK = {0x10, 0x15, 0x00};
	private static final int SW_OK = 0x9000;
	private static final int SW_NO_CARD = 0x6F00;

	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ByteArrayOutputStream request = new ByteArrayOutputStream();
	private int requestNext;
	private List<byte[]> lastReply = new ArrayList<>();

	/** A reader at this address (e.g. "00:11:22:33:44:55") named name, waiting to be found and connected. */
	public HyReader(String address, String name) {
		BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::connected);
	}

	public BluetoothDevice device() {
		return device;
	}

	/** What it advertises: flags, then the 128-bit service UUID (bytes 5-20, least significant first). */
	private byte[] scanRecord() {
		byte[] record = new byte[21];
		record[0] = 0x02;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = 0x11;
		record[4] = 0x07;
		long[] halves = {SERVICE.getLeastSignificantBits(), SERVICE.getMostSignificantBits()};
		for (int i = 0; i < 16; i++) {
			record[5 + i] = (byte) (halves[i / 8] >>> (8 * (i % 8)));
		}
		return record;
	}

	/** Reports the reader to every LE scan now running, as one advertisement would. */
	public void advertise() {
		BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(device, -50, scanRecord());
		}
	}

	// ---- the GATT side ----

	private void connected(BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		tx.addDescriptor(new BluetoothGattDescriptor(CCC,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(rx);
		service.addCharacteristic(tx);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(tx);
		BluetoothGattCallback app = shadow.getGattCallback();
		shadow.setGattCallback(new GattTap(app) {
			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				byte[] packet = c.getValue();
				super.onCharacteristicWrite(g, c, status);
				if (WRITE.equals(c.getUuid()) && packet != null && packet.length > 1) {
					received(g, tx, app, packet.clone());
				}
			}
		});
		shadow.notifyConnection(device.getAddress());
	}

	/** Takes one packet; a complete frame is answered on the main looper. */
	private synchronized void received(BluetoothGatt gatt, BluetoothGattCharacteristic tx, BluetoothGattCallback app,
			byte[] packet) {
		int count = (packet[0] >> 4) & 0x0F;
		int index = packet[0] & 0x0F;
		if (index == 0) {
			request.reset();
			requestNext = 0;
		}
		if (count == 0 || index != requestNext) {
			return; // out of order: dropped, as the app will send the command again
		}
		request.write(packet, 1, packet.length - 1);
		requestNext++;
		if (requestNext < count) {
			return;
		}
		byte[] frame = request.toByteArray();
		request.reset();
		requestNext = 0;
		List<byte[]> reply = answer(frame);
		if (reply == null) {
			return;
		}
		main.post(() -> {
			app.onCharacteristicChanged(gatt, tx, ACK.clone());
			for (byte[] p : reply) {
				app.onCharacteristicChanged(gatt, tx, p.clone());
			}
		});
	}

	/** The reply packets to a frame, or null when there is nothing to send. */
	private List<byte[]> answer(byte[] frame) {
		int type = frame[0] & 0xFF;
		if (type == TYPE_RESEND && frame.length >= 4) {
			int from = frame[3] & 0xFF;
			return from < lastReply.size() ? new ArrayList<>(lastReply.subList(from, lastReply.size())) : null;
		}
		if (type != TYPE_APDU || frame.length < 5) {
			return null; // keep-alive and anything else: no answer
		}
		int length = (frame[3] & 0xFF) << 8 | (frame[4] & 0xFF);
		byte[] apdu = Arrays.copyOfRange(frame, 5, Math.min(frame.length, 5 + length));
		lastReply = packets(apdu(apdu));
		return lastReply;
	}

	/** Runs an APDU on the card: the data read (if any) and the status word. */
	private static byte[] apdu(byte[] a) {
		Sle4442Card card = CardSlot.card();
		if (card == null || a.length < 5 || a[0] != 0x01 || a[2] != 0x00) {
			return sw(null, SW_NO_CARD);
		}
		int addr = a[3] & 0xFF;
		int len = a[4] & 0xFF;
		byte[] data = Arrays.copyOfRange(a, 5, a.length);
		switch (a[1]) {
			case 0x01: {
				byte[] read = card.read(addr, len == 0 ? 256 : len);
				return read == null ? sw(null, Sle4442Card.SW_WRONG_ADDRESS) : sw(read, SW_OK);
			}
			case 0x02:
				return sw(null, data.length != len ? Sle4442Card.SW_WRONG_LENGTH : card.write(addr, data, 0, len));
			case 0x03:
				return sw(null, data.length != len ? Sle4442Card.SW_WRONG_LENGTH : card.verify(data));
			case 0x05:
				return sw(null, data.length != len || len != Sle4442Card.PSC_SIZE ? Sle4442Card.SW_WRONG_LENGTH
						: card.writeSecurity(1, data, 0, len));
			default:
				return sw(null, SW_NO_CARD);
		}
	}

	private static byte[] sw(byte[] data, int sw) {
		byte[] out = Arrays.copyOf(data == null ? new byte[0] : data, (data == null ? 0 : data.length) + 2);
		out[out.length - 2] = (byte) (sw >> 8);
		out[out.length - 1] = (byte) sw;
		return out;
	}

	/** The reply frame [08, length+2, length, data] cut into packets. */
	private static List<byte[]> packets(byte[] data) {
		int len = data.length;
		byte[] frame = new byte[5 + len];
		frame[0] = TYPE_APDU;
		frame[1] = (byte) ((len + 2) >> 8);
		frame[2] = (byte) (len + 2);
		frame[3] = (byte) (len >> 8);
		frame[4] = (byte) len;
		System.arraycopy(data, 0, frame, 5, len);
		int count = (frame.length + PAYLOAD - 1) / PAYLOAD;
		List<byte[]> out = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			int from = i * PAYLOAD;
			int n = Math.min(PAYLOAD, frame.length - from);
			byte[] p = new byte[1 + n];
			p[0] = (byte) (count << 4 | i);
			System.arraycopy(frame, from, p, 1, n);
			out.add(p);
		}
		return out;
	}
}
