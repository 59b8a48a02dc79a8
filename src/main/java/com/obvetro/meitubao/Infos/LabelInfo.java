/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.obvetro.meitubao.Infos;

public class LabelInfo {
}
