/*
 * Holds shared constant keys; the private constructor stops instances.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

public final class Constants {

    private Constants() {
        // restrict instantiation
    }

    public static final String FIRST_TIME_FLAG = "first_time";
}
