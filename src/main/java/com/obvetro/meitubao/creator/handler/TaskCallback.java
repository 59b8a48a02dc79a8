/*
 * Adds error, success and progress reports, each carrying a Param value, to the start and finish
 * hooks.
 */
package com.obvetro.meitubao.creator.handler;

public interface TaskCallback <Param> extends TaskLifecycle{

    public void onError(Param msg);

    public void onSuccess(Param result,String name);

    public void onProgress(Param msg);
}
