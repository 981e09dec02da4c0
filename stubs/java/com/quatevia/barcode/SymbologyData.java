// Stand-in for the barcode decoder SDK: one decoded symbol (its text and raw bytes).
package com.quatevia.barcode;

public class SymbologyData {
    private final String data;
    private final byte[] bytes;

    public SymbologyData(String data, byte[] bytes) {
        this.data = data;
        this.bytes = bytes;
    }

    public String getData() {
        return data;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
