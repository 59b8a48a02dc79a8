package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.AICodeInfo;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.MyLayoutManager;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.spinner.NiceSpinner;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleShape;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.adManage.util.DisplayUtils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener {
    public ConstraintLayout hintLayout;
    public TextView tipText;
    public TextView labelText;
    public ConstraintLayout getRightLayout;
    public EditText promptEditText;
    public ConstraintLayout cfgLayout;
    public RecyclerView extendRecycler;
    public RecyclerView codeList;
    public AIFunctionInfo currentFunction;
    public ModelInfo selectedModel;
    public Animation blinkAnimation;
    public DoodleView doodleView;
    public MyLayoutManager layoutManager;
    public ConstraintLayout contentLayout;
    public CodeAdapter codeAdapter;
    public ConstraintLayout daubRowLayout;
    public ConstraintLayout generateButton;
    public int columnCount;
    public ConstraintLayout bottomPanel;
    public NiceSpinner samplingSpinner;
    public ConstraintLayout extraLayout;
    public ConstraintLayout colorPanel;
    public ConstraintLayout completeLayout;
    public ConstraintLayout batchPanel;
    public TextView countText;
    public Button codeButton;
    public ConstraintLayout sidePanel;
    public TextView aiHintText;
    public TextView controlsLayout;
    public TextView cfgText2;
    public ConstraintLayout aiCodeLayout;
    public ConstraintLayout layoutNegativeBox;
    public View divider2;
    public ISwitch toggleSwitch;
    public ConstraintLayout selectModelLayout;
    public KeyWordAiInputView keywordInput;
    public ImageView closeButton2;
    public ConstraintLayout toolEntryLayout;
    public final int pageSize;
    public RepairedPIC repairedPic2;
    public int currentStep;
    public List<List<LoraInfo>> loraGroups;
    public List<LoraInfo> selectedLoras2;
    public boolean switchState;
    public boolean toggleState;
    public int modeIndex;
    public int codeIndex;
    public List<AICodeInfo> codeInfos;
    public String lastPrompt4;
    public AIFunctionInfo pendingFunction;

    public class ShapeItem {
        public String label;
        public Integer firstValue;
        public Integer height;

        public ShapeItem(String label, Integer firstValue, Integer height) {
            this.label = label;
            this.firstValue = firstValue;
            this.height = height;
        }

        public Integer getFirstValue() {
            return firstValue;
        }

        public Integer getEnd() {
            return height;
        }

        public String getLabel2() {
            return label;
        }
    }

    /**
     * A pen that draws and styles nothing. It holds no state, so copy returns the same instance.
     */
    public class EmptyDoodleListener implements DoodlePen {
        public EmptyDoodleListener() {
        }

        @Override
        public void applyPaint(DoodleShape shape, Paint paint) {
        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem item) {
        }

        @Override
        public DoodlePen copy() {
            return this;
        }
    }

    /**
     * Applies the current function to the screen. It does nothing when no function is set.
     */
    public final void applyFunctionInfo() {
        AIFunctionInfo functionInfo = currentFunction;
        if (functionInfo != null) {
            if (functionInfo != null) {
                closeButton2.setSelected(functionInfo.getSyncImage());
            }
            // The face editor shows only when the function allows it and the selected model's flag
            // equals "1". If the function allows it but no model is selected, the face editor UI
            // is left unchanged.
            if (!currentFunction.getFaceEditor()) {
                updateFaceEditorUi(false);
            } else if (selectedModel != null) {
                if (selectedModel.getFace_editor() != null && isSameString(selectedModel.getFace_editor(), "1")) {
                    updateFaceEditorUi(true);
                } else {
                    updateFaceEditorUi(false);
                }
            }
            // The same rule as the face editor applies to face restore.
            if (!currentFunction.getFaceRestore()) {
                updateFaceRestoreUi(false);
            } else if (selectedModel != null) {
                if (selectedModel.getFace_restore() != null && isSameString(selectedModel.getFace_restore(), "1")) {
                    updateFaceRestoreUi(true);
                } else {
                    updateFaceRestoreUi(false);
                }
            }
            tipText.setText(currentFunction.getTip());
            // A literal "null" string counts as no link, the same as null or empty.
            if (currentFunction.getTipUrl() != null && !currentFunction.getTipUrl().equals("null") && !TextUtils.isEmpty(currentFunction.getTipUrl())) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DisplayUtils.dp2px(this, 14.0F));
                Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.iv_link);
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();
                int newWidth = 40;
                int newHeight = 45;
                // The icon is scaled to a fixed 40x45 px whatever its source size. For example, an
                // 80x90 source gets a scale of 0.5 on both axes.
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resizedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
                CenteredImageSpan imageSpan = new CenteredImageSpan(this, resizedBitmap, null);
                builder.append("\r\r\r\r\r使用说明");
                // The image span covers characters 2 and 3 of the five leading "\r" placeholders,
                // so the icon sits between spacing on each side. 0x12 is SPAN_INCLUSIVE_INCLUSIVE,
                // 0x22 is SPAN_EXCLUSIVE_INCLUSIVE and 0x21 is SPAN_EXCLUSIVE_EXCLUSIVE.
                builder.setSpan(imageSpan, 2, 4, 0x12);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), 0x22);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // The title and URL are read from getSelectedFunction when the link is
                        // tapped, not from the function applied here.
                        Intent intent = new Intent(AIPaintingActivity.this, SimpleWebviewActivity.class);
                        intent.putExtra("EXTRA_TITLE", getSelectedFunction(AIPaintingActivity.this).getName());
                        intent.putExtra("EXTRA_URL", getSelectedFunction(AIPaintingActivity.this).getTipUrl());
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // super is not called, so the link has no underline and no link colour.
                        // The ForegroundColorSpan below supplies the green.
                        ds.setUnderlineText(false);
                    }
                }, 0, builder.length(), 0x21);
                // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                tipText.setMovementMethod(LinkMovementMethod.getInstance());
                tipText.setHintTextColor(getResources().getColor(android.R.color.transparent));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.green));
                builder.setSpan(sizeSpan, 0, builder.length(), 0x22);
                builder.setSpan(colorSpan, 0, builder.length(), 0x22);
                // The link is appended after the tip text set above. Because setText runs on every
                // call, repeated calls do not stack links.
                tipText.append(builder);
            }
            // Function 0 uses step 3, and every other function uses step 4.
            if (currentFunction.getId() == 0) {
                currentStep = 3;
            } else {
                currentStep = 4;
            }
            if (currentFunction.getId() == 9) {
                daubRowLayout.setVisibility(View.GONE);
                generateButton.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                extraLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.GONE);
                // The AI code layout replaces the hint only while no doodle view exists.
                if (doodleView == null) {
                    aiCodeLayout.setVisibility(View.VISIBLE);
                    hintLayout.setVisibility(View.GONE);
                }
            } else {
                // Leaving function 9 clears the prompt it filled in, but only if the batch panel
                // had been shown.
                if (batchPanel.getVisibility() == View.VISIBLE) {
                    promptEditText.setText("");
                    batchPanel.setVisibility(View.GONE);
                }
                if (doodleView == null) {
                    aiCodeLayout.setVisibility(View.GONE);
                    hintLayout.setVisibility(View.VISIBLE);
                }
                controlsLayout.setVisibility(View.VISIBLE);
                daubRowLayout.setVisibility(View.VISIBLE);
                generateButton.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                extraLayout.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.VISIBLE);
            }
            if (currentFunction.getId() == 2) {
                layoutNegativeBox.setVisibility(View.VISIBLE);
            } else {
                layoutNegativeBox.setVisibility(View.GONE);
            }
            if (currentFunction.getId() == 4 || currentFunction.getId() == 1) {
                codeButton.setVisibility(View.GONE);
                if (currentFunction.getId() == 4) {
                    cfgText2.setText("局部涂抹");
                    getRightLayout.setVisibility(View.VISIBLE);
                } else {
                    cfgText2.setText("AI涂抹");
                    getRightLayout.setVisibility(View.GONE);
                }
            } else {
                cfgText2.setText("AI涂抹");
                getRightLayout.setVisibility(View.GONE);
                // For functions other than 1 and 4, the code button is shown only once something
                // has been drawn.
                if (doodleView != null && doodleView.hasDoodle()) {
                    codeButton.setVisibility(View.VISIBLE);
                }
            }
            // For function 9, a stored picture can bring back its prompt and code entry. Each
            // level is stored as JSON text inside a string field: controlNet, then "extra_args",
            // then "qr_code", then "string". Each level is parsed again with new JSONObject.
            if (currentFunction.getId() == 9) {
                cfgLayout.setVisibility(View.VISIBLE);
                if (repairedPic2 != null) {
                    String controlNet = repairedPic2.getControlNet();
                    if (!TextUtils.isEmpty(controlNet)) {
                        try {
                            JSONObject jsonObject = new JSONObject(controlNet);
                            String extraArgs = jsonObject.optString("extra_args");
                            if (!TextUtils.isEmpty(extraArgs)) {
                                JSONObject extraObj = new JSONObject(extraArgs);
                                String qrCode = extraObj.optString("qr_code");
                                if (!TextUtils.isEmpty(qrCode)) {
                                    JSONObject qrObj = new JSONObject(qrCode);
                                    String params = qrObj.optString("string");
                                    if (!TextUtils.isEmpty(params)) {
                                        batchPanel.setVisibility(View.VISIBLE);
                                        promptEditText.setText(params);
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                    }
                    if (repairedPic2.getDescribe() != null) {
                        // The first code entry whose text matches the stored description and whose
                        // model name matches the name in the modelId JSON becomes selected. If
                        // modelId is not valid JSON, every pass fails and nothing is selected.
                        for (int i = 0; i < codeInfos.size(); i++) {
                            try {
                                JSONObject modelJson = new JSONObject(repairedPic2.getModelId());
                                String modelName = modelJson.optString("name");
                                if (!TextUtils.isEmpty(modelName)) {
                                    if (repairedPic2.getDescribe().equals(codeInfos.get(i).getText()) && modelName.equals(codeInfos.get(i).getModel().getName())) {
                                        codeIndex = i;
                                        if (codeAdapter != null) {
                                            codeAdapter.notifyDataSetChanged();
                                            codeList.scrollToPosition(i);
                                        }
                                        applyCodeSelection();
                                        break;
                                    }
                                }
                            } catch (JSONException ex2) {
                            }
                        }
                    }
                }
            } else {
                cfgLayout.setVisibility(View.GONE);
            }
            if (currentFunction.getId() == 5) {
                extendRecycler.setVisibility(View.VISIBLE);
            } else {
                extendRecycler.setVisibility(View.GONE);
            }
            // Function 1 paints in black, and all other functions paint with the transparent
            // colour.
            if (doodleView != null && currentFunction != null && currentFunction.getId() == 1) {
                doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
            } else if (doodleView != null) {
                doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            }
            updateFunctionLayout();
            // When either the new or the pending function has id 1 and a doodle view exists, a
            // click is simulated on colorPanel so its own click handler runs.
            if (pendingFunction != null) {
                if (currentFunction.getId() == 1) {
                    if (doodleView != null) {
                        colorPanel.performClick();
                    }
                } else if (pendingFunction.getId() == 1) {
                    if (doodleView != null) {
                        colorPanel.performClick();
                    }
                }
            }
        }
    }

    @Override
    public void updateCodeButton() {
        if (doodleView != null && currentFunction != null) {
            if (currentFunction.getId() == 1 || currentFunction.getId() == 4) {
                return;
            }
            codeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the selected LoRA list from saved ids and rates. A null id list returns at once and
     * leaves the current selection as it is. Ids with no match in any group are dropped.
     */
    public final void restoreLoraRates(List<String> loraIds, String ratesJson) {
        Gson gson = new Gson();
        new ArrayList<>();
        if (loraIds != null) {
            // Rates are read in parallel with loraIds, so the rate at position i belongs to the id
            // at position i. The JSON array needs at least as many entries as there are ids that
            // match.
            List<String> rates = gson.fromJson(ratesJson, new TypeToken<List<String>>() {
            }.getType());
            if (selectedLoras2 != null) {
                // Clearing first makes the list hold only the restored ids, in loraIds order. If
                // selectedLoras2 is null, nothing is added.
                selectedLoras2.clear();
            }
            for (int i = 0; i < loraIds.size(); i++) {
                String id = loraIds.get(i);
                for (int j = 0; j < loraGroups.size(); j++) {
                    List<LoraInfo> list = loraGroups.get(j);
                    for (int k = 0; k < list.size(); k++) {
                        if (list.get(k) != null && id.equals(list.get(k).getId()) && selectedLoras2 != null) {
                            boolean already = false;
                            // An id can appear in more than one group or more than once in
                            // loraIds. Only the first match is added, and it keeps the rate from
                            // the first matching position.
                            for (int idx = 0; idx < selectedLoras2.size(); idx++) {
                                if (selectedLoras2.get(idx).getId().equals(list.get(k).getId())) {
                                    already = true;
                                    break;
                                }
                            }
                            if (!already) {
                                // The selection gets a new LoraInfo built from the group entry, so
                                // setting its rate here does not touch the entry in loraGroups.
                                LoraInfo copy = new LoraInfo(list.get(k));
                                copy.setLoraRate(rates.get(i));
                                selectedLoras2.add(copy);
                            }
                        }
                    }
                }
            }
        }
    }

}
