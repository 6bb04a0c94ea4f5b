/*
 * Stand-in for the TR ID-card OCR SDK (a camera device with a proprietary OCR engine; no registry
 * serves it): the engine's status codes the app checks.
 */
package com.idcard;

public enum TStatus {
	TR_OK,
	TR_FAIL,
	TR_TIME_OUT
}
