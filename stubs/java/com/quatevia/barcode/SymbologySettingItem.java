// Stand-in for the barcode decoder SDK: one symbology (code type) the engine can decode.
package com.quatevia.barcode;

public class SymbologySettingItem {
    private final String name;

    public SymbologySettingItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
