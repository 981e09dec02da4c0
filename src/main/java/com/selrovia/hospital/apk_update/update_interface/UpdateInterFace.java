/*
 * Callback that reports whether an update exists, with optional accompanying strings.
 */
package com.selrovia.hospital.apk_update.update_interface;

 public interface UpdateInterFace {
    void onBackUpdateString(boolean hasUpdate, String... backString);
}
