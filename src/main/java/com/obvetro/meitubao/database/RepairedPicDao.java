package com.obvetro.meitubao.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.Directory;
import com.obvetro.meitubao.Infos.HistoryFilter;
import com.obvetro.meitubao.Infos.MediaInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.userlogic.RepairedPicCleaner;
import com.obvetro.meitubao.utils.CursorValueReader;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.SafeGson;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.TaskSocketClient;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RepairedPicDao {

    public static RepairedPicDao instance;
    public AppDatabaseHelper dbHelper;
    public SQLiteDatabase db;
    /**
     * Shared by every toContentValues call, which changes both of them.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    public Date date = new Date();

    public RepairedPicDao() {
        dbHelper = AppDatabaseHelper.getInstance();
        // Opens the writable database once and keeps it for the life of the singleton.
        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Created lazily on first use. Every call takes the class lock, so only one instance is ever
     * built.
     */
    public static RepairedPicDao getInstance() {
        synchronized (RepairedPicDao.class) {
            if (instance == null) {
                synchronized (RepairedPicDao.class) {
                    instance = new RepairedPicDao();
                }
            }
        }

        return instance;
    }

    public void updateById(RepairedPIC repairedPIC) {
        ContentValues contentValues = toContentValues(repairedPIC);
        // Overwrites every column of the row with this id.
        db.update("REPAIRED_PIC", contentValues, "id=?", new String[]{repairedPIC.getId() + ""});
    }


    public int updateRepairedPic(String PaintingsId,
                                  int bitmap_width,
                                  int bitmap_height,
                                  String PaintingsStatus,
                                  String path,
                                  String additional_img,
                                  String seed,
                                  String image_list,
                                  String videoPath,
                                  String midjourney_info,
                                  String nsfw_list,
                                  String meta_data
    ) {
        AppConfig.isOfflineCacheEnabled = false;

        ContentValues contentValues = new ContentValues();
        long currentTimeMillis = System.currentTimeMillis();
        // RETRY updates only the status and keeps everything else, including createTime. Any other
        // status overwrites createTime with the current time, so the row moves up in
        // createTime-desc lists.
        if (!TextUtils.isEmpty(PaintingsStatus) && PaintingsStatus.equals("RETRY")) {
            contentValues.put("PaintingsStatus", PaintingsStatus);
        } else {
            contentValues.put("PaintingsStatus", PaintingsStatus);
            contentValues.put("createTime", currentTimeMillis);
            contentValues.put("midjourney_info", midjourney_info);
            contentValues.put("videoPath", videoPath);
            contentValues.put("bitmap_width", bitmap_width);
            contentValues.put("bitmap_height", bitmap_height);
            contentValues.put("bitmap_height", bitmap_height);
            contentValues.put("meta_data", meta_data);
            contentValues.put("seed", seed);
            // nsfw_list, image_list and original_path are written only when a value is given, so
            // their stored data survives. The other columns here are written even when null, which
            // clears them.
            if (nsfw_list != null){
                contentValues.put("nsfw_list", nsfw_list);

            }

            if (image_list != null && !image_list.isEmpty()) {
                contentValues.put("image_list", image_list);
            }
            if (!TextUtils.isEmpty(path)) {
                contentValues.put("original_path", path);
            }
            contentValues.put("additional_img", additional_img);
        }
        int i = db.update("REPAIRED_PIC", contentValues, " PaintingsId = ? ", new String[]{PaintingsId});
        HomeActivity.safeRefreshHistory();
        return i;

    }

    public int updatePathAndSize(String PaintingsId, String path, int bitmap_width, int bitmap_height, String PaintingsStatus) {

        AppConfig.isOfflineCacheEnabled = false;

        ContentValues contentValues = new ContentValues();
        long currentTimeMillis = System.currentTimeMillis();
        if (!TextUtils.isEmpty(PaintingsStatus) && PaintingsStatus.equals("RETRY")) {
            contentValues.put("PaintingsStatus", PaintingsStatus);
        } else {
            contentValues.put("createTime", currentTimeMillis);
            // This writes the path column, while updateRepairedPic and updatePaintingsInfo write
            // original_path.
            contentValues.put("path", path);
            contentValues.put("bitmap_width", bitmap_width);
            contentValues.put("bitmap_height", bitmap_height);
            contentValues.put("PaintingsStatus", PaintingsStatus);
        }
        int i = db.update("REPAIRED_PIC", contentValues, " PaintingsId = ? ", new String[]{PaintingsId});

        HomeActivity.safeRefreshHistory();

        return i;
    }

    public int updatePaintingsInfo(String PaintingsId,
                                   int bitmap_width,
                                   int bitmap_height,
                                   String PaintingsStatus,
                                   String path,
                                   String additional_img,
                                   String seed,
                                   String image_list,
                                   String midjourney_info,
                                   String meta_data) {

        AppConfig.isOfflineCacheEnabled = false;

        ContentValues contentValues = new ContentValues();
        long currentTimeMillis = System.currentTimeMillis();
        if (!TextUtils.isEmpty(PaintingsStatus) && PaintingsStatus.equals("RETRY")) {
            contentValues.put("PaintingsStatus", PaintingsStatus);
        } else {
            contentValues.put("PaintingsStatus", PaintingsStatus);
            contentValues.put("createTime", currentTimeMillis);
            contentValues.put("bitmap_width", bitmap_width);
            contentValues.put("bitmap_height", bitmap_height);
            contentValues.put("bitmap_height", bitmap_height);
            contentValues.put("meta_data", meta_data);
            contentValues.put("midjourney_info", midjourney_info);
            contentValues.put("seed", seed);
            // Unlike updateRepairedPic, image_list is written even when it is null or empty.
            contentValues.put("image_list", image_list);
            if (!TextUtils.isEmpty(path)) {
                contentValues.put("original_path", path);
            }
            contentValues.put("additional_img", additional_img);
        }
        int i = db.update("REPAIRED_PIC", contentValues, " PaintingsId = ? ", new String[]{PaintingsId});

        HomeActivity.safeRefreshHistory();
        return i;
    }

    public int updateImageList(String PaintingsId, String image_list, int image_count) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("image_list", image_list);
        contentValues.put("image_count", image_count);
        int i = db.update("REPAIRED_PIC", contentValues, " PaintingsId = ? ", new String[]{PaintingsId});
        HomeActivity.safeRefreshHistory();
        return i;
    }


    /**
     * Sets payPointsStatus to 1 and notifies the history view.
     */
    public void markPayPointsPaid(int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("payPointsStatus", 1);
        db.update("REPAIRED_PIC", contentValues, " id = ? ", new String[]{id + ""});
        HomeActivity.safeRefreshHistory();
    }

    /**
     * Unlike most updates here, this one does not notify the history view.
     */
    public void updatePathById(int id, String thumbPath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", thumbPath);
        db.update("REPAIRED_PIC", contentValues, " id = ? ", new String[]{id + ""});
    }

    public void updateMidjourneyInfo(String PaintingsId, String midjourney_info) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("midjourney_info", midjourney_info);
        db.update("REPAIRED_PIC", contentValues, " PaintingsId = ? ", new String[]{PaintingsId});
        HomeActivity.safeRefreshHistory();
    }

    public void updateEnhancedImages(String PaintingsId, String repairedPIC, boolean enhanced) {
        ContentValues contentValues = new ContentValues();
        // enhance is only ever set to true here and never reset.
        if (enhanced) {
            contentValues.put("enhance", true);
        }
        contentValues.put("image_list", repairedPIC);
        db.update("REPAIRED_PIC", contentValues, " PaintingsId = ? ", new String[]{PaintingsId});
        // Receivers of this action string hear of the change, in addition to notifyHistoryChanged.
        Intent intent = new Intent();
        intent.setAction("com.obvetro.meitubao.LocatiopnBroadcast");
        AppTu.getInstance().sendBroadcast(intent);
        HomeActivity.safeRefreshHistory();
    }

    public void updatePublishTime(String id, String publishTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("publishTime", publishTime);
        // The id argument is matched against PaintingsId.
        db.update("REPAIRED_PIC", contentValues, " PaintingsId = ? ", new String[]{id + ""});
        HomeActivity.safeRefreshHistory();
    }

    public int countImages() {
        // Counts every row except resourceType 3 and 4. It loads full rows just to read the count.
        Cursor cursor = db.query("REPAIRED_PIC", null,
                "resourceType !=? and resourceType !=?", new String[]{"3", "4"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int countByWhere(String where, String[] whereArgs) {
        Cursor cursor = db.query("REPAIRED_PIC", null, where, whereArgs, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void deleteAll() {
        db.delete("REPAIRED_PIC", null, null);
        HomeActivity.safeRefreshHistory();
    }

    /**
     * Deletes every tab-0 image that matches the iv_prohibit.jpg reference picture, and removes
     * rows left with no images. Rows go through deleteSilently, so the history view is not
     * notified.
     */
    public void removeProhibitedImages(Context context) {
        // 验证并确保iv_prohibit.jpg存在
        final String PROHIBITED_IMAGE_NAME = "iv_prohibit.jpg";
        File repairedBeforeDir = StorageUtils.getExternalOrInternalDir("repaired_befor");
        File prohibitedImageFile = new File(repairedBeforeDir, PROHIBITED_IMAGE_NAME);
        String iv_prohibit = prohibitedImageFile.getAbsolutePath();

        File prohibitFile = new File(iv_prohibit);
        // The reference file is rebuilt from the base64 asset when it is absent. If reading fails
        // with an IOException or OutOfMemoryError, the whole pass is skipped.
        if (!prohibitFile.exists()) {
            // 如果iv_prohibit.jpg不存在，尝试从assets获取并重新生成
            try {
                InputStream is = context.getAssets().open("iv_prohibit_base64");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
                is.close();
                
                String base64Image = sb.toString();
                Bitmap prohibitBitmap = ImageUtils.decodeBase64Bitmap(base64Image);
                // When decoding gives null no file is written. prohibitedBitmap then stays null
                // below, and no image counts as a match.
                if (prohibitBitmap != null) {
                    StorageUtils.saveHighQualityJpeg(prohibitBitmap, iv_prohibit, 100);
                    prohibitBitmap.recycle();
                }
            } catch (IOException | OutOfMemoryError e) {
                e.printStackTrace();
                return;
            }
        }

        // 用于比对的阻止图片
        Bitmap prohibitedBitmap = null;
        ArrayList<RepairedPIC> repairedPICList = new ArrayList<>();
        StringBuffer whereValues = new StringBuffer();
        StringBuffer totalCount = new StringBuffer();

        // Same row filter as tab 0 in queryHistory. The three values on the next line fill the
        // three placeholders.
        totalCount.append("(ControlNetType=? or ControlNetType=?) AND (privacy IS NULL OR privacy!=?)");
        whereValues.append("0,network,1");
        String[] split = whereValues.toString().split(",");
        // 查询所有符合条件的记录
        Cursor cursor = null;
        try {
            cursor = db.query("REPAIRED_PIC", null, totalCount.toString(), split, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RepairedPIC repairedPIC = cursorToPic(cursor);
                    if (repairedPIC != null) {
                        repairedPICList.add(repairedPIC);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 如果没有记录需要处理，直接返回
        if (repairedPICList.isEmpty()) {
            return;
        }


        // 加载阻止的图片
        File iv_prohibitFile = new File(iv_prohibit);
        if (iv_prohibitFile.exists()) {
            // The reference and each candidate are decoded with the same 300 by 300 arguments
            // before isSameBitmap compares them.
            prohibitedBitmap = ImageUtils.decodeFileWithRetry(iv_prohibit, 300, 300);
        }

        // 批量处理记录
        for (int i = 0; i < repairedPICList.size(); i++) {
            RepairedPIC repairedPIC = repairedPICList.get(i);
            if (!TextUtils.isEmpty(repairedPIC.getImage_list())) {
                try {
                    List<String> imageList = SafeGson.fromJsonWithToken(repairedPIC.getImage_list(), new TypeToken<List<String>>(){});
                    
                    if (imageList != null && !imageList.isEmpty()) {
                        boolean isChanged = false;
                        ArrayList<String> deledImages = new ArrayList<>();
                        
                        for (String item : imageList) {
                            if (!TextUtils.isEmpty(item) && new File(item).exists()) {
                                Bitmap itemBitmap = ImageUtils.decodeFileWithRetry(item, 300, 300);
                                if (prohibitedBitmap != null && itemBitmap != null) {
                                    boolean itemMatches = ImageUtils.isSameBitmap(itemBitmap, prohibitedBitmap);
                                    if (itemMatches) {
                                        StorageUtils.delete(new File(item), true);
                                        // Matches are only collected here. imageList is changed
                                        // after the for-each loop, not during it.
                                        deledImages.add(item);
                                        isChanged = true;
                                    }
                                    itemBitmap.recycle(); // 释放位图内存
                                }
                            }
                        }
                        
                        // 消除deledImages与imageList的不同，将imageList中的deledImages删除
                        for (String deledImage : deledImages) {
                            imageList.remove(deledImage);
                        }
                        
                        // 如果有变化，更新数据库
                        if (isChanged) {
                            // A record whose every image matched is deleted outright. Otherwise
                            // the surviving paths are written back as JSON, and a null result from
                            // toJsonSafe leaves the row unchanged.
                            if (imageList.isEmpty()) {
                                deleteSilently(repairedPIC.getPaintingsId());
                            } else {
                                String newImageList = SafeGson.toJsonSafe(imageList);
                                if (newImageList != null) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("image_list", newImageList);
                                    db.update("REPAIRED_PIC", contentValues, " PaintingsId = ? ", new String[]{repairedPIC.getPaintingsId()});
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 继续处理其他项而不中断循环
                }
            }
            
            // 处理单独的path
            if (repairedPIC.getPath() != null && !TextUtils.isEmpty(repairedPIC.getPath())) {
                File imgPathFile = new File(repairedPIC.getPath());
                if (imgPathFile.exists()) {
                    Bitmap imgPathBitmap = ImageUtils.decodeFileWithRetry(repairedPIC.getPath(), 300, 300);
                    if (prohibitedBitmap != null && imgPathBitmap != null) {
                        boolean pathMatches = ImageUtils.isSameBitmap(imgPathBitmap, prohibitedBitmap);
                        if (pathMatches) {
                            StorageUtils.delete(new File(repairedPIC.getPath()), true);
                            deleteSilently(repairedPIC.getPaintingsId());
                        }
                        imgPathBitmap.recycle(); // 释放位图内存
                    }
                }
            }
            
            // 每处理几条记录就建议一次垃圾回收，但确保不过于频繁
            if (i % 5 == 0) {
                System.gc();
            }
        }
        
        // 最后释放资源
        if (prohibitedBitmap != null) {
            prohibitedBitmap.recycle();
        }
    }

    /**
     * Groups SUCCESS rows into one Directory per modelName, newest first. A leading "全部" directory
     * holds every media item.
     */
    public List<Directory> getDirectories() {
        List<Directory> directories = new ArrayList<>();
        ArrayList<RepairedPIC> repairedPICList = new ArrayList<>();
        Cursor cursor = null;
        ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
        cursor = db.query("REPAIRED_PIC", null, null, null, null, null,
                "createTime desc");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                RepairedPIC repairedPIC = cursorToBriefPic(cursor);
                if (repairedPIC == null) {
                    continue;
                }

                String paintingsStatus = repairedPIC.getPaintingsStatus();
                // Only SUCCESS rows are grouped. Rows with a blank modelName are filed under "通用".
                if (!TextUtils.isEmpty(paintingsStatus) && paintingsStatus.equals("SUCCESS")) {
                    if (TextUtils.isEmpty(repairedPIC.getModelName())) {
                        repairedPIC.setModelName("通用");
                    }
                    repairedPICList.add(repairedPIC);
                }
            }
            cursor.close();
            for (int i = 0; i < repairedPICList.size(); i++) {
                RepairedPIC repairedPIC = repairedPICList.get(i);
                boolean found = false;
                if (!TextUtils.isEmpty(repairedPIC.getImage_list())) {
                    // Each path in the JSON array becomes one MediaInfo. It is added both to its
                    // model's directory and to the overall list.
                    List<String> imgList = new Gson().fromJson(repairedPIC.getImage_list(), new TypeToken<List<String>>() {
                    }.getType());
                    if (!imgList.isEmpty()) {
                        ArrayList<MediaInfo> thisDirectoryMedias = new ArrayList<>();
                        for (int j = 0; j < imgList.size(); j++) {
                            String path = imgList.get(j);
                            MediaInfo item = new MediaInfo(path);
                            mediaInfos.add(item);
                            thisDirectoryMedias.add(item);
                        }
                        if (!thisDirectoryMedias.isEmpty()) {
                            if (!directories.isEmpty()) {
                                for (int p = 0; p < directories.size(); p++) {
                                    if (!TextUtils.isEmpty(directories.get(p).directoryPath)&&directories.get(p).directoryPath.equals(repairedPIC.getModelName())) {
                                        found = true;
                                        directories.get(p).medias.addAll(thisDirectoryMedias);
                                        break;

                                    }
                                }
                                if (!found) {
                                    directories.add(new Directory(repairedPIC.getModelName(), thisDirectoryMedias));
                                }
                            } else {
                                directories.add(new Directory(repairedPIC.getModelName(), thisDirectoryMedias));
                            }
                        }
                    }
                } else {
                    // Rows without image_list fall back to their single path. Rows with neither
                    // are left out.
                    if (!TextUtils.isEmpty(repairedPIC.getPath())) {
                        if (!directories.isEmpty()) {
                            for (int q = 0; q < directories.size(); q++) {
                                if (!TextUtils.isEmpty(directories.get(q).directoryPath)&&directories.get(q).directoryPath.equals(repairedPIC.getModelName())) {
                                    found = true;


                                    directories.get(q).medias.add(new MediaInfo(repairedPIC.getPath()));
                                    break;


                                }
                            }
                            if (!found) {
                                ArrayList<MediaInfo> mediaInfo=new ArrayList<>();
                                mediaInfo.add(new MediaInfo(repairedPIC.getPath()));
                                directories.add(new Directory(repairedPIC.getModelName(), mediaInfo));
                            }
                        }else {
                            ArrayList<MediaInfo> mediaInfo=new ArrayList<>();
                            mediaInfo.add(new MediaInfo(repairedPIC.getPath()));
                            directories.add(new Directory(repairedPIC.getModelName(), mediaInfo));
                        }

                        mediaInfos.add(new MediaInfo(repairedPIC.getPath()));
                    }
                }

            }
            // Built last but inserted at index 0, so "全部" always comes first.
            directories.add(0, new Directory("全部", mediaInfos));
        }
        return directories;
    }

    public List<RepairedPIC> queryPics(String where, String[] whereValues) {
        List<RepairedPIC> repairedPICList = new ArrayList<>();
        Cursor cursor = null;
        cursor = db.query("REPAIRED_PIC", null, where, whereValues, null,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                RepairedPIC repairedPIC = cursorToPic(cursor);
                if (repairedPIC != null) {
                    repairedPICList.add(repairedPIC);
                }
            }
            cursor.close();
        }
        return repairedPICList;
    }



    /**
     * A null filter returns an empty list. A tabType outside 0 to 4 adds no tab clause at all.
     */
    public List<RepairedPIC> queryHistory(HistoryFilter filter) {

        if (filter == null) {
            return new ArrayList<>();
        }
        List<RepairedPIC> repairedPICList = new ArrayList<>();
        StringBuffer totalCount = new StringBuffer();
        StringBuffer whereValues = new StringBuffer();
        if (filter.tabType == 0) {
            totalCount.append("(ControlNetType=? OR ControlNetType=?) AND (privacy IS NULL OR privacy!=?)");
            whereValues.append("0,network,1");

            // In tab 0 a model filter still keeps rows with no modelName. Tab 3 below requires an
            // exact match.
            if (!TextUtils.isEmpty(filter.modle)) {
                totalCount.append(" AND (modelName IS NULL OR modelName=?)");
                whereValues.append("," + escArg(filter.modle));
            }
            if (filter.shape > 0) {
                totalCount.append(" AND shape=?");
                whereValues.append("," + filter.shape);
            }
        }
        if  (filter.tabType==1) {
            totalCount.append("ControlNetType=? AND (privacy IS NULL OR privacy!=?)");
            whereValues.append("Video,1");
            if (!TextUtils.isEmpty(filter.videomodle)) {
                totalCount.append(" AND videoConfig like ?");
                // The value is wrapped in % for LIKE, so any % or _ inside it also acts as a
                // wildcard.
                whereValues.append(",%" + escArg(filter.videomodle) + "%");
            }
            if (filter.shape > 0) {
                totalCount.append(" AND shape=?");
                whereValues.append("," + filter.shape);
            }
            
        }

        // Tab 4 is handled in two places: this adds the base clause, and the block further down
        // adds the search clause.
        if (filter.tabType == 4) {
            totalCount.append("ControlNetType=? AND (privacy IS NULL OR privacy!=?)");
            whereValues.append("Music,1");
           
        }

        if (filter.tabType==2) {
            totalCount.append("(ControlNetType IS NULL OR (ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=?)) AND (privacy IS NULL OR privacy!=?)");
            whereValues.append("0,network,Video,Music,1");

        }

        if (filter.tabType==3) {
            totalCount.append("privacy=?");
            whereValues.append("1");
            if (!TextUtils.isEmpty(filter.modle)) {
                totalCount.append(" AND modelName=?");
                whereValues.append("," + escArg(filter.modle));
            }
            if (!TextUtils.isEmpty(filter.videomodle)) {
                totalCount.append(" AND videoConfig like ?");
                whereValues.append(",%" + escArg(filter.videomodle) + "%");
            }
            if (filter.shape > 0) {
                totalCount.append(" AND shape=?");
                whereValues.append("," + filter.shape);
            }
        }

        // The search clause starts with " AND", so it relies on one of the tab clauses above
        // having written the first condition. Tab 4 searches musicConfig on resourceType 6; every
        // other tab searches describe on resourceType 3.
        if (filter.tabType == 4) {
            if (!TextUtils.isEmpty(filter.searchWords)) {
                totalCount.append(" AND resourceType=? AND musicConfig like ?");
                whereValues.append(",6,%" + escArg(filter.searchWords) + "%");
            }
        } else {
            if (!TextUtils.isEmpty(filter.searchWords)) {
                totalCount.append(" AND resourceType=? AND describe like ?");
                whereValues.append(",3,%" + escArg(filter.searchWords) + "%");
            }
        }

        // Strict comparison: a row created exactly at startTime is left out.
        if (filter.startTime > 0) {
            totalCount.append(" AND createTime>?");
            whereValues.append("," + filter.startTime);
        }

        if (filter.endTime > 0) {
            totalCount.append(" AND createTime<?");
            // Stretches the end bound across the whole day that begins at endTime. For endTime =
            // 1,000,000,000 the bound is 1,000,000,000 + 86,400,000 - 1 = 1,086,399,999, and
            // createTime must be strictly below it.
            whereValues.append("," + (filter.endTime + 86400000L - 1L));
        }
        // The arguments are rebuilt by splitting on commas. Commas inside modle, videomodle and
        // searchWords are masked by escArg before the split and put back by restoreArgs, so each
        // value stays one argument matching its '?' placeholder.
        String[] split = restoreArgs(whereValues.toString().split(","));


        Cursor cursor = db.query("REPAIRED_PIC",
                null,
                totalCount.toString(),
                split,
                null,
                null,
                "createTime desc");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    RepairedPIC repairedPIC = cursorToPic(cursor);
                    if (repairedPIC != null) {
                        repairedPICList.add(repairedPIC);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return repairedPICList;
    }

    public List<RepairedPIC> queryHistoryPage(HistoryFilter filter, int page, int pageSize) {
        List<RepairedPIC> repairedPICList = new ArrayList<>();
        Cursor cursor = null;
        
        // A null filter throws inside this try, and the generic catch then returns an empty list.
        try {
            // 计算偏移量
            int offset = (page - 1) * pageSize;
            
            StringBuffer totalCount = new StringBuffer();
            StringBuffer whereValues = new StringBuffer();
            
            // 构建查询条件
            if (filter.tabType == 0) {
                // Nineteen placeholders: eighteen ControlNetType values and the privacy value. The
                // value string on the next line must keep exactly nineteen entries in the same
                // order.
                totalCount.append("(ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=? OR ControlNetType=?) AND (privacy IS NULL OR privacy!=?)");
                whereValues.append("0,network,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,1");

                if (!TextUtils.isEmpty(filter.modle)) {
                    totalCount.append(" AND (modelName IS NULL OR modelName=?)");
                    whereValues.append("," + escArg(filter.modle));
                }
                if (filter.shape > 0) {
                    totalCount.append(" AND shape=?");
                    whereValues.append("," + filter.shape);
                }
            }
            
            if  (filter.tabType==1)  {
                totalCount.append("ControlNetType=? AND (privacy IS NULL OR privacy!=?)");
                whereValues.append("Video,1");
                if (!TextUtils.isEmpty(filter.videomodle)) {
                    totalCount.append(" AND videoConfig like ?");
                    whereValues.append(",%" + escArg(filter.videomodle) + "%");
                }
                if (filter.shape > 0) {
                    totalCount.append(" AND shape=?");
                    whereValues.append("," + filter.shape);
                }
            }


            if (filter.tabType == 4) {
                totalCount.append("ControlNetType=? AND (privacy IS NULL OR privacy!=?)");
                whereValues.append("Music,1");
            }

            if (filter.tabType==2) {
                // Twenty ControlNetType placeholders plus the privacy one. The value string on the
                // next line must keep exactly twenty-one entries in this order.
                totalCount.append("(ControlNetType IS NULL OR (ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=?AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=? AND ControlNetType!=?)) AND (privacy IS NULL OR privacy!=?)");
                whereValues.append("0,network,Video,Music,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,1");
            }

            if (filter.tabType==3) {
                totalCount.append("privacy=?");
                whereValues.append("1");
                if (!TextUtils.isEmpty(filter.modle)) {
                    totalCount.append(" AND modelName=?");
                    whereValues.append("," + escArg(filter.modle));
                }
                if (!TextUtils.isEmpty(filter.videomodle)) {
                    totalCount.append(" AND videoConfig like ?");
                    whereValues.append(",%" + escArg(filter.videomodle) + "%");
                }
                if (filter.shape > 0) {
                    totalCount.append(" AND shape=?");
                    whereValues.append("," + filter.shape);
                }
            }

            if (filter.tabType == 4) {
                if (!TextUtils.isEmpty(filter.searchWords)) {
                    totalCount.append(" AND resourceType=? AND musicConfig like ?");
                    whereValues.append(",6,%" + escArg(filter.searchWords) + "%");
                }
            } else {
                if (!TextUtils.isEmpty(filter.searchWords)) {
                    totalCount.append(" AND resourceType=? AND describe like ?");
                    whereValues.append(",3,%" + escArg(filter.searchWords) + "%");
                }
            }

            if (filter.startTime > 0) {
                totalCount.append(" AND createTime>?");
                whereValues.append("," + filter.startTime);
            }

            if (filter.endTime > 0) {
                totalCount.append(" AND createTime<?");
                whereValues.append("," + (filter.endTime + 86400000L - 1L));
            }
            
            String[] split = whereValues.toString().split(",");
            
            // 执行分页查询
            String limit = offset + "," + Integer.parseInt(CursorValueReader.getLimitByMemory(pageSize));
            restoreArgs(split);
            
            // 添加调试信息
            CursorValueReader.logMemoryEvent("分页查询开始");
            
            cursor = db.query("REPAIRED_PIC",
                    null,
                    totalCount.toString(),
                    split,
                    null,
                    null,
                    "createTime DESC",
                    limit);
                    
            int count = 0;
            // 安全地处理查询结果
            while (cursor != null && cursor.moveToNext()) {
                try {
                    RepairedPIC repairedPIC = cursorToPic(cursor);
                    if (repairedPIC != null) {
                        repairedPICList.add(repairedPIC);
                    }
                    
                    count++;
                    // 每处理10个记录检查一次内存状态
                    if (count % 10 == 0) {
                        Runtime runtime = Runtime.getRuntime();
                        long used = runtime.totalMemory() - runtime.freeMemory();
                        // 如果内存使用超过最大内存的90%，立即停止加载
                        if (used > runtime.maxMemory() * 0.9) {
                            DebugLog.warn("内存使用率过高，停止加载更多数据。当前已加载: " + repairedPICList.size() + " 条记录");
                            break;
                        }
                    }
                } catch (OutOfMemoryError oom) {
                    // 单条记录内存溢出时停止加载，保留已加载的部分
                    DebugLog.error("处理单条记录时内存溢出，停止加载。当前已加载: " + 
                            repairedPICList.size() + " 条记录");
                    System.gc();
                    break;
                }
            }
            
            // 第一页查询结果为空时，从头重新查询一次
            if (repairedPICList.isEmpty() && page == 1) {
                DebugLog.error("分页查询返回空结果，尝试无限制查询");
                // The first cursor is closed before the field is reassigned, so the finally block
                // only has the second cursor left to close.
                cursor.close();
                cursor = db.query("REPAIRED_PIC",
                        null,
                        totalCount.toString(),
                        split,
                        null,
                        null,
                        "createTime DESC",
                        "0," + CursorValueReader.getLimitByMemory(pageSize));
                        
                while (cursor != null && cursor.moveToNext()) {
                    try {
                        RepairedPIC repairedPIC = cursorToPic(cursor);
                        if (repairedPIC != null) {
                            repairedPICList.add(repairedPIC);
                        }
                    } catch (OutOfMemoryError oom) {
                        DebugLog.error("备用查询时内存溢出，停止加载");
                        System.gc();
                        break;
                    }
                }
            }
            
        } catch (OutOfMemoryError oom) {
            DebugLog.error("分页查询内存溢出: " + oom.getMessage());
            oom.printStackTrace();
            // 避免进一步OOM
            System.gc();
        } catch (Exception e) {
            DebugLog.error("分页查询异常: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
        // 添加内存状态日志
        CursorValueReader.logMemoryEvent("分页查询结束");
        DebugLog.error("分页查询返回数据: " + repairedPICList.size() + "条");
        
        return repairedPICList;
    }

    public List<RepairedPIC> queryType2Pics() {
        List<RepairedPIC> repairedPICList = new ArrayList<>();
        Cursor cursor = db.query("REPAIRED_PIC",
                null,
                "resourceType=?",
                new String[]{"2"},
                null,
                null,
                "createTime desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RepairedPIC repairedPIC = cursorToPic(cursor);
                if (repairedPIC != null) {
                    repairedPICList.add(repairedPIC);
                }
            }
            cursor.close();
        }
        return repairedPICList;
    }

    /**
     * Ordered by updateTime rather than createTime. offset and size go straight into LIMIT as
     * offset,size. Rows of the private album are left out, as the history tabs leave them out.
     */
    public List<RepairedPIC> queryByUpdateTime(int offset, int size, String where, String[] whereValues) {
        List<RepairedPIC> repairedPICList = new ArrayList<>();
        String[] values = Arrays.copyOf(whereValues, whereValues.length + 1);
        values[whereValues.length] = "1";
        Cursor cursor = db.query("REPAIRED_PIC",
                null,
                "(" + where + ") AND (privacy IS NULL OR privacy!=?)",
                values,
                null,
                null,
                "updateTime desc",
                offset + "," + size);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RepairedPIC repairedPIC = cursorToPic(cursor);
                if (repairedPIC != null) {
                    repairedPICList.add(repairedPIC);
                }
            }
            cursor.close();
        }
        return repairedPICList;
    }

    @SuppressLint("Range")
    public final RepairedPIC cursorToPic(Cursor cursor) {
        // Maps a full REPAIRED_PIC row to a RepairedPIC. Each column goes through
        // CursorValueReader with the default given next to it.
        RepairedPIC repairedPIC = new RepairedPIC();
        try {
            repairedPIC.setId(getInt(cursor, "id", 0));
            repairedPIC.setPayPointsStatus(getInt(cursor, "payPointsStatus", 0));
            repairedPIC.setCreateTime(getLong(cursor, "createTime", 0));
            repairedPIC.setUpdateTime(getLong(cursor, "updateTime", 0));
            repairedPIC.setFile_size(getLong(cursor, "file_size", 0));
            repairedPIC.setRotate(getFloat(cursor, "rotate", 0F));
            repairedPIC.setBitmap_width(getInt(cursor, "bitmap_width", 0));
            repairedPIC.setBitmap_height(getInt(cursor, "bitmap_height", 0));

            repairedPIC.setResourceType(getInt(cursor, "resourceType", 0));
            repairedPIC.setImage_count(getInt(cursor, "image_count", 0));
            repairedPIC.setStylize(getInt(cursor, "stylize", 0));
            repairedPIC.setShape(getInt(cursor, "shape", 0));
            repairedPIC.setPrivacy(getInt(cursor, "privacy", 0));

            repairedPIC.setFile_url(getString(cursor, "file_url", ""));
            repairedPIC.setName(getString(cursor, "name", ""));
            repairedPIC.setPath(getString(cursor, "path", ""));
            repairedPIC.setCreateTime_format(getString(cursor, "createTime_format", ""));
            repairedPIC.setOriginal_path(getString(cursor, "original_path", ""));
            repairedPIC.setMaskPath(getString(cursor, "maskPath", ""));
            repairedPIC.setInit_img(getString(cursor, "init_img", ""));
            repairedPIC.setFaceswap(getString(cursor, "faceswap", ""));
            repairedPIC.setDescribe(getString(cursor, "describe", ""));
            repairedPIC.setAiDescribe(getString(cursor, "AiDescribe", ""));
            repairedPIC.setMeta_data(getString(cursor, "meta_data", ""));
            repairedPIC.setPaintingsId(getString(cursor, "PaintingsId", ""));
            repairedPIC.setPaintingsStatus(getString(cursor, "PaintingsStatus", ""));
            repairedPIC.setTitle(getString(cursor, "title", ""));

            repairedPIC.setPaintingsTitle(getString(cursor, "PaintingsTitle", ""));
            repairedPIC.setStrength(getString(cursor, "strength", ""));
            repairedPIC.setExecuteStyle(getString(cursor, "ExecuteStyle", ""));
            repairedPIC.setAdditional_img(getString(cursor, "additional_img", ""));
            repairedPIC.setControlNetType(getString(cursor, "ControlNetType", ""));
            repairedPIC.setSameId(getString(cursor, "SameId", ""));
            repairedPIC.setVideoConfig(getString(cursor, "videoConfig", ""));
            repairedPIC.setUserId(getString(cursor, "userId", ""));
            repairedPIC.setNegative_prompt(getString(cursor, "negative_prompt", ""));
            repairedPIC.setMusicConfig(getString(cursor, "musicConfig", ""));
            repairedPIC.setPublishTime(getString(cursor, "publishTime", ""));
            repairedPIC.setModelName(getString(cursor, "modelName", ""));
            repairedPIC.setModelId(getString(cursor, "modelId", ""));
            repairedPIC.setLoralId(getString(cursor, "loralId", ""));
            repairedPIC.setTagName(getString(cursor, "tagName", ""));
            repairedPIC.setLoraRate(getString(cursor, "loraRate", ""));
            repairedPIC.setLoraTag(getString(cursor, "loraTag", ""));
            repairedPIC.setTagType(getString(cursor, "tagType", ""));
            repairedPIC.setActivateWord(getString(cursor, "activateWord", ""));
            repairedPIC.setSeed(getString(cursor, "seed", ""));
            repairedPIC.setAdditional_msg(getString(cursor, "additional_msg", ""));
            repairedPIC.setDetailsInfoList(getString(cursor, "DetailsInfoList", ""));
            repairedPIC.setModelVersion(getString(cursor, "modelVersion", ""));
            repairedPIC.setSamplingConfig(getString(cursor, "samplingConfig", ""));
            repairedPIC.setStart_img(getString(cursor, "start_img", ""));
            repairedPIC.setEnd_img(getString(cursor, "end_img", ""));
            repairedPIC.setVideoPath(getString(cursor, "videoPath", ""));
            repairedPIC.setControlNet(getString(cursor, "ControlNet", ""));
            repairedPIC.setOutlineType(getString(cursor, "OutlineType", ""));
            repairedPIC.setKeyWords(getString(cursor, "keyWords", ""));
            repairedPIC.setMakeType(getString(cursor, "MakeType", ""));
            repairedPIC.setPaintingsStyle(getString(cursor, "PaintingsStyle", ""));
            repairedPIC.setType(getString(cursor, "type", ""));
            repairedPIC.setAwards_logo(getString(cursor, "awards_logo", ""));
            repairedPIC.setImage_list(getString(cursor, "image_list", ""));

            // 没有图片列表时，用单张路径补全
            if ((repairedPIC.getImage_list() == null || TextUtils.isEmpty(repairedPIC.getImage_list()))
                    && repairedPIC.getPath() != null && !TextUtils.isEmpty(repairedPIC.getPath())) {
                List<String> pathList = new ArrayList<>();
                pathList.add(repairedPIC.getPath());
                repairedPIC.setImage_list(new Gson().toJson(pathList));
            }

            // 直接读取midjourney_info、midjourney_info_function和nsfw_list
            try {
                String midjourneyInfo = cursor.getString(cursor.getColumnIndexOrThrow("midjourney_info"));
                repairedPIC.setMidjourney_info(midjourneyInfo != null ? midjourneyInfo : "");
            } catch (Exception e) {
                DebugLog.error("解析midjourney_info失败: " + e.getMessage());
                repairedPIC.setMidjourney_info("");
            }
            
            try {
                String midjourneyInfoFunction = cursor.getString(cursor.getColumnIndexOrThrow("midjourney_info_function"));
                repairedPIC.setMidjourney_info_function(midjourneyInfoFunction != null ? midjourneyInfoFunction : "");
            } catch (Exception e) {
                DebugLog.error("解析midjourney_info_function失败: " + e.getMessage());
                repairedPIC.setMidjourney_info_function("");
            }

            try {
                String nsfwList = cursor.getString(cursor.getColumnIndexOrThrow("nsfw_list"));
                repairedPIC.setNsfw_list(nsfwList != null ? nsfwList : "");
            } catch (Exception e) {
                DebugLog.error("解析nsfw_list失败: " + e.getMessage());
                repairedPIC.setNsfw_list("");
            }


            // MIDJOURNEY rows always report 4 generated images, whatever the generateCount column
            // holds.
            if (!TextUtils.isEmpty(repairedPIC.getModelVersion()) && repairedPIC.getModelVersion().equals("MIDJOURNEY")) {
                repairedPIC.setGenerateCount(4);
            } else {
                repairedPIC.setGenerateCount(getInt(cursor, "generateCount", 0));
            }
            repairedPIC.setCostPoints(getInt(cursor, "costPoints", 0));
            repairedPIC.setNotVipCostPoints(getInt(cursor, "notVipCostPoints", 0));

            // A stored 0 for either cost becomes 8 (costPoints) or 12 (notVipCostPoints) whenever
            // generateCount is above 0.
            if (repairedPIC.getGenerateCount() > 0) {
                if (repairedPIC.getCostPoints() == 0) {
                    repairedPIC.setCostPoints(8);
                }
                if (repairedPIC.getNotVipCostPoints() == 0) {
                    repairedPIC.setNotVipCostPoints(12);

                }
            }


            // Flags are stored as integers, and any non-zero value reads as true.
            repairedPIC.setEnhance(getInt(cursor, "enhance", 0) != 0);
            repairedPIC.setNicety(getInt(cursor, "nicety", 0) != 0);
            repairedPIC.setSyncImage(getInt(cursor, "syncImage", 0) != 0);
            repairedPIC.setFace_editor(getInt(cursor, "face_editor", 0) != 0);
            repairedPIC.setRestore_faces(getInt(cursor, "restore_faces", 0) != 0);

            // isMatch is stored as the text "1" or "0", and only "1" reads as true.
            String ismatch = getString(cursor, "isMatch", "");
            repairedPIC.setMatch(!TextUtils.isEmpty(ismatch) && ismatch.equalsIgnoreCase("1"));

            return repairedPIC;
        } catch (Exception e) {
            DebugLog.error("cursor转为RepairedPIC异常：" + e.getMessage());
            e.printStackTrace();
            // 返回null表示转换失败
            return null;
        }
    }

    @SuppressLint("Range")
    public final RepairedPIC cursorToBriefPic(Cursor cursor) {
        RepairedPIC repairedPIC = new RepairedPIC();
        try {
            repairedPIC.setId(cursor.getInt(cursor.getColumnIndex("id")));
            repairedPIC.setModelName(cursor.getString(cursor.getColumnIndex("modelName")));
            repairedPIC.setPaintingsStatus(cursor.getString(cursor.getColumnIndex("PaintingsStatus")));
            repairedPIC.setPath(cursor.getString(cursor.getColumnIndex("path")));
            repairedPIC.setImage_list(cursor.getString(cursor.getColumnIndex("image_list")));

            return repairedPIC;
        } catch (Exception e) {
            DebugLog.error("cursor转为RepairedPIC异常：" + e.getMessage());
            // 返回null表示转换失败
            return null;
        }
    }


    /**
     * page is a row offset, not a page number: page 40 with size 20 returns rows 41 to 60. Types 3
     * and 4 are left out, as in countImages.
     */
    public List<RepairedPIC> queryPage(int page, int size) {
        List<RepairedPIC> repairedPICList = new ArrayList<>();
        Cursor cursor = db.query("REPAIRED_PIC",
                null,
                "resourceType !=? and resourceType !=?",
                new String[]{"3", "4"},
                null,
                null,
                "createTime desc",
                page + "," + size);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                RepairedPIC repairedPIC = cursorToPic(cursor);
                if (repairedPIC != null) {
                    repairedPICList.add(repairedPIC);
                }
            }
            cursor.close();

        }
        return repairedPICList;
    }

    public List<RepairedPIC> queryUnfinishedPics() {
        List<RepairedPIC> repairedPICList = new ArrayList<>();
        // AND binds tighter than OR in SQL, so PaintingsStatus=STARTED narrows only resourceType
        // 6. Rows of type 3, 4 and 5 are returned whatever their status.
        Cursor cursor = db.query("REPAIRED_PIC",
                null,
                "resourceType=? or resourceType=? or resourceType=? or resourceType=? and PaintingsStatus=?",
                new String[]{"3", "4", "5", "6", "STARTED"},
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RepairedPIC repairedPIC = cursorToPic(cursor);
                if (repairedPIC != null) {
                    repairedPICList.add(repairedPIC);
                }
            }
            cursor.close();
        }
        return repairedPICList;
    }

    /**
     * Applies the same conditions as queryHistory but returns only the row count.
     */
    public int countHistory(HistoryFilter filter) {
        Cursor cursor = null;
        int count = 0;
        
        try {
            StringBuffer totalCount = new StringBuffer();
            StringBuffer whereValues = new StringBuffer();
            
            // 构建查询条件
            if (filter.tabType == 0) {
                totalCount.append("(ControlNetType=? OR ControlNetType=?) AND (privacy IS NULL OR privacy!=?)");
                whereValues.append("0,network,1");

                if (!TextUtils.isEmpty(filter.modle)) {
                    totalCount.append(" AND (modelName IS NULL OR modelName=?)");
                    whereValues.append("," + escArg(filter.modle));
                }
                if (filter.shape > 0) {
                    totalCount.append(" AND shape=?");
                    whereValues.append("," + filter.shape);
                }
            }
            
            if  (filter.tabType==1)  {
                totalCount.append("ControlNetType=? AND (privacy IS NULL OR privacy!=?)");
                whereValues.append("Video,1");
                if (!TextUtils.isEmpty(filter.videomodle)) {
                    totalCount.append(" AND videoConfig like ?");
                    whereValues.append(",%" + escArg(filter.videomodle) + "%");
                }
                if (filter.shape > 0) {
                    totalCount.append(" AND shape=?");
                    whereValues.append("," + filter.shape);
                }
            }

            if (filter.tabType == 4) {
                totalCount.append("ControlNetType=? AND (privacy IS NULL OR privacy!=?)");
                whereValues.append("Music,1");
            }

            if (filter.tabType==2) {
                totalCount.append("(ControlNetType IS NULL OR (ControlNetType!=? AND ControlNetType!=? " +
                        "AND ControlNetType!=? AND ControlNetType!=?)) AND (privacy IS NULL OR privacy!=?)");
                whereValues.append("0,network,Video,Music,1");
            }

            if (filter.tabType==3) {
                totalCount.append("privacy=?");
                whereValues.append("1");
                if (!TextUtils.isEmpty(filter.modle)) {
                    totalCount.append(" AND modelName=?");
                    whereValues.append("," + escArg(filter.modle));
                }
                if (!TextUtils.isEmpty(filter.videomodle)) {
                    totalCount.append(" AND videoConfig like ?");
                    whereValues.append(",%" + escArg(filter.videomodle) + "%");
                }
                if (filter.shape > 0) {
                    totalCount.append(" AND shape=?");
                    whereValues.append("," + filter.shape);
                }
            }

            if (filter.tabType == 4) {
                if (!TextUtils.isEmpty(filter.searchWords)) {
                    totalCount.append(" AND resourceType=? AND musicConfig like ?");
                    whereValues.append(",6,%" + escArg(filter.searchWords) + "%");
                }
            } else {
                if (!TextUtils.isEmpty(filter.searchWords)) {
                    totalCount.append(" AND resourceType=? AND describe like ?");
                    whereValues.append(",3,%" + escArg(filter.searchWords) + "%");
                }
            }

            if (filter.startTime > 0) {
                totalCount.append(" AND createTime>?");
                whereValues.append("," + filter.startTime);
            }

            if (filter.endTime > 0) {
                totalCount.append(" AND createTime<?");
                whereValues.append("," + (filter.endTime + 86400000L - 1L));
            }
            
            String[] split = whereValues.toString().split(",");
            
            // 使用COUNT查询获取记录数
            String countSql = "SELECT COUNT(*) FROM REPAIRED_PIC" +
                    (totalCount.length() > 0 ? " WHERE " + totalCount.toString() : "");
            
            cursor = db.rawQuery(countSql, restoreArgs(split));
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return count;
    }


    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insertPic(RepairedPIC repairedPIC) {
        ContentValues contentValues = toContentValues(repairedPIC);
        long insert = db.insert("REPAIRED_PIC", null, contentValues);
        HomeActivity.safeRefreshHistory();
        return insert;
    }

    public int deletePic(RepairedPIC repairedPIC) {
        // Files are deleted before the row. The history view is not notified here.
        RepairedPicCleaner cleaner = RepairedPicCleaner.getInstance();
        cleaner.deletePicFiles(repairedPIC);
        return db.delete("REPAIRED_PIC", "PaintingsId=?", new String[]{repairedPIC.getPaintingsId()});
    }

    public void deleteById(String paintingsId, boolean notify) {

        //删除本地文件
        Cursor query = db.query("REPAIRED_PIC", null, "id=? ", new String[]{paintingsId}, null, null, null);
        if (query != null) {
            while (query.moveToNext()) {
                RepairedPIC pic = cursorToPic(query);
                if (pic != null) {
                    RepairedPicCleaner.getInstance().deletePicFiles(pic);
                }
            }
            query.close();
        }
        int i = db.delete("REPAIRED_PIC", "id=?", new String[]{paintingsId});
        DebugLog.info("删除状态" + i + "----" + paintingsId);
        HomeActivity.safeRefreshHistory();
    }

    public void notifyChanged(String historyHkPaintingsId, String paintings) {
    }

    public void update(RepairedPIC repairedPIC) {
        ContentValues contentValues = toContentValues(repairedPIC);
        db.update("REPAIRED_PIC", contentValues,
                "PaintingsId=? and id =?",
                new String[]{repairedPIC.getPaintingsId() + "", repairedPIC.getId() + ""});

    }


    /**
     * Files are always deleted. The row is removed only when removeFromDb is set, and the history
     * view notified only when shouldNotify is set. A failing query is ignored, and only the row
     * delete runs.
     */
    public void deleteByPaintingsId(String paintingsId, boolean removeFromDb, boolean shouldNotify) {
        Cursor query = null;
        try {
            query = db.query("REPAIRED_PIC", null,
                    "PaintingsId=? ", new String[]{paintingsId}, null, null, null);
        } catch (Exception e) {

        }
        if (query != null) {
            while (query.moveToNext()) {
                RepairedPIC pic = cursorToPic(query);
                if (pic != null) {
                    RepairedPicCleaner.getInstance().deletePicFiles(pic);
                }
            }
            query.close();
        }
        if (removeFromDb) {
            db.delete("REPAIRED_PIC", "PaintingsId=?", new String[]{paintingsId});
        }
        if (shouldNotify) {
            HomeActivity.safeRefreshHistory();
        }
    }

    public void deletePics(List<RepairedPIC> repairedPICS) {
        if (repairedPICS == null) {
            return;
        }
        for (RepairedPIC pic : repairedPICS) {
            if (pic == null) {
                continue;
            }
            RepairedPicCleaner.getInstance().deletePicFiles(pic);
            String paintingsStatus = pic.getPaintingsStatus();
            // Deleting a STARTED task also closes its socket, stops polling and removes the
            // floating view.
            if (!TextUtils.isEmpty(paintingsStatus) && "STARTED".equals(paintingsStatus)) {
                AppConfig.isOfflineCacheEnabled = false;
                TaskSocketClient.closeSocket();
                FloatingViewManager.getInstance().removeFloatingView();
                PaintTaskSocket.getInstance().stopPolling();
            } else {
                // Otherwise the floating view is removed only when it shows this same painting.
                if (FloatingViewManager.getInstance().getRepairedPic() != null
                        && FloatingViewManager.getInstance().getRepairedPic().getPaintingsId() != null
                        && pic.getPaintingsId() != null
                        && FloatingViewManager.getInstance().getRepairedPic().getPaintingsId().equals(pic.getPaintingsId())) {
                    FloatingViewManager.getInstance().removeFloatingView();
                }

            }
            // Rows whose isTime() is true keep their database row, even though their files were
            // deleted above.
            if (!pic.isTime()){
                int i = db.delete("REPAIRED_PIC", "id=?", new String[]{pic.getId() + ""});
                DebugLog.info("删除状态" + i + "----" + pic.getId());
            }
        }
    }

    /**
     * Builds every column from the object. An update through this overwrites the whole row, null
     * fields included.
     */
    public final ContentValues toContentValues(RepairedPIC repairedPIC) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", repairedPIC.getTitle());
        contentValues.put("FileMd5", repairedPIC.getFileMd5());
        contentValues.put("MakeType", repairedPIC.getMakeType());
        // An empty or literal "null" style falls back to "默认" with ExecuteStyle "common", ignoring
        // any ExecuteStyle on the object.
        if (TextUtils.isEmpty(repairedPIC.getPaintingsStyle()) || repairedPIC.getPaintingsStyle().equals("null")) {
            contentValues.put("PaintingsStyle", "默认");
            contentValues.put("ExecuteStyle", "common");
        } else {
            contentValues.put("PaintingsStyle", repairedPIC.getPaintingsStyle());
            contentValues.put("ExecuteStyle", repairedPIC.getExecuteStyle());
        }

        contentValues.put("payPointsStatus", repairedPIC.getPayPointsStatus());
        contentValues.put("image_list", repairedPIC.getImage_list());
        contentValues.put("createTime", repairedPIC.getCreateTime());
        contentValues.put("updateTime", repairedPIC.getUpdateTime());
        contentValues.put("file_url", repairedPIC.getFile_url());
        contentValues.put("file_size", repairedPIC.getFile_size());
        contentValues.put("name", repairedPIC.getName());
        contentValues.put("nsfw_list", repairedPIC.getNsfw_list());

        contentValues.put("rotate", repairedPIC.getRotate());
        contentValues.put("path", repairedPIC.getPath());
        contentValues.put("bitmap_width", repairedPIC.getBitmap_width());
        contentValues.put("bitmap_height", repairedPIC.getBitmap_height());
        // Reuses the shared date and sdf fields, changing them on every call. createTime is
        // formatted as yyyy-MM-dd in the default time zone.
        date.setTime(repairedPIC.getCreateTime());
        contentValues.put("createTime_format", sdf.format(date));
        contentValues.put("maskPath", repairedPIC.getMaskPath());
        contentValues.put("original_path", repairedPIC.getOriginal_path());

        contentValues.put("init_img", repairedPIC.getInit_img());
        contentValues.put("faceswap", repairedPIC.getFaceswap());
        contentValues.put("type", repairedPIC.getType());

        contentValues.put("PaintingsId", repairedPIC.getPaintingsId());
        contentValues.put("resourceType", repairedPIC.getResourceType());
        contentValues.put("PaintingsStatus", repairedPIC.getPaintingsStatus());
        contentValues.put("describe", repairedPIC.getDescribe());
        contentValues.put("AiDescribe", repairedPIC.getAiDescribe());

        contentValues.put("meta_data", repairedPIC.getMeta_data());

        contentValues.put("PaintingsTitle", repairedPIC.getPaintingsTitle());
        contentValues.put("strength", repairedPIC.getStrength());
        contentValues.put("additional_img", repairedPIC.getAdditional_img());
        contentValues.put("ControlNetType", repairedPIC.getControlNetType());
        contentValues.put("SameId", repairedPIC.getSameId());
        contentValues.put("videoConfig", repairedPIC.getVideoConfig());
        contentValues.put("userId", repairedPIC.getUserId());
        contentValues.put("negative_prompt", repairedPIC.getNegative_prompt());

        contentValues.put("start_img", repairedPIC.getStart_img());
        contentValues.put("end_img", repairedPIC.getEnd_img());
        contentValues.put("musicConfig", repairedPIC.getMusicConfig());
        contentValues.put("publishTime", repairedPIC.getPublishTime());
        contentValues.put("modelName", repairedPIC.getModelName());
        contentValues.put("modelId", repairedPIC.getModelId());
        contentValues.put("loralId", repairedPIC.getLoralId());
        contentValues.put("tagName", repairedPIC.getTagName());
        contentValues.put("loraRate", repairedPIC.getLoraRate());
        contentValues.put("PaintingsStatus", repairedPIC.getPaintingsStatus());
        contentValues.put("loraTag", repairedPIC.getLoraTag());
        contentValues.put("tagType", repairedPIC.getTagType());
        contentValues.put("activateWord", repairedPIC.getActivateWord());
        contentValues.put("seed", repairedPIC.getSeed());
        contentValues.put("image_list", repairedPIC.getImage_list());
        contentValues.put("additional_msg", repairedPIC.getAdditional_msg());
        contentValues.put("DetailsInfoList", repairedPIC.getDetailsInfoList());
        contentValues.put("midjourney_info", repairedPIC.getMidjourney_info());
        contentValues.put("midjourney_info_function", repairedPIC.getMidjourney_info_function());
        contentValues.put("image_count", repairedPIC.getImage_count());
        contentValues.put("generateCount", repairedPIC.getGenerateCount());
        contentValues.put("costPoints", repairedPIC.getCostPoints());
        contentValues.put("notVipCostPoints", repairedPIC.getNotVipCostPoints());
        contentValues.put("stylize", repairedPIC.getStylize());
        contentValues.put("modelVersion", repairedPIC.getModelVersion());
        contentValues.put("videoPath", repairedPIC.getVideoPath());
        contentValues.put("samplingConfig", repairedPIC.getSamplingConfig());

        contentValues.put("start_img", repairedPIC.getStart_img());
        contentValues.put("end_img", repairedPIC.getEnd_img());


        contentValues.put("ControlNet", repairedPIC.getControlNet());
        contentValues.put("OutlineType", repairedPIC.getOutlineType());

        contentValues.put("shape", repairedPIC.getShape());
        contentValues.put("enhance", repairedPIC.isEnhance());
        contentValues.put("nicety", repairedPIC.isNicety());
        contentValues.put("syncImage", repairedPIC.isSyncImage());
        contentValues.put("face_editor", repairedPIC.isFace_editor());
        contentValues.put("restore_faces", repairedPIC.isRestore_faces());
        contentValues.put("keyWords", repairedPIC.getKeyWords());


        // Stored as text to match the string comparison in cursorToPic.
        contentValues.put("isMatch", repairedPIC.isMatch()?"1":"0");

        contentValues.put("privacy", repairedPIC.getPrivacy());
        return contentValues;
    }

    public final long getLong(Cursor cursor, String name, long defaultValue) {
        return CursorValueReader.getLong(cursor, name, defaultValue);
    }

    public final float getFloat(Cursor cursor, String name, float defaultValue) {
        return CursorValueReader.getFloat(cursor, name, defaultValue);
    }

    public final int getInt(Cursor cursor, String name, int defaultValue) {
        return CursorValueReader.getInt(cursor, name, defaultValue);
    }

    public final String getString(Cursor cursor, String name, String defaultValue) {
        return CursorValueReader.getString(cursor, name, defaultValue);
    }

    // Masks commas inside one argument value so the comma split keeps it whole.
    private static String escArg(String value) {
        return value.replace(",", "\u0001");
    }

    // Puts back the commas masked by escArg, in place, and returns the same array.
    private static String[] restoreArgs(String[] args) {
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i].replace("\u0001", ",");
        }
        return args;
    }

    // 安全删除方法，不触发广播
    public void deleteSilently(String paintingsId) {
        // Does not call notifyHistoryChanged. Errors are swallowed so a batch pass such as
        // removeProhibitedImages keeps going.
        try {
            db.delete("REPAIRED_PIC",
                "PaintingsId=?",
                new String[]{paintingsId});
        } catch (Exception e) {
            // 忽略异常，避免影响主流程
        }
    }

    public int countPaintings(String paintingsId) {
        return dbHelper.queryAreaCode(db, paintingsId);
    }
}
