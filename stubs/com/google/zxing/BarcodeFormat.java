/*
 * Stand-in for zxing core's BarcodeFormat: the app was built on a zxing whose BarcodeFormat has
 * FACE_CODE, which no served zxing has. These are core 3.5.4's constants in their order, FACE_CODE
 * last; this class is compiled into the app's classes and so loaded in place of the jar's.
 */
package com.google.zxing;

public enum BarcodeFormat {
	AZTEC,
	CODABAR,
	CODE_39,
	CODE_93,
	CODE_128,
	DATA_MATRIX,
	EAN_8,
	EAN_13,
	ITF,
	MAXICODE,
	PDF_417,
	QR_CODE,
	RSS_14,
	RSS_EXPANDED,
	UPC_A,
	UPC_E,
	UPC_EAN_EXTENSION,
	FACE_CODE
}
