package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.SeedDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.lang.ref.WeakReference;
import java.util.List;

public class EditPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {
    public RepairedPIC repairedPic;
    public ConstraintLayout rootLayout;
    public ConstraintLayout controlLayout;
    public TextView countText;
    public TextView titleText;
    public ConstraintLayout toolbarLayout;
    public ImageView backImageView;
    public ImageView previewImageView;
    public ImageView resultImageView;
    public DoodleView doodleView;
    public TextView titleView;


    @Override
    public void onStart() {
        super.onStart();
    }

    public DoodleController doodleController;

    public int brushColor;


    public String beforePath;

    public String imagePath;

    /**
     * Each of these must be assigned exactly once in every constructor, and neither can change
     * afterwards.
     */
    public final int maxHeight;
    public final int maxWidth;


    public CommonDialog loadingDialog;
    public LoadingDialog2 progressDialog3;

    public int selectedIndex2;

    public SeedDialog progressDialog12;

    public PaintingStatusDialog optimizeDialog;
    public PaintingStatusDialog tipDialog;


    public Bitmap bitmap;

    public ExecuteDialog waitDialog;

    public int anchorX;
    public int anchorY;

    public String title;

    public boolean cancelled = false;

    public String aiFunctionName;
    public int mode;
    public int bannerPosition;
    public ModelInfo selectedModel;
    public List<SendTypeInfo> sendTypes;
    public ModelInfo currentModel;
    public List<AIFunctionInfo> aiFunctions;
    public AIFunctionInfo aiFunctionInfo;
    public int batchSize;

    public String aiDescribe;
    public SeekBar seekBar;

    public String modelName;
    public String aiDescribeText;
    public String customIdJson;

    public UpdateNumberBroadcast updateReceiver;

    /**
     * Of the listener callbacks only onUserUpdated acts. Messages, finished requests and network
     * errors leave this screen unchanged.
     */
    @Override
    public void onMessageReceived() {
    }

    @Override
    public void onRequestFinished() {
    }

    /**
     * Runs when the session's user changes. titleText must already be bound, and getDiamonds must
     * return an integral type, because %d throws IllegalFormatConversionException for anything
     * else.
     */
    @Override
    public void onUserUpdated() {
        //更新余额
        titleText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    @Override
    public void onNetworkError() {
    }


    public class ActivityHandler extends Handler {
        // 弱引用持有 Activity，避免 Handler 阻止其被回收
        public WeakReference<EditPaintingActivity> activityRef;

    }

    /**
     * Silences the lint warning for locale-implicit String.format, so numbers follow the device's
     * default locale.
     */
    @SuppressLint("DefaultLocale")
    public final void initViews2() {
    }

}
