/*
 * Records UI events as rows tagged with a random session UUID and the milliseconds since the
 * session started. Rows are buffered in memory and appended as comma-separated lines to
 * Config.FH_LOG once more than ten are waiting. getCompressedLog rereads that file and replaces
 * each UUID with a small integer for upload, which AnalyticsUploader sends. initSession must run
 * first; before it, rows carry a null session id and a timestamp counted from the epoch.
 */
package com.valnodex.app.util;

import com.valnodex.app.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class Analytics {
	/**
	 * Subtype codes share one number space: 0 and 1 describe the input gesture, 2 to 47 name
	 * screens and items, and DEFAULT (-1) means no subtype. Type codes 0 to 6 form a separate
	 * space.
	 */
	public static final int SUBTYPE_LONGPRESS = 1;
	public static final int SUBTYPE_TAP = 0;
	public static final int DEFAULT = -1;

	public static final int SUBTYPE_ABOUT_SCREEN = 39;
	public static final int SUBTYPE_BLOCKING_SCREEN = 2;
	public static final int SUBTYPE_DISCLAIMER_SCREEN = 3;
	public static final int SUBTYPE_EXIT_SCREEN = 4;
	public static final int SUBTYPE_GARAGE_SCREEN = 5;
	public static final int SUBTYPE_HIGHSCORES_MENU_SCREEN = 6;
	public static final int SUBTYPE_HIGHSCORES_STREET_CRED_SCREEN = 7;
	public static final int SUBTYPE_HIGHSCORES_TRACKTIMES_SCREEN = 8;
	public static final int SUBTYPE_INVITE_SCREEN = 9;
	public static final int SUBTYPE_LOGIN_SCREEN = 10;
	public static final int SUBTYPE_LOGOUT_SCREEN = 11;
	public static final int SUBTYPE_MAIN_MENU_SCREEN = 12;
	public static final int SUBTYPE_MORE_MENU_SCREEN = 13;
	public static final int SUBTYPE_NEWS_SCREEN = 14;
	public static final int SUBTYPE_PROFILE_SCREEN = 15;
	public static final int SUBTYPE_RACE_ABORT_SCREEN = 16;
	public static final int SUBTYPE_RACE_FINISHED_SCREEN = 17;
	public static final int SUBTYPE_RACE_LIGHTS_SCREEN = 18;
	public static final int SUBTYPE_RACE_SCREEN = 19;
	public static final int SUBTYPE_TRACK_SELECT_SCREEN = 20;
	public static final int SUBTYPE_SETTINGS_SCREEN = 21;
	public static final int SUBTYPE_SHOP_SCREEN = 22;
	public static final int SUBTYPE_SPLASH_SCREEN = 23;
	public static final int SUBTYPE_STARTING_POINT_DIRECTION_SCREEN = 24;
	public static final int SUBTYPE_STREET_CRED_CHANGE_SCREEN = 25;
	public static final int SUBTYPE_TBD_SCREEN = 26;
	public static final int SUBTYPE_TRACK_INFO_SCREEN = 27;
	public static final int SUBTYPE_TRACK_RECORD_SCREEN = 28;
	public static final int SUBTYPE_TRACK_SAVE_SCREEN = 29;
	public static final int SUBTYPE_VEHICLE_SETUP_DETAILS_SCREEN = 30;
	public static final int SUBTYPE_VEHICLE_SETUP_TYPE_SCREEN = 31;
	public static final int SUBTYPE_WELCOME_BONUS_SCREEN = 32;
	public static final int SUBTYPE_HIGHSCORES_TRACK_SCREEN = 33;
    public static final int SUBTYPE_PIGGYBANK = 34;
    public static final int SUBTYPE_SUITCASE = 35;
    public static final int SUBTYPE_VAULT = 36;
    public static final int SUBTYPE_WALLET = 37;
    public static final int SUBTYPE_CASHREGISTER = 38;
    public static final int SUBTYPE_DEBUG_SCREEN = 40;
    public static final int SUBTYPE_TRACK_FILTER_SCREEN = 41;
    public static final int SUBTYPE_ACCELERATION_SCREEN = 42;
    public static final int SUBTYPE_RACE_TYPE_SELECT_SCREEN = 43;
    public static final int SUBTYPE_RACE_ACCELERATION_TYPE_SELECT_SCREEN_1 = 44;
    public static final int SUBTYPE_RACE_ACCELERATION_TYPE_SELECT_SCREEN_2 = 45;
    public static final int SUBTYPE_RACE_ACCELERATION_TYPE_SELECT_SCREEN_3 = 46;
    public static final int SUBTYPE_RACE_ACCELERATION_TYPE_SELECT_SCREEN_4 = 47;

	public static final int TYPE_BACK_BUTTON = 1;
	public static final int TYPE_BACK_KEY = 2;
	public static final int TYPE_SCREEN_BUTTON = 3;
	public static final int TYPE_SCREEN_SHOWN = 4;
	public static final int TYPE_SESSION_START = 0;
	public static final int TYPE_USER_ID = 5;
	public static final int TYPE_SHOP_BUTTON = 6;

	private static long sessionStart;
	private static UUID sessionId;
	/**
	 * Holds rows not yet written; they are absent from the file and so from getCompressedLog until
	 * a flush.
	 */
	private static ArrayList<Row> log = new ArrayList<Row>();

	public static synchronized void log(int type, int subtype, String value) {
		log.add(new Row(sessionId, getTs(), type, subtype, value));
		// The flush happens on the eleventh buffered row, which leaves the list empty again.
		if (log.size() > 10) writeToFile();
	}

	/**
	 * Start of app/session.
	 */
	public static void initSession() {
		sessionId = UUID.randomUUID();
		sessionStart = System.currentTimeMillis();
		log(Analytics.TYPE_SESSION_START,
				Analytics.DEFAULT,
				Long.toString(sessionStart));
	}

	/**
	 * Gets timestamp relative to session start
	 */
	private static int getTs() {
		// An int holds about 2,147,483 seconds, roughly 24.8 days of session time, before the cast
		// wraps.
		return (int) (System.currentTimeMillis() - sessionStart);
	}

	private static void writeToFile() {
		for (Row r : log) {
			// Each write appends in UTF-8; the buffer is cleared only after all rows have been
			// written.
			Config.FH_LOG.writeString(r.toShortString() + S.NEWLINE, true, "UTF-8");
		}
		log.clear();
	}


	public static void upload() {
		AnalyticsUploader uploader = new AnalyticsUploader();
		uploader.upload();
	}


	public static String getCompressedLog() {
		if (Config.FH_LOG.exists()) {
			// Splitting drops trailing empty strings, so the final newline adds no extra line, but
			// an empty file still yields one empty line.
			String[] lines = Config.FH_LOG.readString().split(S.NEWLINE);
			int id = 0;
			String compressedLog = "";
			HashMap<String, Integer> uuidMap = new HashMap<String, Integer>();
			for (String line : lines) {
				String[] tokens = line.split(",");
				// The first field is the UUID because toShortString writes it first; this parsing
				// depends on that column order.
				String uuidCurr = tokens[0];
				if (!uuidMap.containsKey(uuidCurr)) {
					// Ids are given in order of first appearance: the first UUID gets 0, the next
					// new one gets 1.
					uuidMap.put(uuidCurr, id);
					id++;
				}
				// substring keeps the leading comma, so the line "uuid,120,4,12,x" becomes
				// "0,120,4,12,x".
				compressedLog += uuidMap.get(uuidCurr) + line.substring(uuidCurr.length()) + S.NEWLINE;
			}
			compressedLog += "UUIDs:" + S.NEWLINE;
			// HashMap order is unspecified, so the mapping lines can come in any order.
			for (String key : uuidMap.keySet()) {
				compressedLog += key + "=" + uuidMap.get(key) + S.NEWLINE;
			}

			return compressedLog;
		} else {
			return null;
		}
	}



	/**
	 * Tool class representing a log entry
	 */
	private static class Row {
		private final UUID sessionId;
		private final int ts;
		private final int type;
		private final int subtype;
		private final String value;

		public Row(UUID sessionId, int ts, int type, int subtype, String value) {
			this.sessionId = sessionId;
			this.ts = ts;
			this.type = type;
			this.subtype = subtype;
			this.value = value;
		}

		@Override
		public String toString() {
			String dlm = ", ";
			StringBuilder s = new StringBuilder();
			s.append("sessionId=").append(sessionId).append(dlm);
			s.append("ts=").append(ts).append(dlm);
			s.append("type=").append(type).append(dlm);
			s.append("subtype=").append(subtype).append(dlm);
			s.append("value=").append(value);
			return s.toString();
		}

		/**
		 * The value field comes last, so a comma inside it does not disturb the UUID column that
		 * getCompressedLog reads.
		 */
		public String toShortString() {
			StringBuilder s = new StringBuilder();
			s.append(sessionId).append(",");
			s.append(ts).append(",");
			s.append(type).append(",");
			s.append(subtype).append(",");
			s.append(value);
			return s.toString();
		}
	}

}
