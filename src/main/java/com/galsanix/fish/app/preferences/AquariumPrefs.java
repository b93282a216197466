/*
 * Holds the aquarium's settings in one shared instance and mirrors them into a small SQLite table
 * where each row pairs a setting's enum ordinal with its value as text. init opens the database
 * and seeds one default row per setting when the table is empty. It then reads every row back
 * through initData, which parses the text into the matching in-memory field. Once the settings are
 * loaded, updatePurchaseInfo builds the fish name lists from the purchase database, so it relies
 * on the fish count already being in place. The nested setting classes persist through updatePrefs
 * and call Notify(), so their changes reach the table only after init has opened it.
 */
package com.galsanix.fish.app.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.util.Log;

import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.FishItemInfo;
import com.galsanix.fish.purchase.PurchaseDatabase;

import java.util.Vector;

/**
 * This is the data structure in the class name of AquariumPrefs that holds
 * global variables and user preferences (if they want them to persist between
 * runs)
 * 
 */
public class AquariumPrefs extends com.galsanix.fish.app.preferences.Prefs {

	/**
	 * The ordinal of each constant is the prefs_id stored in a database row, and it is mapped back
	 * with Prefs.values()[id] on load, so inserting or reordering constants reassigns existing
	 * rows to other settings. Each background group must also stay as four consecutive constants
	 * (enable, top, bottom, duration), because BackgroundSpec finds its siblings by ordinal
	 * offset.
	 */
	public enum Prefs {
		Prefs_bubble_onoff, // 0
		Pfres_bubble_level, // 1
		prefs_tank_crystal, // 2

		Prefs_panning_onoff, // 3
		Prefs_panning_speed, // 4

		Prefs_clock_mode, // 5
		Prefs_clock_hour24, // 6
		Prefs_clock_cycle, // 7
		Prefs_clock_delay, // 8

		Prefs_bg_enable1, // 9
		Prefs_bg_top1, // 10
		Prefs_bg_bottom1, // 11
		Prefs_bg_duration1, // 12

		Prefs_bg_enable2, // 13
		Prefs_bg_top2, // 14
		Prefs_bg_bottom2, // 15
		Prefs_bg_duration2, // 16

		Prefs_bg_enable3, // 17
		Prefs_bg_top3, // 18
		Prefs_bg_bottom3, // 19
		Prefs_bg_duration3, // 20
		Prefs_setting_sleep, // 21
		Prefs_fish_total, // 22
		Prefs_wire_frame, // 23
		Prefs_performance; // 24
	}

	enum maskT {
		invalid_maskT, automatic_maskT, letterbox_maskT, stretch_maskT
	}

	enum layoutT {
		invalid_layoutT, bestFit_layoutT, normal_layoutT, wide_layoutT
	}

	enum lightModeT {
		manual_lightModeT,
		automatic_lightModeT,
		fadeOut_lightModeT,
		fadeIn_lightModeT,

		demo_lightModeT
	};

	static final String RANDOM = "<Random>";

	// ----------

	class ColorRGB {
		int r, g, b;

		/**
		 * For example, Color.argb(255, 0, 153, 204) leaves r=0, g=153, b=204.
		 */
		void setColor(int argb) {
			r = Color.red(argb);
			g = Color.green(argb);
			b = Color.blue(argb);
		}
	}

	class LightingPrefs {
		float lengthofday;
		lightModeT autoLights;
		float foregroundLevel;
		float backgroundLevel;
	}

	class BubblePrefs {
		boolean onoff = true;
		short level = 25;

		/**
		 * Writes and notifies only when the value differs, so repeating the current value touches
		 * neither the database nor listeners.
		 */
		void setOnOff(boolean onoff) {
			if (this.onoff != onoff) {
				this.onoff = onoff;
				updatePrefs(Prefs.Prefs_bubble_onoff.ordinal(), Boolean.toString(this.onoff));
				Notify();
			}
		}

		boolean getOnOff() {
			return onoff;
		}

		/**
		 * Unlike most setters here, this writes and calls Notify() on every call, even with an
		 * unchanged level; initData also calls it when loading the stored level.
		 */
		void setLevel(short level) {
			this.level = level;
			updatePrefs(Prefs.Pfres_bubble_level.ordinal(), Short.toString(this.level));
			Notify();
		}

		short getLevel() {
			return level;
		}
	}

	class FishInfo {
		short probability;
		short unused[] = new short[4];
	}

	class FishPrefs {
		boolean noDuplicates = true;
		boolean starOnGlass;
		boolean showStarfish = false;
		short infoCount = Consts.DEFAULT_FISH_DISPLAY_COUNT;
		Vector<FishInfo> info;
		/**
		 * Set by updatePurchaseInfo as '?'-terminated entries with a closing '#'.
		 */
		String names;
		String favoriteNames;
		String favoriteValues;
		int favoriteCount;

		/**
		 * Runs when the singleton is built, so the fish item table in Consts is initialised before
		 * any purchase lookup in updatePurchaseInfo.
		 */
		FishPrefs() {
			info = new Vector<FishInfo>();
			Consts.InitFishItemInformation();
		}

		public void setInfoCount(short count) {
			if (this.infoCount != count) {
				this.infoCount = count;
				updatePrefs(Prefs.Prefs_fish_total.ordinal(), Short.toString(this.infoCount));
				Notify();
			}
		}

		public short getInfoCount() {
			return this.infoCount;
		}
	}

	class TankPrefs {

		private boolean dimCrystal = true;

		void setCrystal(boolean dimCrystal) {
			if (this.dimCrystal != dimCrystal) {
				this.dimCrystal = dimCrystal;
				updatePrefs(Prefs.prefs_tank_crystal.ordinal(), Boolean.toString(dimCrystal));
				Notify();
			}
		}

		boolean getCrystal() {
			return dimCrystal;
		}
	}

	class LayoutPrefs {
		maskT mask; // maskT
		layoutT layout; // layoutT
	}

	class AdvancedPrefs {
		boolean textureRectangle;
		ShimmerMode shimmer;
		boolean clientStorage;
		boolean bufferObjects;
		boolean multithread;
		boolean altivec;
		boolean multisample;
	}

	class PanningPrefs {
		private boolean automode = false;
		private int speed = 10;

		void setAutomode(boolean automode) {
			if (this.automode != automode) {
				this.automode = automode;
				updatePrefs(Prefs.Prefs_panning_onoff.ordinal(), Boolean.toString(this.automode));
				Notify();
			}
		}

		boolean getAutomode() {
			return automode;
		}

		void setSpeed(int speed) {
			if (this.speed != speed) {
				this.speed = speed;
				updatePrefs(Prefs.Prefs_panning_speed.ordinal(), Integer.toString(this.speed));
				Notify();
			}
		}

		int getSpeed() {
			return speed;
		}
	}

	class Performance {
		private int perform = 0;

		/**
		 * Out-of-range input is clamped: 150 is stored as 100, and -5 as 0. The change check
		 * compares the raw argument, so with perform at 100 a call with 150 still rewrites the
		 * row.
		 */
		void setPerformance(int performance) {
			if (this.perform != performance) {
				if (performance > 100) {
					this.perform = 100;
				} else if (performance < 0) {
					this.perform = 0;
				} else {
					this.perform = performance;
				}
				// Falls back to insertPrefs when no row with this prefs_id exists, so the value is
				// persisted either way.
				if (!updatePrefs(Prefs.Prefs_performance.ordinal(), Integer.toString(this.perform))) {
					insertPrefs(Prefs.Prefs_performance.ordinal(), Integer.toString(this.perform));
				}
				Notify();
			}
		}

		int getPerformance() {
			return perform;
		}
	}

	/**
	 * Persisted by ordinal, so the constant order must stay stable for stored modes to load as the
	 * same mode.
	 */
	enum clockMode {
		first_clockMode, analog_clockMode, digital_clockMode, calendar_clockMode, logo_clockMode, max_clockMode
	}

	class ClockDisplayPrefs {
		private boolean hours24 = false;
		private boolean cycleClocks = false;
		private int cycleDelay = 10;
		private clockMode mode = clockMode.analog_clockMode;
		private int logoCount;
		private int registration;

		void setHours24(boolean hours24) {
			if (this.hours24 != hours24) {
				this.hours24 = hours24;
				updatePrefs(Prefs.Prefs_clock_hour24.ordinal(), Boolean.toString(this.hours24));
				Notify();
			}
		}

		boolean getHours24() {
			return hours24;
		}

		void setCycleClocks(boolean cycleClocks) {
			if (this.cycleClocks != cycleClocks) {
				this.cycleClocks = cycleClocks;
				updatePrefs(Prefs.Prefs_clock_cycle.ordinal(), Boolean.toString(this.cycleClocks));
				Notify();
			}
		}

		boolean getCycleClocks() {
			return cycleClocks;
		}

		void setCycleDelay(int cycleDelay) {
			if (this.cycleDelay != cycleDelay) {
				this.cycleDelay = cycleDelay;
				updatePrefs(Prefs.Prefs_clock_delay.ordinal(), Integer.toString(this.cycleDelay));
				Notify();
			}
		}

		int getCycleDelay() {
			return cycleDelay;
		}

		void setClockMode(clockMode mode) {
			if (this.mode != mode) {
				this.mode = mode;
				// Stores the ordinal as text: for example, digital_clockMode becomes "2", which
				// initData reads back with clockMode.values()[2].
				updatePrefs(Prefs.Prefs_clock_mode.ordinal(), Integer.toString(this.mode.ordinal()));
				Notify();
			}
		}

		clockMode getClockMode() {
			return mode;
		}
	}

	class LogoPrefs {
		int dummy;
	}

	class ClockPrefs {
		ClockDisplayPrefs display;
		LogoPrefs logo;

		ClockPrefs() {
			display = new ClockDisplayPrefs();
			logo = new LogoPrefs();
		}
	}

	enum SceneLightingMode {
		FullSunSLM,
		FullMoonSLM,
	}

	/**
	 * mNumber is the Prefs constant whose ordinal keys this section's colour row.
	 */
	class BackgroundSectionSpec {
		ColorRGB color;
		float height;
		Prefs mNumber;

		BackgroundSectionSpec(Prefs number) {
			this.height = 100.0f;
			this.color = new ColorRGB();
			this.mNumber = number;
		}

		/**
		 * Persists the full packed int including alpha, while memory keeps only RGB; getColor
		 * rebuilds the colour with alpha 255.
		 */
		void setColor(int argb) {
			color.r = Color.red(argb);
			color.g = Color.green(argb);
			color.b = Color.blue(argb);
			updatePrefs(mNumber.ordinal(), Integer.toString(argb));
			Notify();
		}

		int getColor() {
			return Color.rgb(color.r, color.g, color.b);
		}
	};

	class BackgroundSpec {
		boolean enabled = false;
		float duration = 15.0f;
		SceneLightingMode lightingMode;
		BackgroundSectionSpec sections[];
		short sectionCount;
		Prefs mNumber;

		BackgroundSpec(Prefs number) {
			this.sections = new BackgroundSectionSpec[2];
			this.mNumber = number;
			// Section keys follow from the enable constant. For Prefs_bg_enable2 (ordinal 13), the
			// top section uses 14 (Prefs_bg_top2) and the bottom uses 15 (Prefs_bg_bottom2).
			this.sections[0] = new BackgroundSectionSpec(Prefs.values()[number.ordinal() + 1]);
			this.sections[1] = new BackgroundSectionSpec(Prefs.values()[number.ordinal() + 2]);
		}

		void setEnabled(boolean enable) {
			if (this.enabled != enable) {
				this.enabled = enable;
				updatePrefs(mNumber.ordinal(), Boolean.toString(enable));
				Notify();
			}
		}

		boolean getEnabled() {
			return this.enabled;
		}

		/**
		 * The duration row sits at the enable ordinal plus 3; for example, 13 + 3 = 16 is
		 * Prefs_bg_duration2. The value is always written, but listeners are told only while the
		 * spec is enabled.
		 */
		void setDuration(float duration) {
			if (this.duration != duration) {
				this.duration = duration;
				updatePrefs(mNumber.ordinal() + 3, Float.toString(this.duration));

				if (enabled) {
					Notify();
				}
			}
		}

		float getDuration() {
			return this.duration;
		}
	};

	class BackgroundPrefs {
		BackgroundSpec specs[];
		short specCount;
		short currentSpec;
		boolean cycle;

		/**
		 * Builds three specs keyed from bg_enable1 to bg_enable3. Only the first starts enabled
		 * and gets default colours; the others keep ColorRGB's zero channels, which is black. The
		 * defaults are set on ColorRGB directly, which writes nothing, and no database is open
		 * while the singleton is being built anyway.
		 */
		BackgroundPrefs() {
			specs = new BackgroundSpec[3];

			specs[0] = new BackgroundSpec(Prefs.Prefs_bg_enable1);
			specs[0].enabled = true;
			specs[0].sections[0].color.setColor(Color.argb(255, 0, 153, 204));
			specs[0].sections[1].color.setColor(Color.argb(255, 143, 143, 143));

			specs[1] = new BackgroundSpec(Prefs.Prefs_bg_enable2);
			specs[1].enabled = false;
			specs[2] = new BackgroundSpec(Prefs.Prefs_bg_enable3);
			specs[2].enabled = false;

		}
	};

	class WireFramePrefs {
		/**
		 * These levels are stored as integers; initData also accepts the text "false" as off.
		 */
		static final int Wireframe_off = 0;
		static final int Wireframe_fish = 1;
		static final int Wireframe_all = 2;
		private int wireframe = Wireframe_off;

		void setWireFrame(int wire) {
			if (this.wireframe != wire) {
				this.wireframe = wire;
				updatePrefs(Prefs.Prefs_wire_frame.ordinal(), Integer.toString(this.wireframe));
				Notify();
			}
		}

		int getWireFrame() {
			return wireframe;
		}
	}

	// ----------

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "prefs_id";
	public static final String KEY_VALUE = "value";

	private static final String TAG = "MAPrefsDatabase";

	public static String DATABASE_NAME = "maprefs.db";
	public static String DATABASE_TABLE = "maprefs";
	private static final int DATABASE_VERSION = 2;

	// Variable to hold the database instance
	private SQLiteDatabase mDb;
	// Context of application who uses us.
	private Context mContext;

	private DatabaseHelper mDbHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		/**
		 * Any version increase drops the table, losing every stored setting. The next init then
		 * sees an empty table and reseeds the defaults.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				Log.w(TAG, "Database upgrade from old: " + oldVersion + " to: " + newVersion);
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				createTable(db);
			}
		}

		private void createTable(SQLiteDatabase db) {
			// prefs_id holds a Prefs ordinal and value holds its string form; initData parses it
			// by the setting's type.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + "(" + KEY_ROWID + " TEXT PRIMARY KEY, " + KEY_NAME
					+ " INT, " + KEY_VALUE + " TEXT)");
		}
	}

	/**
	 * Closes and nulls both handles. Until init runs again, updatePrefs returns false and
	 * insertPrefs returns -1, so setters change memory only.
	 */
	public void deInit() {
		if (mDb != null) {
			mDb.close();
		}
		mDb = null;

		if (mDbHelper != null) {
			mDbHelper.close();
		}
		mDbHelper = null;
	}

	public void init(Context ctx) {
		mContext = ctx;
		// open returns true or throws, so this branch always runs once no exception occurs.
		if (open(ctx)) {
			Cursor c = fetchAllPrefs();
			// DB creation
			if (c.getCount() == 0) {
				for (Prefs p : Prefs.values()) {
					initData(p, null);
				}
			}
			c.close();

			// Init and overwrite from database
			c = fetchAllPrefs();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Columns 1 and 2 follow the projection order in fetchAllPrefs (_id, prefs_id,
				// value). A prefs_id outside the enum's range makes values()[nameid] throw.
				int nameid = c.getInt(1);
				String value = c.getString(2);
				initData(Prefs.values()[nameid], value);
				c.moveToNext();
			}

			c.close();
		}

		// for check Starfish.
		updatePurchaseInfo(ctx);

	}

	/**
	 * Drops the open database first when reload is set, so every stored value is read again.
	 */
	public void init(Context ctx, boolean reload) {
		if (reload) {
			deInit();
		}
		init(ctx);
	}

	public void setFishCount(short ItemCount) {
		this.fish.setInfoCount(ItemCount);
	}

	/**
	 * Sets the field directly, so unlike PanningPrefs.setAutomode it neither persists nor calls
	 * Notify().
	 */
	public void setPanOnOff(boolean isOn) {
		this.panning.automode = isOn;
	}

	/**
	 * Sums the display counts of valid purchases and skips zero and negative ones; for example,
	 * counts 3, 0 and 2 give 5. It opens and closes its own PurchaseDatabase on mContext, so init
	 * must have set the context first.
	 */
	public int checkDisplayFishCount() {
		PurchaseDatabase db = new PurchaseDatabase(mContext);

		Cursor cursor = db.queryAllPurchasedValidItems();
		int displayCount = 0;
		if (cursor != null) {
			cursor.move(-1);
			while (cursor.moveToNext()) {
				int quantity = cursor.getInt(PurchaseDatabase.INDEX_PURCHASED_DISPLAY_COUNT_COL); // Quantity
				if (quantity > 0)
					displayCount += quantity;

			}
			cursor.close();
		}
		db.close();
		return displayCount;
	}

	/**
	 * A null value means seed, so the current field is inserted as text. Otherwise the stored text
	 * is parsed into the field, mostly by direct assignment so no write or Notify() happens. The
	 * exceptions are the bubble level and sleep mode, whose setters run.
	 */
	private void initData(Prefs prefs, String value) {
		switch (prefs) {
		case Prefs_bubble_onoff: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Boolean.toString(bubbles.onoff));
			} else {
				bubbles.onoff = Boolean.parseBoolean(value);
			}
			break;
		}

		case Pfres_bubble_level: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Short.toString(bubbles.level));
			} else {
				// setLevel rewrites this same row and calls Notify() while loading.
				bubbles.setLevel(Short.parseShort(value));
			}
			break;
		}

		case prefs_tank_crystal: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Boolean.toString(tank.dimCrystal));
			} else {
				tank.dimCrystal = Boolean.parseBoolean(value);
			}
			break;
		}

		case Prefs_panning_onoff: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Boolean.toString(panning.automode));
			} else {
				panning.automode = Boolean.parseBoolean(value);
			}
			break;
		}

		case Prefs_panning_speed: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(panning.speed));
			} else {
				panning.speed = Integer.parseInt(value);
			}
			break;
		}
		// clock
		case Prefs_clock_mode: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(clock.display.mode.ordinal()));
			} else {
				// A stored ordinal beyond clockMode's range throws here.
				clock.display.mode = clockMode.values()[Integer.parseInt(value)];
			}
			break;
		}
		case Prefs_clock_hour24: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Boolean.toString(clock.display.hours24));
			} else {
				clock.display.hours24 = Boolean.parseBoolean(value);
			}
			break;
		}
		case Prefs_clock_cycle: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Boolean.toString(clock.display.cycleClocks));
			} else {
				clock.display.cycleClocks = Boolean.parseBoolean(value);
			}
			break;
		}
		case Prefs_clock_delay: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(clock.display.cycleDelay));
			} else {
				clock.display.cycleDelay = Integer.parseInt(value);
			}
			break;
		}
		// background
		case Prefs_bg_enable1: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Boolean.toString(backgrounds.specs[0].enabled));
			} else {
				backgrounds.specs[0].enabled = Boolean.parseBoolean(value);
			}
			break;
		}
		case Prefs_bg_top1: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(backgrounds.specs[0].sections[0].getColor()));
			} else {
				// Stored colours are packed ints written by BackgroundSectionSpec.setColor; only
				// RGB is kept in memory.
				backgrounds.specs[0].sections[0].color.setColor(Integer.parseInt(value));
			}
			break;
		}
		case Prefs_bg_bottom1: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(backgrounds.specs[0].sections[1].getColor()));
			} else {
				backgrounds.specs[0].sections[1].color.setColor(Integer.parseInt(value));
			}
			break;
		}
		case Prefs_bg_duration1: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Float.toString(backgrounds.specs[0].duration));
			} else {
				backgrounds.specs[0].duration = Float.parseFloat(value);
			}
			break;
		}

		case Prefs_bg_enable2: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Boolean.toString(backgrounds.specs[1].enabled));
			} else {
				backgrounds.specs[1].enabled = Boolean.parseBoolean(value);
			}
			break;
		}
		case Prefs_bg_top2: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(backgrounds.specs[1].sections[0].getColor()));
			} else {
				backgrounds.specs[1].sections[0].color.setColor(Integer.parseInt(value));
			}
			break;
		}
		case Prefs_bg_bottom2: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(backgrounds.specs[1].sections[1].getColor()));
			} else {
				backgrounds.specs[1].sections[1].color.setColor(Integer.parseInt(value));
			}
			break;
		}
		case Prefs_bg_duration2: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Float.toString(backgrounds.specs[1].duration));
			} else {
				backgrounds.specs[1].duration = Float.parseFloat(value);
			}
			break;
		}

		case Prefs_bg_enable3: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Boolean.toString(backgrounds.specs[2].enabled));
			} else {
				backgrounds.specs[2].enabled = Boolean.parseBoolean(value);
			}
			break;
		}
		case Prefs_bg_top3: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(backgrounds.specs[2].sections[0].getColor()));
			} else {
				backgrounds.specs[2].sections[0].color.setColor(Integer.parseInt(value));
			}
			break;
		}
		case Prefs_bg_bottom3: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(backgrounds.specs[2].sections[1].getColor()));
			} else {
				backgrounds.specs[2].sections[1].color.setColor(Integer.parseInt(value));
			}
			break;
		}
		case Prefs_bg_duration3: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Float.toString(backgrounds.specs[2].duration));
			} else {
				backgrounds.specs[2].duration = Float.parseFloat(value);
			}
			break;
		}
		case Prefs_setting_sleep: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(this.sleepMode));
			} else {
				// setSleepMode forwards to SleepModeManager and, when the value differs from the
				// current one, rewrites the row and notifies.
				this.setSleepMode(Integer.parseInt(value));
			}
			break;
		}
		case Prefs_fish_total: {
			// Purchases take precedence over the stored value. When the display counts sum above
			// zero, that sum is written and used, so a stored count applies only while no purchase
			// has a positive count.
			int count = checkDisplayFishCount();
			if (count > 0) {
				updatePrefs(prefs.ordinal(), Integer.toString(count));
				fish.infoCount = (short) count;
			} else {
				if (value == null) {
					insertPrefs(prefs.ordinal(), Short.toString(fish.infoCount));
				} else {
					fish.infoCount = Short.parseShort(value);
				}
			}
			break;
		}
		case Prefs_wire_frame: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(this.wireframe.wireframe));
			} else {
				// Stored text "false" maps to off; any other text must parse as an integer, or
				// parseInt throws.
				if (value.compareTo("false") == 0)
					this.wireframe.wireframe = WireFramePrefs.Wireframe_off;
				else
					this.wireframe.wireframe = Integer.parseInt(value);
			}
			break;
		}

		case Prefs_performance: {
			if (value == null) {
				insertPrefs(prefs.ordinal(), Integer.toString(this.performance.perform));
			} else {
				// Same parsing as the wireframe; a loaded value goes in as read, without the 0 to
				// 100 clamp that setPerformance applies.
				if (value.compareTo("false") == 0)
					this.performance.perform = 0;
				else
					this.performance.perform = Integer.parseInt(value);
			}
			break;
		}

		}
	}

	/**
	 * Creates the helper once; getWritableDatabase creates or upgrades the file through
	 * DatabaseHelper. Later calls reuse the open handle.
	 */
	private boolean open(Context ctx) throws SQLException {
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(ctx);
			mDb = mDbHelper.getWritableDatabase();
		}

		return true;
	}

	/**
	 * Returns null when no database is open, so callers must have opened it first.
	 */
	public Cursor fetchAllPrefs() {

		Cursor c = null;
		if (mDb != null) {
			c = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME, KEY_VALUE }, null, null, null, null,
					null);
		}
		return c;
	}

	/**
	 * Returns the new row id, or -1 when no database is open or SQLite rejects the insert.
	 */
	public long insertPrefs(int name, String value) {
		long rowid = -1;
		if (mDb != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_NAME, name);
			initialValues.put(KEY_VALUE, value);

			rowid = mDb.insert(DATABASE_TABLE, null, initialValues);
		}
		return rowid;
	}

	/**
	 * Matches rows by prefs_id and returns true when at least one row changed. It returns false
	 * with no database or no matching row, which Performance uses to decide to insert.
	 */
	public boolean updatePrefs(int name, String value) {
		boolean result = false; // row not 0
		if (mDb != null) {
			ContentValues args = new ContentValues();
			args.put(KEY_NAME, name);
			args.put(KEY_VALUE, value);

			result = mDb.update(DATABASE_TABLE, args, KEY_NAME + "=" + name, null) > 0;
		}
		return result;
	}

	/**
	 * Rebuilds three fish fields from the valid purchases. names gets one entry per unit of
	 * quantity, favoriteNames gets one entry per fish with a nonzero quantity, and a nonzero
	 * Starfish purchase only sets showStarfish. Entries end with '?' and each list with '#'. For
	 * example, fish A with quantity 2 gives names "A?A?#" and favoriteNames "A?#".
	 */
	public void updatePurchaseInfo(Context ctx) {
		PurchaseDatabase db = new PurchaseDatabase(ctx);
		Consts.initContext(ctx);
		StringBuilder names = new StringBuilder();
		StringBuilder favoriteNames = new StringBuilder();
		int favoriteCount = 0;
		int total = 0;
		this.fish.showStarfish = false;
		boolean existRandom = false;

		Cursor cursor = db.queryAllPurchasedValidItems();
		// update fish names
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				while (cursor.moveToNext()) {
					// Column 1 holds the purchase state, compared with PURCHASED's ordinal; rows
					// in other states are skipped.
					int purchaseState = cursor.getInt(1);
					if (purchaseState == Consts.PurchaseState.PURCHASED.ordinal()) {
						String itemId = cursor.getString(PurchaseDatabase.INDEX_PURCHASED_PRODUCT_ID_COL);

						if (itemId != null) {

							int quantity = cursor.getInt(PurchaseDatabase.INDEX_PURCHASED_DISPLAY_COUNT_COL); // Quantity

							FishItemInfo fishInfo = Consts.getFishItemInfoByItemId(itemId);
							if (fishInfo != null) {
								String fishName = fishInfo.getItemName();
								if (fishName.equals("Starfish") && quantity != 0) {
									this.fish.showStarfish = true;
								} else {
									if (quantity != 0) {
										favoriteNames.append(fishName);
										favoriteNames.append("?");
										favoriteCount++;

									}
									// A quantity equal to Consts.RANDOM_VALUE adds a single
									// <Random> entry instead of repeating the name, and turns on
									// padding below.
									if (quantity == Consts.RANDOM_VALUE) {
										names.append(RANDOM);
										names.append("?");
										total++;
										existRandom = true;
									} else {
										for (int i = 0; i < quantity; i++) {
											names.append(fishName);
											names.append("?");
											total++;
										}
									}
								}

							}

						}
					}
				}
			}
			cursor.close();
		}
		db.close();

		// If a random entry exists, pad with random fish up to the configured
		// fish count
		if (existRandom) {
			// For example, infoCount 5 with names "A?A?<Random>?" (total 3) gains two more
			// "<Random>?" entries before the '#'.
			while (total < fish.infoCount) {
				names.append(RANDOM);
				names.append("?");
				total++;
			}
		}
		names.append('#');
		favoriteNames.append('#');

		// Variable update
		this.fish.favoriteNames = favoriteNames.toString();
		this.fish.favoriteCount = favoriteCount;
		this.fish.names = names.toString();
	}

	/**
	 * Built at class load, before any init, so until init opens the database, setters change
	 * memory only.
	 */
	public static final AquariumPrefs instance = new AquariumPrefs();

	int level;
	private int sleepMode = 0;
	private boolean devMode = false;

	LightingPrefs lighting;
	BubblePrefs bubbles;
	FishPrefs fish;
	TankPrefs tank;
	LayoutPrefs layout;
	AdvancedPrefs advanced;
	PanningPrefs panning;
	ClockPrefs clock;
	BackgroundPrefs backgrounds;
	WireFramePrefs wireframe;
	Performance performance;

	private AquariumPrefs() {
		super();

		// allocate all objects
		lighting = new LightingPrefs();
		bubbles = new BubblePrefs();
		fish = new FishPrefs();
		tank = new TankPrefs();
		layout = new LayoutPrefs();
		advanced = new AdvancedPrefs();
		panning = new PanningPrefs();
		clock = new ClockPrefs();
		backgrounds = new BackgroundPrefs();
		wireframe = new WireFramePrefs();
		performance = new Performance();
	}

	/**
	 * SleepModeManager is told on every call, even for an unchanged value; only the write and
	 * Notify() sit behind the change check.
	 */
	void setSleepMode(int sleepMode) {
		SleepModeManager.getIntance().setSleepMode(sleepMode);

		if (this.sleepMode != sleepMode) {
			this.sleepMode = sleepMode;
			updatePrefs(Prefs.Prefs_setting_sleep.ordinal(), Integer.toString(this.sleepMode));
			Notify();
		}

	}

	int getSleepMode() {
		return this.sleepMode;
	}

	public boolean isBubbleOn() {
		return bubbles.getOnOff();
	}

	public int getBubbleVolume() {
		return bubbles.getLevel();
	}

	/**
	 * Returns the raw perform value, which lies in 0 to 100 when set through setPerformance.
	 */
	public int getPerformanceSleepTime() {
		return performance.perform;
	}

	public int getWireFrame() {
		return wireframe.getWireFrame();
	}

	public void setWireFrame(int wireFrame) {
		wireframe.setWireFrame(wireFrame);
	}

	public boolean getDevMode() {
		return devMode;
	}

	/**
	 * Kept in memory only and not persisted, so it reads false again in each new process.
	 */
	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	/**
	 * Whether the evaluation popup has been shown; kept in the restore file across launches.
	 */
	public boolean getMessageTrialShowed() {
		// The loaded text must equal "true" exactly, so a missing item or any other text reads as
		// false. Uses mContext, so init must have run.
		return "true".equals(new RestoreManger(mContext, null, null).loadItemByName(RestoreManger.RESTORE_FREE_POPUP));
	}

	public void setMessageTrialShowed(boolean showed) {
		// Stored as the text "true" or "false", which the getter compares against.
		new RestoreManger(mContext, null, null).addItem(RestoreManger.RESTORE_FREE_POPUP, Boolean.toString(showed), true);
	}

	/**
	 * Whether the screensaver keeps the app's own settings; false unless stored.
	 */
	public boolean getScreensaverSettings(Context ctx) {
		// Reads the key "screensaver" from the private preference file named after the package.
		return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getBoolean("screensaver", false);
	}

	/**
	 * Returns the single instance built at class load; callers still need init before values are
	 * loaded from the database.
	 */
	public static AquariumPrefs getIntance() {
		return instance;
	}
}
