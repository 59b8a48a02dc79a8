/*
 * Removes the files and database rows behind repaired-picture records. deletePicFiles deletes
 * every path a RepairedPIC holds, each in its own try block so one failure never stops the rest.
 * deletePic and deletePics pair that with RepairedPicDao.deleteById. deletePicFileAndMark and
 * deletePicFilesOnly remove just the getPath file before calling deleteById with true.
 */
package com.obvetro.meitubao.userlogic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.database.RepairedPicDao;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class RepairedPicCleaner {
    public static RepairedPicCleaner instance;

    /**
     * Lazily creates the shared instance. Locking on the class on every call keeps two threads
     * from creating separate instances.
     */
    public static RepairedPicCleaner getInstance() {
        synchronized (RepairedPicCleaner.class) {
            if (instance == null) {
                instance = new RepairedPicCleaner();
            }
            return instance;
        }
    }

    /**
     * Null paths and missing files are skipped. A null pic makes every getter throw inside its own
     * try block, so the method still returns normally.
     */
    public void deletePicFiles(RepairedPIC pic) {
        try {
            if (pic.getOriginal_path() != null) {
                File file = new File(pic.getOriginal_path());

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {}

        try {
            if (pic.getVideoPath() != null) {
                File file = new File(pic.getVideoPath());

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {}

        try {
            if (pic.getStart_img() != null) {
                File file = new File(pic.getStart_img());

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {}

        try {
            if (pic.getEnd_img() != null) {
                File file = new File(pic.getEnd_img());

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {}

        try {
            if (pic.getPath() != null) {
                File file = new File(pic.getPath());

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pic.getAdditional_img() != null) {
                File file = new File(pic.getAdditional_img());

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The outline type value is treated as a file path like the other fields.
            if (pic.getOutlineType() != null) {
                File file = new File(pic.getOutlineType());

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pic.getInit_img() != null) {
                File file = new File(pic.getInit_img());

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pic.getFaceswap() != null) {
                File file = new File(pic.getFaceswap());

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pic.getImage_list() != null) {
                // image_list 为 JSON 数组形式的文件路径列表
                Type GsonType = new TypeToken<List<String>>() {}.getType();
                // For example, an image_list of ["/a.jpg","/b.jpg"] parses to two paths and both
                // files are deleted. Malformed JSON throws and is caught below, and a JSON null
                // parses to null, which the check skips.
                List<String> ADD_TEXT = new Gson().fromJson(pic.getImage_list(), GsonType);
                if (ADD_TEXT != null)
                    for (int i = 0; i < ADD_TEXT.size(); i++) {
                        File file = new File(ADD_TEXT.get(i));

                        if (file.exists()) {
                            file.delete();
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records are handled in list order, and an empty list does nothing. The flag is forwarded
     * unchanged to each deletePic call.
     */
    public void deletePics(List<RepairedPIC> pics, boolean deletePicFiles) {
        for (RepairedPIC pic : pics) {
            deletePic(pic, deletePicFiles);
        }
    }

    public void deletePicFilesOnly(List<RepairedPIC> pics) {
        for (RepairedPIC pic : pics) {
            // Each record loses only its getPath file, yet still goes through deleteById with
            // true.
            deletePicFileAndMark(pic);
        }
    }

    public void deletePic(RepairedPIC pic, boolean deletePicFiles) {
        try {
            // Files are removed here whatever deletePicFiles is; the flag only reaches deleteById.
            // Failures are swallowed so the database call still runs.
            deletePicFiles(pic);
        } catch (Exception e) {}

        RepairedPicDao.getInstance().deleteById("" + pic.getId(), deletePicFiles);
    }

    public void deletePicFileAndMark(RepairedPIC pic) {
        try {
            // A null path makes the File constructor throw NullPointerException, which is caught,
            // so deleteById below still runs.
            File file = new File(pic.getPath());

            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {}

        RepairedPicDao.getInstance().deleteById("" + pic.getId(), true);
    }

}
