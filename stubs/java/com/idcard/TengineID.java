/*
 * Stand-in for the TR ID-card OCR SDK (a camera device with a proprietary OCR engine; no registry
 * serves it): the engine type the scan screen is set to.
 */
package com.idcard;

public enum TengineID {
	TIDCARD2
}
