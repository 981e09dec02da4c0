/*
 * Callback that receives each parsed meter status or result as text.
 */
package com.bradezo.parseutils;

public interface OnParseDataListener {
    void onParseData(String message);
}
