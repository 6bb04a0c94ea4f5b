/*
 * A simulated device, not a stand-in for any SDK: an SLE4442 memory card (the IC card of the gas
 * meter), shared by every simulated card reader of the project. Tests put it into a reader through
 * CardSlot.
 *
 * What it keeps: 256 bytes of main memory (bytes 0-31 are the card's header area), a 3-byte PSC
 * (FF FF FF unless set), an error counter of 3 tries and whether the PSC has been verified since the
 * card was last powered on (reset). Reads need no PSC. Writes to main memory (header area included)
 * and writes to the security memory (the PSC) need a successful verify first. A wrong PSC takes one
 * try off the counter, a right one sets it back to 3; at 0 the card is locked and every verify fails.
 * A fresh card's memory is all FF; it holds no data layout of its own: a test (or the server
 * stand-in) loads the 256-byte image it wants.
 *
 * The card answers the way a reader passes it on, with ISO 7816 status words (SW_*), so every reader
 * can map them to its own errors.
 */
package stubdevice;

import java.util.Arrays;

public final class Sle4442Card {

	public static final int SIZE = 256;
	/** Bytes 0..HEADER_SIZE-1 are the header (ATR) area; writable after verify, as the rest. */
	public static final int HEADER_SIZE = 32;
	public static final int PSC_SIZE = 3;
	public static final int MAX_TRIES = 3;

	/** Done. */
	public static final int SW_OK = 0x9000;
	/** Wrong PSC; the low nibble is the number of tries left (0x63C0: none, the card is now locked). */
	public static final int SW_WRONG_PSC = 0x63C0;
	/** The card is locked (error counter at 0): no verify can succeed any more. */
	public static final int SW_LOCKED = 0x6983;
	/** A write came before a successful verify. */
	public static final int SW_NOT_VERIFIED = 0x6982;
	/** The address range lies outside the memory. */
	public static final int SW_WRONG_ADDRESS = 0x6A86;
	/** The data is not as long as the command says (or a PSC is not 3 bytes). */
	public static final int SW_WRONG_LENGTH = 0x6700;

	private final byte[] memory = new byte[SIZE];
	private final byte[] psc = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
	private int tries = MAX_TRIES;
	private boolean verified;
	private int powerOns;

	/** A blank card: memory all FF, PSC FF FF FF, 3 tries. */
	public Sle4442Card() {
		Arrays.fill(memory, (byte) 0xFF);
	}

	/** A card holding image (256 bytes), PSC FF FF FF. */
	public Sle4442Card(byte[] image) {
		load(image);
	}

	/** A card holding image (256 bytes) and the given 3-byte PSC. */
	public Sle4442Card(byte[] image, byte[] psc) {
		load(image);
		setPsc(psc);
	}

	// ---- for tests and the server stand-in (no PSC needed) ----

	/** Fills the main memory with image, which must be 256 bytes. */
	public synchronized void load(byte[] image) {
		if (image == null || image.length != SIZE) {
			throw new IllegalArgumentException("a card image is " + SIZE + " bytes");
		}
		System.arraycopy(image, 0, memory, 0, SIZE);
	}

	/** A copy of the whole main memory. */
	public synchronized byte[] memory() {
		return memory.clone();
	}

	/** Sets the PSC directly, as the card's issuer would. */
	public synchronized void setPsc(byte[] newPsc) {
		if (newPsc == null || newPsc.length != PSC_SIZE) {
			throw new IllegalArgumentException("a PSC is " + PSC_SIZE + " bytes");
		}
		System.arraycopy(newPsc, 0, psc, 0, PSC_SIZE);
	}

	/** A copy of the current PSC. */
	public synchronized byte[] psc() {
		return psc.clone();
	}

	/** Tries left (3 .. 0). */
	public synchronized int errorCounter() {
		return tries;
	}

	public synchronized boolean isLocked() {
		return tries == 0;
	}

	public synchronized boolean isVerified() {
		return verified;
	}

	/** How many times the card has been powered on (reset), e.g. by being put into the slot. */
	public synchronized int powerOns() {
		return powerOns;
	}

	// ---- what a reader does with the card ----

	/** Powers the card on again (a reader's reset): the verify is forgotten. Returns the ATR, bytes 0-3. */
	public synchronized byte[] reset() {
		powerOns++;
		verified = false;
		return Arrays.copyOfRange(memory, 0, 4);
	}

	/** Reads len bytes from addr; null when the range lies outside the memory. Needs no PSC. */
	public synchronized byte[] read(int addr, int len) {
		if (addr < 0 || len < 0 || addr + len > SIZE) {
			return null;
		}
		return Arrays.copyOfRange(memory, addr, addr + len);
	}

	/** Compares the PSC, counting the try; returns SW_OK, SW_WRONG_PSC | triesLeft, SW_LOCKED or SW_WRONG_LENGTH. */
	public synchronized int verify(byte[] candidate) {
		if (candidate == null || candidate.length != PSC_SIZE) {
			return SW_WRONG_LENGTH;
		}
		if (tries == 0) {
			verified = false;
			return SW_LOCKED;
		}
		if (Arrays.equals(candidate, psc)) {
			tries = MAX_TRIES;
			verified = true;
			return SW_OK;
		}
		tries--;
		verified = false;
		return SW_WRONG_PSC | tries;
	}

	/** Writes data[off .. off+len) to main memory at addr; needs a verify first. */
	public synchronized int write(int addr, byte[] data, int off, int len) {
		if (addr < 0 || len < 0 || addr + len > SIZE) {
			return SW_WRONG_ADDRESS;
		}
		if (data == null || off < 0 || off + len > data.length) {
			return SW_WRONG_LENGTH;
		}
		if (!verified) {
			return SW_NOT_VERIFIED;
		}
		// Unlike a real SLE4442, this card has no protection memory. After a verify, every byte
		// can be written, the header area too. A real card can lock each of bytes 0-31 against
		// writes for good.
		System.arraycopy(data, off, memory, addr, len);
		return SW_OK;
	}

	/**
	 * Writes the 4-byte security memory (byte 0 the error counter, bytes 1-3 the PSC) from addr;
	 * needs a verify first. Changing the PSC is a write of 3 bytes at 1. A byte written to 0 sets
	 * the tries left to the number of its low 3 bits that are set, as on the real card.
	 */
	public synchronized int writeSecurity(int addr, byte[] data, int off, int len) {
		if (addr < 0 || len < 0 || addr + len > 1 + PSC_SIZE) {
			return SW_WRONG_ADDRESS;
		}
		if (data == null || off < 0 || off + len > data.length) {
			return SW_WRONG_LENGTH;
		}
		if (!verified) {
			return SW_NOT_VERIFIED;
		}
		for (int i = 0; i < len; i++) {
			int at = addr + i;
			if (at == 0) {
				tries = Integer.bitCount(data[off + i] & 0x07);
			} else {
				psc[at - 1] = data[off + i];
			}
		}
		return SW_OK;
	}
}
