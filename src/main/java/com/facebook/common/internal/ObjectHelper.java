/*
 * Provides null-tolerant equality, array-based hashing, and a builder for strings like Name{a=1,
 * b=x}. toStringHelper starts from the object's class name with packages and outer classes
 * removed. Each add call appends a name/value node to a singly linked list behind a dummy head,
 * and toString walks that list in insertion order.
 */
package com.facebook.common.internal;

import java.util.Arrays;

public final class ObjectHelper {
  public static String simpleNameOf(final Class<?> o) {
    String name = o.getName();
    // Numbered anonymous parts collapse to a bare '$' before the cut, while a named nested class
    // keeps only its last part: "a.b.Outer$Inner" gives "Inner", "a.b.Outer" gives "Outer".
    name = name.replaceAll("\\$[0-9]+", "\\$");
    int start = name.lastIndexOf('$');
    if (start == -1) {
      start = name.lastIndexOf('.');
    }
    return name.substring(start + 1);
  }

  public static boolean equal(final Object a, final Object b) {
    // True for the same reference, including both null; otherwise defers to a.equals(b).
    return a == b || (a != null && a.equals(b));
  }

  public static int hashOf(final Object... objects) {
    // Order matters, and null elements contribute like a zero hash.
    return Arrays.hashCode(objects);
  }

  public static ToStringHelper toStringHelper(final Object self) {
    return new ToStringHelper(simpleNameOf(self.getClass()));
  }

  public static final class ToStringHelper {

    public final String className;
    public ValueHolder tail;
    public ValueHolder head;
    public boolean omitNullValues = false;

    public ToStringHelper(final String className) {
      // The head is a dummy node that is never printed; toString starts from head.next.
      this.tail = this.head = new ValueHolder();
      this.className = Preconditions.checkNotNull(className);
    }

    public ToStringHelper addInt(final String name, final int value) {
      return addEntry(name, String.valueOf(value));
    }

    public ToStringHelper addValue(final String name, final Object value) {
      return addEntry(name, value);
    }

    public ToStringHelper addBoolean(final String name, final boolean value) {
      return addEntry(name, String.valueOf(value));
    }

    @Override
    public String toString() {
      final boolean omitNullValuesSnapshot = omitNullValues;
      String separator = "";
      final StringBuilder builder = new StringBuilder(32).append(className).append('{');
      for (ValueHolder valueHolder = head.next; valueHolder != null; valueHolder = valueHolder.next) {
        final Object value = valueHolder.value;
        if (!omitNullValuesSnapshot || value != null) {
          builder.append(separator);
          // The separator is empty only before the first printed entry, so addInt("a", 1) then
          // addValue("b", null) gives "Name{a=1, b=null}".
          separator = ", ";
          final String name = valueHolder.name;
          if (name != null) {
            builder.append(name).append('=');
          }
          builder.append(value);
        }
      }
      return builder.append('}').toString();
    }

    public final ToStringHelper addEntry(final String name, final Object value) {
      final ValueHolder valueHolder = appendEntry();
      valueHolder.value = value;
      valueHolder.name = Preconditions.checkNotNull(name);
      return this;
    }

    public final ValueHolder appendEntry() {
      final ValueHolder valueHolder = new ValueHolder();
      // Appending at the tail keeps insertion order without walking the list.
      tail.next = valueHolder;
      tail = valueHolder;
      return valueHolder;
    }

    public static final class ValueHolder {
      public String name;
      public Object value;
      public ValueHolder next;
    }
  }
}
