/*
 * Stand-in for the TR ID-card OCR SDK (a camera device with a proprietary OCR engine; no registry
 * serves it): what a scan reads off a card. The stand-in's scan screen never reads one, so no CardInfo
 * comes back to the app and every field of one reads as null.
 */
package com.idcard;

import java.io.Serializable;

public class CardInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String getFieldString(TFieldID field) {
		return null;
	}
}
