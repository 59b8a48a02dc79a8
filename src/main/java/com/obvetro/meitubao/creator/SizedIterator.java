package com.obvetro.meitubao.creator;

/**
 * A source of a known number of items, taken one at a time.
 */
public interface SizedIterator<T> {

    /**
     * @return the next item; call at most size() times
     */
    T next();

    int size();
}
