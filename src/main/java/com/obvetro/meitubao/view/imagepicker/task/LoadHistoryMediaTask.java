/*
 * Combines history images and history videos into one result. run makes two DAO queries, tab 0 for
 * images and tab 1 for videos. Image records are filtered by status, expanded from multi-image
 * records and grouped. Video records are filtered by status and by having a video path, grouped
 * the same way, and given a duration read from the file plus stored dimensions. Group indexes
 * restart at 0 for videos, and MediaResultFactory.fromMixed wraps both lists for the callback.
 */
package com.obvetro.meitubao.view.imagepicker.task;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
 * Description:历史图片和视频本地获取
 */
public class LoadHistoryMediaTask implements Runnable {

    public Context context;
    public ResultCallback callback;
    public HistoryFilter imageFilter;
    public HistoryFilter videoFilter;


    public LoadHistoryMediaTask(Context context, ResultCallback callback) {
        this.context = context;
        imageFilter = new HistoryFilter();
        // The two filters differ only in tabType: 0 queries image history and 1 queries video
        // history.
        imageFilter.tabType = 0;
        videoFilter = new HistoryFilter();
        videoFilter.tabType = 1;

        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<MediaItem> images = new ArrayList<>();

        //本地获取历史图片
        List<RepairedPIC> history = RepairedPicDao.getInstance().queryHistory(imageFilter);
        // A null image query is treated as empty, so the video half still runs and the callback is
        // still reached.
        if (history == null) {
            history = new ArrayList<>();
        }
        Iterator<RepairedPIC> iterator = history.iterator();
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
        //扩展多图记录，单个加入集合
        List<RepairedPIC> pics = new ArrayList<>(); //展开的的图片
        List<RepairedPIC> removes = new ArrayList<>(); //要移除的的图片
        // Expansion is deferred to the two lists so history is not modified during this for-each.
        // For example, image_list ["a.jpg","b.jpg"] becomes two clones with those paths, and the
        // source is removed afterwards. On a parse error the trace is printed and the record stays
        // unexpanded.
        for (RepairedPIC repairedPIC : history) {
            String image_list = repairedPIC.getImage_list();
            if(!TextUtils.isEmpty(image_list)){
                List<String> list;
                try {
                    list = new Gson().fromJson(image_list, new TypeToken<List<String>>() {}.getType());
                    if(list != null && !list.isEmpty()){
                        removes.add(repairedPIC);
                        //重新封装
                        for (String s : list) {
                            RepairedPIC child = (RepairedPIC) repairedPIC.clone();
                            child.setImage_list(null);
                            child.setPath(s);
                            pics.add(child);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //移除单图集合中包含多图的记录
        history.removeAll(removes);
        //加入展开后的单图
        history.addAll(pics);
        //分组显示

        Map<String, List<RepairedPIC>> groups = new HashMap<>();

        for (int i = 0; i < history.size(); i++) {

            RepairedPIC imagedata = history.get(i);

            RepairedPIC imageItem = imagedata;

            String fileParentName = null;
            // The key is the model name, else the painting style, with the text "null" treated as
            // missing. Records with neither key never reach the result.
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
            // Group numbering follows HashMap iteration order, not query order.
            for (Map.Entry<String, List<RepairedPIC>> entry : entrySet) {
                String name = entry.getKey();
                List<RepairedPIC> child = entry.getValue();
                for (int j = 0; j < child.size(); j++) {
                    RepairedPIC data = child.get(j);
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setUpdateTime(data.getUpdateTime());
                    mediaItem.setPath(data.getPath());
                    mediaItem.setGroupIndex(n);
                    mediaItem.setGroupName(name);
                    images.add(mediaItem);
                }
                n++;
            }
        }

        ArrayList<MediaItem> videoItems = new ArrayList<>();
        // Video history goes through the same status filter as images, but image_list is never
        // read here, so video records are not expanded.
        List<RepairedPIC> repairedPICS = RepairedPicDao.getInstance().queryHistory(videoFilter);
        if (repairedPICS == null) {
            repairedPICS = new ArrayList<>();
        }
        Iterator<RepairedPIC> videoPos = repairedPICS.iterator();
        while (videoPos.hasNext()) {
            RepairedPIC repairedPIC = videoPos.next();
            if (!TextUtils.isEmpty(repairedPIC.getPaintingsStatus()) && !repairedPIC.getPaintingsStatus().equals("SUCCESS")) {
                videoPos.remove();
            } else if (TextUtils.isEmpty(repairedPIC.getPaintingsId())) {
                videoPos.remove();
            }
        }

        // A second pass drops records without a video path, because that path is both the item
        // path and the metadata source below.
        Iterator<RepairedPIC> videoPathPos = repairedPICS.iterator();
        while (videoPathPos.hasNext()) {
            if (TextUtils.isEmpty(videoPathPos.next().getVideoPath())) {
                videoPathPos.remove();
            }
        }

        //分组显示

        Map<String, List<RepairedPIC>> videoGroups = new HashMap<>();

        for (int i = 0; i < repairedPICS.size(); i++) {

            RepairedPIC imagedata = repairedPICS.get(i);

            RepairedPIC imageItem = imagedata;

            String fileParentName = null;
            if (imageItem != null && imageItem.getModelName() != null && !("null".equals(imageItem.getModelName()))) {
                fileParentName = imageItem.getModelName();
            } else if (imageItem != null && imageItem.getPaintingsStyle() != null && !("null".equals(imageItem.getPaintingsStyle()))) {
                fileParentName = imageItem.getPaintingsStyle();
            }

            if (!TextUtils.isEmpty(fileParentName)) {
                if (!videoGroups.containsKey(fileParentName)) {

                    List<RepairedPIC> childList = new ArrayList<>();
                    childList.add(imagedata);
                    videoGroups.put(fileParentName, childList);

                } else {
                    videoGroups.get(fileParentName).add(imagedata);
                }
            }
        }
        //循环输出
        if (!videoGroups.isEmpty()) {
            Set<Map.Entry<String, List<RepairedPIC>>> entrySet = videoGroups.entrySet();
            int n = 0;
            for (Map.Entry<String, List<RepairedPIC>> entry : entrySet) {
                String name = entry.getKey();
                List<RepairedPIC> child = entry.getValue();
                for (int j = 0; j < child.size(); j++) {
                    RepairedPIC data = child.get(j);
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setUpdateTime(data.getUpdateTime());
                    mediaItem.setPath(data.getVideoPath());
                    // Duration is read from the file in milliseconds. If the file cannot be opened
                    // or reports no duration, the exception is printed and the item keeps whatever
                    // duration MediaItem starts with.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();//类代表一个检索从音乐或视频文件框架和封面图像。
                    try {
                        media.setDataSource(data.getVideoPath());
                        String dtaVideoTime = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//播放时长（毫秒）
                        mediaItem.setDuration(Long.parseLong(dtaVideoTime));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Released in finally so each retriever is freed whether or not
                            // reading worked. An IOException from release is rethrown unchecked,
                            // which ends run before the callback.
                            media.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    mediaItem.setGroupIndex(n);
                    // Width and height come from the stored record, not from the video file.
                    mediaItem.setWidth(data.getBitmap_width());
                    mediaItem.setHeight(data.getBitmap_height());
                    mediaItem.setGroupName(name);
                    videoItems.add(mediaItem);
                }
                n++;
            }
        }

        if (callback != null) {
            // images and videoItems each carry their own group indexes starting at 0.
            callback.onResult(MediaResultFactory.fromMixed(context, images, videoItems));
        }
    }
}
