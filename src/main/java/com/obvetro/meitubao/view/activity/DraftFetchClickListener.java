/*
 * Fetches a new cue word for AIPaintingActivity when its view is clicked. Each click starts a
 * thread that calls MeituApi with the activity's current cueWordId. The thread stores the returned
 * id back into cueWordId and posts the returned content to mainHandler with what 280. An
 * AppException is shown through FetchFailTask on the UI thread; JSON and other failures are only
 * printed.
 */
package com.obvetro.meitubao.view.activity;

import android.os.Message;
import android.view.View;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftFetchClickListener
implements View.OnClickListener {
    public final AIPaintingActivity activity;

    public DraftFetchClickListener(AIPaintingActivity aIPaintingActivity) {
        this.activity = aIPaintingActivity;
    }

    private void requestDraft() {
        try {
            String responseText;
            JSONObject responseJson;
            Message message;
            responseText = MeituApi.getInstance().getRandomCueWordByTheme(this.activity.cueWordId);
            // A null response ends the request with no message and no dialog.
            if (responseText == null) return;
            responseJson = new JSONObject(responseText);
            // The id is stored before the message is sent, so the next click passes this id.
            this.activity.cueWordId = responseJson.getString("id");
            message = this.activity.mainHandler.obtainMessage();
            message.what = 280;
            message.obj = responseJson.getString("content");
            this.activity.mainHandler.sendMessage(message);
            return;
        }
        catch (AppException appException) {
            this.activity.runOnUiThread(new FetchFailTask(this, appException));
            appException.printStackTrace();
            return;
        }
        catch (JSONException jSONException) {
            jSONException.printStackTrace();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    @Override
    public void onClick(View view) {
        // The network call runs off the main thread. Results reach the UI only through mainHandler
        // or runOnUiThread.
        new Thread(() -> this.requestDraft()).start();
    }
}
