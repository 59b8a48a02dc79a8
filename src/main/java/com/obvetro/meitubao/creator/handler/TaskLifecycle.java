/*
 * Start and finish hooks, where onFinish receives the name of the finished task.
 */
package com.obvetro.meitubao.creator.handler;

public interface TaskLifecycle {
    void onStart();

    void onFinish(String name);
}
