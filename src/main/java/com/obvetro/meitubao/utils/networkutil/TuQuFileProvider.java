/*
 * Extends FileProvider without adding any members, so it behaves exactly as FileProvider under its
 * own class name.
 */
package com.obvetro.meitubao.utils.networkutil;

import androidx.core.content.FileProvider;

public class TuQuFileProvider extends FileProvider {
}
