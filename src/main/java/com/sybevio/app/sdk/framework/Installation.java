/*
 * Produces a device id that persists across three stores: a SharedPreferences entry and two files
 * written through FileUtils. The id is the MD5 hex of the IMEI, or of build info when there is no
 * IMEI, followed by '*', five random lowercase letters and the current time in milliseconds.
 * reportDeviceId reuses a stored copy when it can and fills every empty store with the chosen
 * value. It is synchronized so that two calls cannot interleave their read, compare and write
 * steps.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Installation {

    /** 激活本地缓存设备ID文件key  **/
    private static final String INSTALLATION_SP = "INSTALLATION";
    /** 激活生成文件夹 **/
    private static final String INSTALL_DIR = ".sys_public_config";
    /** 激活文件名字 **/
    private static final String INSTALLATION = ".sys_public_config/INSTALLATION";

    /** 激活生成文件夹2 **/
    private static final String INSTALL_DIR_2 = ".youai_public_sdk";
    /** 激活文件名字2 **/
    private static final String INSTALLATION2 = ".youai_public_sdk/INSTALLATION.ini";

    /**
     * customMD5 is the fresh id's part before '*', the part tied to this device; the random tail
     * changes on every call, so it is never compared.
     */
    public synchronized static String reportDeviceId(Context context) {
        FileUtils fileUtils = new FileUtils();
        SharedPreferences installationSp = context.getSharedPreferences(INSTALLATION_SP, Context.MODE_PRIVATE);
        String custom = getCustomDeviceId(context);
        String customMD5 = custom.substring(0,custom.indexOf("*"));
        String sp = installationSp.getString("install_info", "");
        String sd = readInstallationFile(Installation.INSTALLATION);
        String sd2 = readInstallationFile(Installation.INSTALLATION2);
        // When all three copies are present, the preference copy wins whether or not the files
        // agree with it.
        if(!TextUtils.isEmpty(sp) && !TextUtils.isEmpty(sd) && !TextUtils.isEmpty(sd2)) {
            if(sd != null && sd.equals(sp)) {
                if(sd.equals(sd2)) {
                    return sp;
                }
            }
            return sp;
        }else{
            // Copies are checked in order: preference, first file, second file. A copy whose
            // prefix differs from this device's hash is returned at once, and no empty store is
            // filled. A matching copy replaces custom, so later checks and writes use it. Example:
            // with the '*' at index 32, a 40-character copy has its first 32 characters compared.
            if(!TextUtils.isEmpty(sp) && sp.length() > custom.indexOf("*")) {
                String spMD5 = sp.substring(0,custom.indexOf("*"));
                if(!customMD5.equals(spMD5)) {
                    return  sp;
                }
                custom = sp;
            }
            if(!TextUtils.isEmpty(sd) && sd.length() > custom.indexOf("*")) {
                String sdMD5 = sd.substring(0,custom.indexOf("*"));
                if(!customMD5.equals(sdMD5)) {
                    return  sd;
                }
                custom = sd;
            }
            // A copy no longer than the md5 prefix (cut short when written) is passed over.
            if(!TextUtils.isEmpty(sd2) && sd2.length() > custom.indexOf("*")) {
                String sdMD5 = sd2.substring(0,custom.indexOf("*"));
                if(!customMD5.equals(sdMD5)) {
                    return  sd2;
                }
                custom = sd2;
            }
            // Only empty stores are written, each with the final custom, so a matching existing
            // copy is spread into the missing ones.
            if(TextUtils.isEmpty(sp)) {
                SharedPreferences.Editor editor = installationSp.edit();
                editor.putString("install_info", custom);
                editor.commit();
            }
            if(TextUtils.isEmpty(sd)) {
                if(!fileUtils.isFileExist(Installation.INSTALL_DIR)) {
                    fileUtils.createSDDir(Installation.INSTALL_DIR);
                }
                writeInstallationFile(context,INSTALLATION, custom);
            }
            if(TextUtils.isEmpty(sd2)) {
                if(!fileUtils.isFileExist(Installation.INSTALL_DIR_2)) {
                    fileUtils.createSDDir(Installation.INSTALL_DIR_2);
                }
                writeInstallationFile(context,INSTALLATION2, custom);
            }
            return custom;
        }
    }

    private static String getCustomDeviceId(Context context){
        String deviceId = PoolUtils.getIMEI(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PoolReport.getBuildInfo();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        // The hash is taken even when both sources are empty, so every id has a hash before the
        // '*'.
        deviceId = PoolUtils.getMD5Hex(deviceId);
        long currentTime = System.currentTimeMillis();
        String letters = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder randomLetters = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Math.random() is below 1, so the index always falls in 0 to 25.
            randomLetters.append(letters.charAt((int) (Math.random() * letters.length())));
        }
        return deviceId + "*" + randomLetters + currentTime;
    }

    /**
     * write2SD
     *
     * @param context
     *            上下文
     * @param fileName
     *            文件路径
     * @param content
     *            id 内容
     */
    private static void writeInstallationFile(Context context,String fileName, String content) {
        FileUtils sdcard = new FileUtils();
        sdcard.write2SDFromString(fileName, content);
    }

    /**
     * readSDCardFile
     *
     * @param fileName
     *            文件路径
     *
     * @return 文件内容
     */
    private static String readInstallationFile(String fileName) {
        FileUtils sdcard = new FileUtils();
        return sdcard.readSDFile(fileName);
    }
}
