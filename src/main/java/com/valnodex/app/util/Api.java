/*
 * Collects the constants that the app's server code shares: request ids, server error codes, the
 * text names used for request parameters, stored columns and server values, and endpoint addresses
 * built from a base url. The only work done here is joining url with each endpoint path while the
 * class initializes. ApiError matches three of the error codes by their literal text rather than
 * through these fields. Every field except url is final, so callers can read the others but cannot
 * reassign them.
 */
package com.valnodex.app.util;

/**
 * Only static members are declared and no constructor is written, so Java supplies a public
 * no-argument one, and an instance holds no state of its own.
 */
public class Api {
	
	/**
	 * Base for every endpoint below, and it must end with a slash because paths are appended
	 * without one. LOGIN, for example, is this value followed by login. The endpoint constants are
	 * computed once, when Api is first initialized. Assigning url later leaves all of them
	 * unchanged; only code that reads url itself sees the new value. The system property api.url,
	 * when set before Api loads, takes the place of the default.
	 */
	public static String url = System.getProperty("api.url", "https://api.app-backend.example/");
	
	/**
	 * Request ids run from 0 to 14 with no gaps or repeats, and -1 is the id with no request
	 * behind it, so the next free value is 15. These are compile-time int constants, which means
	 * the compiler copies them into each class that uses them. Renumbering one therefore reaches
	 * those classes only after they are rebuilt.
	 */
	public static final int REQ_UNDEFINED = -1;
	public static final int REQ_BRANDS = 0;
	public static final int REQ_SAVE = 1;
	public static final int REQ_DATA = 2;
	public static final int REQ_REGISTER = 3;
	public static final int REQ_LOGIN = 4;
	public static final int REQ_USERDATA = 5;
	public static final int REQ_HIGHSCORES = 6;
	public static final int REQ_RACE_START = 7;
	public static final int REQ_LOGOUT = 8;
	public static final int REQ_UPLOAD_TRANSACTION = 9;
	public static final int REQ_MODELS = 10;
	/**
	 * REQ_SAVE_2 is 11 and REQ_SAVE is 1, so despite the similar names the two ids never compare
	 * equal.
	 */
	public static final int REQ_SAVE_2 = 11;
	public static final int REQ_INVITATION_CODE = 12;
	public static final int REQ_EMAIL = 13;
	public static final int REQ_AUTO_LOGIN = 14;
	
	// --------------------------------
	// server error codes
	// --------------------------------
	public static final String ERR_BLACKLISTED_TOO_MANY_REQUESTS = "BLACKLISTED_TOO_MANY_REQUESTS";
	/**
	 * Each error code's value is its own name without the ERR_ prefix; for example,
	 * ERR_USER_NOT_FOUND holds USER_NOT_FOUND. ApiError.prettyError tests USERNAME_IS_EMPTY,
	 * USERNAME_ALREADY_IN_USE and BLACKLISTED_TOO_MANY_REQUESTS as separate string literals, so
	 * changing one of these values here does not change what prettyError matches.
	 */
	public static final String ERR_CONTENT_TYPE_MUST_BE_JSON = "CONTENT_TYPE_MUST_BE_JSON";
	public static final String ERR_INVITATION_INVALID = "INVITATION_INVALID";
	public static final String ERR_PASSWORD_IS_EMPTY = "PASSWORD_IS_EMPTY";
	public static final String ERR_PASSWORD_TOO_SHORT = "PASSWORD_TOO_SHORT";
	public static final String ERR_REQUEST_NOT_VERIFIED = "REQUEST_NOT_VERIFIED";
	public static final String ERR_TOO_MANY_FAILED_INVITATION_CODES = "TOO_MANY_FAILED_INVITATION_CODES";
	public static final String ERR_TOO_MANY_FAILED_LOGIN_ATTEMPTS = "TOO_MANY_FAILED_LOGIN_ATTEMPTS";
	public static final String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";
	public static final String ERR_USERNAME_ALREADY_IN_USE = "USERNAME_ALREADY_IN_USE";
	public static final String ERR_USERNAME_IS_EMPTY = "USERNAME_IS_EMPTY";
	public static final String ERR_USERNAME_TOO_SHORT = "USERNAME_TOO_SHORT";
	public static final String ERR_USER_NOT_FOUND = "USER_NOT_FOUND";
	
	/** Input parameters */
	public static final String KEY_DATA = "data";
	/**
	 * Every KEY_, COL_ and VLU_ value is a string literal and so a compile-time constant, which
	 * the compiler copies into each class that uses it. After a value changes, those classes must
	 * be rebuilt to see the new text.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TRACK_CODE = "track_code";
	public static final String KEY_USER_CODE = "user_code";
	public static final String KEY_STORE_ID = "store_id";
	public static final String KEY_ITEM_ID = "item_id";
	public static final String KEY_ITEM_CODE = "item_code";
	public static final String KEY_TRACK_PATH = "track_path";
	public static final String KEY_TRACK_STARTPOINT = "track_startpoint";
	public static final String KEY_TRACK_TIME = "track_time";
	public static final String KEY_LIMIT = "limit";
	public static final String KEY_SEARCH = "search";
	public static final String KEY_OFFSET = "offset";
	public static final String KEY_TRACK_ID = "track_id";
	/**
	 * Unlike the other key names, the two query names are a single letter each: q for KEY_QUERY
	 * and t for KEY_SUBQUERY.
	 */
	public static final String KEY_QUERY = "q";
	public static final String KEY_SUBQUERY = "t";
	public static final String KEY_VEHICLE_MODEL = "vehicle_model";
	public static final String KEY_VEHICLE_BRAND = "vehicle_brand";
	public static final String KEY_VEHICLE_NICKNAME = "vehicle_nickname";
	public static final String KEY_VEHICLE_BRAND_CODE = "vehicle_brand_code";
	public static final String KEY_VEHICLE_TYPE_CODE = "vehicle_type_code";
	public static final String KEY_VEHICLE_VERSION = "vehicle_version";
	public static final String KEY_VEHICLE_YEAR = "vehicle_year";
	public static final String KEY_VEHICLE_MODEL_CODE = "vehicle_model_code";
	public static final String KEY_IS_METRIC = "is_metric";
	public static final String KEY_INVITATION_CODE = "invitation_code";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_REQ_ID = "req_id";
	public static final String KEY_REQ_ARGS = "req_args";
	/**
	 * The six names that end in _array below are separate keys, each with its own text; none is
	 * built from another.
	 */
	public static final String KEY_TRACK_COMMENT = "track_comment";
	public static final String KEY_LAST_LOCATION = "last_location";
	public static final String KEY_LOCATION_ARRAY = "location_array";
	public static final String KEY_TIMESTAMP_ARRAY = "timestamp_array";
	public static final String KEY_ALTITUDE_ARRAY = "altitude_array";
	public static final String KEY_SPEED_ARRAY = "speed_array";
	public static final String KEY_BEARING_ARRAY = "bearing_array";
	public static final String KEY_ACCURACY_ARRAY = "accuracy_array";
	public static final String KEY_RACE_RESULT = "race_result";
	public static final String KEY_REV_ID = "rev_id";
	public static final String KEY_LOCALE_CODE = "locale_code";
	public static final String KEY_LOG = "log";
	public static final String KEY_CREDIT_USER_CODE = "credit_user_code";
	public static final String KEY_TRANSACTION_DATA = "transaction_data";
	
	/**
	 * These keys continue the KEY_ group after a blank line and follow the same lower-case,
	 * underscore form as the keys above.
	 */
	public static final String KEY_LOG_LEVEL = "log_level";
	public static final String KEY_DEBUG_TABLES = "debug_tables";
	public static final String KEY_REQ_COUNTER = "req_counter";
	public static final String KEY_SIMULATE_GPS = "simulate_gps";
	public static final String KEY_GRAPHICS_DENSITY = "graphics_density";
	public static final String KEY_GRAPHICS_PPI_X = "graphics_ppi_x";
	public static final String KEY_GRAPHICS_PPI_Y = "graphics_ppi_y";
	public static final String KEY_GRAPHICS_WIDTH = "graphics_width";
	public static final String KEY_GRAPHICS_HEIGHT = "graphics_height";	
	
	// --------------------------------
	// default db keys
	// --------------------------------
	public static final String COL_ID = "id";

	// --------------------------------
	// default server keys
	// --------------------------------
	public static final String VLU_USER_DATA = "user_data";
	/**
	 * Several server values share their text with keys or columns elsewhere in this class, and
	 * equal strings cannot be told apart by equals or by a switch on the text. VLU_TRACK_TIME,
	 * KEY_TRACK_TIME and COL_TRACK_TIME are all track_time, for example.
	 */
	public static final String VLU_TRACKTIMES = "tracktimes";
	public static final String VLU_BRANDS = "brands";
	public static final String VLU_MODELS = "models";
	public static final String VLU_HIGHSCORE = "highscore";
	public static final String VLU_TRACK = "track";
	/**
	 * VLU_USERDATA is userdata, with no underscore, while VLU_USER_DATA is user_data. They are
	 * different strings, so using one name where the other is meant produces different text.
	 */
	public static final String VLU_USERDATA = "userdata";
	public static final String VLU_VEHICLE = "vehicle";
	public static final String VLU_TRACKS_NEARBY = "tracks_nearby";
	public static final String VLU_STREETCRED = "streetcred";
	public static final String VLU_VEHICLE_MAIN_INFO = "vehicle_main_info";
	public static final String VLU_VEHICLE_ADDITIONAL_INFO = "vehicle_additional_info";
	public static final String VLU_RACE_DATA = "race_data";
	public static final String VLU_TRACK_DATA_FOR_RACE = "track_data_for_race";
	public static final String VLU_UPLOAD_TRANSACTION = "upload_transaction";
	public static final String VLU_SETTINGS = "settings";
	public static final String VLU_USER_CODE_EXIST = "user_code_exist";
	public static final String VLU_SHOP_ITEMS = "shop_items";
	public static final String VLU_RACE_START = "race_start";
	public static final String VLU_RACE_FINISHED = "race_finished";
	public static final String VLU_REVISION_UPDATE_INFO = "revision_update_info";
	public static final String VLU_PROFILE = "profile";
	public static final String VLU_DISCLAIMER_ACCEPTED = "disclaimer_accepted";
	public static final String VLU_NEWS_SEEN = "news_seen";
	public static final String VLU_INVITATION_CODE_CHECK_EMAIL = "invitation_code_check_email";
	public static final String VLU_TRACK_INFO = "track_info";
	public static final String VLU_WELCOME = "welcome";
	public static final String VLU_RACE_TRACK_SELECTION = "race_track_selection";
	public static final String VLU_GARAGE = "garage";
	public static final String VLU_INVITATION_SCREEN_DATA = "invitation_screen_data";
	public static final String VLU_TRACK_TIME = "track_time";

	/**
	 * Many column names have the same text as a KEY_ name. COL_USER_CODE and KEY_USER_CODE are
	 * both user_code, COL_TRACK_ID and KEY_TRACK_ID are both track_id, and COL_EMAIL and KEY_EMAIL
	 * are both email.
	 */
	public static final String COL_APPLE_ID = "apple_id";
	public static final String COL_GOOGLE_ID = "google_id";
	public static final String COL_USER_CODE = "user_code";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_RECORD_TIME = "record_time"; 
	public static final String COL_TRACK_TIME = "track_time";
	public static final String COL_TRACK_PATH = "track_path";
	public static final String COL_TRACK_STARTPOINT = "track_startpoint";
	public static final String COL_VEHICLE_NAME = "vehicle_name";
	public static final String COL_VEHICLE_ID = "vehicle_id";
	public static final String COL_NICKNAME = "nickname";
	public static final String COL_YEAR = "year";
	public static final String COL_RACE_ID = "race_id";
	public static final String COL_VEHICLE_COUNT = "vehicle_count";
	public static final String COL_USER_COUNT = "user_count";
	public static final String COL_TRACK_COUNT = "track_count";
	public static final String COL_RECORD_USER_CODE = "record_user_code";
	public static final String COL_EMAIL = "email";
	public static final String COL_TRACK_USER_ID = "track_user_id";
	public static final String COL_TRACK_CODE = "track_code";
	public static final String COL_N_RACES_OF_USER = "n_races_of_user";
	public static final String COL_STREET_CRED_EARNED = "street_cred_earned";
	public static final String COL_STREET_CRED_BALANCE_POST_RACE = "street_cred_balance_post_race";
	public static final String COL_STREET_CRED_BALANCE_PRE_RACE = "street_cred_balance_pre_race";
	/**
	 * streetcred_balance and streetcred_balance_rank write streetcred as one word.
	 * COL_STREET_CRED_BALANCE and COL_STREET_CRED_BALANCE_RANK further down write street_cred with
	 * an underscore, so each pair holds two distinct strings.
	 */
	public static final String COL_STREETCRED_BALANCE = "streetcred_balance";
	public static final String COL_STREETCRED_BALANCE_RANK = "streetcred_balance_rank";
	public static final String COL_TRACK_ID = "track_id";
	/**
	 * COL_MESSAGE below has the same text, message, as KEY_MESSAGE, and COL_SETTINGS has the same
	 * text, settings, as VLU_SETTINGS.
	 */
	public static final String COL_ERROR_CODE = "error_code";
	public static final String COL_IMAGE_CODE = "image_code";
	public static final String COL_IS_VALID = "is_valid";
	public static final String COL_MESSAGE = "message";
	public static final String COL_SETTINGS = "settings";
	
	public static final String COL_MEMBER_FOR = "member_for";
	public static final String COL_LAST_ONLINE = "last_online";
	public static final String COL_USER_CODE_EXISTS = "user_code_exists";
	public static final String COL_STREET_CRED_BALANCE = "street_cred_balance";
	public static final String COL_IGP_BALANCE = "igp_balance";
	public static final String COL_IGC_BALANCE = "igc_balance";
	public static final String COL_MOST_USED_TRACK_CODE = "most_used_track_code";
	public static final String COL_MOST_USED_VEHICLE_NICKNAME = "most_used_vehicle_nickname";
	public static final String COL_TRACK_COUNT_RANK = "track_count_rank";
	public static final String COL_STREET_CRED_RANK = "street_cred_rank";
	public static final String COL_STREET_CRED_BALANCE_RANK = "street_cred_balance_rank";
	public static final String COL_LOCATION = "location";
	public static final String COL_IP_ADDRESS_COUNTRY_CODE = "ip_address_country_code";
	public static final String COL_TRACK_CHECKPOINTS = "track_checkpoints";
	/**
	 * KEY_TRACK_FILTER sits among the COL_ names but carries the KEY_ prefix, as do
	 * KEY_DISTANCE_MIN and KEY_DISTANCE_MAX further down. The prefix, not the position, tells
	 * which group a name belongs to.
	 */
	public static final String KEY_TRACK_FILTER = "track_filter";
	public static final String COL_IS_UPDATE_NECESSARY = "is_update_necessary";
	public static final String COL_IS_UPDATE_RECOMMENDED = "is_update_recommended"; 
	public static final String COL_UPDATE_LINK = "update_link";
	public static final String COL_PRICE = "price";
	public static final String COL_TRACK_TIME_SUM = "track_time_sum";
	public static final String COL_TRACK_TIME_SUM_RANK = "track_time_sum_rank";
	public static final String COL_NEWS_ID = "news_id";
	public static final String COL_NEWS_TEXT = "news_text";
	public static final String COL_LAST_RACE_BEFORE = "last_race_before"; 
	public static final String COL_INVITATIONS_LEFT = "invitations_left";
	public static final String COL_TRACK_INSERTED = "track_inserted";
	public static final String COL_TRACK_TIME_INSERTED = "track_time_inserted";
	public static final String COL_TRACK_INSERTED_BEFORE = "track_inserted_before";
	public static final String COL_TRACK_INSERTED_BY_USER_CODE = "track_inserted_by_user_code";
	/**
	 * The min_track_time names below differ only in their suffixes: inserted, inserted_before,
	 * inserted_for_user, for_user and user_code. Each one is a separate string.
	 */
	public static final String COL_MIN_TRACK_TIME_INSERTED = "min_track_time_inserted"; 
	public static final String COL_MIN_TRACK_TIME_INSERTED_BEFORE = "min_track_time_inserted_before"; 
	public static final String COL_MIN_TRACK_TIME_INSERTED_FOR_USER = "min_track_time_inserted_for_user"; 
	public static final String COL_MIN_TRACK_TIME_FOR_USER = "min_track_time_for_user"; 
	public static final String COL_MIN_TRACK_TIME = "min_track_time"; 
	public static final String COL_MIN_TRACK_TIME_USER_CODE = "min_track_time_user_code"; 
	public static final String COL_DISCLAIMER_TEXT = "disclaimer_text"; 
	public static final String COL_PROMPT_DISCLAIMER = "prompt_disclaimer";
	public static final String COL_VEHICLE_BRAND_CODE = "vehicle_brand_code";
	public static final String COL_VEHICLE_TYPE_CODE = "vehicle_type_code";
	public static final String COL_VEHICLE_MODEL_CODE = "vehicle_model_code";
	public static final String COL_TRACK_LENGTH = "track_length";
	public static final String COL_TRACK_TIME_COUNT = "track_time_count";
	public static final String COL_DISTANCE = "distance";
	public static final String COL_DISTANCE_TO_STARTPOINT = "distance_to_startpoint";
	public static final String COL_VERSION = "version";
	public static final String COL_N_DISTINCT_USER_TRACK_TIMES = "n_distinct_user_track_times";

	public static final String COL_IGC_RECEIVED = "igc_received";
	public static final String COL_IGP_RECEIVED = "igp_received";
	public static final String COL_IGC_AMOUNT = "igc_amount";
	public static final String COL_SHOP_ITEM_NICKNAME = "shop_item_nickname";
	public static final String COL_SHOP_ITEM_CODE = "shop_item_code";
	public static final String COL_STREET_CRED_FACTOR = "street_cred_factor";
	public static final String COL_WELCOME_BONUS_RECEIVED = "welcome_bonus_received";
	/**
	 * race_coin_balance and racecoin_balance are different strings, declared here as
	 * COL_RACE_COIN_BALANCE and further down as COL_RACECOIN_BALANCE.
	 */
	public static final String COL_RACE_COIN_BALANCE = "race_coin_balance";
	public static final String COL_RACE_COIN_BALANCE_RANK = "race_coin_balance_rank";
	public static final String COL_IGC_BONUS_INVITATION_SENT = "igc_bonus_invitation_sent";
	public static final String COL_IGC_BONUS_INVITEE_ACTIVE = "igc_bonus_invitee_active";
	public static final String COL_IGC_BONUS_INVITEE_ACTIVE_THRESH = "igc_bonus_invitee_active_thresh";
	public static final String COL_RACE_FINISHED_RANK = "race_finished_rank";
	public static final String COL_DEVICE_INFO_ID = "device_info_id";
	public static final String COL_MIN_TRACK_TIME_FOR_USER_VEHICLE_DESC = "min_track_time_for_user_vehicle_desc";
	public static final String COL_MIN_TRACK_TIME_RANK_FOR_USER = "min_track_time_rank_for_user";
	public static final String COL_N_TRACK_TIMES_FOR_USER = "n_track_times_for_user";
	public static final String COL_N_TRACK_TIMES = "n_track_times";
	public static final String COL_RACECOIN_BALANCE = "racecoin_balance";
	public static final String COL_RACE_FEE = "race_fee";
	public static final String COL_RACE_FEE_FOR_USER ="race_fee_for_user";
	public static final String COL_IP_ADDRESS ="ip_address";
	public static final String COL_DISCLAIMER_ID ="disclaimer_id";
	public static final String COL_PRICE_CURRENCY ="price_currency";
	public static final String COL_TRACK_TIME_RANK = "track_time_rank";
	public static final String COL_TRACK_TIME_COUNT_RANK = "track_time_count_rank";
	public static final String KEY_DISTANCE_MIN = "distance_min";
	public static final String KEY_DISTANCE_MAX = "distance_max";
	/**
	 * The bounds come in min and max pairs. Finish has speed bounds only, while start and trigger
	 * each have both speed bounds and bounds on the distance from the start point.
	 */
	public static final String COL_FINISH_MIN_SPEED = "finish_min_speed";
	public static final String COL_FINISH_MAX_SPEED = "finish_max_speed";
	public static final String COL_START_MAX_DISTANCE_FROM_STARTPOINT = "start_max_distance_from_startpoint";
	public static final String COL_START_MIN_DISTANCE_FROM_STARTPOINT = "start_min_distance_from_startpoint";
	public static final String COL_START_MIN_SPEED = "start_min_speed";
	public static final String COL_START_MAX_SPEED = "start_max_speed";
	public static final String COL_TRIGGER_MAX_DISTANCE_FROM_STARTPOINT = "trigger_max_distance_from_startpoint";
	public static final String COL_TRIGGER_MIN_DISTANCE_FROM_STARTPOINT = "trigger_min_distance_from_startpoint";
	public static final String COL_TRIGGER_MIN_SPEED = "trigger_min_speed";
	public static final String COL_TRIGGER_MAX_SPEED = "trigger_max_speed";

	// --------------------------------
	// default application keys
	// --------------------------------
	public static final String KEY_CREATED_BY_GROUP = "created_by_group";
	/**
	 * The application keys below reuse the text of several columns. KEY_USER_ID,
	 * KEY_DEVICE_INFO_ID, KEY_DISCLAIMER_ID, KEY_VEHICLE_ID, KEY_RACE_ID, KEY_TRACK_CHECKPOINTS
	 * and KEY_NEWS_ID each equal the matching COL_ value.
	 */
	public static final String KEY_APP_CONTACT_INFO = "app_contact_info";
	public static final String KEY_APP_WEBSITE = "app_website";                        
	public static final String KEY_APP_TYPE = "app_type";                        
	public static final String KEY_APP_REVISION = "app_revision";
	public static final String KEY_APP_VERSION = "app_version";
	public static final String KEY_APP_RELEASE_DATE = "app_release_date";
	public static final String KEY_RACE_CODE = "race_code";
	public static final String KEY_DIRECTION_TYPE_CODE = "direction_type_code";
	public static final String KEY_RACE_TYPE_CODE = "race_type_code";
	public static final String KEY_RACE_TIME = "race_time";
	public static final String KEY_RACE_LAPTIMES = "race_laptimes";
	public static final String KEY_LAPS = "laps";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_DEVICE_INFO_ID = "device_info_id";
	public static final String KEY_DISCLAIMER_ID = "disclaimer_id";
	public static final String KEY_VEHICLE_ID = "vehicle_id";
	public static final String KEY_RACE_ID = "race_id";
	public static final String KEY_TRACK_CHECKPOINTS = "track_checkpoints";
	public static final String KEY_NEWS_ID = "news_id";
	
	public static final String KEY_TRACK_START_POINT_HINT = "track_start_point_hint";
	public static final String KEY_LOCATION = "location";
	/**
	 * Coordinates use the short names lon and lat rather than the full words.
	 */
	public static final String KEY_LONGITUDE = "lon";
	public static final String KEY_LATITUDE = "lat";
	public static final String KEY_START_TYPE_CODE = "start_type_code";
	public static final String KEY_TRIGGER_TYPE_CODE = "trigger_type_code";
	
	public static final String KEY_START_TIMESTAMP = "start_timestamp";
	
	// KEY-> forwarding to HTTP req.
	// VAL-> element of req. param.
	

	
	public static final String AUTO_LOGIN = url+"auto_login";
	/**
	 * The endpoints are not compile-time constants, because url is not final. Other classes
	 * therefore read them from Api at run time, and the first such read runs Api's initialization.
	 * url has to stay declared above these lines, since naming a static field in an initializer
	 * before its declaration does not compile.
	 */
	public static final String INVITATION_CODE = url+"invitation_code";
	public static final String SEND_INVITE = url+"send_invite";
	public static final String UPLOAD_LOG = url+"upload_log";
	public static final String LOGIN = url+"login";
	public static final String LOGOUT = url+"logout";
	public static final String REGISTER = url+"register";
	/** POST */
	public static final String POST_TRACK = url+"post/track";
	public static final String POST_TRACKTIME = url+"post/tracktime";
	public static final String POST_VEHICLE = url+"post/vehicle";
	public static final String POST_VEHICLE_BRAND = url+"post/vehicle_brand";
	public static final String POST_SETTINGS = url+"post/settings";
	/**
	 * AUTH_INSERT and AUTH_DATA end in the same segment as INSERT and DATA below, but sit under
	 * auth/, and INV_DATA sits under inv/. Each one is therefore a distinct path.
	 */
	public static final String AUTH_INSERT = url+"auth/insert";
	public static final String AUTH_DATA = url+"auth/data";
	public static final String INV_DATA = url+"inv/data";
	public static final String INSERT = url+"insert";
	public static final String UPDATE = url+"update";
	public static final String DATA = url+"data";
	public static final String MANAGE = url+"manage";
	
}
