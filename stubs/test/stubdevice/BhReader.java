/*
 * A simulated device, not a stand-in for any SDK: the BH Bluetooth card reader ("Gas B-card02
 * (Innover)"), a Nordic-UART-style GATT peripheral, on Robolectric's Bluetooth GATT shadows. It
 * works on the card in CardSlot (an Sle4442Card, or an Sle102Card) and does nothing of its own: the
 * gas company's server composes every command, the app relays it, and the reader runs the card
 * operations the command carries and answers.
 *
 * Link: service 6e400001-…, the app writes to 6e400002-… (write / write without response) and the
 * reader notifies on 6e400003-… (with its CCC descriptor). A command arrives as 20-byte packets, the
 * last one zero-padded; an answer goes back as notifications of at most 20 bytes.
 *
 * Command (server to reader): [tag][length: 2 bytes, big-endian][payload]. Tags:
 *   70 hello: payload the server's 8-byte nonce. Answer 01: reader serial (8), that nonce (8), the
 *      reader's own 8-byte challenge.
 *   02 authenticate: payload the reader's challenge. Answer 03 (status). Until then every other
 *      command but 70 and 7E is refused.
 *   04 power the card on and identify it. 4442: answer 05: status, ATR (4), the 256-byte memory.
 *      102: answer 31: status, its first 10 bytes (fabrication and issuer zones).
 *   06 open a write session (4442): payload the ATR read before (the same card must still be in).
 *      Answer 71.
 *   32 present the 102's security code: payload the 2-byte SC. Answer 71.
 *   34 102 zone access: payload [block][key]. Block 03: read the whole card, answer 37: status, the
 *      196 bytes. Block 01: check zone 1's 6-byte erase key, answer 35: status.
 *   36 write a 102: payload [SC 2][erase key 6][addr][len][data]: present the SC, erase zone 1, write
 *      the data. Answer 35: status, the 196 bytes read back.
 *   12 write a 4442: payload [PSC 3][addr][len][data]: verify the PSC, write. Answer 11: status, the
 *      256 bytes read back.
 *   24 change the 4442's PSC (after 12 in the same power-on): payload the new PSC. Answer 25: status.
 *   7E reset: the card is powered off and on, the session ends. No answer.
 * Every card error is answered 7F: [the command's tag][status]. Status is the card's 2-byte ISO 7816
 * status word (9000 done).
 *
 * Answer (reader to app) as the app's BleChannel takes it: [tag][n][data], padded with zeros to 16n
 * bytes; when padding was needed, 4 more bytes follow whose last is the padding's length. An answer
 * tagged 71 starts its data with 00 00 00 01 (the app's "hand it on" code).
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

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public final class BhReader {

	public static final String NAME = "Gas B-card02 (Innover)";
	private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int PACKET = 20;
	private static final int SW_OK = Sle4442Card.SW_OK;
	/** A command this reader doesn't know, or one out of turn. */
	private static final int SW_BAD_COMMAND = 0x6D00;
	private static final int SW_NO_CARD = 0x6A82;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final BluetoothDevice device;
	private final byte[] serial = new byte[8];
	private final ByteArrayOutputStream command = new ByteArrayOutputStream();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private int commandLength = -1;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic tx;
	private byte[] challenge;
	private boolean authenticated;
	private volatile boolean listening;

	private BhReader(BluetoothDevice device) {
		this.device = device;
		serial[0] = 'B';
		serial[1] = 'H';
		String[] mac = device.getAddress().split(":");
		for (int i = 0; i < 6; i++) {
			serial[2 + i] = (byte) Integer.parseInt(mac[i], 16);
		}
	}

	/**
	 * Switches the phone's Bluetooth on and puts a BH reader at address: the device the app finds (named
	 * NAME) answers a GATT connection with its UART service.
	 */
	public static BhReader at(Context context, String address) {
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(NAME);
		final BhReader reader = new BhReader(device);
		shadowOf(device).setGattConnectionInterceptor(g -> reader.connected(g, address));
		return reader;
	}

	/** The reader as the phone sees it. */
	public BluetoothDevice device() {
		return device;
	}

	/** The reader's serial in hex, the deviceId the server gives it. */
	public String serial() {
		return hex(serial);
	}

	/** Whether the phone is connected and has switched on the reader's notifications. */
	public boolean isListening() {
		return listening;
	}

	/** The tags of the commands run so far, in order (e.g. "70", "02", "04"). */
	public List<String> commands() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	private void connected(BluetoothGatt g, String address) {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		tx.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(rx);
		service.addCharacteristic(tx);
		ShadowBluetoothGatt shadow = shadowOf(g);
		gatt = g;
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(tx);
		app = shadow.getGattCallback();
		// the shadow keeps only the latest written bytes: see every write on its way to the app
		shadow.setGattCallback(new GattTap(app) {
			@Override
			public void onDescriptorWrite(BluetoothGatt gg, BluetoothGattDescriptor d, int status) {
				listening = CCC.equals(d.getUuid()) && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				super.onDescriptorWrite(gg, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gg, BluetoothGattCharacteristic c, int status) {
				byte[] packet = c.getValue() == null ? new byte[0] : c.getValue().clone();
				super.onCharacteristicWrite(gg, c, status);
				if (RX.equals(c.getUuid())) {
					received(packet);
				}
			}
		});
		shadow.notifyConnection(address);
	}

	private synchronized void received(byte[] packet) {
		if (commandLength < 0) {
			if (packet.length < 3) {
				return;
			}
			command.reset();
			commandLength = 3 + ((packet[1] & 0xFF) << 8 | (packet[2] & 0xFF));
		}
		command.write(packet, 0, packet.length);
		if (command.size() < commandLength) {
			return;
		}
		byte[] frame = Arrays.copyOf(command.toByteArray(), commandLength);
		commandLength = -1;
		byte[] answer = run(frame[0] & 0xFF, Arrays.copyOfRange(frame, 3, frame.length));
		if (answer != null) {
			send(answer);
		}
	}

	/** Runs one command; the answer's [tag, data…], or null for none. */
	private byte[] run(int tag, byte[] p) {
		log.add(String.format(Locale.ROOT, "%02X", tag));
		if (tag == 0x70) {
			authenticated = false;
			challenge = new byte[8];
			RANDOM.nextBytes(challenge);
			return answer(0x01, serial, Arrays.copyOf(p, 8), challenge);
		}
		if (tag == 0x7E) {
			authenticated = false;
			Sle4442Card c = CardSlot.card();
			Sle102Card c102 = CardSlot.card102();
			if (c != null) {
				c.reset();
			}
			if (c102 != null) {
				c102.reset();
			}
			return null;
		}
		if (tag == 0x02) {
			authenticated = challenge != null && Arrays.equals(challenge, p);
			return authenticated ? answer(0x03, sw(SW_OK)) : error(tag, SW_BAD_COMMAND);
		}
		if (!authenticated) {
			return error(tag, SW_BAD_COMMAND);
		}
		Sle4442Card card = CardSlot.card();
		Sle102Card card102 = CardSlot.card102();
		if (card == null && card102 == null) {
			return error(tag, SW_NO_CARD);
		}
		if (card != null) {
			return run4442(tag, p, card);
		}
		return run102(tag, p, card102);
	}

	private byte[] run4442(int tag, byte[] p, Sle4442Card card) {
		switch (tag) {
		case 0x04: {
			byte[] atr = card.reset();
			return answer(0x05, sw(SW_OK), atr, card.read(0, Sle4442Card.SIZE));
		}
		case 0x06:
			return Arrays.equals(p, card.read(0, 4)) ? answer(0x71, new byte[] {0, 0, 0, 1}, new byte[2])
					: error(tag, SW_NO_CARD);
		case 0x12: {
			if (p.length < 5) {
				return error(tag, Sle4442Card.SW_WRONG_LENGTH);
			}
			int status = card.verify(Arrays.copyOf(p, 3));
			if (status == SW_OK) {
				status = card.write(p[3] & 0xFF, p, 5, Math.min(p[4] & 0xFF, p.length - 5));
			}
			return status == SW_OK ? answer(0x11, sw(status), card.read(0, Sle4442Card.SIZE)) : error(tag, status);
		}
		case 0x24: {
			int status = card.writeSecurity(1, p, 0, p.length);
			return status == SW_OK ? answer(0x25, sw(status)) : error(tag, status);
		}
		default:
			return error(tag, SW_BAD_COMMAND);
		}
	}

	private byte[] run102(int tag, byte[] p, Sle102Card card) {
		switch (tag) {
		case 0x04:
			card.reset();
			return answer(0x31, sw(SW_OK), card.read(0, 10));
		case 0x32: {
			int status = card.presentSecurityCode(p);
			return status == SW_OK ? answer(0x71, new byte[] {0, 0, 0, 1}, new byte[2]) : error(tag, status);
		}
		case 0x34:
			if (p.length >= 1 && p[0] == 0x03) {
				return answer(0x37, sw(SW_OK), card.read(0, Sle102Card.SIZE));
			}
			if (p.length >= 1 && p[0] == 0x01) {
				int status = card.checkEraseKey(Arrays.copyOfRange(p, 1, p.length));
				return status == SW_OK ? answer(0x35, sw(status)) : error(tag, status);
			}
			return error(tag, SW_BAD_COMMAND);
		case 0x36: {
			if (p.length < 10) {
				return error(tag, Sle4442Card.SW_WRONG_LENGTH);
			}
			int status = card.presentSecurityCode(Arrays.copyOf(p, 2));
			if (status == SW_OK) {
				status = card.eraseZone1(Arrays.copyOfRange(p, 2, 8));
			}
			if (status == SW_OK) {
				status = card.write(p[8] & 0xFF, p, 10, Math.min(p[9] & 0xFF, p.length - 10));
			}
			return status == SW_OK ? answer(0x35, sw(status), card.read(0, Sle102Card.SIZE)) : error(tag, status);
		}
		default:
			return error(tag, SW_BAD_COMMAND);
		}
	}

	private static byte[] error(int tag, int status) {
		return answer(0x7F, new byte[] {(byte) tag}, sw(status));
	}

	private static byte[] sw(int status) {
		return new byte[] {(byte) (status >> 8), (byte) status};
	}

	/** [tag][n][parts…] padded to 16n, then [0 0 0 padding] when padding was needed. */
	private static byte[] answer(int tag, byte[]... parts) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(tag);
		data.write(0);
		for (byte[] part : parts) {
			data.write(part, 0, part.length);
		}
		byte[] body = data.toByteArray();
		int n = (body.length + 15) / 16;
		int pad = n * 16 - body.length;
		byte[] frame = Arrays.copyOf(body, n * 16 + (pad > 0 ? 4 : 0));
		frame[1] = (byte) n;
		if (pad > 0) {
			frame[frame.length - 1] = (byte) pad;
		}
		return frame;
	}

	/** Notifies the answer in packets of at most 20 bytes; the packet that completes 16n bytes carries the rest. */
	private void send(byte[] frame) {
		int blocks = (frame[1] & 0xFF) * 16;
		int at = 0;
		while (at < frame.length) {
			int end = Math.min(at + PACKET, frame.length);
			if (end >= blocks && end < frame.length) {
				end = blocks - 1;
			}
			byte[] packet = Arrays.copyOfRange(frame, at, end);
			tx.setValue(packet);
			app.onCharacteristicChanged(gatt, tx, packet);
			at = end;
		}
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format(Locale.ROOT, "%02X", x & 0xFF));
		}
		return s.toString();
	}
}
