/*
 * Defines the local SQLite schema for the region, brandmodel and namevalue lookup tables, each
 * with a nullable id column used to group or link rows; getInstance lazily builds one shared
 * helper on the application context.
 */
package app.listing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlaria.Helper.AppController;

public class LiteDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DBLite120km.db";

	private static LiteDbHelper instance;

    public LiteDbHelper(Context context) {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Built on the application context at first call, so the shared instance holds no Activity.
     */
    public static LiteDbHelper getInstance() {
		if (instance == null) {
			instance = new LiteDbHelper(AppController.getInstance().getApplicationContext());
		}

		return instance;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(	"CREATE TABLE region (" +
						"_id INTEGER PRIMARY KEY, " +
						"name TEXT NOT NULL, " +
						"regiontype INTEGER NOT NULL," +
						"regionid INTEGER)");
		
		db.execSQL(	"CREATE TABLE brandmodel (" +
						"_id INTEGER PRIMARY KEY, " +
						"name TEXT NOT NULL, " +
						"codename TEXT NOT NULL," +
						"brandmodeltype INTEGER NOT NULL," +
						"brandmodelid INTEGER)");
		
		db.execSQL(	"CREATE TABLE namevalue (" +
						"_id INTEGER PRIMARY KEY, " +
						"name TEXT NOT NULL, " +
						"codename TEXT NOT NULL," +
						"possiblevalue TEXT," +
						"namevalueid INTEGER)");
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion );
	}

	/**
	 * Drops and recreates all three tables, so any version change, downgrades included, discards
	 * the stored lookups until the replace methods refill them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS region");
		db.execSQL("DROP TABLE IF EXISTS brandmodel");
		db.execSQL("DROP TABLE IF EXISTS namevalue");
		
	    onCreate(db);
	}
}
