/*
 * Shows a paged list of like-history entries, first from a cached JSON array and then from the
 * server. loadData runs on a pool thread: it bumps pageIndex, fetches and parses that page, and
 * posts the list as message 10 to a main-looper handler. The handler stops the refresh and
 * load-more spinners, replaces the list for page 1 or appends otherwise, and toggles the
 * empty-state view. Pull-to-refresh resets pageIndex to 0 before loading, and only page-1
 * responses are written back to the cache. The adapter reads likeHistoryList directly.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.Infos.LikeHistoryInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞历史
 */
public class LikeHistoryActivity extends BaseActivity implements View.OnClickListener {
	private  final int pageSize = 10;
	private LikeHistoryAdapter adapter;
	private SmartRefreshLayout refreshLayout;
	private List<LikeHistoryInfo> likeHistoryList = new ArrayList<>();
	/**
	 * Holds the last page requested; loadData increments it before each request, so 0 means the
	 * next request asks for page 1.
	 */
	private int pageIndex = 0;// 请求时候的页码
	private ConstraintLayout noDataLayout;// 没有数据的布局

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_like_history);
		// The handler and views must exist before loadData, because the worker posts to uiHandler
		// and the handler touches refreshLayout, noDataLayout and adapter.
		initHandler();
		initViews();
		loadData();
	}
@SuppressLint("HandlerLeak")
	private Handler uiHandler;
	private void initHandler(){
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(@NonNull Message msg) {
				switch (msg.what) {
					// Message 10 carries the parsed page in obj and its page number in arg1.
					case 10:
						// 结束刷新和加载状态
						refreshLayout.finishRefresh();
						refreshLayout.finishLoadMore();

						List<LikeHistoryInfo> list = (List<LikeHistoryInfo>) msg.obj;
						// An empty page only shows the no-data view when nothing is listed yet, so
						// an empty load-more result keeps the rows already shown.
						if (list == null || list.size() == 0) {
							if (likeHistoryList == null || likeHistoryList.size() == 0) {
								noDataLayout.setVisibility(View.VISIBLE);// 设置没有数据显示
							}
							break;
						}
						noDataLayout.setVisibility(View.GONE);
						if (likeHistoryList == null) {
							likeHistoryList = new ArrayList<>();
						}
						// Page 1 comes from the first load or a refresh, so the cached rows are
						// dropped first; with 10 cached rows and 10 fetched, the list ends with
						// 10, not 20.
						if (msg.arg1 == 1) {
							likeHistoryList.clear();
						}
						int lastPosition = likeHistoryList.size();
						likeHistoryList.addAll(list);
						adapter.notifyDataSetChanged();
						break;
				}
			}
		};
	}
	private void initViews() {

		//先展示已经缓存的数据
		String response = FileUtil.readCache("likeHistory");
		// Filled before the adapter is set, so cached rows show at once; on unparsable input
		// parseHistory returns an empty list.
		likeHistoryList = parseHistory(response);

		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
				// Resetting to 0 makes loadData request page 1, which clears the list when it
				// arrives.
				pageIndex = 0;
				loadData();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
				loadData();
			}
		});

		noDataLayout = findViewById(R.id.v_nodata);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		adapter = new LikeHistoryAdapter();
		recyclerView.setAdapter(adapter);

		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	/**
	 * Missing fields become 0 or empty strings through the opt getters. A non-object element
	 * throws inside the inner try and is skipped. Entries with an empty nickName are dropped. An
	 * unparsable whole string yields an empty list.
	 */
	private List<LikeHistoryInfo> parseHistory(String response){
		List<LikeHistoryInfo> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(response);
			for(int i=0;i<array.length();i++){
				try {
					JSONObject obj = array.optJSONObject(i);
					LikeHistoryInfo info = new LikeHistoryInfo();
					info.setId(obj.optInt("id"));
					info.setCreate_time(obj.optString("create_time"));
					info.setHeadImgUrl(obj.optString("headImgUrl"));
					info.setUrl(obj.optString("url"));
					info.setNickName(obj.optString("nickName"));
					info.setHeadBorderImg(obj.optString("headBorderImg"));
					info.setVideo_first_image(obj.optString("video_first_image"));
					info.setUserId(obj.optInt("userId"));
					info.setRelease_type(obj.optString("release_type"));
					if(!TextUtils.isEmpty(info.getNickName())){
						list.add(info);
					}
				}catch (Exception e){
				}
			}
		}catch (Exception e){
		}
		return list;
	}

	private void loadData() {
		ThreadPoolOperator.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The increment happens on the worker thread, so the page is copied into a final
				// local before the network call and reused for arg1 and the cache check.
				pageIndex ++;
				final int page = pageIndex;
				String response = MeituApi.getInstance().getLikeHistory(page);
				Message msg = uiHandler.obtainMessage();
				msg.what = 10;
				msg.arg1 = page;
				msg.obj = parseHistory(response);
				uiHandler.sendMessage(msg);

				// Only the first page is cached, so the next launch starts by showing the newest
				// page.
				if(page == 1){
					FileUtil.saveCache(response,"likeHistory");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back://返回
				onBackPressed();
				break;
		}
	}

	private class LikeHistoryAdapter extends RecyclerView.Adapter<Holder> {
		private int headSize;
		private int coverSize;

		public LikeHistoryAdapter(){
			// The dp sizes are converted to pixels once and passed to Glide's override, so images
			// are decoded at display size.
			headSize = DeviceUtils.dpToPx(50.0F);
			coverSize = DeviceUtils.dpToPx(100.0F);
		}

		@NonNull
		@Override
		public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new Holder(getLayoutInflater().inflate(R.layout.item_like_history, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull Holder holder, int position) {
			final LikeHistoryInfo info = likeHistoryList.get(position);

			Glide.with(LikeHistoryActivity.this).load(info.getHeadImgUrl()).placeholder(R.mipmap.iv_err_header).override(headSize, headSize).into(holder.headImage);
			holder.nameText.setText(info.getNickName());
			holder.timeText.setText(info.getCreate_time());

			// Video entries prefer the first-frame image and fall back to url; other entries
			// prefer url and fall back to the first-frame image.
			if(info.getRelease_type().equals("视频")){
				String videoUrl = info.getVideo_first_image();
				if(!TextUtils.isEmpty(videoUrl)){
					Glide.with(LikeHistoryActivity.this).load(videoUrl).override(coverSize, coverSize).into(holder.coverImage);
				}else{
					Glide.with(LikeHistoryActivity.this).load(info.getUrl()).override(coverSize, coverSize).into(holder.coverImage);
				}
			}else{
				String imageUrl = info.getUrl();
				if(!TextUtils.isEmpty(imageUrl)){
					Glide.with(LikeHistoryActivity.this).load(imageUrl).override(coverSize, coverSize).into(holder.coverImage);
				}else{
					Glide.with(LikeHistoryActivity.this).load(info.getVideo_first_image()).override(coverSize, coverSize).into(holder.coverImage);
				}
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The userId is compared as a string with the current user's id. Tapping one's
					// own entry does nothing; any other entry opens that user's page with the id
					// as an int UserId extra.
					if (!(info.getUserId()+"").equals(UserSessionManager.getUserInfo().getId())) {
						//跳转到用户主页
						Intent intent = new Intent(LikeHistoryActivity.this, UserPageActivity.class);
						intent.putExtra("UserId", (int) info.getUserId());
						LikeHistoryActivity.this.startActivity(intent);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			// Guards the adapter against a null list, matching the null checks in the handler.
			if (likeHistoryList == null) {
				return 0;
			} else {
				return likeHistoryList.size();
			}
		}
	}

	/**
	 * Caches the four child views of item_like_history so binding does not repeat findViewById.
	 */
	private class Holder extends RecyclerView.ViewHolder {
		ImageView coverImage, headImage;
		TextView nameText, timeText;

		public Holder(@NonNull View itemView) {
			super(itemView);
			coverImage = itemView.findViewById(R.id.iv);
			headImage = itemView.findViewById(R.id.iv_head);
			nameText = itemView.findViewById(R.id.tv_name);
			timeText = itemView.findViewById(R.id.tv_time);
		}
	}
}
