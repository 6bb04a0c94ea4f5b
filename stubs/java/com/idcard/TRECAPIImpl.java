/*
 * Stand-in for the TR ID-card OCR SDK (a camera device with a proprietary OCR engine; no registry
 * serves it): a plain stand-in for the engine. Starting and clearing it up always succeed (TR_OK), so the
 * screen opens quietly and the ID can be typed by hand; the scan screen (com.ui.card.TRCardScan)
 * reads no card. It is Serializable, as the app hands it to the scan screen in an Intent.
 */
package com.idcard;

import java.io.Serializable;

public class TRECAPIImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	public TStatus TR_StartUP() {
		return TStatus.TR_OK;
	}

	public TStatus TR_ClearUP() {
		return TStatus.TR_OK;
	}
}
