/*
 * Stand-in for the Broadstar BLE card-reader SDK (blecardsdk), which no registry serves: a plain
 * device stand-in (see ServiceManager). The reader a ServiceManager hands out; the app only passes
 * it to LogicCard. It reaches the card in stubdevice.CardSlot while its ServiceManager is connected.
 */
package com.broadstar.blecardsdk;

import com.broadstar.blecardsdk.exception.ReaderException;

import stubdevice.CardSlot;
import stubdevice.Sle4442Card;

public class BleReader {

	/** Set by ServiceManager: the connection is up and not closed. */
	volatile boolean linked;

	BleReader() {
	}

	/** The card in the reader. */
	Sle4442Card card() throws ReaderException {
		if (!linked) {
			throw new ReaderException("reader not connected");
		}
		Sle4442Card card = CardSlot.card();
		if (card == null) {
			throw new ReaderException("no card in the reader");
		}
		return card;
	}
}
