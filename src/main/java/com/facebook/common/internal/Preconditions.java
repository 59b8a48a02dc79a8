package com.facebook.common.internal;

/**
 * Argument checks.
 */
public class Preconditions {

    /**
     * @return reference, when it is not null
     * @throws NullPointerException when reference is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
