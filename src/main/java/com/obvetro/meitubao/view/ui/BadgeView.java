/*
 * Draws a filled dot in the read2 color to flag a function whose badge has not been clicked. The
 * clicked state comes from the flag "is_badge_clicked" plus the function name, stored in the
 * "badge_prefs" SharedPreferences. init also counts the badge as clicked when the current user's
 * register version equals the running app version. setfunctionName switches to another name,
 * re-reads only the stored flag and redraws. Nothing in this view writes the flag.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppInfo;

public class BadgeView extends View {
    public Context context;
    public Paint paint;
    public boolean badgeClicked;
    public String functionName = "";
    /**
     * Opened in init and again in setfunctionName; both read the same preferences file.
     */
    public SharedPreferences prefs;

    public BadgeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BadgeView);
        // If badgeFunctionName is unset, the key ends in "null".
        functionName = array.getString(R.styleable.BadgeView_badgeFunctionName);
        array.recycle();
        prefs = context.getSharedPreferences("badge_prefs", Context.MODE_PRIVATE);
        // With no user yet, or if the register version is empty or the literal "null", the stored
        // flag decides. If the user registered on the running app version, the dot is hidden
        // regardless of the flag.
        if (UserSessionManager.getCurrentUser() == null || TextUtils.isEmpty(UserSessionManager.getCurrentUser().getRegisterClientVersion()) || UserSessionManager.getCurrentUser().getRegisterClientVersion().equals("null")) {
            badgeClicked = prefs.getBoolean("is_badge_clicked" + functionName, false);
        } else {
            String version = AppInfo.getVersionName();
            if (!TextUtils.isEmpty(version) && version.equals(UserSessionManager.getCurrentUser().getRegisterClientVersion())) {
                badgeClicked = true;
            } else
                badgeClicked = prefs.getBoolean("is_badge_clicked" + functionName, false);
        }

        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.read2));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!badgeClicked) {
            // The dot fills the smaller side of the canvas and is centered: a 20x30 view gets
            // radius 10 at (10, 15).
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            int radius = Math.min(width, height) / 2; // 圆点的半径

            // 绘制实心圆点
            canvas.drawCircle(width / 2, height / 2, radius, paint);
        }
    }

    /**
     * Relies on context having been set by init, which the constructor calls.
     */
    public void setfunctionName(String function) {
        this.functionName = function;
        this.prefs = context.getSharedPreferences("badge_prefs", Context.MODE_PRIVATE);
        // Unlike init, no registration-version check is made here, so the stored flag alone
        // decides.
        badgeClicked = prefs.getBoolean("is_badge_clicked" + functionName, false);

        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.read2));
        paint.setStyle(Paint.Style.FILL);
        invalidate();
    }
}
