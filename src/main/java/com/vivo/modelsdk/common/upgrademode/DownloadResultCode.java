/*
 * Pairs a numeric download or upgrade result code with a message, and defines the named codes that
 * UpgradeTask reports. Codes in the 1000s mean success and codes from 2000 up mean failure. The
 * failure codes are grouped by subrange: generic and parameter errors near 2000, upgrade-rule
 * refusals in the 2100s, download and file errors in the 2200s, and unzip errors in the 2300s.
 */
package com.vivo.modelsdk.common.upgrademode;

public class DownloadResultCode {

    /**
     * 下载成功
     */
    public static final int DOWNLOAD_SUCCESS = 1000;

    /**
     * 下载成功(文件已存在)
     */
    public static final int DOWNLOAD_SUCCESS_TARGET_FILE_EXIST = 1001;

    /**
     * 下载异常的错误码(2000~3000)
     */

    /**
     * 未知错误
     */
    public static final int DOWNLOAD_FAILED_UNKNOWN_ERROR = 2001;

    /**
     * 参数错误
     */
    public static final int DOWNLOAD_FAILED_PARAMS_ERROR = 2002;

    /**
     * 有更高优先级升级任务存在
     */
    public static final int DOWNLOAD_FAILED_EXIT_HIGHER_PRIORITY_UPGRADE = 2101;

    /**
     * not need to upgrade
     */
    public static final int DOWNLOAD_FAILED_NOT_NEED_UPGRADE = 2102;

    /**
     * update info is error
     */
    public static final int DOWNLOAD_FAILED_UPDATE_INFO_ERROR = 2103;

    /**
     * 网络错误
     * 具体指：下载过程中，网络发生错误
     */
    public static final int DOWNLOAD_FAILED_DOWNLOAD_NETWORK_FAILED = 2201;

    /**
     * 非法的下载请求
     */
    public static final int DOWNLOAD_FAILED_ILLEGAL_DOWNLOAD_REQUEST = 2202;

    /**
     * 本地空间不足
     * 具体指：下载过程中本地存储空间不足
     */
    public static final int DOWNLOAD_FAILED_DOWNLOAD_LOW_DISK = 2203;

    /**
     * 取消下载
     * 具体指：升级、下载过程中调用了cancel方法
     * 注意：回调给调用者
     */
    public static final int DOWNLOAD_FAILED_DOWNLOAD_CANCELED = 2204;

    /**
     * 下载超时
     * 具体指：下载过程中发生超时错误
     */
    public static final int DOWNLOAD_FAILED_DOWNLOAD_OVERTIME = 2205;

    /**
     * 下载文件校验失败
     * 具体指：下载完成后对文件进行md5校验不一致
     */
    public static final int DOWNLOAD_FAILED_FILE_CHECK_FAILED = 2206;

    /**
     * 下载文件非法
     */
    public static final int DOWNLOAD_FAILED_FILE_INVALID = 2207;

    /**
     * 下载文件解压缩错误
     */
    public static final int DOWNLOAD_FAILED_UNZIP = 2301;

    /**
     * Package-visible and not final, read through getCode and by isSuccess.
     */
    int code;

    String msg;

    /**
     * Package-private, so instances are built only inside the upgrademode package, for example by
     * UpgradeTask when it records an outcome.
     */
    DownloadResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Integer division picks the thousands digit: 1000 and 1001 give 1 and count as success, 2204
     * gives 2 and fails, and any code below 1000 gives 0 and also fails.
     */
    public boolean isSuccess() {
        return (this.code / 1000) == 1;
    }

    @Override
    public String toString() {
        return "DownloadResultCode{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
