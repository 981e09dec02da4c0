// Stand-in for the TaiDoc PCLink library: a meter communication failure (unchecked, so callers may catch it anywhere).
package com.taidoc.pclinklibrary.exceptions;

public class CommunicationTimeoutException extends RuntimeException {

    public CommunicationTimeoutException() {
        super();
    }

    public CommunicationTimeoutException(String message) {
        super(message);
    }
}
