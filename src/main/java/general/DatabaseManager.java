package general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: devices, snapshots, favourite events and saved Wi-Fi passwords. One shared
 * instance; each open() must be paired with a close(), and the connection closes with the last one.
 */
public class DatabaseManager {
    private static final String DB_NAME = "camera.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_DEVICE = "device";
    private static final String TABLE_SNAPSHOT = "snapshot";
    private static final String TABLE_FAVORITE = "favorite";
    private static final String TABLE_WIFI = "wifi";

    public static final String ID = "_id";
    public static final String DEV_NICKNAME = "dev_nickname";
    public static final String DEV_UID = "dev_uid";
    private static final String DEV_NAME = "dev_name";
    private static final String DEV_PWD = "dev_pwd";
    public static final String VIEW_ACC = "view_acc";
    public static final String VIEW_PWD = "view_pwd";
    public static final String EVENT_NOTIFICATION = "event_notification";
    public static final String CAMERA_CHANNEL = "camera_channel";
    public static final String ASK_FORMAT_SDCARD = "ask_format_sdcard";
    private static final String FILE_PATH = "file_path";
    private static final String FAVORITE_TYPE = "favoriteEventType";
    private static final String FAVORITE_TIME = "favoriteTime";
    private static final String SSID = "ssid";
    private static final String PWD = "pwd";

    private static DatabaseManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;
    private int openCount;

    private DatabaseManager(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + DEV_NICKNAME + " TEXT, " + DEV_UID + " TEXT, " + DEV_NAME + " TEXT, " + DEV_PWD + " TEXT, "
                        + VIEW_ACC + " TEXT, " + VIEW_PWD + " TEXT, " + EVENT_NOTIFICATION + " INTEGER, "
                        + CAMERA_CHANNEL + " INTEGER, " + ASK_FORMAT_SDCARD + " INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE " + TABLE_SNAPSHOT + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + DEV_UID + " TEXT, " + FILE_PATH + " TEXT, time INTEGER)");
                db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + FAVORITE_TYPE + " INTEGER, " + FAVORITE_TIME + " TEXT)");
                db.execSQL("CREATE TABLE " + TABLE_WIFI + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + SSID + " TEXT, " + PWD + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void open() {
        if (openCount++ == 0) {
            db = helper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        if (openCount > 0 && --openCount == 0) {
            helper.close();
            db = null;
        }
    }

    public long addDevice(String nickName, String uid, String devName, String devPwd, String viewAcc,
                          String viewPwd, int eventNotification, int channel) {
        ContentValues values = deviceValues(uid, nickName, devName, devPwd, viewAcc, viewPwd, eventNotification, channel);
        return db.insert(TABLE_DEVICE, null, values);
    }

    public void updateDeviceInfoByDBID(long dbid, String uid, String nickName, String devName, String devPwd,
                                       String viewAcc, String viewPwd, int eventNotification, int channel) {
        ContentValues values = deviceValues(uid, nickName, devName, devPwd, viewAcc, viewPwd, eventNotification, channel);
        db.update(TABLE_DEVICE, values, ID + " = ?", new String[]{String.valueOf(dbid)});
    }

    public void updateDeviceAskFormatSDCardByUID(String uid, boolean ask) {
        ContentValues values = new ContentValues();
        values.put(ASK_FORMAT_SDCARD, ask ? 1 : 0);
        db.update(TABLE_DEVICE, values, DEV_UID + " = ?", new String[]{uid});
    }

    public void removeDeviceByUID(String uid) {
        db.delete(TABLE_DEVICE, DEV_UID + " = ?", new String[]{uid});
    }

    /** Every device, oldest first; the row id is column "_id". */
    public Cursor queryAllDevices() {
        return db.query(TABLE_DEVICE, null, null, null, null, null, ID);
    }

    /** Snapshots of one device; column 2 is the file path. */
    public Cursor queryCamSnapshot(String uid) {
        return db.query(TABLE_SNAPSHOT, new String[]{ID, DEV_UID, FILE_PATH, "time"}, DEV_UID + " = ?",
                new String[]{uid}, null, null, null);
    }

    public void removeSnapshotByUID(String uid) {
        db.delete(TABLE_SNAPSHOT, DEV_UID + " = ?", new String[]{uid});
    }

    /** A favourite is kept by its time: with none (a recording opened from the gallery) nothing is saved, found or deleted. */
    public long createFavorite(int type, String time) {
        if (time == null) return -1;
        ContentValues values = new ContentValues();
        values.put(FAVORITE_TYPE, type);
        values.put(FAVORITE_TIME, time);
        return db.insert(TABLE_FAVORITE, null, values);
    }

    // The type column has INTEGER affinity, so a type given as text ("20") matches the stored 20.
    public void delFavorite(String type, String time) {
        if (time == null) return;
        db.delete(TABLE_FAVORITE, FAVORITE_TYPE + " = ? AND " + FAVORITE_TIME + " = ?", new String[]{type, time});
    }

    public Cursor fetchFavorite() {
        return db.query(TABLE_FAVORITE, null, null, null, null, null, null);
    }

    public Cursor fetchFavoriteWithCondition(String type, String time) {
        if (time == null) return db.query(TABLE_FAVORITE, null, "0", null, null, null, null);
        return db.query(TABLE_FAVORITE, null, FAVORITE_TYPE + " = ? AND " + FAVORITE_TIME + " = ?",
                new String[]{type, time}, null, null, null);
    }

    /** Favourites of the given (picture) type. */
    public Cursor fetchPicFavorite(int type) {
        return db.query(TABLE_FAVORITE, null, FAVORITE_TYPE + " = ?", new String[]{String.valueOf(type)},
                null, null, null);
    }

    /** Favourites of every type but the given (picture) type. */
    public Cursor fetchNoPicFavorite(int type) {
        return db.query(TABLE_FAVORITE, null, FAVORITE_TYPE + " != ?", new String[]{String.valueOf(type)},
                null, null, null);
    }

    /** Row id of the saved network with this SSID, or -1. */
    public int checkWifiData(String ssid) {
        Cursor cursor = db.query(TABLE_WIFI, new String[]{ID}, SSID + " = ?", new String[]{ssid}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public int updateWifi(String ssid, String pwd) {
        ContentValues values = new ContentValues();
        values.put(PWD, pwd);
        return db.update(TABLE_WIFI, values, SSID + " = ?", new String[]{ssid});
    }

    public long createWifi(String ssid, String pwd) {
        ContentValues values = new ContentValues();
        values.put(SSID, ssid);
        values.put(PWD, pwd);
        return db.insert(TABLE_WIFI, null, values);
    }

    /** All saved networks: callers pick the rows whose SSID the current one contains. */
    public Cursor queryWifi(String ssid) {
        return db.query(TABLE_WIFI, null, null, null, null, null, null);
    }

    private static ContentValues deviceValues(String uid, String nickName, String devName, String devPwd,
                                              String viewAcc, String viewPwd, int eventNotification, int channel) {
        ContentValues values = new ContentValues();
        values.put(DEV_UID, uid);
        values.put(DEV_NICKNAME, nickName);
        values.put(DEV_NAME, devName);
        values.put(DEV_PWD, devPwd);
        values.put(VIEW_ACC, viewAcc);
        values.put(VIEW_PWD, viewPwd);
        values.put(EVENT_NOTIFICATION, eventNotification);
        values.put(CAMERA_CHANNEL, channel);
        return values;
    }
}
