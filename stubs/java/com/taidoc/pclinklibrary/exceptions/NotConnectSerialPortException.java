// Stand-in for the TaiDoc PCLink library: a meter communication failure (unchecked, so callers may catch it anywhere).
package com.taidoc.pclinklibrary.exceptions;

public class NotConnectSerialPortException extends RuntimeException {

    public NotConnectSerialPortException() {
        super();
    }

    public NotConnectSerialPortException(String message) {
        super(message);
    }
}
