/*
 * Stand-in for the TR ID-card OCR SDK (a camera device with a proprietary OCR engine; no registry
 * serves it): the fields of a read card that the app asks for.
 */
package com.idcard;

public enum TFieldID {
	NAME,
	SEX,
	FOLK,
	BIRTHDAY,
	ADDRESS,
	NUM
}
