// Stand-in for UmengNotifyClick (com.umeng.message) of later umeng push versions; the served push
// 6.0.1 has only UmengNotifyClickActivity. It reads a vendor-channel click the way 6.0.1 does: the
// message JSON in the intent's "body" extra, with "id" and "task_id". No vendor channel delivers
// anything here, so on this host onMessage runs only for an intent that already carries a body.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UmengNotifyClick {

    public abstract void onMessage(UMessage message);

    public void onCreate(Activity activity, Intent intent) {
        handle(intent);
    }

    public void onNewIntent(Intent intent) {
        handle(intent);
    }

    private void handle(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra("body");
        if (body == null) {
            return;
        }
        UMessage message;
        try {
            message = new UMessage(new JSONObject(body));
        } catch (JSONException e) {
            return;
        }
        message.message_id = intent.getStringExtra("id");
        message.task_id = intent.getStringExtra("task_id");
        onMessage(message);
    }
}
