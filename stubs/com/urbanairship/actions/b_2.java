// Stand-in for the Urban Airship SDK's action arguments: the situation and the value.
package com.urbanairship.actions;

public class b_2 {
    /** The situation of an action run because the user opened a push. */
    public static final int SITUATION_PUSH_OPENED = 2;

    private final int situation;
    private final Value value;

    public b_2(int situation, String value) {
        this.situation = situation;
        this.value = new Value(value);
    }

    /** The value. */
    public Value a() {
        return value;
    }

    /** The situation. */
    public int b() {
        return situation;
    }

    public static class Value {
        private final String string;

        Value(String string) {
            this.string = string;
        }

        /** The value as a string. */
        public String a() {
            return string;
        }
    }
}
