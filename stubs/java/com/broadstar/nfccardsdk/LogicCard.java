/*
 * Stand-in for the Broadstar NFC card-reader SDK (nfccardsdk), which no registry serves: a plain
 * device stand-in (see NfcReader). SLE4442 commands, blocking, on the simulated card in
 * stubdevice.CardSlot. ReaderException: no reset yet, no card, or the card was taken away.
 * APDUException: the card refuses (wrong PSC, card locked, write before a successful checkPW, range
 * outside the memory, data shorter than len).
 */
package com.broadstar.nfccardsdk;

import com.broadstar.nfccardsdk.exception.APDUException;
import com.broadstar.nfccardsdk.exception.ReaderException;

import stubdevice.Sle4442Card;

public class LogicCard {

	private final NfcReader reader;

	public LogicCard(NfcReader reader) {
		this.reader = reader;
	}

	/** len bytes of main memory from addr; needs no PSC. */
	public byte[] readBlock(int addr, int len) throws ReaderException, APDUException {
		byte[] data = card().read(addr, len);
		if (data == null) {
			throw new APDUException("read refused" + sw(Sle4442Card.SW_WRONG_ADDRESS));
		}
		return data;
	}

	/** Writes data[0..len) to main memory at addr; needs checkPW first. */
	public void writeBlock(int addr, int len, byte[] data) throws ReaderException, APDUException {
		check("write refused", card().write(addr, data, 0, len));
	}

	/** Verifies the 3-byte PSC. */
	public void checkPW(byte[] psc) throws ReaderException, APDUException {
		check("PSC refused", card().verify(psc));
	}

	/** Writes the security memory (3 bytes at 1 is the PSC); needs checkPW first. */
	public void writeSecureBlock(int addr, int len, byte[] data) throws ReaderException, APDUException {
		check("security write refused", card().writeSecurity(addr, data, 0, len));
	}

	private Sle4442Card card() throws ReaderException {
		if (reader == null) {
			throw new ReaderException("no reader");
		}
		return reader.card();
	}

	private static void check(String what, int sw) throws APDUException {
		if (sw != Sle4442Card.SW_OK) {
			throw new APDUException(what + sw(sw));
		}
	}

	private static String sw(int sw) {
		return String.format(" (SW %04X)", sw);
	}
}
