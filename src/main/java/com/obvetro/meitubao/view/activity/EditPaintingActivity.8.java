package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.ConnectListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.TextToImageInfo;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.OptimizeDialog;
import com.obvetro.meitubao.view.ui.pop.PaintingRedrawDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import java.util.ArrayList;
import java.util.List;

/**
 * This screen shows one repaired picture with a doodle layer and a row of action items. Taps
 * either switch the doodle between edit and paint mode, run the enlarge job in the background, or
 * open another screen with the picture's chosen image.
 */
public class EditPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.OnDoodleListener,
        ConnectListener {
    //-------------view-------------
    public ConstraintLayout toolbarLayout;
    public TextView titleText, subtitleText;
    public ImageView imageView;
    public ConstraintLayout bottomLayout;
    public ConstraintLayout controlLayout;
    public RecyclerView modelRecycler;

    //---------------int string----------
    public String title;
    public String beforePath;
    public final int msgShowDialog;
    //--------data------------

    public int brushColor;
    /**
     * This starts false for every new instance of the activity.
     */
    public boolean isEdited = false;

    //-----------class-----------
    public PaintingRedrawDialog modelDialog;
    public DoodleView doodleView;

    public LoadingDialog2 progressDialog3;

    public UpdateNumberBroadcast updateReceiver;

    public Bitmap bitmap2;
    public DoodleController doodleController;
    public final int maxHeight;


    /**
     * This adapter lists the actions offered for the current painting. Each item's type picks what
     * a tap does, and brushColor marks which item is highlighted.
     */
    public class MoreAdapter extends RecyclerView.Adapter<Holder> {
        public List<SendTypeInfo> items = new ArrayList<>();
        public final Object lock = new Object();

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            // Binding reads items under lock so the list cannot be swapped or resized between the
            // bounds check and items.get().
            synchronized (lock) {
                // 检查position是否在有效范围内
                if (position < 0 || position >= items.size()) {
                    Log.e("MoreAdapter", "onBindViewHolder: position out of bounds, position=" + position + ", size=" + items.size());
                    return;
                }

                SendTypeInfo info = items.get(position);
                holder.paintingImage.setImageResource(info.getIvPath());
                holder.messageText.setText(info.getMsg());

                // pointsTip is hidden on every bind; no branch here ever makes it visible.
                holder.pointsTip.setVisibility(View.GONE);

                // brushColor holds the adapter position of the highlighted item, not a colour.
                // Only cases 0 and 9 assign it, so only those two items can become highlighted.
                if (brushColor == position) {
                    holder.itemLayout.setBackgroundResource(R.drawable.background_selected);
                    holder.messageText.setTextColor(getResources().getColor(R.color.green));
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.background_normal);
                    holder.messageText.setTextColor(getResources().getColor(R.color.tv_color));
                }
                // Only type 11 shows the illustrate icon. Every other type hides it explicitly,
                // because a recycled holder may still show it from an earlier type-11 item.
                if (info.getType() == 11) {
                    holder.illustrateImage.setVisibility(View.VISIBLE);
                    holder.illustrateImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditPaintingActivity.getHintDialog(EditPaintingActivity.this).show();
                        }
                    });
                } else {
                    holder.illustrateImage.setVisibility(View.GONE);
                }

                // A new listener is attached on every bind. Each one captures the info and
                // position from its own bind, so a recycled holder never acts on an older item's
                // type.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (info.getType()) {
                            case 0:
                            {
                                // Cases 0 and 9 differ only in the list used (recentModelList or
                                // modelList) and the doodle mode they set. Nothing is pushed to
                                // modelDialog unless the dialog exists and the list has at least
                                // one entry.
                                if (modelDialog != null && AppConfig.recentModelList != null && AppConfig.recentModelList.size() > 0) {
                                    if (EditPaintingActivity.getModel(EditPaintingActivity.this) != null) {
                                        boolean isExist = false;
                                        // Null entries are skipped when searching for the current
                                        // model's id. If the id is missing, or no model is
                                        // selected, the first list entry becomes the selection. So
                                        // setModels always gets a model that is in the list it
                                        // receives.
                                        for (int i = 0; i < AppConfig.recentModelList.size(); i++) {
                                            if (AppConfig.recentModelList.get(i) != null) {
                                                if (AppConfig.recentModelList.get(i).getId().equals(EditPaintingActivity.getModel(EditPaintingActivity.this).getId())) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isExist) {
                                            if (AppConfig.recentModelList.size() > 0) {
                                                EditPaintingActivity.setSelectedModel(EditPaintingActivity.this, AppConfig.recentModelList.get(0));
                                            }
                                        }
                                    } else {
                                        if (AppConfig.recentModelList.size() > 0) {
                                            EditPaintingActivity.setSelectedModel(EditPaintingActivity.this, AppConfig.recentModelList.get(0));
                                        }
                                    }
                                    // setModels runs after any reselection, so the dialog opens on
                                    // the corrected model and not the stale one.
                                    modelDialog.setModels(AppConfig.recentModelList, EditPaintingActivity.getModel(EditPaintingActivity.this));
                                }

                                // This leaves paint mode for edit mode and hides the brush panel
                                // and seek bar. It is the reverse of case 9.
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setPaintMode(false);
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setEditMode(true);
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).refresh();
                                EditPaintingActivity.getPaintLayout(EditPaintingActivity.this).setVisibility(View.GONE);
                                EditPaintingActivity.getSeekBar(EditPaintingActivity.this).setVisibility(View.GONE);
                                brushColor = position;
                                notifyDataSetChanged();
                            }
                            break;
                            case 1: {
                                // The save dialog is shown before the job is queued. The
                                // background thread never touches views; it only posts a Message
                                // to the activity's handler.
                                EditPaintingActivity.getSaveDialog(EditPaintingActivity.this).setMessage("正在高清放大中");
                                EditPaintingActivity.getSaveDialog(EditPaintingActivity.this).show();
                                ThreadPoolOperator.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            TextToImageInfo result = MeituApi.getInstance().amplifyImage(EditPaintingActivity.getPictureName(EditPaintingActivity.this));
                                            result.setTaskId(EditPaintingActivity.getPictureName(EditPaintingActivity.this));
                                            Message msg = new Message();
                                            // Message code 261 carries the TextToImageInfo in obj
                                            // and the tab index in arg1. The task id is
                                            // overwritten with the picture name before posting, so
                                            // the handler receives the name used for the request.
                                            msg.what = 261;
                                            msg.obj = result;
                                            msg.arg1 = EditPaintingActivity.getTabIndex(EditPaintingActivity.this);
                                            EditPaintingActivity.getHandler(EditPaintingActivity.this).sendMessage(msg);
                                        } catch (AppException appException) {
                                            Message msg_2 = new Message();
                                            msg_2.what = 272;
                                            msg_2.obj = appException.getMessage();
                                            EditPaintingActivity.getHandler(EditPaintingActivity.this).sendMessage(msg_2);
                                        }
                                    }
                                });
                            }

                            break;
                            case 2:// 更多细节
                            {
                                // The preference is cleared before the dialog is shown, so the
                                // explanation dialog appears at most once per stored flag. Every
                                // later tap goes straight to the cost check in the else branch.
                                if (AppPrefs.getInstance().getBoolean("SHOW_NICETY_DIALOG")) {
                                    AppPrefs.getInstance().put("SHOW_NICETY_DIALOG", Boolean.FALSE);
                                    new OptimizeDialog(EditPaintingActivity.this, "更多细节", "提高画作1.5倍长宽比（分辨率），使图片小细节更加精致，适用于真人画风的画作。", new OptimizeDialog.Callback() {
                                        @Override
                                        public void onBack() {
                                            // VIP users are charged getCostPoints() and others
                                            // getNotVipCostPoints(). The check allows an exact
                                            // balance. For example, a cost of 10 proceeds with 10
                                            // diamonds, and 9 diamonds shows the message instead.
                                            int cannotPayPoints = UserSessionManager.isVip() ? EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getCostPoints() : EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getNotVipCostPoints();
                                            if (UserSessionManager.getCurrentUser().getDiamonds() >= cannotPayPoints){
                                                EditPaintingActivity.reloadPainting(EditPaintingActivity.this);
                                            }else {
                                                EditPaintingActivity.showMessage(EditPaintingActivity.this, 1, "更多细节");
                                            }
                                        }
                                    }).show();
                                } else {
                                    int cannotPayPoints = UserSessionManager.isVip() ? EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getCostPoints() : EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getNotVipCostPoints();
                                    if (UserSessionManager.getCurrentUser().getDiamonds() >= cannotPayPoints){
                                        EditPaintingActivity.reloadPainting(EditPaintingActivity.this);
                                    }else {
                                        EditPaintingActivity.showMessage(EditPaintingActivity.this, 1, "更多细节");
                                    }
                                }


                            }

                            break;
                            case 3:

                                Intent intent_select = new Intent(EditPaintingActivity.this, AIExtendActivity.class);
                                intent_select.putExtra("JUMP_TYPE", 0);
                                // The tab index is passed along so the next screen starts on the
                                // same image position.
                                intent_select.putExtra("selectPositionItem", EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                // The picture is handed to the next screen through
                                // RepairedPicStore, not as an intent extra. It is stored before
                                // startActivity so the new activity can read it when it starts.
                                RepairedPicStore.getInstance().setRepairedPic(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this));
                                startActivity(intent_select);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                break;

                            case 4:// AI换脸
                                Intent intent_face = new Intent(EditPaintingActivity.this, AIFaceActivity.class);
                                intent_face.putExtra("JUMP_TYPE", 0);
                                intent_face.putExtra("selectPositionItem", EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                // The same starting image is chosen in every branch that opens an
                                // editor. If image_list is a non-empty JSON string array and the
                                // tab index is inside it, that entry is used; otherwise getPath()
                                // is used. For example, with 3 entries, tab 2 picks the third
                                // entry and tab 3 falls back to getPath().
                                intent_face.putExtra("TaskId", EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPaintingsId());

                                String startPath_2;
                                if (!TextUtils.isEmpty(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list())) {
                                    // A malformed image_list makes Gson throw here, on the main
                                    // thread, before any fallback is reached.
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.getTabIndex(EditPaintingActivity.this) >= 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) < smallList.size()) {
                                            startPath_2 = smallList.get(EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                        } else {
                                            startPath_2 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                        }
                                    } else {
                                        startPath_2 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                    }
                                } else {
                                    startPath_2 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                }
                                // The chosen image goes under "targetPath" here. Cases 5, 6, 7 and
                                // 8 use "originalPath" for the same value.
                                intent_face.putExtra("targetPath", startPath_2);

                                RepairedPicStore.getInstance().setRepairedPic(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this));
                                startActivity(intent_face);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                break;
                            case 5:
                                Intent intent_change = new Intent(EditPaintingActivity.this, DaubActivity.class);

                                String startPath;

                                if (!TextUtils.isEmpty(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.getTabIndex(EditPaintingActivity.this) >= 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) < smallList.size()) {
                                            startPath = smallList.get(EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                        } else {
                                            startPath = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                        }
                                    } else {
                                        startPath = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                    }
                                } else {
                                    startPath = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                }
                                intent_change.putExtra("originalPath", startPath);
                                intent_change.putExtra("TaskId", EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPaintingsId());
                                intent_change.putExtra("bannerPosition", EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                // Cases 5 and 7 use the same request code, 517. The result cannot
                                // tell which of the two screens returned.
                                startActivityForResult(intent_change, 517);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                break;

                            case 6:// 添加水印
                                Intent intent_mark = new Intent(EditPaintingActivity.this, AddWaterActivity.class);
                                String startPath2;
                                if (!TextUtils.isEmpty(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.getTabIndex(EditPaintingActivity.this) >= 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) < smallList.size()) {
                                            startPath2 = smallList.get(EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                        } else {
                                            startPath2 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                        }
                                    } else {
                                        startPath2 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                    }
                                } else {
                                    startPath2 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                }
                                // meta_data is passed unchanged alongside the chosen image. Cases
                                // 7 and 8 do the same.
                                intent_mark.putExtra("meta_data", EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getMeta_data());
                                intent_mark.putExtra("originalPath", startPath2);

                                startActivity(intent_mark);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);

                                break;

                            case 7:
                                Intent intent = new Intent(EditPaintingActivity.this, PaintingEditActivity.class);
                                intent.putExtra("meta_data", EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getMeta_data());

                                String startPath_3;

                                if (!TextUtils.isEmpty(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.getTabIndex(EditPaintingActivity.this) >= 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) < smallList.size()) {
                                            startPath_3 = smallList.get(EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                        } else {
                                            startPath_3 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                        }
                                    } else {
                                        startPath_3 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                    }
                                } else {
                                    startPath_3 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                }
                                intent.putExtra("originalPath", startPath_3);
                                intent.putExtra("TaskId", EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPaintingsId());
                                startActivityForResult(intent, 517);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                break;
                            case 8: {
                                Intent intent_test = new Intent(EditPaintingActivity.this, AddTestActivity.class);
                                String startPath3;
                                if (!TextUtils.isEmpty(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.getTabIndex(EditPaintingActivity.this) >= 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) < smallList.size()) {
                                            startPath3 = smallList.get(EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                        } else {
                                            startPath3 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                        }
                                    } else {
                                        startPath3 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                    }
                                } else {
                                    startPath3 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                }
                                intent_test.putExtra("meta_data", EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getMeta_data());
                                intent_test.putExtra("originalPath", startPath3);
                                startActivity(intent_test);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            }
                            break;


                            case 9: {
                                if (modelDialog != null && AppConfig.modelList != null && AppConfig.modelList.size() > 0) {
                                    if (EditPaintingActivity.getModel(EditPaintingActivity.this) != null) {
                                        boolean isExist = false;
                                        for (int i = 0; i < AppConfig.modelList.size(); i++) {
                                            if (AppConfig.modelList.get(i) != null) {
                                                if (AppConfig.modelList.get(i).getId().equals(EditPaintingActivity.getModel(EditPaintingActivity.this).getId())) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isExist) {
                                            if (AppConfig.modelList.size() > 0) {
                                                EditPaintingActivity.setSelectedModel(EditPaintingActivity.this, AppConfig.modelList.get(0));
                                            }
                                        }
                                    } else {
                                        if (AppConfig.modelList.size() > 0) {
                                            EditPaintingActivity.setSelectedModel(EditPaintingActivity.this, AppConfig.modelList.get(0));
                                        }
                                    }
                                    modelDialog.setModels(AppConfig.modelList, EditPaintingActivity.getModel(EditPaintingActivity.this));
                                }
                                // This enters paint mode: brush pen, hand-write shape and the
                                // transparent colour resource, with the result image background
                                // cleared and the original image given iv_bg. The brush panel and
                                // seek bar are made visible.
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setPaintMode(true);
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setEditMode(false);
                                EditPaintingActivity.getResultImage(EditPaintingActivity.this).setBackground(null);
                                EditPaintingActivity.getOriginalImage(EditPaintingActivity.this).setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setPen(PenType.BRUSH);
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setShape(DoodleShape.HAND_WRITE);
                                EditPaintingActivity.getPaintLayout(EditPaintingActivity.this).setVisibility(View.VISIBLE);
                                EditPaintingActivity.getSeekBar(EditPaintingActivity.this).setVisibility(View.VISIBLE);
                                brushColor = position;
                                notifyDataSetChanged();
                            }
                            break;

                            case 10: // AI视频
                            {
                                Intent intent_video = new Intent(EditPaintingActivity.this, AIVideoActivity.class);
                                // AIVideoActivity receives a new RepairedPIC that carries only the
                                // chosen start image, under the extra key "date". No other field
                                // of the current picture is passed on.
                                RepairedPIC repairedPIC = new RepairedPIC();
                                String startPath4;
                                if (!TextUtils.isEmpty(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.getTabIndex(EditPaintingActivity.this) >= 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) < smallList.size()) {
                                            startPath4 = smallList.get(EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                        } else {
                                            startPath4 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                        }
                                    } else {
                                        startPath4 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                    }
                                } else {
                                    startPath4 = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                }
                                repairedPIC.setStart_img(startPath4);
                                intent_video.putExtra("date", repairedPIC);
                                startActivity(intent_video);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            }
                            break;

                            case 12: {
                                EditPaintingActivity activity = EditPaintingActivity.this;
                                // Only the current mode and picture are passed. What the action
                                // does is decided entirely by runMidjourneyButton.
                                activity.runMidjourneyButton(EditPaintingActivity.getMode(activity), EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this));
                            }
                            break;

                            // Unknown item types do nothing on tap.
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * This holder looks up the item's child views once, so rebinding does not search the view tree
     * again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public TextView pointsTip;
        public ImageView paintingImage;
        public TextView messageText;
        public ImageView illustrateImage;

        public Holder(View view) {
            super(view);
            this.itemLayout = view.findViewById(R.id.cli_pain);
            this.pointsTip = view.findViewById(R.id.tv_points_tip);
            this.paintingImage = view.findViewById(R.id.iv_paintings);
            this.messageText = view.findViewById(R.id.tv_msg);
            this.illustrateImage = view.findViewById(R.id.iv_model_illustrate);
        }
    }

}
