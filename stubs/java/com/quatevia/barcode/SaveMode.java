// Stand-in for the barcode decoder SDK: which camera frames the decoder saves as bitmaps.
package com.quatevia.barcode;

public enum SaveMode {
    NOTSAVE,
    SAVEPREVIEWLASTBMP,
    SAVEDECODESUCCESSLASTBMP,
    SAVEPREVIEWALLBMP,
    SAVEDECODESUCCESSALLBMP
}
