package com.obvetro.meitubao.creator;

/**
 * A frame list that is filled (prepare, add…, finish) and then read back as a SizedIterator.
 */
public interface ItemWriter<T> extends SizedIterator<T> {

    void prepare();

    void add(T item);

    void finish();
}
