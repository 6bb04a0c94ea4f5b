/*
 * Stand-in for the Broadstar NFC card-reader SDK (nfccardsdk), which no registry serves: a plain device stand-in over a
 * simulated card (see LogicCard). Thrown when the card refuses a command: wrong PSC, card locked,
 * write before verify, address or length out of range; the message carries the card's status
 * word. A checked exception of its own, unrelated to ReaderException.
 */
package com.broadstar.nfccardsdk.exception;

public class APDUException extends Exception {

	public APDUException(String message) {
		super(message);
	}
}
