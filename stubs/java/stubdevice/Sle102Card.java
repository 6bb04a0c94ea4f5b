/*
 * A simulated device, not a stand-in for any SDK: an AT88SC102-type memory card (the "102" IC card
 * of the gas meter, also the CIS "gold" card), beside Sle4442Card and used the same way: tests put
 * it into a reader through CardSlot.
 *
 * What it keeps: 196 bytes of memory in the 102's zones (HEADER: fabrication, issuer and code
 * protected bytes, 0-21, with the 2-byte security code SC at 10-11; ZONE1: application zone 1,
 * 22-85, followed by its 6-byte erase key EZ1 at 86-91; the rest, 92-195, application zone 2 and
 * its counters, kept as plain bytes), 4 tries to present the SC and whether it has been presented
 * since power-on. As on the real card, a write can only clear bits (1 to 0) and needs the SC; zone
 * 1 is set back to all FF by an erase that needs the SC and its erase key. Reads need nothing; the
 * SC and the erase key read as FF. A fresh card is all FF with SC F0F0 and erase key FFFFFFFFFFFF
 * (the chip's transport values). Answers are ISO 7816 status words, as Sle4442Card's.
 */
package stubdevice;

import java.util.Arrays;

public final class Sle102Card {

	public static final int SIZE = 196;
	public static final int SC_ADDR = 10;
	public static final int SC_SIZE = 2;
	public static final int ZONE1 = 22;
	public static final int ZONE1_SIZE = 64;
	public static final int EZ1_ADDR = 86;
	public static final int EZ1_SIZE = 6;
	public static final int MAX_TRIES = 4;

	private final byte[] memory = new byte[SIZE];
	private int tries = MAX_TRIES;
	private boolean presented;

	/** A blank card: all FF, SC F0F0, erase key FFFFFFFFFFFF. */
	public Sle102Card() {
		Arrays.fill(memory, (byte) 0xFF);
		memory[SC_ADDR] = (byte) 0xF0;
		memory[SC_ADDR + 1] = (byte) 0xF0;
	}

	/** A blank card whose application zone 1 holds zone1 (64 bytes) and whose issuer zone (2-9) holds id (8 bytes). */
	public Sle102Card(byte[] id, byte[] zone1) {
		this();
		System.arraycopy(id, 0, memory, 2, 8);
		System.arraycopy(zone1, 0, memory, ZONE1, ZONE1_SIZE);
	}

	// ---- for tests (no SC needed) ----

	/** A copy of the whole memory, secrets included. */
	public synchronized byte[] memory() {
		return memory.clone();
	}

	/** A copy of application zone 1. */
	public synchronized byte[] zone1() {
		return Arrays.copyOfRange(memory, ZONE1, ZONE1 + ZONE1_SIZE);
	}

	/** Sets the security code directly, as the card's issuer would. */
	public synchronized void setSecurityCode(byte[] sc) {
		System.arraycopy(sc, 0, memory, SC_ADDR, SC_SIZE);
	}

	/** Tries left to present the SC (4 .. 0). */
	public synchronized int tries() {
		return tries;
	}

	// ---- what a reader does with the card ----

	/** Powers the card on again: the SC has to be presented anew. */
	public synchronized void reset() {
		presented = false;
	}

	/** Reads len bytes from addr (the SC and the erase key as FF); null outside the memory. */
	public synchronized byte[] read(int addr, int len) {
		if (addr < 0 || len < 0 || addr + len > SIZE) {
			return null;
		}
		byte[] out = Arrays.copyOfRange(memory, addr, addr + len);
		for (int i = 0; i < len; i++) {
			int at = addr + i;
			if ((at >= SC_ADDR && at < SC_ADDR + SC_SIZE) || (at >= EZ1_ADDR && at < EZ1_ADDR + EZ1_SIZE)) {
				out[i] = (byte) 0xFF;
			}
		}
		return out;
	}

	/** Presents the security code; SW_OK, SW_WRONG_PSC | tries left, SW_LOCKED or SW_WRONG_LENGTH. */
	public synchronized int presentSecurityCode(byte[] sc) {
		if (sc == null || sc.length != SC_SIZE) {
			return Sle4442Card.SW_WRONG_LENGTH;
		}
		if (tries == 0) {
			return Sle4442Card.SW_LOCKED;
		}
		if (Arrays.equals(sc, Arrays.copyOfRange(memory, SC_ADDR, SC_ADDR + SC_SIZE))) {
			tries = MAX_TRIES;
			presented = true;
			return Sle4442Card.SW_OK;
		}
		tries--;
		presented = false;
		return Sle4442Card.SW_WRONG_PSC | tries;
	}

	/** Whether key is zone 1's erase key (compared only, nothing erased); SW_OK or SW_WRONG_PSC. */
	public synchronized int checkEraseKey(byte[] key) {
		return key != null && Arrays.equals(key, Arrays.copyOfRange(memory, EZ1_ADDR, EZ1_ADDR + EZ1_SIZE))
				? Sle4442Card.SW_OK : Sle4442Card.SW_WRONG_PSC;
	}

	/** Sets zone 1 back to all FF; needs the SC presented and zone 1's erase key. */
	public synchronized int eraseZone1(byte[] key) {
		if (!presented) {
			return Sle4442Card.SW_NOT_VERIFIED;
		}
		if (checkEraseKey(key) != Sle4442Card.SW_OK) {
			return Sle4442Card.SW_WRONG_PSC;
		}
		Arrays.fill(memory, ZONE1, ZONE1 + ZONE1_SIZE, (byte) 0xFF);
		return Sle4442Card.SW_OK;
	}

	/** Writes data[off .. off+len) at addr, clearing bits only (memory AND data); needs the SC presented. */
	public synchronized int write(int addr, byte[] data, int off, int len) {
		if (addr < 0 || len < 0 || addr + len > SIZE) {
			return Sle4442Card.SW_WRONG_ADDRESS;
		}
		if (data == null || off < 0 || off + len > data.length) {
			return Sle4442Card.SW_WRONG_LENGTH;
		}
		if (!presented) {
			return Sle4442Card.SW_NOT_VERIFIED;
		}
		for (int i = 0; i < len; i++) {
			memory[addr + i] &= data[off + i];
		}
		return Sle4442Card.SW_OK;
	}
}
