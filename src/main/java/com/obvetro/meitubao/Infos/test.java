/*
 * Declares an empty public class with no fields, methods or explicit constructor.
 */
package com.obvetro.meitubao.Infos;

public class test {
}
