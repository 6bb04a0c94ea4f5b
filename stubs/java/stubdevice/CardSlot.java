/*
 * A simulated device, not a stand-in for any SDK: the one place an IC card is "held" — in a reader,
 * or against the phone for NFC. Every simulated card reader of the project works on the card that
 * is in this slot; with none there, the reader reports no card. Tests call insert / remove.
 */
package stubdevice;

public final class CardSlot {

	private static volatile Sle4442Card card;
	private static volatile Sle102Card card102;

	private CardSlot() {
	}

	/** Puts card in (taking out any other); the card is powered on afresh, so any verify is forgotten. */
	public static synchronized void insert(Sle4442Card newCard) {
		if (newCard != null) {
			newCard.reset();
		}
		card = newCard;
		card102 = null;
	}

	/** Puts a 102 card in (taking out any other), powered on afresh. */
	public static synchronized void insert(Sle102Card newCard) {
		if (newCard != null) {
			newCard.reset();
		}
		card = null;
		card102 = newCard;
	}

	/** Takes the card out; readers then report no card. */
	public static synchronized void remove() {
		card = null;
		card102 = null;
	}

	/** The card in the slot, or null. */
	public static Sle4442Card card() {
		return card;
	}

	/** The 102 card in the slot, or null. */
	public static Sle102Card card102() {
		return card102;
	}
}
