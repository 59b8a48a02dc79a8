package com.obvetro.meitubao.view.activity;

/**
 * run does nothing; fits where a Runnable is required without work.
 */
public class NoOpTask implements Runnable {
    @Override
    public void run() {
        // NOP
    }
}
