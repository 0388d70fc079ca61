// Stand-in for the Outbrain SDK's recommendations listener.
package com.outbrain.OBSDK.d;

public interface g_2 {
    void a(com.outbrain.OBSDK.c.g_2 response);

    void a(Exception e);
}
