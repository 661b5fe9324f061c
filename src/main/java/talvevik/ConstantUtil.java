/*
 * Static constants shared across the app: server endpoints, preference names and keys, broadcast
 * actions, storage folder paths, intent extra keys and camera event codes. The only logic here
 * builds the storage paths, once, when the class is first initialized. One field, addType, is
 * mutable and is shared by every caller in the process.
 */
package talvevik;

import android.os.Environment;

import java.io.File;

public class ConstantUtil
{
    /**
     * All endpoints are plain HTTP, and the push URLs for renaming, clearing by app token and
     * cleaning repeat the push base path in full, so a host or port change has to be made in each
     * string.
     */
    public static final String BASE_URL = "http://ipcserver.camvendor.example:8080/ipcserver";
    public static final String PUSH_URL = "http://pushserver.camvendor.example:8080/campushserver";
    public static final String PUSH_ALTER_NAME = "http://pushserver.camvendor.example:8080/campushserver/changeIpcName";
    public static final String PUSH_CLEAR_URL = "http://pushserver.camvendor.example:8080/campushserver/delByAppToken";
    public static final String PUSH_CLEAR_IPC = "http://pushserver.camvendor.example:8080/campushserver/cleanIpc";
    public static final String UPDATE_FIREWARE = "http://ipcserver.camvendor.example:8080/ipcserver/upgrade";

    public static final int WIFI_CONNECT_OUTTIME = 40000;

    /**
     * Lookups by these strings are exact, so editing one separates it from any data already saved
     * under the old text.
     */
    public static final String PREF_WIFI_SETTING = "WiFi Setting";//wifi相关信息
    public static final String PREF_SSID_NAME = "pref_ssid";//wifi ssid
    public static final String PREF_SSID_PWD = "pref_ssid_pwd";//wifi 密码
    public static final String PREF_SSID_TYPE = "pref_ssid_type";//wifi 连接方式
    public static final String PREF_SSID_ENCRYPT = "pref_ssid_encypt";//wifi 加密方式

    public static final String PREF_SOFT_VERSION_CODE = "pref_soft_version_code";//app版本号
    public static final String PREF_SOFT_VERSION_NAME = "pref_soft_version_name";//app版本名称
    public static final String PREF_SOFT_VERSION_CONTENT = "pref_soft_version_content";//app更新内容
    public static final String PREF_SOFT_DOWNURL = "pref_soft_downurl";//app下载地址
    public static final String PREF_LAST_ALERT_TIME = "last_alert_time";//最后一次消息推送时间
    public static final String PREF_MSG_COUNTS = "_pref_msg_counts";//对应用户的消息推送数目
    public static final String PREF_ALERT_LIMIT = "pref_alert_limit";//对应用户的报警时间限制列表
    /**
     * PREF_ALERT_LIMIT_WEEK, _START and _end hold only an underscore and a word, unlike the full
     * keys around them; the last name is spelled with a lower-case suffix, so references must
     * write PREF_ALERT_LIMIT_end.
     */
    public static final String PREF_ALERT_LIMIT_WEEK = "_week";
    public static final String PREF_ALERT_LIMIT_START = "_start";
    public static final String PREF_ALERT_LIMIT_end = "_end";
    public static final String PREF_DEVELOP_MODE = "pref_develop_mode";//开发者模式
    public static final String PREF_PUSH_FILENAME = "Push Setting";//推送相关信息
    public static final String PREF_PUSH_BAIDU = "settings";//百度推送
    public static final String PREF_PUSH_BAIDU_DIFF = "_PUSH";
    public static final String PREF_FIRST_ENTER_APP = "pref_first_enter_app";//用户第一次进入该app
    public static final String PREF_EVENT_PIC_SIZE = "_PIC_SIZE";//报警图片的大小
    public static final String PREF_EVENT_VIDEO_SIZE = "_VIDEO_SIZE";//报警视频的大小
    public static final String PREF_UPDATE_ENMERGE = "_pref_update_enmerge";
    public static final String PREF_PUSH_IS_FOREIGN = "push_is_foreign";//用户是否为海外用户
    public static final String PREF_GOOGLE_PUSH_DEVICEID = "google_device_id";
    public static final String PREF_ALIYUN_PUSH_DEVICEID = "aliyun_device_id";
    public static final String PREF_TIMEZONE = "pref_timezone";//手机时区
    public static final String PREF_HARD_VERSION_CODE = "pref_hard_version_code";//硬件更新状态
    public static final String PREF_HARD_VERSION_CONTENT = "pref_hard_version_content";//硬件更新内容
    public static final String PREF_DEVICE_IMEI = "device_imei";
    public static final String PREF_INTERVAL = "Interval";
    public static final String PREF_DEVICE_TIMEZONE = "PREF_DEVICE_TIMEZONE";

    /**
     * Broadcast action strings; an intent only reaches a receiver whose filter names the identical
     * action, so both ends should use these constants.
     */
    public static final String RECEIVER_START_POINT_ACTIVITY = "com.mirovel.receiver.foreview";  //The activity was killed,Broadcast to
    public static final String RECEIVER_END_POINT_ACTIVITY = "com.mirovel.receiver.backview";	//The activity was killed,Broadcast from


    public static final String FILE_NAME = "Camvendor";
    /**
     * Evaluated once at class initialization, so the root is fixed for the process; it must stay
     * declared above the path fields, because Java rejects a static initializer that reads a later
     * field by its simple name.
     */
    public static final String rootUrl = Environment.getExternalStorageDirectory().toString();
    /**
     * Each folder path ends with a separator, so a file name can be appended directly: with a root
     * of /storage/emulated/0 this yields /storage/emulated/0/ + FILE_NAME + /Crash/.
     */
    public static final String CrashUrl = rootUrl + File.separator + FILE_NAME + File.separator + "Crash" + File.separator;
    public static final String screenFileUrl = rootUrl + File.separator + FILE_NAME + File.separator + "Screen" + File.separator;
    public static final String UpdateFileUrl = rootUrl + File.separator + FILE_NAME + File.separator + "Update" + File.separator;
    public static final String snapshotFileUrl = rootUrl + File.separator + FILE_NAME + File.separator + "Snapshot" + File.separator;
    public static final String recordFileUrl = rootUrl + File.separator + FILE_NAME + File.separator + "Record" + File.separator;


    /**
     * Extra keys mix upper and lower case, and Bundle lookups are exact, so sender and reader must
     * use the same constant.
     */
    public static final String INTENT_POSITION = "intent_positioin";
    public static final String INTENT_IS_SMARTLINK = "intent_is_smartlink";
    public static final String INTENT_IS_APMODE = "intent_apmode";
    public static final String INTENT_UUID = "intent_uuid";
    public static final String INTENT_UID = "intent_uid";
    public static final String INTENT_WIFI_SSID = "intent_wifi_ssid";
    public static final String INTENT_WIFI_PWD = "intent_wifi_pwd";
    public static final String INTENT_WIFI_PWD_TYPE = "intent_wifi_pwd_type";
    public static final String INTENT_FLAG = "intent_flag";
    public static final String INTENT_ADD_ENTERTYPE = "intent_add_entertype";
    public static final String INTENT_UPDATE_URL = "intent_update_url";
    public static final String INTENT_Add_STYLE = "intent_add_style";
    public static final String INTENT_PUSH_ID = "INTENT_PUSH_ID";
    public static final String INTENT_PUSH_TYPE = "INTENT_PUSH_TYPE";


    public static final String INTENT_ENTER_SCAN = "INTENT_ENTER_SCAN";
    public static final String INTENT_ERROR_PWD = "INTENT_ERROR_PWD";
    public static final String INTENT_TIMEZONE = "intent_timezone";
    public static final String INTENT_ADD_WITH_SCAN = "addDeviceWithScan";
    public static final String SSID_PREFIX = "SmartCam_";

    public static final String DEFAULT_PWD = "DEFAULT_PASSWORD";//新固件默认密码


    public static final String UPDATE_NAME = "camvendor";//升级固件的用户名
    public static final String updateFileName = "Camvendor.apk";

    /**
     * The only non-final field here: a process-wide flag any caller can change, with no
     * synchronization, so it holds whatever the last writer stored.
     */
    public static boolean addType = false;


    /**
     * Codes run from 0 to 6 without gaps, with 0 for the unknown case; a received value outside
     * that range matches none of them.
     */
    public static final int CAMERA_EVENT_UNKNOW = 0;//未知
    public static final int CAMERA_EVENT_TEST = 1;//测试报警
    public static final int CAMERA_EVENT_USER_CALL = 2;//用户主动求助
    public static final int CAMERA_EVENT_PIR_DETECT = 3;//pir检测
    public static final int CAMERA_EVENT_MOTION_DETECT = 4;//运动侦测
    public static final int CAMERA_EVENT_SOUND_DETECT = 5;//声音侦测
    public static final int CAMERA_EVENT_LOW_BATTERY = 6;//低电量监测

}
