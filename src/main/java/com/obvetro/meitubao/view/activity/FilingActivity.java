/*
 * Shows a fixed block of registration text in which one span can be clicked. Tapping that span
 * opens SimpleWebviewActivity, which receives a title and a URL as extras. The span is drawn with
 * its own colour, its own size converted from dp to pixels, and no underline.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.util.DisplayUtils;

public class FilingActivity extends BaseActivity implements View.OnClickListener{
    public TextView linkView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_filing);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        linkView = findViewById(R.id.tv_app2);
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString(
                "1.ICP备案主体信息：\n" +
                "   ICP备案/许可证号：苏ICP备00000000号\n" +
                "   主办单位名称：某示例样本演示数码控股集团\n" +
                "   统一社会信用代码：000000000000000000\n" +
                "2.ICP备案服务信息：\n" +
                "   ICP备案/许可证号：苏ICP备00000000号-8A\n" +
                "   #服务名称：图趣AI\n" +
                "   查询链接：https://beian.miit.gov.cn/"
        );
        // 仅链接部分可点击
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(FilingActivity.this, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", "备案查询");
                intent.putExtra("EXTRA_URL", "https://beian.miit.gov.cn/");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#165DFF"));
                // The 16dp size is converted to pixels because TextPaint takes its size in pixels.
                ds.setTextSize(DisplayUtils.dp2px(FilingActivity.this, 16.0F));
                ds.setUnderlineText(false);
            }
        }, 164, 190, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span covers the fixed character offsets 164 to 190 of the literal. Any edit to the
        // text at or before that range means both offsets must be moved.
        linkView.setText(spannableString);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View v) {

    }

}
