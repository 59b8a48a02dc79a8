/*
 * Lists music entries as name rows, with a playing icon on the selected row, and reports taps to
 * an OnMusicSelectListener. Each name comes from the entry's music config JSON: its "audio" path
 * is cut down to the last path segment with ".mp3" removed. selectedIndex is the only selection
 * state, and onItemClick moves it and rebinds both the old and new rows so the icon follows the
 * tap.
 */
package com.obvetro.meitubao.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {

    public List<RepairedPIC> musics;
    /**
     * Index of the row that shows the playing icon; a value matching no position leaves every icon
     * hidden.
     */
    public int selectedIndex;

    public MusicListAdapter(List<RepairedPIC> musics, int selectedIndex) {
        this.musics = musics;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, int position) {
        RepairedPIC music = musics.get(position);
        // If the config is empty, the name text is not set in this bind; if it is not valid JSON,
        // the default name is shown.
        if (!TextUtils.isEmpty(music.getMusicConfig())) {
            String MusicConfig = music.getMusicConfig();
            if (!TextUtils.isEmpty(MusicConfig)) {
                try {
                    JSONObject jsonObject = new JSONObject(MusicConfig);
                    // optString returns an empty string when "audio" is missing, and
                    // parseMusicName turns that into the default name.
                    String audio = jsonObject.optString("audio");
                    String musicName = parseMusicName(audio);
                    holder.nameText.setText(musicName);
                } catch (JSONException e) {
                    holder.nameText.setText(parseMusicName(null));
                }
            }
        }
        // Both branches set the text color and icon visibility, so a recycled row never keeps the
        // look of an earlier selection.
        if (position == selectedIndex) {
            holder.nameText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.tv_color));
            holder.playingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.tv_color));
            holder.playingIcon.setVisibility(View.INVISIBLE);
        }

        // 点击事件，改变选中状态
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    private void onItemClick(int position, View view) {
        // The old index is saved first so both the deselected row and the new one are redrawn;
        // tapping the selected row again just rebinds it twice.
        int previousIndex = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(previousIndex); // 更新之前被选中的项
        notifyItemChanged(selectedIndex); // 更新当前点击项

        // 通知外部选择的音乐项
        if (listener != null) {
            listener.onMusicSelected(position);
        }
    }

    /**
     * Example: "music/bgm/rain.mp3" splits into three parts and returns "rain". A path of only
     * slashes, such as "/", splits into an empty array, which is why the length check exists.
     * replace removes every ".mp3" in the segment, not only a trailing one.
     */
    public final String parseMusicName(String filePath) {
        // 检查路径是否为空
        if (android.text.TextUtils.isEmpty(filePath)) {
            return "未知音乐"; // 返回默认名称
        }
        // 音频文件名在最后一个 "/" 之后
        String[] strArray = filePath.split("/");

        // 防止数组长度为 0 的情况
        if (strArray.length == 0) {
            return "未知音乐"; // 返回默认名称
        }

        // 获取文件名部分并移除 ".mp3" 后缀
        String musicName = strArray[strArray.length - 1].replace(".mp3", "");

        return musicName;
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView playingIcon;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            playingIcon = itemView.findViewById(R.id.iv_playing);
        }
    }

    // 设置事件监听器的方法
    public void setOnMusicSelectListener(OnMusicSelectListener listener) {
        this.listener = listener;
    }

    // 定义事件接口
    public interface OnMusicSelectListener {
        void onMusicSelected(int position);
    }

    /**
     * Null until setOnMusicSelectListener is called; onItemClick skips the callback while it is
     * null.
     */
    public OnMusicSelectListener listener;
}
