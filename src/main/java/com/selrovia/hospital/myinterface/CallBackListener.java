package com.selrovia.hospital.myinterface;

/**
 * Hands a result back to the caller.
 */
public interface CallBackListener {
    Object onCallBackListener(Object o);
}
