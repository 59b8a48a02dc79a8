/*
 * Keeps the logged-in User in three stores: the in-memory SessionState.currentUser, an
 * internal-storage string under the key "USER", and a serialized object file named "USER". The
 * file's directory is the internal "if" subdirectory when EnvUtils.isGoogleChannel() is true, and
 * the external cache path otherwise. getCurrentUser reads the stores in that order and returns the
 * first user with a non-empty id; saveUser writes all three and clearLocalUser empties them.
 * clearLocalUser, getCurrentUser and saveUser touch the file only when the app holds
 * WRITE_EXTERNAL_STORAGE or the channel check is true, and every getter and check here goes
 * through getCurrentUser.
 */
package com.obvetro.meitubao.userlogic;

import android.Manifest;
import android.text.TextUtils;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class UserSessionManager {

    /**
     * Empties all three stores, so a later getCurrentUser finds nothing and returns null.
     */
    public static void clearLocalUser() {
        boolean isGoogle = EnvUtils.isGoogleChannel();
        // Without storage permission and outside the internal-directory case, the file copy is
        // left alone and only the string and memory copies are cleared.
        if (EasyPermissions.hasPermissions(AppTu.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || isGoogle) {
            // Any exception from the path lookup or the delete is swallowed, so the string and
            // memory clearing below always runs.
            try {
                String directoryPath;
                if (isGoogle) {
                    directoryPath = StorageUtils.getInternalFilesSubDir("if").getAbsolutePath();
                } else {
                    directoryPath = StorageUtils.getExternalStoragePath(AppConfig.cacheDirectoryPath);
                }
                File infoUser = new File(directoryPath, "USER");
                if (infoUser.exists()) {
                    infoUser.delete();
                }
            } catch (Exception e) {
            }
        }

        // An empty string is written rather than the key removed; getCurrentUser treats an empty
        // string as no user.
        StorageUtils.saveStringToInternal("", "USER");
        SessionState.currentUser = null;
    }


    /**
     * Whatever user is found on disk is not written back to SessionState.currentUser, so every
     * call repeats the string and file reads until saveUser sets the memory copy.
     */
    public static User getCurrentUser() {
        User user = SessionState.currentUser;
        if (null != user && !TextUtils.isEmpty(user.getId())) {
            return user;
        } else {
            String userString = StorageUtils.readStringFromInternal("USER");
            if (!TextUtils.isEmpty(userString)) {
                try {
                    user = new User();
                    // A parse failure is caught below and the lookup falls through to the file
                    // copy.
                    user.resolve(userString);
                    if (null != user && !TextUtils.isEmpty(user.getId())) {
                        return user;
                    }
                } catch (Exception e) {
                    DebugLog.info("获取用户失败》》》》》》" + e.toString());
                    e.printStackTrace();
                }
            }
            boolean isGoogle = EnvUtils.isGoogleChannel();
            if (EasyPermissions.hasPermissions(AppTu.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || isGoogle) {
                try {
                    String directoryPath;
                    if (isGoogle) {
                        directoryPath = StorageUtils.getInternalFilesSubDir("if").getAbsolutePath();
                    } else {
                        directoryPath = StorageUtils.getExternalStoragePath(AppConfig.cacheDirectoryPath);
                    }
                    File directory = new File(directoryPath);
                    // The directory is created on this read path too, so a first read on a fresh
                    // install leaves an empty directory behind.
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    //开始读取
                    File infoUser = new File(directoryPath, "USER");
                    if (infoUser.exists()) {
                        // If the read or cast throws, the catch below leaves user as it was after
                        // the string step.
                        user = (User) StorageUtils.readObjectFromFile(infoUser);
                        if (null != user && !TextUtils.isEmpty(user.getId())) {
                            return user;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.info("获取用户失败》》》》》》" + e.toString());
                }
            }

            // Reached when no store gave a user with an id; the value is whatever the last
            // attempted source left, so it can be null or a User with an empty id, which is why
            // isLoggedIn re-checks the id.
            return user;
        }
    }


    /**
     * getUser and getUserInfo are plain aliases for getCurrentUser.
     */
    public static User getUser() {
        return getCurrentUser();
    }

    public static User getUserInfo() {
        return getCurrentUser();
    }

    public static boolean isLoggedIn() {
        User user = getCurrentUser();
        if (null == user) {
            return false;
        }

        return !TextUtils.isEmpty(getCurrentUser().getId());
    }


    /**
     * Returns the stored VIP flag of whatever user getCurrentUser returns, even one whose id is
     * empty.
     */
    public static boolean isVip() {
        User user = getCurrentUser();
        if (null == user) {
            return false;
        }

        return getCurrentUser().getVip();
    }

    /**
     * Copies the user from the internal string into the file but never replaces a file that
     * already holds a user; unlike saveUser it does not check the storage permission, and any
     * failure is only logged.
     */
    public static void backupUserToSdcard() {

        try {

            String userString = StorageUtils.readStringFromInternal("USER");
            User user = null;

            if (!TextUtils.isEmpty(userString)) {

                user = new User();
                user.resolve(userString);

            }

            if (null != user && !TextUtils.isEmpty(user.getId())) {

                String directoryPath = "";
                if (EnvUtils.isGoogleChannel()) {
                    directoryPath = StorageUtils.getInternalFilesSubDir("if").getAbsolutePath();
                } else {
                    directoryPath = StorageUtils.getExternalStoragePath(AppConfig.cacheDirectoryPath);
                }
                File directory = new File(directoryPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                File infoUser = new File(directoryPath, "USER");
                if (!infoUser.exists()) {
                    infoUser.createNewFile();
                    StorageUtils.writeObjectToFile(user, infoUser);
                } else {
                    User tempUser = (User) StorageUtils.readObjectFromFile(infoUser);
                    // Only a missing object or a null id triggers the rewrite; an empty-string id
                    // counts as present here.
                    if (tempUser == null || tempUser.getId() == null) {
                        StorageUtils.writeObjectToFile(user, infoUser);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error("saveIfSDcardNotExists异常 e=" + e.getMessage());
        }

    }

    /**
     * user must be non-null because its id is read first. userString is stored as given and later
     * parsed by User.resolve in getCurrentUser, so it should describe the same user.
     */
    public static void saveUser(User user, String userString) {
        fetchUserDetail(user.getId());
        boolean isGoogle = EnvUtils.isGoogleChannel();
        if (EasyPermissions.hasPermissions(AppTu.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) || isGoogle == true) {

            try {

                String directoryPath = "";
                if (isGoogle) {
                    directoryPath = StorageUtils.getInternalFilesSubDir("if").getAbsolutePath();
                } else {
                    directoryPath = StorageUtils.getExternalStoragePath(AppConfig.cacheDirectoryPath);
                }
                File directory = new File(directoryPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                File infoUser = new File(directoryPath, "USER");
                if (!infoUser.exists()) {
                    infoUser.createNewFile();
                }
                // The write is unconditional, so saveUser replaces any older file copy, unlike
                // backupUserToSdcard.
                StorageUtils.writeObjectToFile(user, infoUser);

            } catch (Exception e) {
                DebugLog.error("saveUserToLocal异常 e=" + e.getMessage());
            }

        }


        StorageUtils.saveStringToInternal(userString, "USER");
        SessionState.currentUser = user;

    }

    /**
     * Returns at once; the package list lands in SessionState.sellPackageList whenever the pool
     * thread finishes, and a failure leaves the previous list in place.
     */
    public static void fetchUserDetail(String userId) {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionState.sellPackageList = MeituApi.getInstance().getSellPackages(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
