// Stand-in for the Outbrain SDK's registration error.
package com.outbrain.OBSDK;

public class c_2 extends Exception {
    public c_2(String message) {
        super(message);
    }
}
