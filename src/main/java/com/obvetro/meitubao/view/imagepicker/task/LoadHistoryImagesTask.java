/*
 * Builds a picker result from stored history records instead of the device gallery. run queries
 * the DAO with a tab-0 filter and drops unfinished or id-less records. It splits each multi-image
 * record into one record per image, then groups records by model name or, failing that, painting
 * style. Each group becomes MediaItems tagged with a group index and name, which
 * MediaResultFactory.fromImages wraps for the callback.
 */
package com.obvetro.meitubao.view.imagepicker.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.HistoryFilter;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.view.imagepicker.data.MediaItem;
import com.obvetro.meitubao.view.imagepicker.listener.ResultCallback;
import com.obvetro.meitubao.view.imagepicker.loader.MediaResultFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 历史照片本地获取
 */
public class LoadHistoryImagesTask implements Runnable {

    public Context context;
    public ResultCallback callback;
    public HistoryFilter filter;

    public LoadHistoryImagesTask(Context context, ResultCallback callback) {
        this.context = context;
        filter = new HistoryFilter();
        // A tabType of 0 is what this task passes to queryHistory; the video tasks pass 1.
        filter.tabType = 0;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        //本地获取历史图片
        List<RepairedPIC> history = RepairedPicDao.getInstance().queryHistory(filter);
        // A null query result is treated as empty history, so the later steps run on an empty list
        // and the callback still gets an empty result.
        if (history == null) {
            history = new ArrayList<>();
        }
        Iterator<RepairedPIC> iterator = history.iterator();
        while (iterator.hasNext()) {
            RepairedPIC repairedPIC = iterator.next();
            // A record is kept when its status is empty or exactly "SUCCESS" and its id is
            // non-empty. An empty status alone does not remove it.
            if (!TextUtils.isEmpty(repairedPIC.getPaintingsStatus()) && !repairedPIC.getPaintingsStatus().equals("SUCCESS")) {
                iterator.remove();
            } else if (TextUtils.isEmpty(repairedPIC.getPaintingsId())) {
                iterator.remove();
            }
        }
        List<RepairedPIC> pics = new ArrayList<>(); //展开的的图片
        List<RepairedPIC> removes = new ArrayList<>(); //要移除的的图片
        // Expanded records and their sources are gathered in separate lists and applied only after
        // this loop. Changing history inside the for-each would throw
        // ConcurrentModificationException.
        for (RepairedPIC repairedPIC : history) {
            String image_list = repairedPIC.getImage_list();
            if(!TextUtils.isEmpty(image_list)){
                List<String> list;
                try {
                    // image_list is parsed as a JSON array of strings. For example,
                    // ["a.jpg","b.jpg"] yields two clones with paths a.jpg and b.jpg and no
                    // image_list, and the source record is queued for removal. If parsing throws,
                    // the trace is printed and the record stays as a single entry.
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
            // The group key is the model name, falling back to painting style; the literal text
            // "null" counts as missing. A record with neither key is left out of the result
            // entirely.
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
            // HashMap has no fixed iteration order, so the group index n follows hash order, not
            // query order. Within a group, unexpanded records come first and expanded children
            // follow, because the children were appended to the end of history.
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
                    mediaItems.add(mediaItem);
                }
                n++;
            }
        }

        if (callback != null) {
            // Only records that received a group key reach fromImages; an empty map yields an
            // empty list.
            callback.onResult(MediaResultFactory.fromImages(context, mediaItems));
        }
    }
}
