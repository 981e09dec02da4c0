// Stand-in for the TaiDoc PCLink library: a meter communication failure (unchecked, so callers may catch it anywhere).
package com.taidoc.pclinklibrary.exceptions;

public class NotSupportMeterException extends RuntimeException {

    public NotSupportMeterException() {
        super();
    }

    public NotSupportMeterException(String message) {
        super(message);
    }
}
