package com.belronor.android.framework.utils;

/**
 * A mutable cell, so listeners created inside a parser can share the value being built.
 */
public class Holder<T> {
    public T value;
}
