/*
 * Builds a picker result from stored video history. run queries the DAO with a tab-1 filter and
 * drops records that are unfinished, lack an id or lack a video path. It groups the rest by model
 * name or else painting style. Each grouped record becomes a MediaItem with the file's duration,
 * the stored dimensions and a group index and name, and MediaResultFactory.fromVideos wraps the
 * list for the callback.
 */
package com.obvetro.meitubao.view.imagepicker.task;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.obvetro.meitubao.Infos.HistoryFilter;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.view.imagepicker.data.MediaItem;
import com.obvetro.meitubao.view.imagepicker.listener.ResultCallback;
import com.obvetro.meitubao.view.imagepicker.loader.MediaResultFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description:历史视频本地获取
 */
public class LoadHistoryVideosTask implements Runnable {

    public Context context;
    public ResultCallback callback;
    public HistoryFilter filter;


    public LoadHistoryVideosTask(Context context, ResultCallback callback) {
        this.context = context;
        filter = new HistoryFilter();
        // tabType 1 selects video history in queryHistory; the image history task uses 0.
        filter.tabType = 1;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        //本地获取历史视频
        List<RepairedPIC> repairedPICS = RepairedPicDao.getInstance().queryHistory(filter);
        // A null query result is treated as empty, so the callback still receives an empty result.
        if (repairedPICS == null) {
            repairedPICS = new ArrayList<>();
        }
        Iterator<RepairedPIC> iterator = repairedPICS.iterator();
        while (iterator.hasNext()) {
            RepairedPIC repairedPIC = iterator.next();
            // A record is kept when its status is empty or exactly "SUCCESS" and its id is
            // non-empty.
            if (!TextUtils.isEmpty(repairedPIC.getPaintingsStatus()) && !repairedPIC.getPaintingsStatus().equals("SUCCESS")) {
                iterator.remove();
            } else if (TextUtils.isEmpty(repairedPIC.getPaintingsId())) {
                iterator.remove();
            }
        }

        // A separate pass removes records with no video path, because that path is both the item
        // path and the metadata source below.
        Iterator<RepairedPIC> videoPathPos = repairedPICS.iterator();
        while (videoPathPos.hasNext()) {
            if (TextUtils.isEmpty(videoPathPos.next().getVideoPath())) {
                videoPathPos.remove();
            }
        }

        //分组显示
        Map<String, List<RepairedPIC>> groups = new HashMap<>();

        for (int i = 0; i < repairedPICS.size(); i++) {

            RepairedPIC imagedata = repairedPICS.get(i);

            RepairedPIC imageItem = imagedata;

            String fileParentName = null;
            // The key is the model name, else the painting style; the literal text "null" counts
            // as missing, and records with neither key are left out.
            if (imageItem != null && imageItem.getModelName() != null && !("null".equals(imageItem.getModelName()))) {
                fileParentName = imageItem.getModelName();
            } else if (imageItem != null && imageItem.getPaintingsStyle() != null && !("null".equals(imageItem.getPaintingsStyle()))) {
                fileParentName = imageItem.getPaintingsStyle();
            }

            if (!TextUtils.isEmpty(fileParentName)) {
                if (!groups.containsKey(fileParentName)) {

                    List<RepairedPIC> childList = new ArrayList<>();
                    childList.add(imagedata);
                    groups.put(fileParentName, childList);

                } else {
                    groups.get(fileParentName).add(imagedata);
                }
            }
        }
        //循环输出
        if (!groups.isEmpty()) {
            Set<Map.Entry<String, List<RepairedPIC>>> entrySet = groups.entrySet();
            int n = 0;
            // HashMap iteration order, not query order, decides each group's index n.
            for (Map.Entry<String, List<RepairedPIC>> entry : entrySet) {
                String name = entry.getKey();
                List<RepairedPIC> child = entry.getValue();
                for (int j = 0; j < child.size(); j++) {
                    RepairedPIC data = child.get(j);
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setUpdateTime(data.getUpdateTime());
                    mediaItem.setPath(data.getVideoPath());
                    // Duration is read from the file in milliseconds. If the file cannot be opened
                    // or reports no duration, the exception is printed and the item keeps its
                    // default duration.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();//类代表一个检索从音乐或视频文件框架和封面图像。
                    try {
                        media.setDataSource(data.getVideoPath());
                        String dtaVideoTime = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//播放时长（毫秒）
                        mediaItem.setDuration(Long.parseLong(dtaVideoTime));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // An IOException from release is rethrown unchecked, which ends run
                            // before the callback is reached.
                            media.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    mediaItem.setGroupIndex(n);
                    // Width and height are taken from the stored record, not measured from the
                    // file.
                    mediaItem.setWidth(data.getBitmap_width());
                    mediaItem.setHeight(data.getBitmap_height());
                    mediaItem.setGroupName(name);
                    mediaItems.add(mediaItem);
                }
                n++;
            }
        }

        if (callback != null) {
            // A null callback discards the built list.
            callback.onResult(MediaResultFactory.fromVideos(context, mediaItems));
        }
    }
}
