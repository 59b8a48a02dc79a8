/*
 * Shows one medal at a time from the list passed in the intent and lets the owner switch whether
 * an earned medal is worn. onCreate copies the list and clamps the start index. showMedal redraws
 * every view for current, and onClick moves current or calls toggleWear, which asks the server on
 * the pool and changes the flag on the UI thread only after success. The back arrow, the system
 * back and an empty list all end in finishWithResult.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.MedalInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One medal of the window MedalActivity sends ("date", opened at "selectPosition"), with arrows to
 * its neighbours. The owner may wear or take off a medal they have. The list, with any changed
 * wear flags, always goes back under "date".
 */
public class MedalDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Whose medals these are; compared with the signed-in user to decide whether wearing is
     * allowed.
     */
    public String userId;
    /**
     * A copy of the passed list; wear flags are changed in place on its elements, and the list is
     * sent back as the result.
     */
    public List<MedalInfo.ObjDTO> medals = new ArrayList<>();
    /**
     * Index of the shown medal, kept in 0 to size-1 by the clamp in onCreate and the bounds checks
     * in onClick.
     */
    public int current;
    /**
     * Blocks a second wear request while one is still in flight.
     */
    public boolean updating = false;

    public ImageView medalImage;
    public TextView nameText;
    public TextView descText;
    public TextView stateText;
    public TextView wearButton;
    public View prevButton;
    public View nextButton;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_details);
        userId = getIntent().getStringExtra("USERID");
        List<MedalInfo.ObjDTO> list = (List<MedalInfo.ObjDTO>) getIntent().getSerializableExtra("date");
        if (list != null) {
            medals.addAll(list);
        }
        current = getIntent().getIntExtra("selectPosition", 0);
        // An index outside the list falls back to the first medal; for example, 5 with three
        // medals shows medal 0.
        if (current < 0 || current >= medals.size()) {
            current = 0;
        }

        medalImage = findViewById(R.id.iv_medal);
        nameText = findViewById(R.id.tv_medal_name);
        descText = findViewById(R.id.tv_medal_desc);
        stateText = findViewById(R.id.tv_medal_state);
        wearButton = findViewById(R.id.tv_wear);
        prevButton = findViewById(R.id.iv_prev);
        nextButton = findViewById(R.id.iv_next);
        findViewById(R.id.iv_back).setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        wearButton.setOnClickListener(this);
        // The listeners are already set, but showMedal needs at least one element, so an empty
        // list returns at once.
        if (medals.isEmpty()) {
            finishWithResult();
            return;
        }
        showMedal();
    }

    public final boolean isOwner() {
        // An empty userId is never the owner.
        return !TextUtils.isEmpty(userId) && userId.equals(UserSessionManager.getCurrentUser().getId());
    }

    public final void showMedal() {
        MedalInfo.ObjDTO medal = medals.get(current);
        nameText.setText(medal.getMedalName());
        descText.setText(medal.getDescription());
        // Boolean.TRUE.equals treats a null flag as not earned.
        boolean have = Boolean.TRUE.equals(medal.getHave());
        if (have) {
            stateText.setText("已获得");
        } else if (medal.getNeedCount() != null) {
            stateText.setText("还需" + medal.getNeedCount() + "次获得");
        } else {
            stateText.setText("未获得");
        }
        // Unearned medals are dimmed to 30% opacity.
        medalImage.setAlpha(have ? 1f : 0.3f);
        GlideHelper.withContext(this).load(medal.getMedalImageUrl()).into(medalImage);
        // Only the owner's medals that are already earned can be worn.
        if (isOwner() && have) {
            wearButton.setVisibility(View.VISIBLE);
            wearButton.setText(Boolean.TRUE.equals(medal.getWear()) ? "取消佩戴" : "佩戴勋章");
        } else {
            wearButton.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the arrows' space, so the layout does not shift at the
        // first or last medal.
        prevButton.setVisibility(current > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(current < medals.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finishWithResult();
        } else if (id == R.id.iv_prev && current > 0) {
            current--;
            showMedal();
        } else if (id == R.id.iv_next && current < medals.size() - 1) {
            current++;
            showMedal();
        } else if (id == R.id.tv_wear && !updating) {
            toggleWear(medals.get(current));
        }
    }

    /**
     * Sends the new wear state; the local flag changes only when the server accepts it.
     */
    public final void toggleWear(final MedalInfo.ObjDTO medal) {
        updating = true;
        // The request asks for the opposite of the current flag; a null flag counts as not worn,
        // so the first toggle wears the medal.
        final boolean wear = !Boolean.TRUE.equals(medal.getWear());
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    MeituApi.getInstance().updateMedalWear(medal.getMedalId(), userId, wear);
                } catch (Exception e) {
                    // A null exception message becomes "", so a null message means success only;
                    // an empty message shows the generic toast.
                    error = e.getMessage() == null ? "" : e.getMessage();
                }
                final String message = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updating = false;
                        if (message == null) {
                            medal.setWear(wear);
                            showMedal();
                        } else {
                            ToastUtils.showToastInApp(TextUtils.isEmpty(message) ? "操作失败~" : message);
                        }
                    }
                });
            }
        });
    }

    public final void finishWithResult() {
        Intent data = new Intent();
        // medals is an ArrayList, so the cast to Serializable holds.
        data.putExtra("date", (Serializable) medals);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
