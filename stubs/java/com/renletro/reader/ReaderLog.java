// Stand-in for the ID-card reader SDK: its log.
package com.renletro.reader;

import android.util.Log;

public class ReaderLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
