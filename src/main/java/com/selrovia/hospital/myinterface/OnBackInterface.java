package com.selrovia.hospital.myinterface;

/**
 * Hands a result back to the caller.
 */
public interface OnBackInterface {
    Object onBackData(Object o);
}
