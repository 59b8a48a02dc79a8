/*
 * Shows a full-screen share sheet that previews a poster card (image, title, description, style
 * tags and an invite QR code) and sends the rendered card, the raw image, a web page, text or a
 * video to the chosen share target. showPopup must run first: it stores shareType, shareContent,
 * repairedPic and the scene in fields, fills the card, decodes the image on a worker thread, and
 * then shows the popup and sizes the platform grid on the UI thread. Tapping a grid cell leads to
 * copy, report, or writing an image file, and that last path ends in shareTo. shareTo checks the
 * network and installed apps, then drives the per-platform share helpers. Results reach the caller
 * through ShareCallback. Files named by savedImagePath and tempVideoFile are deleted when the
 * popup is dismissed.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.LoraStyleInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.Infos.SharePopInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.share.douyin.DouyinShare;
import com.obvetro.meitubao.share.kuaishou.KuaishouShare;
import com.obvetro.meitubao.share.littleredbook.LittleRedBookShare;
import com.obvetro.meitubao.share.qq.qq.QqShare;
import com.obvetro.meitubao.share.qq.qzone.QzoneShare;
import com.obvetro.meitubao.share.wechat.friends.WechatFriendsShare;
import com.obvetro.meitubao.share.wechat.moments.WechatMomentsShare;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.QrCodeUtil;
import com.obvetro.meitubao.utils.ScreenUtil;
import com.obvetro.meitubao.utils.StringTruncator;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.expandable.ShareExpandableTextView;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.mob.MobSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog for posters share for screenshot and paint adds QR code for share.
 * <p>Note:{@link ShareContent} should NOT be null, at least 'imagePath' should be set.</p>
 */

public class PosterShareDialog implements View.OnClickListener {


    /**
     * Single adapter bound to platformGrid. showPopup only calls notifyDataSetChanged on it after
     * swapping the platforms list, so the grid always reads the current field.
     */
    private PlatformAdapter adapter;
    /**
     * Set by each showPopup call and read later by the cell click handlers and shareTo for the
     * image path, titles, text and URLs. Those handlers dereference it without a null check, so
     * showPopup must have received a non-null value.
     */
    ShareContent shareContent;
    private Activity activity;
    private PopupWindow popupWindow;

    private GridView platformGrid;
    /**
     * Share targets shown in the grid. It starts empty so getCount returns 0 before the first
     * showPopup, and is replaced by the caller's list on the UI thread just before the popup
     * appears.
     */
    private List<SharePopInfo> platforms = new ArrayList<>();
    private ShareExpandableTextView messageView;

    private TextView modelView, titleView;

    private TextView bottomTextView;

    private View bottomView;

    private CheckBox posterCheckBox;

    // 视图中需要展出的帖子信息
    private RLRoundCorner cardView;
    private ConstraintLayout imageLayout;
    private ImageView posterImageView, codeImageView;
    private LinearLayout infoLayout;

    private ShareCallback callback;

    /**
     * Selects what gets shared. Traced through shareTo: 0 shares an image, 1 a web page, 2 a video
     * or a templated message built from repairedPic, and 3 plain text. 4 is handled only by the QQ
     * branch, as a web page. A value of 2 also hides the poster card in showPopup.
     */
    private int shareType = 0;

    /**
     * Set true just before the popup is shown and false on dismissal, through either dismissPopup
     * or the dismiss listener.
     */
    private boolean popupShowing = false;

    /**
     * Path of the most recent image file written for sharing. The dismiss listener deletes
     * whatever file it names, so each new share overwrites it and only the latest file is removed
     * on close.
     */
    private String savedImagePath = null;

    /**
     * Painting record behind the poster. When null, no QR code is drawn, the card stays hidden,
     * the report entry is inert and cell taps fall through to the plain-file branch.
     */
    private RepairedPIC repairedPic;

    /**
     * Scene string from showPopup. It is passed back unchanged in onShareSuccess and decides
     * whether the AI-writing entry is visible.
     */
    private String shareScene;

    /**
     * When true, the unchecked-poster path decodes the local image and stamps a watermark on it
     * instead of copying the file byte for byte.
     */
    private boolean aiGenerated=false;

    // 显示AI写文案
    private TextView writingView;

    /**
     * Inflates the popup layout once, wraps it in a match-parent PopupWindow and wires up the
     * views. The popup can be reused across several showPopup calls because every per-share value
     * lives in fields.
     */
    public PosterShareDialog(final Activity activity) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.popup_poster_share, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Turning clipping off lets the popup window extend past the screen bounds, so the
        // full-screen layout can reach under the system bars.
        popupWindow.setClippingEnabled(false);

        // Touches outside the popup neither dismiss it nor pass through. The window is not
        // focusable, so closing relies on the cancel button, the bottom strip or dismissPopup.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);

        // Cleanup for both image and video shares: it clears the showing flag and deletes the last
        // saved image and the temp video, if they exist, whichever way the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;

                if (savedImagePath != null && new File(savedImagePath).exists()) {
                    new File(savedImagePath).delete();
                }

                // tempVideoFile is a field initialiser, so it exists by the time the constructor
                // runs. A single path is reused for every video share made through this dialog
                // instance.
                if(tempVideoFile.exists()){
                    tempVideoFile.delete();
                }
            }
        });

        platformGrid = (GridView) view.findViewById(R.id.gv_platforms);
        messageView = (ShareExpandableTextView) view.findViewById(R.id.tv_msg);
        modelView = (TextView) view.findViewById(R.id.tv_model);
        writingView = (TextView) view.findViewById(R.id.tv_writing);
        bottomView = view.findViewById(R.id.view_bottom);
        // Bottom strip acts as a tap-to-close area.
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
        // The strip is shown only when the navigation bar reported by ScreenUtil is taller than
        // 10, and it then gets exactly that height. For example, a 0 height (gesture navigation)
        // hides it and 48 gives a 48-high strip.
        if (ScreenUtil.getNavigationBarHeight(activity) > 10) {
            bottomView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
            layoutParams.height = ScreenUtil.getNavigationBarHeight(activity);
            bottomView.setLayoutParams(layoutParams);
        } else {
            bottomView.setVisibility(View.GONE);
        }

        posterCheckBox = (CheckBox) view.findViewById(R.id.cb_poster);
        cardView = (RLRoundCorner) view.findViewById(R.id.card_view);
        imageLayout = (ConstraintLayout) view.findViewById(R.id.cli_image);
        posterImageView = (ImageView) view.findViewById(R.id.iv);
        codeImageView = (ImageView) view.findViewById(R.id.tv_code);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        infoLayout = (LinearLayout) view.findViewById(R.id.lin);

        bottomTextView = (TextView) view.findViewById(R.id.tv_bottom);

        // Default of four columns. showPopup recomputes the column count from the platform list
        // size before each display.
        platformGrid.setNumColumns(4);
        adapter = new PlatformAdapter();
        platformGrid.setAdapter(adapter);
        // Left empty because each cell gets its own click listener in PlatformAdapter.getView, and
        // that listener does all the share handling.
        platformGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Both the cancel button and the AI-writing entry route to this class's onClick, which
        // tells them apart by view id.
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        writingView.setOnClickListener(this);
    }

    /**
     * Prepares and shows the share sheet. It fills the poster card synchronously, then decodes the
     * preview image on ThreadPoolOperator and shows the popup from the UI thread once decoding
     * finishes. The popup therefore appears with a delay that matches the image load. Arguments
     * are stored in fields that the click handlers and shareTo read later. isPainting only changes
     * whether the QR link carries the painting id.
     */
    public void showPopup(final View anchor, final int shareType, final List<SharePopInfo> platforms, final ShareContent shareContent, RepairedPIC repairedPIC, String scene, boolean isPainting) {
        // If the share SDK's privacy status is anything other than 1, a granted result is
        // submitted before any platform helper is used.
        if (MobSDK.getPrivacyGrantedStatus() != 1) {
            MobSDK.submitPolicyGrantResult(true, null);
        }
        shareScene = scene;

        // A null scene leaves the AI-writing entry at whatever visibility it had before. The
        // invite and share-app scenes hide it, and any other scene shows it.
        if (scene != null) {
            if (scene.equals("INVITE_FRIEND") || shareScene.equals("SHARE_APP")) {
                writingView.setVisibility(View.GONE);
            } else {
                writingView.setVisibility(View.VISIBLE);
            }
        }

        // Uses the same navigation bar height as the constructor, but with a threshold of 20. A
        // 15-high bar therefore shows bottomView yet hides bottomTextView.
        int bottom = ScreenUtil.getNavigationBarHeight(activity);
        if (bottom > 20) {
            bottomTextView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = bottomTextView.getLayoutParams();
            layoutParams.height = bottom;
            bottomTextView.setLayoutParams(layoutParams);
        } else {
            bottomTextView.setVisibility(View.GONE);
        }

        this.shareType = shareType;

        this.shareContent = shareContent;

        this.repairedPic = repairedPIC;

        // A QR code is drawn only when repairedPIC is present. It is 500 pixels square, encodes
        // the current user id (and, for paintings, the painting id) into the invite link, and has
        // the app icon placed in the middle. With no record, codeImageView keeps any earlier
        // bitmap.
        if (isPainting) {
            if (repairedPIC != null) {
                codeImageView.setImageBitmap(QrCodeUtil.createQrCode(
                        String.format("https://share.example/invite.html?userId=%s&source=code&paintingId=%s", UserSessionManager.getCurrentUser().getId(), repairedPic.getPaintingsId()), //二维码的内容
                        500,//二维码宽高
                        com.obvetro.meitubao.creator.util.BitmapUtils.toBitmap(activity.getResources().getDrawable(R.drawable.app_icon)))//添加logo图片
                );
            }
        } else {
            if (repairedPIC != null) {
                codeImageView.setImageBitmap(QrCodeUtil.createQrCode(
                        String.format("https://share.example/invite.html?userId=%s&source=code", UserSessionManager.getCurrentUser().getId()), //二维码的内容
                        500,//二维码宽高
                        com.obvetro.meitubao.creator.util.BitmapUtils.toBitmap(activity.getResources().getDrawable(R.drawable.app_icon)))//添加logo图片
                );
            }
        }

        // 海报视图显示

        if (repairedPIC != null && this.shareType != 2) {
            // Collects the tags shown under the description. Type 0 is the base model and type 1
            // is each extra style, built from three parallel JSON values that are read by the same
            // index.
            final List<LoraStyleInfo> loraStyleInfoList = new ArrayList<>();
            Gson gson = new Gson();

            String styleName = repairedPIC.getTagName();
            String loraRate = repairedPIC.getLoraRate();

            // The model entry is added only when the name is non-empty and not the literal "null".
            // Its id comes from the JSON object in getModelId, and if that JSON fails to parse the
            // model tag is skipped.
            if (!TextUtils.isEmpty(repairedPIC.getModelName()) && !repairedPIC.getModelName().equals("null")) {
                try {
                    JSONObject jsonObject = new JSONObject(repairedPIC.getModelId());
                    LoraStyleInfo loraStyleInfo = new LoraStyleInfo(jsonObject.optString("id"), 0, repairedPIC.getModelName(), null,LoraStyleInfo.MAKE_TYPE_PAINTING);
                    loraStyleInfoList.add(loraStyleInfo);
                } catch (JSONException e) {
                }
            }

            // styleName and loraRate are JSON string arrays, and getLoralId is a JSON array of
            // objects with an "id" field. For example, ["Ink","Pastel"], ["0.8","null"] and
            // [{"id":"7"},{"id":"9"}] give two type-1 entries. Any mismatch in length or parse
            // error throws and ends the loop, keeping the entries already added.
            if (!TextUtils.isEmpty(styleName) && !TextUtils.isEmpty(loraRate)) {
                List<String> styleList = gson.fromJson(styleName, new TypeToken<List<String>>() {
                }.getType());
                List<String> rateList = gson.fromJson(loraRate, new TypeToken<List<String>>() {
                }.getType());
                try {
                    for (int i = 0; i < styleList.size(); i++) {
                        JSONObject jsonObject = new JSONArray(repairedPIC.getLoralId()).getJSONObject(i);
                        LoraStyleInfo loraStyleInfo = new LoraStyleInfo(jsonObject.optString("id"), 1, styleList.get(i), rateList.get(i),LoraStyleInfo.MAKE_TYPE_PAINTING);
                        loraStyleInfoList.add(loraStyleInfo);
                    }
                } catch (Exception ex) {
                }
            }

            // A title in 《》 brackets is shown only for records whose control-net type is exactly
            // "network"; all others hide the title row.
            if (!TextUtils.isEmpty(repairedPIC.getControlNetType()) && repairedPIC.getControlNetType().equals("network")) {
                titleView.setVisibility(View.VISIBLE);

                titleView.setText(String.format("《%s》", repairedPIC.getPaintingsTitle()));

            } else {
                titleView.setVisibility(View.GONE);
            }


            // Without a description, both the description and the tag line are hidden, even if
            // tags were parsed. With one, the text is cut by StringTruncator to a width of 45 and
            // a trailing space is appended.
            if (!TextUtils.isEmpty(repairedPIC.getDescribe())) {
                messageView.setVisibility(View.VISIBLE);
                modelView.setVisibility(View.VISIBLE);
                messageView.setExpandableText(StringTruncator.truncateByWidth(repairedPIC.getDescribe(), 45) + " ", true, null);

                SpannableStringBuilder spanContent = new SpannableStringBuilder();
                // Builds one coloured run per tag: green for the model and blue for styles. A
                // style's rate is appended after a colon unless it is empty or "null". For
                // example, the entries above render as "  #Ink:0.8  #Pastel".
                for (int i = 0; i < loraStyleInfoList.size(); i++) {
                    if (loraStyleInfoList.get(i).getType() == 0) {
                        SpannableString spStyle = new SpannableString("  #" + loraStyleInfoList.get(i).getStyleName());

                        spStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#2FAC70")), 0, spStyle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spanContent.append(spStyle);
                    } else {

                        SpannableString spStyle = null;
                        if (loraStyleInfoList.get(i).getLoraRate().equals("null") || TextUtils.isEmpty(loraStyleInfoList.get(i).getLoraRate())) {
                            spStyle = new SpannableString("  #" + loraStyleInfoList.get(i).getStyleName());
                        } else {
                            spStyle = new SpannableString("  #" + loraStyleInfoList.get(i).getStyleName() + ":" + loraStyleInfoList.get(i).getLoraRate());
                        }

                        spStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#538DD4")), 0, spStyle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spanContent.append(spStyle);
                    }
                }
                // Tags can be empty even when a description exists, in which case the tag line is
                // hidden again.
                if (spanContent.length() > 0) {
                    modelView.setVisibility(View.VISIBLE);
                    modelView.setText(spanContent);
                } else {
                    modelView.setVisibility(View.GONE);
                }

            } else {
                modelView.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
            }

            cardView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        }
        // Image decoding runs off the UI thread. The result is handed back through a final local
        // so the UI-thread runnable can capture it.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // An empty image path leaves bitmap null, so the poster image is cleared but the
                // popup still opens.
                if (!TextUtils.isEmpty(shareContent.getImagePath())) {
                    // A remote image is downloaded, written as a quality-100 JPEG to a fixed cache
                    // name, then decoded again from that file scaled to fit the screen. Each
                    // remote preview overwrites the same cache file, and an IOException leaves the
                    // bitmap from the download or null.
                    if (AppUtils.isHttpUrl(shareContent.getImagePath())) {
                        URL shareImageUrl = null;
                        try {
                            shareImageUrl = new URL(shareContent.getImagePath());
                        } catch (MalformedURLException e) {
                        }
                        try {
                            HttpURLConnection conn = (HttpURLConnection) shareImageUrl.openConnection();
                            conn.setDoInput(true);

                            conn.connect();

                            InputStream is = conn.getInputStream();

                            bitmap = BitmapFactory.decodeStream(is);

                            is.close();

                            String cachePath = new File(FileUtil.getExternalOrInternalDir("pic"), "shareUrlPainting.jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, cachePath);

                            bitmap = BitmapUtils.decodeFileToFit(cachePath, DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
                        } catch (IOException e) {
                        }
                    } else {
                        // Local paths are decoded directly, scaled to fit the screen width and
                        // height.
                        bitmap = BitmapUtils.decodeFileToFit(shareContent.getImagePath(), DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
                    }
                }

                final Bitmap loadedBitmap = bitmap;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The poster is updated only under the same condition that made the
                            // card visible. For a remote image the info block is hidden from
                            // non-VIP users and shown otherwise.
                            if (repairedPic != null && PosterShareDialog.this.shareType != 2) {
                                if (AppUtils.isHttpUrl(shareContent.getImagePath()) && !UserSessionManager.isVip()) {
                                    infoLayout.setVisibility(View.GONE);
                                } else {
                                    infoLayout.setVisibility(View.VISIBLE);
                                }
                                posterImageView.setImageBitmap(loadedBitmap);
                                refreshPopup();
                            }

                            if (popupWindow != null) {
                                // Column count from list size: 1 item gives 1 column, 2–3 give 3,
                                // exactly 4 keeps 4, 5–6 give 3, 0 gives 0, and 7 or more keep 4.
                                // getCount also caps the cells at 8, so 10 targets fill two rows
                                // of four.
                                int gridNum = 4;
                                PosterShareDialog.this.platforms = platforms;
                                if (PosterShareDialog.this.platforms.size() == 1) {
                                    gridNum = 1;
                                } else if (PosterShareDialog.this.platforms.size() > 0 && PosterShareDialog.this.platforms.size() < 4) {
                                    gridNum = 3;
                                } else if (PosterShareDialog.this.platforms.size() > 4 && PosterShareDialog.this.platforms.size() <= 6) {
                                    gridNum = 3;
                                } else if (PosterShareDialog.this.platforms.size() != 4 && PosterShareDialog.this.platforms.size() <= 6) {
                                    gridNum = 0;
                                }
                                if (adapter != null) {
                                    platformGrid.setNumColumns(gridNum);
                                    adapter.notifyDataSetChanged();
                                }

                                // The flag is raised before showAtLocation so it is already true
                                // while the window attaches. The popup fills the screen from the
                                // top-left corner of the anchor's window.
                                popupShowing = true;
                                android.view.View contentView = popupWindow.getContentView();
                                // AppUtils.getLeftGravity supplies the horizontal gravity,
                                // combined with TOP so the match-parent window starts at the top
                                // edge.
                                popupWindow.showAtLocation(anchor, AppUtils.getLeftGravity() | Gravity.TOP, 0, 0);

                                // 底部弹出menu的进入动画
                                TranslateAnimation showAnim = new TranslateAnimation(
                                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                                        Animation.RELATIVE_TO_PARENT, 1f, Animation.ABSOLUTE, 100f);
                                // The first animation has zero duration and only places the grid
                                // items and the cancel button 100 pixels lower. When it ends, a
                                // 150 ms bounce brings them from 100 pixels back to 0, and the
                                // grid items start 0.1 of the duration apart.
                                showAnim.setDuration(0);
                                showAnim.setRepeatCount(0);
                                showAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        TranslateAnimation menuAnimation = new TranslateAnimation(
                                                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                                                Animation.ABSOLUTE, 100f, Animation.ABSOLUTE, 0f);
                                        menuAnimation.setDuration(150);
                                        menuAnimation.setRepeatCount(0);
                                        menuAnimation.setInterpolator(new BounceInterpolator());

                                        android.view.View contentView = popupWindow.getContentView();
                                        GridView gv = (GridView) contentView.findViewById(R.id.gv_platforms);
                                        LayoutAnimationController controller = new LayoutAnimationController(menuAnimation);
                                        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
                                        controller.setDelay(0.1f);
                                        gv.setLayoutAnimation(controller);

                                        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
                                        tvCancel.setAnimation(menuAnimation);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });

                                // The zero-length placement animation becomes the grid's layout
                                // animation, with no per-item delay, so every cell starts offset
                                // together before the bounce takes over.
                                GridView gv = (GridView) contentView.findViewById(R.id.gv_platforms);
                                LayoutAnimationController controller = new LayoutAnimationController(showAnim);
                                controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
                                controller.setDelay(0f);
                                gv.setLayoutAnimation(controller);

                                TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
                                tvCancel.setAnimation(showAnim);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called after the poster bitmap is set. It currently does nothing, so the poster shows only
     * through setImageBitmap.
     */
    private void refreshPopup() {
    }

    /**
     * The callback can be null. Every call site checks before invoking it.
     */
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the flag and closes the window, which also triggers the dismiss listener's file
     * cleanup. Exceptions from dismissing, for example when the window is not attached, are
     * printed and ignored.
     */
    public void dismissPopup() {
        try {
            if (popupWindow != null) {
                popupShowing = false;
                popupWindow.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adapts the platforms field to grid cells. Each cell's click listener carries the whole share
     * flow for its target, because the grid-level item listener is empty.
     */
    private class PlatformAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows at most 8 targets. For 9 or more, only the first 8 in list order appear.
            int mCount = platforms.size();
            if (mCount >= 8) {
                return 8;
            }
            return mCount;
        }

        /**
         * getItem and getItemId return placeholders; getView reads platforms directly by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard holder recycling: a new cell is inflated and its three views are cached in
            // a tag, while a recycled cell reuses its tag. The text size is set only on inflation
            // because recycled cells keep it.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.gridview_platforms2, null);
                holder.setIcon((ImageView) convertView.findViewById(R.id.iv_icon));
                holder.setNameView((TextView) convertView.findViewById(R.id.tv_name));
                holder.setDividerView(convertView.findViewById(R.id.view_divider));
                convertView.setTag(holder);

                DeviceUtils.setTextSizeSp(holder.getNameView(), 2.2f);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SharePopInfo platform = platforms.get(position);
            int iconId = platform.getShareIcon();
            holder.getIcon().setImageResource(iconId);

            // Names are compared with localised string resources, so routing depends on the
            // target's display name exactly matching the app's own strings.
            final String shareName = platform.getShareName();
            holder.getNameView().setText(shareName);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copy does no file work here and reports success straight away with the code
                    // "Copy". Acting on it is up to the callback.
                    if (shareName.equals(activity.getString(R.string.share_copy))) {

                        if (callback != null) {
                            callback.onShareSuccess("Copy", shareType, shareScene);
                        }
                    } else if (shareName.equals(activity.getString(R.string.report))&&repairedPic!=null) {
                        new ReportDialog(activity, new ReportDialog.ReportListener() {
                            @Override
                            public void onSubmit(final String reason) {
                                ThreadPoolOperator.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The record's user id string is parsed as an Integer
                                            // here, so a non-numeric id throws inside the caught
                                            // block.
                                            MeituApi.getInstance().reportPainting(Integer.valueOf(repairedPic.getUserId()), repairedPic.getPaintingsId(), reason);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToastInApp("已举报");
                                                }
                                            });
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show();

                        dismissPopup();

                    } else {
                        // Poster-eligible shares branch on the checkbox. When checked, the
                        // on-screen card is rendered to a file. When unchecked, the underlying
                        // image is fetched or copied on a worker thread.
                        if (repairedPic != null && shareType != 2) {
                            if (posterCheckBox.isChecked()) {

                                if (cardView != null) {
                                    // Draws the card as currently laid out into an ARGB_8888
                                    // bitmap of the same size. This needs the card to have a
                                    // nonzero size, since createBitmap rejects zero dimensions.
                                    Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.ARGB_8888);

                                    Canvas canvas = new Canvas(bitmap);
                                    cardView.draw(canvas);

                                    // This target gets a file in the public pictures directory.
                                    // All others get one under the temp_pic directory. The
                                    // millisecond timestamp name keeps successive shares apart,
                                    // and only the latest one is deleted on dismiss.
                                    if (shareName.equals(activity.getString(R.string.ssdk_kuaishou))) {
                                        savedImagePath = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();

                                    } else {
                                        savedImagePath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".jpg").getAbsolutePath();

                                    }

                                    // Saved as a quality-100 JPEG and shared from the UI thread,
                                    // because this branch does no background work.
                                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, savedImagePath);
                                    if (savedImagePath != null) {
                                        shareTo(shareName, savedImagePath);
                                    }
                                }
                            } else {
                                // Runs off the UI thread because it may download. shareTo is
                                // therefore called from the worker thread in this branch.
                                ThreadPoolOperator.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The target file is always in the pictures directory
                                        // here, whatever the platform, and its path is published
                                        // to savedImagePath before it is written.
                                        final String imagePath = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                        savedImagePath = imagePath;

                                        // A remote image is downloaded again rather than reusing
                                        // the preview cache. On IOException the failure callback
                                        // is posted to the UI thread with the code from
                                        // toPlatformCode.
                                        if (AppUtils.isHttpUrl(shareContent.getImagePath())) {
                                            URL shareImageUrl = null;
                                            try {
                                                shareImageUrl = new URL(shareContent.getImagePath());
                                            } catch (MalformedURLException e) {
                                            }
                                            try {
                                                HttpURLConnection conn = (HttpURLConnection) shareImageUrl.openConnection();
                                                conn.setDoInput(true);

                                                conn.connect();

                                                InputStream is = conn.getInputStream();

                                                Bitmap bitmap = BitmapFactory.decodeStream(is);

                                                is.close();

                                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, imagePath);
                                                if (imagePath != null) {
                                                    shareTo(shareName, imagePath);
                                                }
                                            } catch (IOException e) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (callback != null) {
                                                            callback.onShareFailed(toPlatformCode(shareName), "分享失败~");
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            // With aiGenerated set, the local image is decoded,
                                            // stamped with an "AI生成" watermark and re-encoded as
                                            // JPEG. Otherwise the file is copied unchanged.
                                            if(aiGenerated){
                                                Bitmap bitmap = BitmapUtils.decodeSafeArgb(shareContent.getImagePath());
                                                bitmap=BitmapUtils.addDefaultWatermark(bitmap,"AI生成");

                                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap,imagePath  );
                                            }else {
                                                FileUtil.copyFile(shareContent.getImagePath(), imagePath);
                                            }
                                            if (imagePath != null) {
                                                shareTo(shareName, imagePath);
                                            }
                                        }
                                    }
                                });
                            }
                        } else {

                            // For video shares (type 2) the current savedImagePath is passed as
                            // is. The video branches in shareTo work from repairedPic's video
                            // path, not this file.
                            if (shareType == 2) {
                                shareTo(shareName, savedImagePath);
                            } else {

                                // Same directory rule as the poster branch: this target goes to
                                // the public pictures directory, and others go to temp_pic.
                                if (shareName.equals(activity.getString(R.string.ssdk_kuaishou))) {
                                    savedImagePath = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();

                                } else {
                                    savedImagePath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                }


                                // The source is copied as a local file path. Unlike the unchecked
                                // poster branch, remote paths are not downloaded here.
                                FileUtil.copyFile(shareContent.getImagePath(), savedImagePath);
                                if (savedImagePath != null) {
                                    shareTo(shareName, savedImagePath);
                                }
                            }
                        }

                    }
                }
            });
            // The divider is made visible on every bind, so recycled cells never keep a hidden
            // state.
            holder.getDividerView().setVisibility(View.VISIBLE);
            return convertView;
        }
    }

    /**
     * Maps a display name to the platform code used in callbacks by comparing it with each
     * localised string. For example, the WeChat moments string gives "WechatMoments". Names with
     * no match, including the red-book, short-video and other app targets, give "", which
     * suppresses onShareStart.
     */
    private String toPlatformCode(String platformName) {
        if (platformName.equals(activity.getString(R.string.share_qq))) {
            return "QQ";
        } else if (platformName.equals(activity.getString(R.string.share_qq_zone))) {
            return "QZone";
        } else if (platformName.equals(activity.getString(R.string.share_wechat))) {
            return "Wechat";
        } else if (platformName.equals(activity.getString(R.string.share_wechat_moment))) {
            return "WechatMoments";
        } else if (platformName.equals(activity.getString(R.string.share_facebook))) {
            return "Facebook";
        } else if (platformName.equals(activity.getString(R.string.share_twitter))) {
            return "Twitter";
        } else if (platformName.equals(activity.getString(R.string.share_copy))) {
            return "Copy";
        } else if (platformName.equals(activity.getString(R.string.share_email))) {
            return "Email";
        } else if (platformName.equals(activity.getString(R.string.share_short_message))) {
            return "Message";
        } else {
            return "";
        }
    }

    /**
     * Single temp target for converted videos. Its name is fixed when the dialog is created, so
     * repeated video shares overwrite the same file, and the dismiss listener removes it.
     */
    File tempVideoFile = new File(FileUtil.getExternalFilesSubDir("temp_pic"), System.currentTimeMillis() + ".mp4");

    /**
     * Sends one share to the named target using the current shareType. It may be called from the
     * UI thread or from a worker thread. It first rejects the share when there is no network or
     * the target app is missing, then builds the platform helper with a listener that forwards to
     * the callback. onShareStart fires last, after the share has been dispatched.
     */
    public void shareTo(String shareName, final String path) {

        // A network type of 0 is treated as offline. The toast is posted with runOnUiThread
        // because this method can run on a worker thread.
        if (NetworkUtil.getNetworkType() == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastInApp("请检查网络连接");
                }
            });
            return;
        }

        final String platformCode = toPlatformCode(shareName);

        // 检测目标应用是否已安装
        if (shareName.equals(activity.getString(R.string.share_qq)) || shareName.equals(activity.getString(R.string.share_qq_zone))) {
            boolean hadInstalledQQ = true;
            try {
                activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                hadInstalledQQ = false;
            }

            if (!hadInstalledQQ) {
                if (callback != null) {
                    callback.onShareFailed(platformCode, "未安装QQ");
                }
                return;
            }
        } else if (shareName.equals(activity.getString(R.string.share_wechat)) || shareName.equals(activity.getString(R.string.share_wechat_moment))) {
            boolean hadInstalledWechat = true;
            try {
                activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                hadInstalledWechat = false;
            }

            if (!hadInstalledWechat) {
                if (callback != null) {
                    callback.onShareFailed(platformCode, activity.getString(R.string.warning_wx_app_not_installed));
                }
                return;
            }
        } else if (shareName.equals(activity.getString(R.string.ssdk_littleredbook))) {
            boolean hadInstalledWechat = true;
            try {
                activity.getPackageManager().getPackageInfo("com.xingin.xhs", 0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                hadInstalledWechat = false;
            }

            if (!hadInstalledWechat) {
                if (callback != null) {
                    callback.onShareFailed(platformCode, activity.getString(R.string.warning_xiaohongshu_app_not_installed));
                }
                return;
            }
        } else if (shareName.equals(activity.getString(R.string.ssdk_douyin))) {
            boolean hadInstalledWechat = true;
            try {
                activity.getPackageManager().getPackageInfo("com.ss.android.ugc.aweme", 0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                hadInstalledWechat = false;
            }

            if (!hadInstalledWechat) {
                if (callback != null) {
                    callback.onShareFailed(platformCode, activity.getString(R.string.warning_douyin_app_not_installed));
                }
                return;
            }
        }else if (shareName.equals(activity.getString(R.string.ssdk_kuaishou))) {
            boolean hadInstalledWechat = true;
            try {
                activity.getPackageManager().getPackageInfo("com.smile.gifmaker", 0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                hadInstalledWechat = false;
            }

            if (!hadInstalledWechat) {
                if (callback != null) {
                    callback.onShareFailed(platformCode, activity.getString(R.string.warning_kuaishou_app_not_installed));
                }
                return;
            }
        }

        // Reads the share fields once into finals so the listener and worker runnables below can
        // capture them.
        final String title = shareContent.getTitle();
        final String titleUrl = shareContent.getTitleUrl();
        final String text = shareContent.getText();
        shareContent.getSite();
        final String siteUrl = shareContent.getSiteUrl();
        final String imageUrl = shareContent.getImageUrl();
        final Bitmap imageBitmap = shareContent.getImageBitmap();

        shareContent.getOriginTitleUrl();

        final ShareContent shareInfo = new ShareContent();

        if (shareName.equals(activity.getString(R.string.share_qq))) {
            shareInfo.setTitle(title);
            shareInfo.setTitleUrl(titleUrl);
            shareInfo.setText(text);
            shareInfo.setImagePath(path);

            QqShare qqShare = new QqShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    DebugLog.info("QQShare----onComplete");

                    if (callback != null) {
                        callback.onShareSuccess("QQ", shareType, shareScene);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    DebugLog.info("QQShare----onError");
                    if (callback != null) {
                        callback.onShareFailed("QQ",  throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    DebugLog.info("QQShare----onCancel");
                    if (callback != null) {
                        callback.onShareCancel();
                    }
                }
            });
            // Type 0 shares the bitmap, path and URL together, letting the helper pick its source.
            // Types 1, 3 and 4 share a web page built from title, text and siteUrl.
            if (this.shareType == 0) {
                qqShare.shareImage(imageBitmap, path, imageUrl);
            } else if (this.shareType == 1) {
                qqShare.shareWebPage(title, text, siteUrl);
            } else if (this.shareType == 2) {

                // The video message comes from an AppConfig format string. When the record belongs
                // to the current user, it is filled with the label, title and painting id.
                // Otherwise the owner's nickname goes first. For QQ the same message is used as
                // both the page text and the URL argument.
                String msg;

                // repairedPic is dereferenced without a check, so type 2 requires showPopup to
                // have received a record.
                if (repairedPic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
                    msg = String.format(AppConfig.paintingShareTemplate, "视频作品", repairedPic.getPaintingsTitle(), repairedPic.getPaintingsId());
                } else {
                    msg = String.format(AppConfig.discoveryShareTemplate, repairedPic.getNickName(), "视频作品", repairedPic.getPaintingsTitle(), repairedPic.getPaintingsId());
                }

                qqShare.shareWebPage(title, msg, msg);
            }else if (shareType == 3) {
                qqShare.shareWebPage(title, text, siteUrl);
            } else if (shareType == 4) {
                qqShare.shareWebPage(title, text, siteUrl);
            }
        } else if (shareName.equals(activity.getString(R.string.share_qq_zone))) {
            shareInfo.setTitleUrl(titleUrl);
            if (!TextUtils.isEmpty(text)) {
                shareInfo.setText(text);
                shareInfo.setTitle(title);
            } else {
                shareInfo.setText(title);
                shareInfo.setTitle("");
            }
            shareInfo.setImagePath(path);

            QzoneShare qzoneShare = new QzoneShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    DebugLog.info("QQZoneShare-----onComplete");

                    if (callback != null) {
                        callback.onShareSuccess("Wechat", shareType, shareScene);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    DebugLog.info("QQZoneShare-----onError");
                    if (callback != null) {
                        callback.onShareFailed("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    DebugLog.info("QQZoneShare-----onCancel");
                    if (callback != null) {
                        callback.onShareCancel();
                    }
                }
            });
            // For this target, types 2 and 3 share plain text rather than a web page, and other
            // values send nothing.
            if (shareType == 0) {
                qzoneShare.shareImage(imageBitmap, text, path, imageUrl);
            } else if (shareType == 1) {
                qzoneShare.shareWebPage(title, text, siteUrl, imageUrl, imageBitmap);
            } else if (shareType == 2) {
                String msg;

                if (repairedPic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
                    msg = String.format(AppConfig.paintingShareTemplate, "视频作品", repairedPic.getPaintingsTitle(), repairedPic.getPaintingsId());
                } else {
                    msg = String.format(AppConfig.discoveryShareTemplate, repairedPic.getNickName(), "视频作品", repairedPic.getPaintingsTitle(), repairedPic.getPaintingsId());
                }
                qzoneShare.shareText(title, msg);
            }  else if (shareType == 3) {
                qzoneShare.shareText(title, text);
            }
        } else if (shareName.equals(activity.getString(R.string.share_wechat))) {
            WechatFriendsShare wechatShare = new WechatFriendsShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    if (callback != null) {
                        callback.onShareSuccess("Wechat", shareType, shareScene);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onShareFailed("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onShareCancel();
                    }
                }
            });
            // The WeChat helpers follow the same pattern: image for 0, web page for 1, templated
            // video message as text for 2, and plain text for 3.
            if (shareType == 0) {
                wechatShare.shareImage(title, text, imageBitmap, path, imageUrl);
            } else if (shareType == 1) {
                wechatShare.shareWebPage(title, text, siteUrl, imageUrl, imageBitmap);
            } else if (shareType == 2) {
                String msg;

                if (repairedPic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
                    msg = String.format(AppConfig.paintingShareTemplate, "视频作品", repairedPic.getPaintingsTitle(), repairedPic.getPaintingsId());
                } else {
                    msg = String.format(AppConfig.discoveryShareTemplate, repairedPic.getNickName(), "视频作品", repairedPic.getPaintingsTitle(), repairedPic.getPaintingsId());
                }
                wechatShare.shareText(title, msg);
            }  else if (shareType == 3) {
                wechatShare.shareText(title, text);
            }

        } else if (shareName.equals(activity.getString(R.string.share_wechat_moment))) {
            WechatMomentsShare wechatMomentsShare = new WechatMomentsShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    if (callback != null) {
                        callback.onShareSuccess("Wechat", shareType, shareScene);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onShareFailed("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onShareCancel();
                    }
                }
            });
            if (shareType == 0) {
                wechatMomentsShare.shareImage(text, imageBitmap, path, imageUrl);
            } else if (shareType == 1) {
                wechatMomentsShare.shareWebPage(title, text, siteUrl, imageUrl, imageBitmap);
            } else if (shareType == 2) {
                String msg;

                if (repairedPic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
                    msg = String.format(AppConfig.paintingShareTemplate, "视频作品", repairedPic.getPaintingsTitle(), repairedPic.getPaintingsId());
                } else {
                    msg = String.format(AppConfig.discoveryShareTemplate, repairedPic.getNickName(), "视频作品", repairedPic.getPaintingsTitle(), repairedPic.getPaintingsId());
                }
                wechatMomentsShare.shareText(title, msg);
            } else if (shareType == 3) {
                wechatMomentsShare.shareText(title, text);
            }
        } else if (shareName.equals(activity.getString(R.string.ssdk_littleredbook))) {

            LittleRedBookShare littleRedBookShare = new LittleRedBookShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    if (callback != null) {
                        callback.onShareSuccess("Wechat", shareType, shareScene);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onShareFailed("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onShareCancel();
                    }
                }
            });
            // Only images (type 0) and videos (type 2) are handled here. Types 1 and 3 build the
            // helper and send nothing. The video is passed straight as a Uri of the record's video
            // path, without conversion.
            if (shareType == 0) {
                littleRedBookShare.shareImage(activity, path);
            } else if (shareType == 2) {

                if (repairedPic != null) {
                    littleRedBookShare.shareVideo(activity, Uri.parse(repairedPic.getVideoPath()));
                }
            }
        } else if (shareName.equals(activity.getString(R.string.ssdk_douyin))) {
            DouyinShare douyinShare = new DouyinShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    if (callback != null) {
                        callback.onShareSuccess("Wechat", shareType, shareScene);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onShareFailed("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onShareCancel();
                    }
                }
            });
            // Images are shared from the local file path. Videos are first converted by the
            // server, with a loading dialog covering the wait.
            if (shareType == 0) {
                douyinShare.shareImage(activity, path);
            } else if (shareType == 2) {
                if (repairedPic != null) {
                    // The loading dialog is shown on the calling thread before the worker starts,
                    // and is dismissed on the UI thread on both success and failure.
                    final LoadingDialog2 loadingDialog=new LoadingDialog2(activity,"请稍后~",false,false,false);
                    loadingDialog.showDialog();
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The server returns the converted video as Base64 text. It is
                                // decoded and written over tempVideoFile, and the stream is closed
                                // in finally even if the write fails.
                                String str = MeituApi.getInstance().convertWebmToMp4(repairedPic.getVideoPath(), true);

                                DebugLog.info("视频保存地址" + tempVideoFile.getAbsolutePath());

                                // 服务端返回 Base64 编码的视频内容，写入临时文件后分享
                                byte[] buff = Base64.decode(str, Base64.DEFAULT);
                                FileOutputStream fos = new FileOutputStream(tempVideoFile);
                                try {
                                    fos.write(buff);
                                } finally {
                                    fos.close();
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismissDialog();

                                        // This helper takes an array of paths, so the single temp
                                        // file is wrapped in a one-element array.
                                        douyinShare.shareVideos(activity, new String[]{tempVideoFile.getAbsolutePath()});
                                    }
                                });

                            } catch (Exception ex) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismissDialog();
                                        if (callback != null) {
                                            callback.onShareFailed("Wechat", "分享失败~");
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

            }
        }else if (shareName.equals(activity.getString(R.string.ssdk_kuaishou))) {
            KuaishouShare douyinShare = new KuaishouShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    if (callback != null) {
                        callback.onShareSuccess("Wechat", shareType, shareScene);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onShareFailed("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onShareCancel();
                    }
                }
            });
            if (shareType == 0) {
                // The two empty strings are passed as the helper's extra arguments alongside the
                // image path.
                douyinShare.shareImage(activity, path, "", "");
            } else if (shareType == 2) {
                if (repairedPic != null) {
                    final LoadingDialog2 loadingDialog=new LoadingDialog2(activity,"请稍后~",false,false,false);
                    loadingDialog.showDialog();
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Same conversion as the previous target, but with the flag false.
                                // The result is shared through the single-path shareVideo.
                                String str = MeituApi.getInstance().convertWebmToMp4(repairedPic.getVideoPath(), false);

                                DebugLog.info("视频保存地址" + tempVideoFile.getAbsolutePath());

                                // 服务端返回 Base64 编码的视频内容，写入临时文件后分享
                                byte[] buff = Base64.decode(str, Base64.DEFAULT);
                                FileOutputStream fos = new FileOutputStream(tempVideoFile);
                                try {
                                    fos.write(buff);
                                } finally {
                                    fos.close();
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismissDialog();

                                        douyinShare.shareVideo(activity, tempVideoFile.getAbsolutePath());
                                    }
                                });

                            } catch (Exception ex) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismissDialog();
                                        if (callback != null) {
                                            callback.onShareFailed("Wechat", "分享失败~");
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }

        }

        // Fires only for targets that toPlatformCode recognises. Because it runs after the helper
        // calls, a synchronous success or failure callback can arrive before onShareStart.
        if (callback != null && !TextUtils.isEmpty(platformCode)) {
            callback.onShareStart(platformCode);
        }
    }

    /**
     * Handles the cancel button and the AI-writing entry. Both ids are tested independently rather
     * than with else-if.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismissPopup();
        }
        if (v.getId() == R.id.tv_writing) {
            // The writing dialog opens only when the record has keywords. Errors while
            // constructing or showing it are swallowed.
            if (repairedPic != null && repairedPic.getKeyWords() != null) {
                try {
                    new AIWritingDialog(activity, repairedPic.getKeyWords()).show();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Caches the icon, name and divider of a grid cell so recycled cells skip findViewById. The
     * setters return their argument for chaining.
     */
    private class ViewHolder {
        private ImageView icon;
        private TextView nameView;
        private View dividerView;

        ImageView getIcon() {
            return icon;
        }

        private ImageView setIcon(ImageView icon) {
            this.icon = icon;
            return icon;
        }

        TextView getNameView() {
            return nameView;
        }

        TextView setNameView(TextView nameView) {
            this.nameView = nameView;
            return nameView;
        }

        View getDividerView() {
            return dividerView;
        }

        View setDividerView(View dividerView) {
            this.dividerView = dividerView;
            return dividerView;
        }

    }

    /**
     * Events reported to the host. Platform strings are the codes used in shareTo's listeners, and
     * several targets report under the WeChat code.
     */
    public interface ShareCallback {
        // 分享按钮点击后
        void onShareStart(String platform);

        /**
         * shareType and shareScene echo the values that were active when the share finished, so
         * the host can tell which kind of content and which scene succeeded.
         */
        void onShareSuccess(String platform, int shareType, String shareScene);

        /**
         * The message is either a fixed user-facing text (not installed, share failed) or the SDK
         * throwable's message, which may be null.
         */
        void onShareFailed(String platform, String message);

        /**
         * Called when the user backs out in the target app. It carries no platform code, so the
         * host cannot tell which target was cancelled.
         */
        void onShareCancel();
    }

}
