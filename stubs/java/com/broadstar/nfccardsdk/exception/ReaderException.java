/*
 * Stand-in for the Broadstar NFC card-reader SDK (nfccardsdk), which no registry serves: a plain device stand-in over a
 * simulated card (see LogicCard). Thrown when the reader can't reach a card: no card in
 * stubdevice.CardSlot, or the reader is not connected / was closed. A checked exception of its own,
 * unrelated to APDUException (the app catches the two separately and in multi-catch).
 */
package com.broadstar.nfccardsdk.exception;

public class ReaderException extends Exception {

	public ReaderException(String message) {
		super(message);
	}
}
