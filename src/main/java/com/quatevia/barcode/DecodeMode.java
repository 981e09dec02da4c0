/*
 * Lists three decode modes, each carrying a fixed integer code from 0 to 2.
 */
package com.quatevia.barcode;

public enum DecodeMode {
	
	DECODER(0), 
	DECODEF(1),
	DECODERF(2);
	
	private int mVal;

	private DecodeMode(int val) {
		mVal = val;
	}
	
	public int getVal() {
		return mVal;
	};
}
