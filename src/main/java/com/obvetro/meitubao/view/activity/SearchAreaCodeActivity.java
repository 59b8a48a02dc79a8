/*
 * Live search screen for country names and codes. Each edit of the search box runs a
 * PinyinSearchEngine query on a new SearchThread, which posts the result list to ResultHandler on
 * the main thread, tagged with that edit's sequence number. The handler keeps only the newest
 * edit's results, stores them in searchResults and builds or refreshes CountryListAdapter, which
 * highlights the matched part of each row. Tapping a row broadcasts the chosen country name and
 * code and closes the screen.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.Search;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.Logger;
import com.obvetro.meitubao.utils.PinyinSearchEngine;
import com.obvetro.meitubao.view.ui.dialog.DialogActions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchAreaCodeActivity extends BaseActivity implements View.OnClickListener {


    public EditText searchInput;
    public RelativeLayout clearLayout;
    public TextView cancelButton;
    public ListView resultList;
    public CountryListAdapter countryAdapter;
    /**
     * Replaced wholesale by ResultHandler with each accepted result; the adapter reads this field
     * on every call, so it sees the current list.
     */
    public List<Search> searchResults = new ArrayList<Search>();
    public ResultHandler resultHandler;
    /**
     * Incremented on the main thread for every edit; only results whose seq matches the current
     * value are shown.
     */
    public int searchSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // When the status bar is made transparent, the placeholder view v_status is sized to the
        // status bar height so content starts below it.
        if (DeviceUtils.setTransparentStatusBar(SearchAreaCodeActivity.this, true, ColorUtil.getDefaultColor())) {
            View v_statusbar = findViewById(R.id.v_status);
            ViewGroup.LayoutParams slp = v_statusbar.getLayoutParams();
            slp.height = DeviceUtils.getStatusBarHeight(SearchAreaCodeActivity.this);
            Logger.logWarning("meitu", "height:" + slp.height);
        }


        // Created on the main thread, so its messages are handled there and the adapter is touched
        // only from the UI thread.
        resultHandler = new ResultHandler(this);
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.ll_parent);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts its own thread, and the handler shows only the result of the
                // latest edit.
                SearchThread searchThread = new SearchThread();
                searchThread.keyValue = s.toString();
                searchThread.seq = ++searchSeq;
                searchThread.start();
                // The clear button shows only while the box has text.
                if (s.length() == 0) {
                    clearLayout.setVisibility(View.GONE);
                } else {
                    clearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        clearLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        clearLayout.setOnClickListener(this);
        clearLayout.setVisibility(View.GONE);
        ImageView delete = (ImageView) findViewById(R.id.iv_delete);
        // The clear icon gets an oval background that changes when pressed, and a white-tinted
        // close bitmap.
        AppUtils.setViewBackground(delete, BitmapUtils.createOvalSelector(0XFF666666, 0x88666666, android.R.attr.state_pressed));
        Bitmap delBitmap = BitmapUtils.createTintedResourceBitmap(R.mipmap.warning_close, 0xFFFFFFFF);
        delete.setImageBitmap(delBitmap);

        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        resultList = (ListView) findViewById(R.id.lv_searchResult);
        // Smaller text sizes on high-density devices, e.g. 14 instead of 16 for the input.
        final boolean highDensity = DeviceUtils.isHighDensity();
        searchInput.setTextSize(highDensity ? 14 : 16);
        cancelButton.setTextSize(highDensity ? 13 : 15);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_delete:
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    // setTextKeepState empties the box; the watcher then fires with empty text and
                    // hides this button.
                    searchInput.setTextKeepState("");
                }
                break;
            case R.id.tv_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    public class SearchThread extends Thread {
        public String keyValue;
        public int seq;

        @Override
        public void run() {
            // Runs off the main thread; a null result becomes an empty list so the handler
            // receives a list.
            ArrayList<Search> results = PinyinSearchEngine.getInstance().search(keyValue);
            if (results == null)
                results = new ArrayList<Search>();
            Message msg = resultHandler.obtainMessage();
            msg.what = 0;
            // seq rides in arg1 so the handler can compare it with the activity's current
            // searchSeq.
            msg.arg1 = seq;
            msg.obj = results;
            resultHandler.sendMessage(msg);
        }
    }

    public static class ResultHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued; a
         * destroyed activity makes messages no-ops.
         */
        public WeakReference<SearchAreaCodeActivity> activityRef;

        public ResultHandler(SearchAreaCodeActivity activity) {
            activityRef = new WeakReference<SearchAreaCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchAreaCodeActivity activity = activityRef.get();
            if (AppUtils.isActivityDestroyed(activity))
                return;
            // Example: typing 'c' then 'ch' sends seq 1 and 2; if seq 1's result arrives last, its
            // arg1 of 1 no longer equals searchSeq 2, so it is dropped.
            if (msg.what == 0 && msg.arg1 == activity.searchSeq) {
                activity.searchResults = (List<Search>) msg.obj;
                // The adapter is created on the first accepted result, so the list stays empty
                // until then; later results only trigger a refresh.
                if (activity.countryAdapter == null) {
                    activity.countryAdapter = activity.new CountryListAdapter();
                    activity.resultList.setAdapter(activity.countryAdapter);
                } else {
                    activity.countryAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    public class CountryViewHolder {
        public TextView nameView;
        public TextView codeView;
    }

    public class CountryListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchResults.size();
        }

        /**
         * getItem returns null and getItemId returns 0 for every row; getView reads searchResults
         * by position instead.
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
            CountryViewHolder holder;

            // New row views are inflated once with a holder stored in their tag; recycled views
            // reuse the holder, so sizing and background are set only at creation.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_search_item, parent, false);
                holder = new CountryViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);

                convertView.setTag(holder);

                final boolean highDensity = DeviceUtils.isHighDensity();
                holder.nameView.setTextSize(highDensity ? 14 : 16);
                holder.codeView.setTextSize(highDensity ? 12 : 14);
                AppUtils.setViewBackground(convertView, BitmapUtils.createRoundRectSelector(0X00FFFFFF, 0x11000000, null, android.R.attr.state_pressed));
            } else {
                holder = (CountryViewHolder) convertView.getTag();
            }

            int highlightColor = ColorUtil.getDefaultColor();

            Search search = searchResults.get(position);
            final String code = search.getCode();
            final String name = search.getName();
            Search.MatchType matchType = search.getMatchType();
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The match type picks which text is highlighted. Code matches mark matchWords in the
            // code, pinyin matches mark the name at the given positions, and name matches mark
            // matchWords in the name; any other type shows both plain.
            if (matchType == Search.MatchType.Code) {
                Spanned result = PinyinSearchEngine.highlightMatch(code, search.getMatchWords().toString(), highlightColor);
                holder.nameView.setText(name);
                holder.codeView.setText(result);
            } else if (matchType == Search.MatchType.Pinyin) {
                Spanned result = PinyinSearchEngine.highlightByIndexes(name, search.getMatchPositions(), highlightColor);
                holder.nameView.setText(result);
                holder.codeView.setText(code);
            } else if (matchType == Search.MatchType.Name) {
                Spanned result = PinyinSearchEngine.highlightMatch(name, search.getMatchWords().toString(), highlightColor);
                holder.nameView.setText(result);
                holder.codeView.setText(code);
            } else {
                holder.nameView.setText(name);
                holder.codeView.setText(code);
            }

            // A new listener is set on each bind so a recycled row reports the country it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is sent as a broadcast with country_name and country_code
                    // extras, not as an activity result, and then the screen finishes.
                    Intent intent = new Intent(DialogActions.actionCodeSelected);
                    intent.putExtra("country_name", name);
                    intent.putExtra("country_code", code);
                    sendBroadcast(intent);
                    onBackPressed();
                }
            });
            return convertView;
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
