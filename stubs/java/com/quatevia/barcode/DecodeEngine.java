// Stand-in for the barcode decoder SDK: the licensed decode engine. It accepts no licence key, so the engine stays unlicensed and decoding stays off.
package com.quatevia.barcode;

import android.content.Context;
import android.util.Log;

public class DecodeEngine {
    private static final String TAG = "DecodeEngine";
    private static boolean licensed = false;

    /**
     * Checks the licence key. The stand-in accepts no key: it returns false and the engine stays
     * unlicensed.
     */
    public static boolean init(Context context, String key) {
        licensed = false;
        Log.w(TAG, "decode engine licence not accepted; decoding is off");
        return licensed;
    }

    public static boolean isLicensed() {
        return licensed;
    }

    /**
     * An unlicensed engine offers no code types.
     */
    public static SymbologySettingItem[] GetCodeTypeList() {
        return new SymbologySettingItem[0];
    }

    /**
     * Returns false: an unlicensed engine has no code type to switch.
     */
    public static boolean setCodeTypeOn(String name) {
        return licensed;
    }

    public static boolean setCodeTypeOnAndOff(String name, int on, int off) {
        return licensed;
    }
}
