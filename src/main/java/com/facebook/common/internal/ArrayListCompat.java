/*
 * Adds nothing to ArrayList, only giving that list type its own class name.
 */
package com.facebook.common.internal;

import java.util.ArrayList;

public class ArrayListCompat<E> extends ArrayList<E> {
}
