package com.obvetro.meitubao.view.activity;

import android.view.View;

import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

public class DownloadClickListener implements View.OnClickListener {
    public final WelfareActivity.DownloadAdapter adapter;
    public final CentersInfo.ObjDTO.DownloadAppDTO app;

    public DownloadClickListener(WelfareActivity.DownloadAdapter adapter, CentersInfo.ObjDTO.DownloadAppDTO app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public void onClick(View view) {
        // Entries that can no longer be claimed ignore clicks entirely.
        if (app.getCanGet()) {
            // claim the reward when the partner app is installed, otherwise open the market for it
            switch (app.getWelfareId()) {
                // Ids 1, 2 and 3 each pair a package with its own claim task; any other id does
                // nothing.
                case 1:
                    if (AppUtil.isPackageInstalled(adapter.activity, "com.obvetro.retouch")) {
                        // The claim is handed to ThreadPoolOperator instead of running on the UI
                        // thread that calls onClick.
                        ThreadPoolOperator.getInstance().execute(new RetouchClaimTask(this));
                    } else {
                        // app.getCanGet() is always true here, since this branch sits inside that
                        // check.
                        adapter.activity.openMarket("com.obvetro.retouch", app.getCanGet(), 1);
                    }
                    break;
                case 2:
                    if (AppUtil.isPackageInstalled(adapter.activity, "com.obvetro.scanner")) {
                        ThreadPoolOperator.getInstance().execute(new ScannerClaimTask(this));
                    } else {
                        adapter.activity.openMarket("com.obvetro.scanner", app.getCanGet(), 1);
                    }
                    break;
                case 3:
                    if (AppUtil.isPackageInstalled(adapter.activity, "com.obvetro.safebox")) {
                        ThreadPoolOperator.getInstance().execute(new SafeboxClaimTask(this));
                    } else {
                        adapter.activity.openMarket("com.obvetro.safebox", app.getCanGet(), 1);
                    }
                    break;
            }
        }
    }
}
