package com.obvetro.meitubao.view.activity;

/**
 * Final and empty: declares no members and cannot be subclassed.
 */
public final class EmptyHolderE {}
