// Stand-in for the Urban Airship SDK's config options, built with a_2.
package com.urbanairship;

public class c_2 {
    final String appKey;
    final String appSecret;
    final String gcmSender;
    final boolean inProduction;

    c_2(a_2 builder) {
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        gcmSender = builder.gcmSender;
        inProduction = builder.inProduction;
    }

    public static class a_2 {
        private String appKey;
        private String appSecret;
        private String gcmSender;
        private boolean inProduction;

        /** The app key. */
        public a_2 b(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /** The app secret. */
        public a_2 c(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        /** The GCM sender id. */
        public a_2 j(String gcmSender) {
            this.gcmSender = gcmSender;
            return this;
        }

        /** Whether the production keys are used. */
        public a_2 a(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
