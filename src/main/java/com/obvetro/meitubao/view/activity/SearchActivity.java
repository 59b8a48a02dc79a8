/*
 * Search screen that records past queries and returns the chosen query to its caller. History is
 * stored in preferences under KEY_STR_SEARCH as a JSON string list, newest first; initView loads
 * it into historyList, which HistoryTagAdapter and DeleteTagClickListener share and edit in place.
 * Submitting from the keyboard's search action or the search icon saves the query into history and
 * finishes with RESULT_OK and a SEARCH_TEXT extra. The history delete icon turns deleteMode on,
 * showing per-tag delete icons and a layout with a delete-all button and a button that leaves
 * delete mode.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.LanguageChangeWatcher;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.dialog.DeleteConfirmDialog;
import com.obvetro.meitubao.view.ui.flowlayout.FlowLayout;
import com.obvetro.meitubao.view.ui.flowlayout.TagAdapter;
import com.obvetro.meitubao.view.ui.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements LanguageChangeWatcher.LanguageListener, View.OnClickListener {

    /**
     * Replaced by the parsed list in initView when history exists; the adapter keeps this same
     * instance, so removals and clear() show up in the tags.
     */
    public List<String> historyList = new ArrayList<>();
    public LayoutInflater inflater;
    public EditText searchEdit;
    public TextView deleteButton;
    public LinearLayout deleteLayout;
    public TagFlowLayout tagLayout;
    public TagAdapter<String> tagAdapter;
    public boolean deleteMode = false;
    public ImageView historyDeleteIcon;
    public TextView historyHint;
    public TextView deleteAllButton;
    /**
     * Trim threshold: a stored list longer than this loses its last entry before a new query goes
     * to the front, so these paths keep at most 30 entries, e.g. 30 stored becomes 29, then 30
     * again.
     */
    public final int maxHistorySize = 29;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        inflater = LayoutInflater.from(SearchActivity.this);
        initView();
    }

    @Override
    public void onLanguageChanged() {

    }

    public final void initView() {

        searchEdit = (EditText) findViewById(R.id.et_msg);
        deleteLayout = (LinearLayout) findViewById(R.id.lin_delete);
        deleteAllButton = (TextView) findViewById(R.id.tv_all_delete);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        deleteAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        historyDeleteIcon = (ImageView) findViewById(R.id.iv_history_delete);
        historyDeleteIcon.setOnClickListener(this);
        findViewById(R.id.cli_search2).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        tagLayout = (TagFlowLayout) findViewById(R.id.flowlayout);
        historyHint = (TextView) findViewById(R.id.tv_msg);

        // Focus is requested now, and the keyboard is shown both directly and again from a posted
        // runnable on the view's next message-queue pass.
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        searchEdit.post(new Runnable() {
            @Override
            public void run() {
                AppUtils2.focusAndShowKeyboard(searchEdit);
            }
        });
        //显示键盘
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, 0);

        // An empty or missing string means no history: the icon and hint stay hidden and no
        // adapter is set, so tagAdapter stays null.
        String prefsString = AppPrefs.getInstance().getString("KEY_STR_SEARCH");
        if (TextUtils.isEmpty(prefsString)) {
            historyDeleteIcon.setVisibility(View.GONE);
            historyHint.setVisibility(View.GONE);
        } else {
            Gson gson = new Gson();
            // TypeToken keeps the generic List<String> type so Gson builds a list of strings
            // rather than raw objects.
            historyList = gson.fromJson(prefsString, new TypeToken<List<String>>() {
            }.getType());
            tagAdapter = new HistoryTagAdapter(this, historyList, gson);
            tagLayout.setAdapter(tagAdapter);
            tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {

                    if (searchEdit != null) {
                        // Tapping a tag only copies its text into the box; the user still has to
                        // submit.
                        searchEdit.setText(historyList.get(position));
                    }

                    return false;
                }
            });
            historyDeleteIcon.setVisibility(View.VISIBLE);
            historyHint.setVisibility(View.VISIBLE);
        }

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; other actions fall through, and
                // returning false leaves default handling to the editor.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtils.showToastInApp("请输入搜索词~");
                    } else {
                        hideKeyboard();
                        Gson gson = new Gson();
                        // Works on a list read fresh from preferences, separate from the
                        // historyList field shown in the tags.
                        List<String> historyList = new ArrayList<>();
                        String str = AppPrefs.getInstance().getString("KEY_STR_SEARCH");
                        if (TextUtils.isEmpty(str)) {
                            historyList.add(searchEdit.getText().toString());
                            String historyString = gson.toJson(historyList);
                            AppPrefs.getInstance().putString("KEY_STR_SEARCH", historyString);
                        } else {
                            historyList = gson.fromJson(str, new TypeToken<List<String>>() {
                            }.getType());
                            if (historyList.size() > maxHistorySize) {
                                historyList.remove(historyList.size() - 1);
                            }

                            // Here the query is added only when it differs from the newest entry,
                            // so repeating the last search stores nothing, while an older
                            // duplicate gets a second copy at the front.
                            if (!historyList.get(0).equals(searchEdit.getText().toString())) {
                                historyList.add(0, searchEdit.getText().toString());
                                String historyString = gson.toJson(historyList);
                                AppPrefs.getInstance().putString("KEY_STR_SEARCH", historyString);
                            }
                        }
                        // The launching intent is reused as the result, carrying the query under
                        // SEARCH_TEXT.
                        Intent intent = getIntent();
                        intent.putExtra("SEARCH_TEXT", searchEdit.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                return false;
            }
        });

    }


    //隐藏键盘
    public void hideKeyboard() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) AppTu.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window has no decor yet, in which case there is no
        // token to hide the keyboard from.
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_all_delete:
                // The dialog opens only when something is stored; with nothing stored the button
                // does nothing.
                String prefsString = AppPrefs.getInstance().getString("KEY_STR_SEARCH");
                if (!TextUtils.isEmpty(prefsString)) {
                    DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(this, "删除全部记录", "删除记录后，后期将无法恢复", "确定删除所有记录吗", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                            // On confirm, delete mode ends, the shared list is emptied in place
                            // and the stored string is blanked, then the adapter is handed the
                            // now-empty list.
                            deleteLayout.setVisibility(View.GONE);
                            historyDeleteIcon.setVisibility(View.GONE);
                            historyHint.setVisibility(View.GONE);
                            deleteMode = false;
                            historyList.clear();
                            AppPrefs.getInstance().putString("KEY_STR_SEARCH", "");
                            tagAdapter.setData(historyList);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    deleteConfirmDialog.showWithConfirmVisible(true);
                }
                break;

            // Cancel finishes with RESULT_CANCELED and no data.
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.iv_search:
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    ToastUtils.showToastInApp("请输入搜索词~");
                } else {
                    hideKeyboard();
                    Gson gson = new Gson();
                    List<String> historyList = new ArrayList<>();
                    String str = AppPrefs.getInstance().getString("KEY_STR_SEARCH");
                    if (TextUtils.isEmpty(str)) {
                        historyList.add(searchEdit.getText().toString());
                        String historyString = gson.toJson(historyList);
                        AppPrefs.getInstance().putString("KEY_STR_SEARCH", historyString);
                    } else {
                        historyList = gson.fromJson(str, new TypeToken<List<String>>() {
                        }.getType());
                        if (historyList.size() > maxHistorySize) {
                            historyList.remove(historyList.size() - 1);
                        }


                        // This path skips any query already anywhere in history, so an older
                        // repeat is not moved to the front and nothing is rewritten.
                        if (!historyList.contains(searchEdit.getText().toString())) {
                            historyList.add(0, searchEdit.getText().toString());
                            String historyString = gson.toJson(historyList);
                            AppPrefs.getInstance().putString("KEY_STR_SEARCH", historyString);
                        }
                    }
                    // A fresh intent carries SEARCH_TEXT back as the result.
                    Intent intent = new Intent();
                    intent.putExtra("SEARCH_TEXT", searchEdit.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.iv_history_delete:
                // Entering delete mode hides the header icon and shows the delete layout, and the
                // adapter rebuilds the tags so their delete icons appear.
                deleteMode = true;
                tagAdapter.notifyDataChanged();
                deleteLayout.setVisibility(View.VISIBLE);
                historyDeleteIcon.setVisibility(View.GONE);
                break;

            case R.id.tv_delete:
                // Leaving delete mode reverses each of those steps.
                deleteMode = false;
                tagAdapter.notifyDataChanged();
                deleteLayout.setVisibility(View.GONE);
                historyDeleteIcon.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
