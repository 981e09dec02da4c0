// Stand-in for the TaiDoc PCLink library: enums passed to meter calls.
package com.taidoc.pclinklibrary.constant;

public class PCLinkLibraryEnum {

    /**
     * Whose records a meter call reads.
     */
    public enum User {
        CurrentUser
    }
}
