/*
 * Click handler for a row of HomePaintingsAdapter whose description is locked. It shows either the
 * owner-only notice or a pay dialog, and PayConfirmCallback later uses this listener's fields to
 * charge and refresh the row.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

public class LockedClickListener implements View.OnClickListener {
    public final HomePaintingsAdapter adapter;
    public final HomePaintingsAdapter.UnlockPaintingsHolder holder;
    public final int position;
    public final RepairedPIC pic;


    public LockedClickListener(HomePaintingsAdapter adapter, final RepairedPIC pic, final HomePaintingsAdapter.UnlockPaintingsHolder holder, int position) {
        this.adapter = adapter;
        this.pic = pic;
        this.holder = holder;
        this.position = position;
    }


    @Override
    public void onClick(View v) {
        // Matched paintings and an empty scope ignore the click; unlike DescriptionListener, this
        // handler does not check the blur state.
        if (pic.isMatch() || TextUtils.isEmpty(pic.getPromptPublicScope())) {
            return;
        }
        // Any scope other than the two cases, and "积分可见" with a cost of 0 or less, does nothing.
        switch (pic.getPromptPublicScope()) {
            case "仅自己可见":
                new CommonDialog(adapter.activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new DismissCallback(this)).show();
                break;
            case "积分可见":
                if (pic.getCost_point() > 0) {
                    new CommonDialog(adapter.activity, "提示", String.format("您需支付%d积分才能查看描述词哦~", pic.getCost_point()), "支付", "取消", new PayConfirmCallback(this)).show();
                }
                break;
        }
    }
}
