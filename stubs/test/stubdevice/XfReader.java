/*
 * A simulated device, not a stand-in for any SDK: the XF ("Innover Card") Bluetooth card reader, which
 * can't be had here, on Robolectric's GATT shadows. It carries out on the card in CardSlot the commands
 * that the server (its stand-in, stubserver.CardsXF) builds and the app relays to it, and answers them.
 *
 * GATT: service 0000FF92, the app writes to 9600 (at most 20 bytes a write), the reader notifies on
 * 9601 in 20-byte chunks. Every frame, both ways, is
 *   53 | cmd | 00 | 00 | len (2 bytes, little-endian) | status | data (len bytes) | XOR of bytes 1.. | 45
 * so the app, which counts chunks from the length, gets len + 9 bytes. Commands and replies:
 *   10 hello         → [01 needs authentication | 00 authenticated] serial (8 ASCII) nonce (4)
 *   11 auth key (8)  → [00 accepted | 02 refused] serial; the key is the first 8 bytes of
 *                      MD5(KEY serial nonce), which only the reader and the server know
 *   20 reset [type]                        → the card's ATR (4)
 *   30 read [type, addr (2), len (2)]      → the bytes
 *   40, 50 write [type, PSC (3), addr (2)] + bytes → verify, then write; the card's status word (2)
 *   60 new PSC [type, old PSC (3), new PSC (3)]    → verify, then change it; the status word (2)
 * status: 00 done, 10 no card, 11 the card refused (its ISO status word in the data), 80 not
 * authenticated on this connection, 81 a frame the reader can't take. Card commands need the
 * authentication of the connection; a new connection forgets it.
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
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class XfReader {

	public static final String NAME = "Innover Card";
	public static final UUID SERVICE = UUID.fromString("0000FF92-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("00009600-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("00009601-0000-1000-8000-00805f9b34fb");
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** The key the reader shares with the server. */
	private static final String KEY = "innover-xf-4442";
	private static final int PACKET = 20;
	private static final int OK = 0x00, NO_CARD = 0x10, CARD_ERROR = 0x11, NOT_AUTHENTICATED = 0x80, BAD_FRAME = 0x81;

	private final BluetoothDevice device;
	private final String serial;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final SecureRandom random = new SecureRandom();
	// the current connection
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic tx;
	private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
	private byte[] nonce;
	private boolean authenticated;

	private XfReader(BluetoothDevice device, String serial) {
		this.device = device;
		this.serial = serial;
	}

	/** Turns Bluetooth on and the reader at this address on, with this serial number (8 characters). */
	public static XfReader switchOn(String address, String serial) {
		BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager.getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(NAME);
		XfReader reader = new XfReader(device, serial);
		shadowOf(device).setGattConnectionInterceptor(reader::connected);
		return reader;
	}

	/** The reader as the app sees it in a scan. */
	public BluetoothDevice device() {
		return device;
	}

	// a new connection: offer the service, then connect (as a device does, a moment later)
	private synchronized void connected(final BluetoothGatt g) {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		out.addDescriptor(new BluetoothGattDescriptor(CCC,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(in);
		service.addCharacteristic(out);
		ShadowBluetoothGatt shadow = shadowOf(g);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(out);
		gatt = g;
		tx = out;
		app = shadow.getGattCallback();
		shadow.setGattCallback(new Tap(app));
		rx.reset();
		authenticated = false;
		nonce = null;
		main.post(() -> shadow.notifyConnection(device.getAddress()));
	}

	// one write of the app: a frame may take several
	private synchronized void received(BluetoothGatt g, byte[] packet) {
		if (g != gatt || packet == null || (rx.size() == 0 && (packet.length == 0 || packet[0] != 0x53))) {
			return;
		}
		rx.write(packet, 0, packet.length);
		byte[] buf = rx.toByteArray();
		if (buf.length < 6) {
			return;
		}
		int total = (buf[4] & 0xff) + ((buf[5] & 0xff) << 8) + 9;
		if (buf.length < total) {
			return;
		}
		rx.reset();
		send(g, answer(Arrays.copyOf(buf, total)));
	}

	private byte[] answer(byte[] f) {
		int cmd = f[1] & 0xff;
		int len = f.length - 9;
		byte sum = 0;
		for (int i = 1; i < f.length - 2; i++) {
			sum ^= f[i];
		}
		if (f[f.length - 1] != 0x45 || f[f.length - 2] != sum) {
			return frame(cmd, BAD_FRAME, new byte[0]);
		}
		byte[] d = Arrays.copyOfRange(f, 7, 7 + len);
		switch (cmd) {
			case 0x10:
				nonce = new byte[4];
				random.nextBytes(nonce);
				return frame(cmd, OK, concat(new byte[] {(byte) (authenticated ? 0 : 1)}, ascii(serial), nonce));
			case 0x11:
				authenticated = nonce != null && Arrays.equals(d, key(serial, nonce));
				return frame(cmd, OK, concat(new byte[] {(byte) (authenticated ? 0 : 2)}, ascii(serial)));
			default:
				break;
		}
		if (!authenticated) {
			return frame(cmd, NOT_AUTHENTICATED, new byte[0]);
		}
		Sle4442Card card = CardSlot.card();
		if (card == null) {
			return frame(cmd, NO_CARD, new byte[0]);
		}
		if (len < 1 || d[0] != 1) {
			return frame(cmd, BAD_FRAME, new byte[0]);
		}
		switch (cmd) {
			case 0x20:
				return frame(cmd, OK, card.reset());
			case 0x30: {
				byte[] data = len == 5 ? card.read(word(d, 1), word(d, 3)) : null;
				return data == null ? frame(cmd, CARD_ERROR, sw(Sle4442Card.SW_WRONG_ADDRESS)) : frame(cmd, OK, data);
			}
			case 0x40:
			case 0x50: {
				if (len < 6) {
					return frame(cmd, BAD_FRAME, new byte[0]);
				}
				int s = card.verify(Arrays.copyOfRange(d, 1, 4));
				if (s == Sle4442Card.SW_OK) {
					s = card.write(word(d, 4), d, 6, len - 6);
				}
				return frame(cmd, s == Sle4442Card.SW_OK ? OK : CARD_ERROR, sw(s));
			}
			case 0x60: {
				if (len != 7) {
					return frame(cmd, BAD_FRAME, new byte[0]);
				}
				int s = card.verify(Arrays.copyOfRange(d, 1, 4));
				if (s == Sle4442Card.SW_OK) {
					s = card.writeSecurity(1, d, 4, 3);
				}
				return frame(cmd, s == Sle4442Card.SW_OK ? OK : CARD_ERROR, sw(s));
			}
			default:
				return frame(cmd, BAD_FRAME, new byte[0]);
		}
	}

	// the reply, in 20-byte notifications, each a moment after the other
	private void send(final BluetoothGatt g, byte[] reply) {
		for (int at = 0; at < reply.length; at += PACKET) {
			final byte[] chunk = Arrays.copyOfRange(reply, at, Math.min(reply.length, at + PACKET));
			main.post(() -> {
				BluetoothGattCallback cb;
				synchronized (XfReader.this) {
					cb = g == gatt ? app : null;
				}
				if (cb != null) {
					tx.setValue(chunk);
					cb.onCharacteristicChanged(g, tx, chunk);
				}
			});
		}
	}

	private static byte[] key(String serial, byte[] nonce) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(ascii(KEY));
			md5.update(ascii(serial));
			md5.update(nonce);
			return Arrays.copyOf(md5.digest(), 8);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] frame(int cmd, int status, byte[] data) {
		byte[] f = new byte[data.length + 9];
		f[0] = 0x53;
		f[1] = (byte) cmd;
		f[4] = (byte) data.length;
		f[5] = (byte) (data.length >> 8);
		f[6] = (byte) status;
		System.arraycopy(data, 0, f, 7, data.length);
		byte sum = 0;
		for (int i = 1; i < f.length - 2; i++) {
			sum ^= f[i];
		}
		f[f.length - 2] = sum;
		f[f.length - 1] = 0x45;
		return f;
	}

	private static int word(byte[] d, int at) {
		return (d[at] & 0xff) + ((d[at + 1] & 0xff) << 8);
	}

	private static byte[] sw(int sw) {
		return new byte[] {(byte) (sw >> 8), (byte) sw};
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/** The app's GATT callback with the reader listening in: every write to 9600 reaches the reader. */
	private final class Tap extends GattTap {
		Tap(BluetoothGattCallback app) {
			super(app);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			if (WRITE.equals(c.getUuid()) && status == BluetoothGatt.GATT_SUCCESS) {
				byte[] v = c.getValue();
				if (v == null || v.length <= PACKET) {
					received(g, v);
				}
			}
			super.onCharacteristicWrite(g, c, status);
		}
	}
}
