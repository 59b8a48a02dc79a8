/*
 * Lists the current user's earlier submissions of one type, where the type is chosen by an int
 * intent extra and mapped to a server type string. The list is fetched on the thread pool. The
 * worker then sends message 0 or 1 to a main-thread Handler, which refreshes FeedbackAdapter and
 * toggles the empty-state text. Each row reformats the creation time and shows either plain
 * content or three fields parsed from JSON for the screenshot type. It also shows a reply or a
 * pending status, plus a horizontal strip of image thumbnails. Tapping a thumbnail opens
 * BoostActivity with the whole URL list and the tapped position.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.Infos.FeedbacksInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackListActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public FeedbackAdapter adapter;
    /**
     * The background fetch replaces this list as a whole, and both adapter methods read it.
     */
    public List<FeedbacksInfo> feedbacks = new ArrayList<>();
    public Handler uiHandler;
    /**
     * One of the three TYPE_ constants. It stays TYPE_DEMAND when the extra is absent.
     */
    public int reportType;
    public TextView tv_notdata;
    /**
     * Each constant maps to a server type string in initView and also picks the row layout used in
     * onBindViewHolder.
     */
    public final  int TYPE_DEMAND = 0;
    public final  int TYPE_COMPLAINT = 1;
    public final  int TYPE_SCREENSHOT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedbacks);
        if (getIntent() != null) {
            reportType = getIntent().getIntExtra(ReportActivity.EXTRA_SHOW_TYPE, TYPE_DEMAND);
        }
        initView();
    }

    public final void initView() {
        tv_notdata = findViewById(R.id.tv_notdata);
        // The handler must exist before the background fetch below can post to it, which is why
        // initHandler runs first.
        initHandler();
        findViewById(R.id.iv_back).setOnClickListener(this);

        recyclerView = findViewById(R.id.recy_feedback);
        LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The 15 becomes the top offset before every row except the first.
        recyclerView.addItemDecoration(new SpaceItemDecoration(15));
        adapter = new FeedbackAdapter();
        recyclerView.setAdapter(adapter);

        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String type = "";
                    if (reportType == TYPE_DEMAND) {
                        type = "需求反馈";
                    } else if (reportType == TYPE_COMPLAINT) {
                        type = "投诉";
                    } else if (reportType == TYPE_SCREENSHOT) {
                        type = "自媒体截图";
                    }
                    // The list reference is swapped on the worker thread; the UI sees the new list
                    // only after message 0 triggers a full refresh.
                    feedbacks = MeituApi.getInstance().getFeedbacksByType(
                            UserSessionManager.getCurrentUser().getId(), type);
                    uiHandler.sendEmptyMessage(0);
                } catch (AppException e) {
                    // On failure the old list stays in place and only a toast is shown.
                    uiHandler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public final void initHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it. Since that is
        // the main thread here, handleMessage runs on the UI thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // A null or empty result shows the empty-state text; any other result
                        // hides it.
                        if (feedbacks != null && feedbacks.size() > 0) {
                            tv_notdata.setVisibility(View.GONE);
                        } else {
                            tv_notdata.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        ToastUtils.showToastInApp("加载失败~");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackHolder> {
        @Override
        public FeedbackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(FeedbackListActivity.this).inflate(
                    R.layout.item_feedback_layout, parent, false);
            return new FeedbackHolder(rootView);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(FeedbackHolder holder,
                                     @SuppressLint("RecyclerView") final int position) {
            final FeedbacksInfo info = feedbacks.get(position);
            try {
                // Parses the server time pattern and reformats it for display. If parsing fails,
                // the date text is left unchanged.
                SimpleDateFormat original=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date date1 = original.parse(info.getCreateTime());

                SimpleDateFormat target=new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());

                String date2 = target.format(date1);

                holder.dateView.setText(date2);
            } catch (ParseException e) {
            }

            // For the screenshot type, the content is a JSON object whose platform, id and notes
            // keys fill three text fields. Missing keys give empty text through optString, and
            // invalid JSON leaves those fields as they were.
            if (reportType == TYPE_SCREENSHOT) {
                holder.titleView.setText("作品发布的渠道：");
                try {
                    JSONObject object = new JSONObject(info.getContent());
                    holder.contentView.setText(object.optString("platform"));
                    holder.account2View.setText(object.optString("id"));
                    holder.report2View.setText(object.optString("notes"));
                } catch (JSONException e) {
                }
                holder.accountView.setVisibility(View.VISIBLE);
                holder.account2View.setVisibility(View.VISIBLE);
                holder.reportView.setVisibility(View.VISIBLE);
                holder.report2View.setVisibility(View.VISIBLE);
            } else {
                // The other types show the raw content and hide the extra account and report rows.
                holder.titleView.setText("反馈内容：");
                holder.contentView.setText(info.getContent());
                holder.accountView.setVisibility(View.GONE);
                holder.account2View.setVisibility(View.GONE);
                holder.reportView.setVisibility(View.GONE);
                holder.report2View.setVisibility(View.GONE);
            }
            // A replied entry shows its reply text. Otherwise the status reads "审核中" for
            // screenshots and "待回复" for the other types.
            if (info.getReply()) {
                holder.replyView.setText(info.getReplyContent());
            } else {
                if (reportType == TYPE_SCREENSHOT) {
                    holder.replyView.setText("审核中");
                } else {
                    holder.replyView.setText("待回复");
                }
            }
            // The strip setup is posted to run later on the UI thread. Each bind installs a fresh
            // horizontal layout manager (orientation 0) and a fresh LabelAdapter over this entry's
            // URL list.
            holder.labelList.post(new Runnable() {
                @Override
                public void run() {
                    // 复用的列表只添加一次间隔
                    if (holder.labelList.getItemDecorationCount() == 0) {
                        holder.labelList.addItemDecoration(new
                                com.obvetro.meitubao.utils.SpaceItemDecoration(5));
                    }
                    holder.labelList.setLayoutManager(new LinearLayoutManager(FeedbackListActivity.this,
                            0, false));
                    LabelAdapter adapter = new LabelAdapter(info.getUrlList());
                    holder.labelList.setAdapter(adapter);
                }
            });
        }

        @Override
        public int getItemCount() {
            return feedbacks.size();
        }
    }

    public class FeedbackHolder extends RecyclerView.ViewHolder {
        public TextView titleView, dateView, contentView, replyView, accountView, account2View,
                reportView, report2View;
        public RecyclerView labelList;

        public FeedbackHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_1);
            dateView = view.findViewById(R.id.tv_date);
            accountView = view.findViewById(R.id.tv_account);
            account2View = view.findViewById(R.id.tv_account2);
            reportView = view.findViewById(R.id.tv_report);
            report2View = view.findViewById(R.id.tv_report2);
            contentView = view.findViewById(R.id.tv_content);
            replyView = view.findViewById(R.id.tv_replyContent);
            labelList = view.findViewById(R.id.recy__label);
        }
    }

    /**
     * 自定义间隔线
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        public final int spacing;

        public SpaceItemDecoration(int left) {
            this.spacing = left;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every row except the first gets `spacing` pixels above it, so with 15 the rows are
            // separated by 15px and the first row sits flush at the top.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = spacing;
            } else {
                outRect.top = 0;
            }
        }
    }

    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {
        public ArrayList<String> urls = new ArrayList<>();

        public LabelAdapter(ArrayList<String> urls) {
            // The caller's list is kept by reference and is later handed whole to BoostActivity.
            this.urls = urls;
        }

        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemfeedback_layout, parent, false);
            return new LableHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder,
                                     @SuppressLint("RecyclerView") final int position) {
            String url = urls.get(position);
            // The image is loaded only for a non-empty URL, with full disk caching and a
            // placeholder shown while it loads.
            if (!TextUtils.isEmpty(url))
                GlideHelper.withContext(AppTu.getInstance()).load(url).
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        placeholder(R.drawable.iv_seat).
                        into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewer at the tapped index, passing the full URL list under
                    // "IMAGE_LIST" and the index under "Position".
                    Intent intent = new Intent(FeedbackListActivity.this, BoostActivity.class);
                    intent.putExtra("Position",position);
                    intent.putStringArrayListExtra("IMAGE_LIST",urls);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

    }

    public class LableHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public LableHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
        }
    }

}
