package com.outbrain.OBSDK;

/** Stand-in for the Outbrain SDK's registration error. */
public class c_2 extends Exception {
    public c_2(String message) {
        super(message);
    }
}
