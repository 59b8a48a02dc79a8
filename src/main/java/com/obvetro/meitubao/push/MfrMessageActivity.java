/*
 * Shows a screen for notifications opened through a vendor channel. The Umeng click helper gets
 * the launch intent in onCreate and any later intent in onNewIntent, and its onMessage callback
 * writes the raw message text into the tv view. setContentView comes before notifyClick.onCreate
 * so the view lookup in the callback finds the layout.
 */
package com.obvetro.meitubao.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvetro.meitubao.R;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

public class MfrMessageActivity extends AppCompatActivity {

    public final UmengNotifyClick notifyClick = new UmengNotifyClick() {
        @Override
        public void onMessage(final UMessage message) {
            final String body = message.getRaw().toString();
            Log.d("MfrMessageActivity", "body: " + body);
            if(!TextUtils.isEmpty(body)){
                // Posted to the UI thread so the TextView is only touched there, whichever thread
                // delivers the callback.
                MfrMessageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = MfrMessageActivity.this.findViewById(R.id.tv);
                        tv.setText(body);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfr_message);
        notifyClick.onCreate(this, this.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Feeds a click that reaches the already running activity to the helper; without it the
        // text would keep showing the first message.
        notifyClick.onNewIntent(intent);
    }
}
