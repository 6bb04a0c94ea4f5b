/*
 * Stand-in for the Broadstar NFC card-reader SDK (nfccardsdk), which no registry serves: a plain
 * device stand-in. The vendor's APDU protocol is unknown, so it sends nothing over the tag; the card
 * the phone is held to is the simulated one in stubdevice.CardSlot.
 *
 * reset() connects the IsoDep (Android's; Robolectric's ShadowIsoDep just marks it connected) and
 * powers that card on: it forgets any verify and returns the ATR (bytes 0-3). ReaderException: no
 * IsoDep, the connect fails, or no card in the slot. LogicCard works only after a reset, and only
 * while that card stays in the slot (taking it out, even to put it back, or swapping it, is a lost
 * tag, until the next reset).
 * setIsoDep binds a newly discovered tag and needs a new reset.
 *
 * Under Robolectric a test hands the screen a Tag with IsoDep among its technologies, e.g.
 * Tag.createMockTag(id, new int[] { TagTechnology.ISO_DEP, TagTechnology.NFC_A },
 * new Bundle[] { new Bundle(), new Bundle() }, 0L), in an ACTION_TECH_DISCOVERED intent's
 * NfcAdapter.EXTRA_TAG; IsoDep.get(tag) then gives an IsoDep.
 */
package com.broadstar.nfccardsdk;

import android.nfc.tech.IsoDep;

import com.broadstar.nfccardsdk.exception.ReaderException;

import java.io.IOException;

import stubdevice.CardSlot;
import stubdevice.Sle4442Card;

public class NfcReader {

	private IsoDep isoDep;
	/** The card the last reset reached; null before a (successful) reset. */
	private Sle4442Card card;
	/** card's power-on count right after that reset; another power-on means the tag was lost. */
	private int session;

	public NfcReader(IsoDep isoDep) {
		this.isoDep = isoDep;
	}

	public synchronized void setIsoDep(IsoDep isoDep) {
		this.isoDep = isoDep;
		this.card = null;
	}

	/** Connects the tag and powers the card on; returns its ATR. */
	public synchronized byte[] reset() throws ReaderException {
		card = null;
		if (isoDep == null) {
			throw new ReaderException("no tag");
		}
		try {
			if (!isoDep.isConnected()) {
				isoDep.connect();
			}
		} catch (IOException | RuntimeException e) {
			throw new ReaderException("tag connect failed: " + e);
		}
		Sle4442Card c = CardSlot.card();
		if (c == null) {
			throw new ReaderException("no card at the phone");
		}
		byte[] atr;
		synchronized (c) {
			atr = c.reset();
			session = c.powerOns();
		}
		card = c;
		return atr;
	}

	/** The card reached by the last reset, if it is still there. */
	synchronized Sle4442Card card() throws ReaderException {
		if (card == null) {
			throw new ReaderException("card not reset");
		}
		if (CardSlot.card() != card || card.powerOns() != session) {
			throw new ReaderException("tag lost");
		}
		return card;
	}
}
