package com.norreza.kubeijie.android.app;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantemex.ImageLoader;
import com.norreza.kubeijie.android.database.AreaChildDao;
import com.norreza.kubeijie.android.database.AreaRepository;
import com.norreza.kubeijie.android.util.AssetReader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The application: holds the image loader, the area database and the open activities.
 */
public class WKApplication extends Application {

    /** The area table (province, city, district) lives in this database file. */
    public static final String AREA_DB = "area.db";

    /** The image loader with the "thumb" disk cache. */
    public static ImageLoader cacheManager;
    public static boolean needRefresh;
    /** Set after a login; the home screen acts on it once and clears it. */
    public static boolean onlineMode;
    public static boolean debugMode;

    private static WKApplication instance;
    private ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
    private AreaRepository regionDb;
    private AreaChildDao addressDb;

    public static WKApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        cacheManager = ImageLoader.getInstance(this);
        loadAreaTable();
        regionDb = new AreaRepository(this, AREA_DB);
        addressDb = new AreaChildDao(this, AREA_DB);
    }

    /**
     * Fills the area table from assets/area.csv (area_id,title,short_name,pinyin,pid,first_letter,abb)
     * when the database does not hold it yet.
     */
    private void loadAreaTable() {
        SQLiteDatabase db = openOrCreateDatabase(AREA_DB, MODE_PRIVATE, null);
        try {
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{"area"});
            boolean exists = c.moveToFirst();
            c.close();
            if (exists) {
                return;
            }
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE area (area_id INTEGER PRIMARY KEY, title TEXT, short_name TEXT NOT NULL,"
                        + " pinyin TEXT, pid INTEGER, first_letter TEXT, abb TEXT)");
                String[] lines = AssetReader.getInstance(this).readAssetAsString("area.csv").split("\n");
                for (int i = 1; i < lines.length; i++) {
                    String[] f = lines[i].trim().split(",", -1);
                    if (f.length == 7) {
                        db.execSQL("INSERT INTO area (area_id, title, short_name, pinyin, pid, first_letter, abb)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{Integer.valueOf(f[0]), f[1], f[2],
                                f[3], Integer.valueOf(f[4]), f[5], f[6]});
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    public AreaRepository getRegionDb() {
        return regionDb;
    }

    public AreaChildDao getAddressDb() {
        return addressDb;
    }

    /** Every activity registers here when it is created, so exitApp can close them all. */
    public void trackActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }

    /** Closes every open activity and ends the process. */
    public void exitApp() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
