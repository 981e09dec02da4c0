// Stand-in for the TaiDoc PCLink library: a meter communication failure (unchecked, so callers may catch it anywhere).
package com.taidoc.pclinklibrary.exceptions;

public class ExceedRetryTimesException extends RuntimeException {

    public ExceedRetryTimesException() {
        super();
    }

    public ExceedRetryTimesException(String message) {
        super(message);
    }
}
