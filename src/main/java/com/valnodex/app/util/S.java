/*
 * Supplies the user-facing text of the app from one libGDX I18NBundle, alongside a few fixed,
 * locale-independent string constants. The bundle is loaded once during static initialization.
 * Every translated label is then resolved into a final String field right after it, in textual
 * order. Parameterised messages are exposed as static methods that call bundle.format with their
 * arguments each time, so the bundle pattern decides the wording and number formatting. The
 * unit-aware helpers near the end read Config.IS_METRIC on each call and route to the metric or
 * imperial formatter.
 */
package com.valnodex.app.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;
import com.valnodex.app.Config;

/**
 * Class helping to avoid typos and string duplication (DRY)
 *
 */
public class S {
    /**
     * Plain literal punctuation and separators, not looked up in the bundle, so they stay the same
     * in every locale and are usable even where a translated value would be wrong.
     */
    public final static String EMPTY = "";
    public final static String EQUALS = "=";
    public final static String SPACE = " ";
    public final static String HYPHEN = "-";
    public final static String COMMA = ",";
    public final static String DOT = ".";
    public final static String PIPE = "|";
    public final static String DOTDOTDOT = "...";
    public final static String COLON = ":";
    /**
     * The four-character text "null", kept as a literal so it can be compared or printed as a
     * word; it is not a Java null reference.
     */
    public final static String NULL = "null";
    /**
     * Declared as a char rather than a String, so it fits char-based APIs; concatenating it with a
     * String still yields text.
     */
    public final static char ASTERISK = '*';
    
	/**
	 * createBundle with only a base file handle picks the JVM default locale, resolving files such
	 * as strings.properties or a locale-suffixed variant under i18n. Gdx.files must already be set
	 * by the libGDX backend when S is first touched, or this initializer fails and S cannot be
	 * used. Static initializers run top to bottom, so this field must stay above every field that
	 * calls bundle.format.
	 */
	public final static I18NBundle bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/strings"));

	/**
	 * Literal suffix kept out of the bundle, so it is identical across locales.
	 */
	public final static String DB_OTHER = "_OTHER";

	/**
	 * Fixed log-level identifiers. They are literals rather than bundle lookups, so their values
	 * do not change when the app is translated.
	 */
	public final static String idLogNone = "LOG_NONE";
	public final static String idLogError = "LOG_ERROR";
	public final static String idLogInfo = "LOG_INFO";
	public final static String idLogDebug = "LOG_DEBUG";
	
	/**
	 * Locale-independent group identifiers; the translated display names for the same groups are
	 * the group* fields further down, which come from the bundle.
	 */
	public final static String idGroupAnyone = "GROUP_ANYONE";
	public final static String idGroupUser = "GROUP_USER";
	public final static String idGroupTeam = "GROUP_TEAM";
	public final static String idGroupFriends = "GROUP_FRIENDS";
    
	/**
	 * Three-letter ISO 4217 currency codes kept as literals, so they do not vary by locale;
	 * priceTag takes such a code as its first argument.
	 */
	public final static String ccyEUR = "EUR";
	public final static String ccyGBP = "GBP";
	public final static String ccyAUD = "AUD";
	public final static String ccyCHF = "CHF";
	public final static String ccyUSD = "USD";

	/**
	 * Reads the platform line separator once at class load, so it may be "\r\n" rather than "\n"
	 * depending on the system running the app.
	 */
	public final static String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * Repeats the platform separator n times by concatenation; for example n = 3 gives three
	 * separators, and n of zero or less skips the loop and returns the empty string.
	 */
	public static final String NEWLINES(int n) {
		String nlstr = "";
		// Each pass builds a new String, which is fine for the small counts this is meant for; a
		// large n would copy the growing string on every step.
		for (int i=0; i < n; i++) {
			nlstr += NEWLINE;
		}
		return nlstr;
	}
	
	/**
	 * From here on, each label is resolved exactly once, when S is initialized, using the locale
	 * the bundle was created with. A later locale change does not update these fields. A key
	 * missing from the bundle makes the lookup throw MissingResourceException by default, and
	 * during class initialization that surfaces as ExceptionInInitializerError. format is used
	 * even without arguments, so the pattern syntax, such as quoting rules, is applied to every
	 * entry.
	 */
	public final static String disclaimerAccept = bundle.format("disclaimerAccept");
	public final static String disclaimerDecline = bundle.format("disclaimerDecline");
	/**
	 * Menu entries; the highscore sub-menu labels further down use the same menuHighscores prefix.
	 */
	public final static String menuTracks = bundle.format("menuTracks");
	public final static String menuMessages = bundle.format("menuMessages");
	public final static String menuShop = bundle.format("menuShop");
	public final static String menuSettings = bundle.format("menuSettings");
	public final static String menuHistory = bundle.format("menuHistory");
	public final static String menuCommunity = bundle.format("menuCommunity");
	public final static String menuRace = bundle.format("menuRace");
	public final static String menuHighscores = bundle.format("menuHighscores");
	public final static String menuMore = bundle.format("menuMore");
	public final static String menuProfile = bundle.format("menuProfile");
	public final static String menuGarage = bundle.format("menuGarage");
	public final static String menuInvite = bundle.format("menuInvite");
	public final static String menuExit = bundle.format("menuExit");
	public final static String menuAbout = bundle.format("menuAbout");
	public final static String menuFeatures = bundle.format("menuFeatures");
	public final static String menuHighscoresStreetCred = bundle.format("menuHighscoresStreetCred");
	public final static String menuHighscoresTracktimes = bundle.format("menuHighscoresTracktimes");
	public final static String menuHighscoresTopSpeed = bundle.format("menuHighscoresTopSpeed");
	public final static String menuHighscoresAcceleration = bundle.format("menuHighscoresAcceleration");
	public final static String menuHighscoresQuarterMile = bundle.format("menuHighscoresQuarterMile");
	public final static String menuHighscoresMore = bundle.format("menuHighscoresMore");
	public final static String menuDebug = bundle.format("menuDebug");
	/**
	 * Screen and dialog titles; the per-vehicle setup titles follow the same suffix set as the
	 * vehicle* names below, plus a generic titleVehicleSetup.
	 */
	public final static String titleInvitation = bundle.format("titleInvitation");
	public final static String titleRegister = bundle.format("titleRegister");
	public final static String titleLogin = bundle.format("titleLogin");
	public final static String titleGarage = bundle.format("titleGarage");
	public final static String titleHighscores = bundle.format("titleHighscores");
	public final static String titleProfile = bundle.format("titleProfile");
	public final static String titleDisclaimer = bundle.format("titleDisclaimer");
	public final static String titleHighscoresStreetCred = bundle.format("titleHighscoresStreetCred");
	public final static String titleHighscoresTrack = bundle.format("titleHighscoresTrack");
	public final static String titleHighscoresTracktimes = bundle.format("titleHighscoresTracktimes");
	public final static String titleSettings = bundle.format("titleSettings");
	public final static String titleShop = bundle.format("titleShop");
	public final static String titleTest = bundle.format("titleTest");
	public final static String titleRace = bundle.format("titleRace");
	public final static String titleMainMenu = bundle.format("titleMainMenu");
	public final static String titleMoreMenu = bundle.format("titleMoreMenu");
	public final static String titleSaveTrack = bundle.format("titleSaveTrack");
	public final static String titleWelcome = bundle.format("titleWelcome");
	public final static String titleVehicleSetupCar = bundle.format("titleVehicleSetupCar");
	public final static String titleVehicleSetupBike = bundle.format("titleVehicleSetupBike");
	public final static String titleVehicleSetupMotorbike = bundle.format("titleVehicleSetupMotorbike");
	public final static String titleVehicleSetupTruck = bundle.format("titleVehicleSetupTruck");
	public final static String titleVehicleSetupBoat = bundle.format("titleVehicleSetupBoat");
	public final static String titleVehicleSetupShoes = bundle.format("titleVehicleSetupShoes");
	public final static String titleVehicleSetup = bundle.format("titleVehicleSetup");
	public final static String titleLogout = bundle.format("titleLogout");
	public final static String titleExit = bundle.format("titleExit");
	public final static String titleRecordTrack = bundle.format("titleRecordTrack");
	public final static String titleSelectVehicleType = bundle.format("titleSelectVehicleType");
	public final static String titleWhatsNew = bundle.format("titleWhatsNew");
	public final static String titleInvite = bundle.format("titleInvite");
	public final static String titleRaceAborted = bundle.format("titleRaceAborted");
	public final static String titleUpdateNecessary = bundle.format("titleUpdateNecessary");
	public final static String titleUpdateRecommended = bundle.format("titleUpdateRecommended");
	public final static String titleIgcReceived = bundle.format("titleIgcReceived");
	public final static String titleInvitationSent = bundle.format("titleInvitationSent");
	public final static String titleRaceFinished = bundle.format("titleRaceFinished");
	public final static String titleStreetCredEarned = bundle.format("titleStreetCredEarned");
	public final static String titleRaceType = bundle.format("titleRaceType");
	public final static String titleAccelerationType = bundle.format("titleAccelerationType");
	public final static String screenTbd = bundle.format("screenTbd");
	/**
	 * Display names for vehicle kinds, resolved from the bundle, so they are translated text and
	 * not stable identifiers to compare against.
	 */
	public final static String vehicleCar = bundle.format("vehicleCar");
	public final static String vehicleMotorbike = bundle.format("vehicleMotorbike");
	public final static String vehicleTruck = bundle.format("vehicleTruck");
	public final static String vehicleBike = bundle.format("vehicleBike");
	public final static String vehicleShoes = bundle.format("vehicleShoes");
	public final static String vehicleBoat = bundle.format("vehicleBoat");
	public static final String vehicleMore = bundle.format("vehicleMore");
	/**
	 * Each setting label here is paired with a matching *Info entry holding its explanatory text,
	 * so adding a setting means adding both keys to every bundle file.
	 */
	public final static String settingShowDisclaimer = bundle.format("settingShowDisclaimer");
	public final static String settingShowDisclaimerInfo = bundle.format("settingShowDisclaimerInfo");
	public final static String settingUseFuzzyTime = bundle.format("settingUseFuzzyTime");
	public final static String settingUseFuzzyTimeInfo = bundle.format("settingUseFuzzyTimeInfo");
	public final static String settingDefaultVehicle = bundle.format("settingDefaultVehicle");
	public final static String settingDefaultVehicleInfo = bundle.format("settingDefaultVehicleInfo");
	public final static String settingStartpointDistance = bundle.format("settingStartpointDistance");
	public final static String settingStartpointDistanceInfo = bundle.format("settingStartpointDistanceInfo");
	public final static String settingIsDebug = bundle.format("settingIsDebug");
	public final static String settingIsDebugInfo = bundle.format("settingIsDebugInfo");
	public final static String settingStartpointMetersMovedMax = bundle.format("settingStartpointMetersMovedMax");
	public final static String settingStartpointMetersMovedMaxInfo = bundle.format("settingStartpointMetersMovedMaxInfo");
	public final static String settingStartpointMetersMovedTime = bundle.format("settingStartpointMetersMovedTime");
	public final static String settingStartpointMetersMovedTimeInfo = bundle.format("settingStartpointMetersMovedTimeInfo");
	public static final String settingRevId = bundle.format("settingRevId");
	public static final String settingRevIdInfo = bundle.format("settingRevIdInfo");
	/**
	 * Static login and registration messages; messages that must embed a minimum length are
	 * methods further down instead of fields.
	 */
	public final static String loginNoAccountYet = bundle.format("loginNoAccountYet");
	public final static String loginEnterUsername = bundle.format("loginEnterUsername");
	public final static String loginEnterPassword = bundle.format("loginEnterPassword");
	public final static String loginIncorrect = bundle.format("loginIncorrect");
	public final static String loginEnterInvitationCode = bundle.format("loginEnterInvitationCode");
	public final static String loginInvitationCodeIncorrect = bundle.format("loginInvitationCodeIncorrect");
	public final static String registerAlreadyHaveAccount = bundle.format("registerAlreadyHaveAccount");
	public final static String registerUsernameTooShort = bundle.format("registerUsernameTooShort");
	public final static String registerPasswordTooShort = bundle.format("registerPasswordTooShort");
	public final static String registerPasswordMissmatch = bundle.format("registerPasswordMissmatch");
	public final static String profileLastRace = bundle.format("profileLastRace");
	public final static String profileMostUsedVehicle = bundle.format("profileMostUsedVehicle");
	public final static String profileMostRacedTrack = bundle.format("profileMostRacedTrack");
	public final static String profileHighlights = bundle.format("profileHighlights");
	public final static String profileMemberFor = bundle.format("profileMemberFor");
	public final static String dialogTitleNoVehicle = bundle.format("dialogTitleNoVehicle");
	public final static String dialogMessageNoVehicle = bundle.format("dialogMessageNoVehicle");
	public final static String dialogTitleNotEnoughRaceCoins = bundle.format("dialogTitleNotEnoughRaceCoins");
	public final static String dialogMessageNotEnoughRaceCoins = bundle.format("dialogMessageNotEnoughRaceCoins");
	public final static String dialogTitleRaceCoinInfo = bundle.format("dialogTitleRaceCoinInfo");
	public final static String dialogMessageRaceCoinInfo = bundle.format("dialogMessageRaceCoinInfo");
	public final static String dialogMessageConfirmLogout = bundle.format("dialogMessageConfirmLogout");
	public final static String dialogMessageConfirmExit = bundle.format("dialogMessageConfirmExit");
	public final static String dialogMessageForgotTrackName = bundle.format("dialogMessageForgotTrackName");
	public static final String dialogMessageUsercodeOkay = bundle.format("dialogMessageUsercodeOkay");
	public static final String dialogMessageUsercodeExistsAlready = bundle.format("dialogMessageUsercodeExistsAlready");
	public static final String dialogMessagePasswordLongEnough = bundle.format("dialogMessagePasswordLongEnough");
	public static final String dialogMessagePasswordsMatch = bundle.format("dialogMessagePasswordsMatch");
	public static final String dialogMessagePasswordsDoNotMatch = bundle.format("dialogMessagePasswordsDoNotMatch");
	public static final String dialogMessageCantPurchase = bundle.format("dialogMessageCantPurchase");
	public static final String dialogQuestionAddCustomInfo = bundle.format("dialogQuestionAddCustomInfo");
	public static final String dialogMessageTurnOnGpsAndWaitForGoodConnection = bundle.format("dialogMessageTurnOnGpsAndWaitForGoodConnection");
	public static final String dialogMessageAnErrorOccured = bundle.format("dialogMessageAnErrorOccured");
	/**
	 * Error texts shown to the user; errorWithCode and httpErrorWithCode below build messages that
	 * include a numeric code.
	 */
	public final static String errUsernameIsEmpty = bundle.format("errUsernameIsEmpty");
	public final static String errUsernameAlreadyInUse = bundle.format("errUsernameAlreadyInUse");
	public final static String errBlacklisted = bundle.format("errBlacklisted");
	public final static String errContactUs = bundle.format("errContactUs");
	/**
	 * General phrases and sentences, all fixed text without placeholders; any phrase that needs a
	 * value substituted is a method instead.
	 */
	public static final String exprRequestFailed = bundle.format("exprRequestFailed");
	public static final String exprRequestCancelled = bundle.format("exprRequestCancelled");
	public static final String exprRetypePassword = bundle.format("exprRetypePassword");
	public static final String exprVeryGood = bundle.format("exprVeryGood");
	public static final String exprSelectTrack = bundle.format("exprSelectTrack");
	public static final String exprTrackInfo = bundle.format("exprTrackInfo");
	public static final String exprGoToStart = bundle.format("exprGoToStart");
	public static final String exprNoRecordYet = bundle.format("exprNoRecordYet");
	public static final String exprArrivedAtStartingPoint = bundle.format("exprArrivedAtStartingPoint");
	public static final String exprClickButtonToStartRace = bundle.format("exprClickButtonToStartRace");
	public static final String exprFollowIndicatorToStartingPoint = bundle.format("exprFollowIndicatorToStartingPoint");
	public static final String exprStandStillAtStartingPoint = bundle.format("exprStandStillAtStartingPoint");
	public static final String exprNoVehiclesInGarage = bundle.format("exprNoVehiclesInGarage");
	public static final String exprClickButtonToSetupVehicle = bundle.format("exprClickButtonToSetupVehicle");
	public static final String exprSomeHoursAgo = bundle.format("exprSomeHoursAgo");
	public static final String exprTrackName = bundle.format("exprTrackName");
	public static final String exprNoGpsData = bundle.format("exprNoGpsData");
	public static final String exprPleaseTurnOnGpsSoWeCanFindNearestTracks = bundle.format("exprPleaseTurnOnGpsSoWeCanFindNearestTracks");
	public static final String exprPleaseTurnOnGpsSoWeCanFindNeccessaryInformation = bundle.format("exprPleaseTurnOnGpsSoWeCanFindNeccessaryInformation");
	public static final String exprNoTracksNearYou = bundle.format("exprNoTracksNearYou");
	public static final String exprClickButtonToCreateTrack = bundle.format("exprClickButtonToCreateTrack");
	public static final String exprRaceCoins = bundle.format("exprRaceCoins");
	public static final String exprLongPressRaceCoinFindOutMore = bundle.format("exprLongPressRaceCoinFindOutMore");
	public static final String exprTapRaceCoinContinue = bundle.format("exprTapRaceCoinContinue");
	public static final String exprYouHaveToBeMoving = bundle.format("exprYouHaveToBeMoving");
	public static final String exprSelectBrand = bundle.format("exprSelectBrand");
	public static final String exprSelectModel = bundle.format("exprSelectModel");
	public static final String exprFirstRaceFree = bundle.format("exprFirstRaceFree");
	public static final String exprNotRacedYet = bundle.format("exprNotRacedYet");
	public static final String exprNoRaceYet = bundle.format("exprNoRaceYet");
	public static final String exprCreationTime = bundle.format("exprCreationTime");
	public static final String exprRecordHolder = bundle.format("exprRecordHolder");
	public static final String exprRecordSetTime = bundle.format("exprRecordSetTime");
	public static final String exprRaceFee = bundle.format("exprRaceFee");
	public static final String exprTotalNumOfRaces = bundle.format("exprTotalNumOfRaces");
	public static final String exprYourNumOfRaces = bundle.format("exprYourNumOfRaces");
	public static final String exprNumDiffRacers = bundle.format("exprNumDiffRacers");
	public static final String exprYourRecord = bundle.format("exprYourRecord");
	public static final String exprYourRecordSetTime = bundle.format("exprYourRecordSetTime");
	public static final String exprYourRecordVehicle = bundle.format("exprYourRecordVehicle");
	public static final String exprYourTopRank = bundle.format("exprYourTopRank");;
	public static final String exprPleaseEnterValidYear = bundle.format("exprPleaseEnterValidYear");
	public static final String exprInvitationCode = bundle.format("exprInvitationCode");
	public static final String exprEnterValidEmail = bundle.format("exprEnterValidEmail");
	public static final String exprSendInvitationTo = bundle.format("exprSendInvitationTo");
	public static final String exprEnterEmail = bundle.format("exprEnterEmail");
	public static final String exprMovedAwayFromStartingPoint = bundle.format("exprMovedAwayFromStartingPoint");
	public static final String exprEmailAlreadyInvited = bundle.format("exprEmailAlreadyInvited");
	public static final String exprTellFriendSpam = bundle.format("exprTellFriendSpam");
	public static final String exprInvitationSentTo = bundle.format("exprInvitationSentTo");
	public static final String exprOnlyForAndroid = bundle.format("exprOnlyForAndroid");
	public static final String exprCantSendMoreInvitations = bundle.format("exprCantSendMoreInvitations");
	public static final String exprEarnMoreStreetCredForInvitations = bundle.format("exprEarnMoreStreetCredForInvitations");
	public static final String exprYourFriendsEmail = bundle.format("exprYourFriendsEmail");
	public static final String exprForInvitedMembersOnly = bundle.format("exprForInvitedMembersOnly");
	public static final String exprMustHaveAnInvitation = bundle.format("exprMustHaveAnInvitation");
	public static final String exprYourTime = bundle.format("exprYourTime");
	public static final String exprCouldNotConnectToServer = bundle.format("exprCouldNotConnectToServer");
	public static final String exprPleaseContactUs = bundle.format("exprPleaseContactUs");
	public static final String exprIsYourInternetTurnedOn = bundle.format("exprIsYourInternetTurnedOn");
	public static final String exprEmailRecommended = bundle.format("exprEmailRecommended");
	public static final String exprTrackFilter = bundle.format("exprTrackFilter");
	public static final String exprPleaseSelect = bundle.format("exprPleaseSelect");
	public static final String exprPleaseTap = bundle.format("exprPleaseTap");
	public static final String exprNoTracksFound = bundle.format("exprNoTracksFound");
	public static final String exprRetrievingData = bundle.format("exprRetrievingData");
	public static final String exprSelectVehicle = bundle.format("exprSelectVehicle");
	public static final String exprVehicleSaved = bundle.format("exprVehicleSaved");
	public static final String exprAdditionalInfo = bundle.format("exprAdditionalInfo");
	public static final String exprReleaseDate = bundle.format("exprReleaseDate");
	public static final String exprContactInfo = bundle.format("exprContactInfo");
	public static final String exprNoDataFound = bundle.format("exprNoDataFound");
	public static final String exprTopspeed = bundle.format("exprTopspeed");
	public static final String exprQuartermile = bundle.format("exprQuartermile");
	public static final String exprStandStillToStartRace = bundle.format("exprStandStillToStartRace");
	public static final String exprStartingPointCanBeAnywhere = bundle.format("exprStartingPointCanBeAnywhere");
	public static final String exprStartRaceByPushingButton = bundle.format("exprStartRaceByPushingButton");
	/**
	 * Questions put to the user, resolved like the other fields at class load.
	 */
	public static final String qUpdateNow = bundle.format("qUpdateNow");
	public static final String qSendMoreInvitations = bundle.format("qSendMoreInvitations");
	/**
	 * Single translated words for labels and table headers.
	 */
	public static final String wordInfo = bundle.format("wordInfo");
	public final static String wordUsername = bundle.format("wordUsername");
	public static final String wordPassword = bundle.format("wordPassword");
	public static final String wordFailed = bundle.format("wordFailed");
	public static final String wordCancelled = bundle.format("wordCancelled");
	public static final String wordName = bundle.format("wordName");
	public static final String wordDistance = bundle.format("wordDistance");
	public static final String wordTrackLength = bundle.format("wordTrackLength");
	public static final String wordRecordTime = bundle.format("wordRecordTime");
	public static final String wordSortBy = bundle.format("wordSortBy");
	public static final String wordRecordHolder = bundle.format("wordRecordHolder");
	public static final String wordSearch = bundle.format("wordSearch");
	public static final String wordOnline = bundle.format("wordOnline");
	public static final String wordLastSeen = bundle.format("wordLastSeen");
	public static final String wordVehicle = bundle.format("wordVehicle");
	public static final String wordBaujahr = bundle.format("wordBaujahr");
	public static final String wordNickname = bundle.format("wordNickname");
	public static final String wordOther = bundle.format("wordOther");
	public static final String wordSaving = bundle.format("wordSaving");
	public static final String wordLength = bundle.format("wordLength");
	public static final String wordCreator = bundle.format("wordCreator");
	public static final String wordRecord = bundle.format("wordRecord");
	public static final String wordError = bundle.format("wordError");
	public static final String wordTrue = bundle.format("wordTrue");
	public static final String wordFalse = bundle.format("wordFalse");
	public static final String wordBrand = bundle.format("wordBrand");
	public static final String wordModel = bundle.format("wordModel");
	public static final String wordVersion = bundle.format("wordVersion");
	public static final String wordRevision = bundle.format("wordRevision");
	public static final String wordWebsite = bundle.format("wordWebsite");
	public static final String wordTrack = bundle.format("wordTrack");
	public static final String wordAcceleration = bundle.format("wordAcceleration");
	public static final String wordDeceleration = bundle.format("wordDeceleration");
	public static final String wordPrepare = bundle.format("wordPrepare");
	/**
	 * Each hint* key has a matching l* key with the same suffix further down, so the two groups
	 * stay in step one to one.
	 */
	public static final String hintTrackFilterSearch = bundle.format("hintTrackFilterSearch");
	public static final String hintTrackFilterDistanceMin = bundle.format("hintTrackFilterDistanceMin");
	public static final String hintTrackFilterDistanceMax = bundle.format("hintTrackFilterDistanceMax");
	public static final String hintTrackFilterCreatedByGroup = bundle.format("hintTrackFilterCreatedByGroup");
	public static final String hintDebugLogLevel = bundle.format("hintDebugLogLevel");
	public static final String hintDebugDebugTables = bundle.format("hintDebugDebugTables");
	public static final String hintDebugDummyGps = bundle.format("hintDebugDummyGps");
	public static final String hintDebugIsMetric = bundle.format("hintDebugIsMetric");
	public static final String lTrackFilterSearch = bundle.format("lTrackFilterSearch");
	public static final String lTrackFilterDistanceMin = bundle.format("lTrackFilterDistanceMin");
	public static final String lTrackFilterDistanceMax = bundle.format("lTrackFilterDistanceMax");
	public static final String lTrackFilterCreatedByGroup = bundle.format("lTrackFilterCreatedByGroup");
	public static final String lDebugLogLevel = bundle.format("lDebugLogLevel");
	public static final String lDebugDebugTables = bundle.format("lDebugDebugTables");
	public static final String lDebugDummyGps = bundle.format("lDebugDummyGps");
	public static final String lDebugIsMetric = bundle.format("lDebugIsMetric");
	/**
	 * Translated group names; they correspond by suffix to the idGroup* literals above but, unlike
	 * those, change with the locale.
	 */
	public static final String groupUser = bundle.format("groupUser");
	public static final String groupTeam = bundle.format("groupTeam");
	public static final String groupFriends = bundle.format("groupFriends");
	public static final String groupAnyone = bundle.format("groupAnyone");
	public static final String acrTbd = bundle.format("acrTbd");
	public static final String acrKilometer = bundle.format("acrKilometer");
	public static final String featureInDevelopment = bundle.format("featureInDevelopment");
	public static final String goToStart = bundle.format("goToStart");
	public static final String getReady = bundle.format("getReady");
	public static final String ready = bundle.format("ready");
	public static final String steady = bundle.format("steady");
	public static final String go = bundle.format("go");
	public static final String connectingToGps = bundle.format("connectingToGps");
	public static final String connectedToGps = bundle.format("connectedToGps");
	public static final String clickOnButtonToStartRecording = bundle.format("clickOnButtonToStartRecording");
	public static final String couldNotConnectGps = bundle.format("couldNotConnectGps");
	public static final String clickOnButtonToTryAgain = bundle.format("clickOnButtonToTryAgain");
	public static final String recordingTrack = bundle.format("recordingTrack");
	public static final String clickOnButtonToStopRecording = bundle.format("clickOnButtonToStopRecording");
	public static final String turnOnGpsAndWifi = bundle.format("turnOnGpsAndWifi");
	public static final String clickYellowButton = bundle.format("clickYellowButton");
	public static final String enterTrackName = bundle.format("enterTrackName");
	/**
	 * Shop item names, fixed at class load like the other labels.
	 */
	public static final String shopItemPiggybank = bundle.format("shopItemPiggybank");
	public static final String shopItemWallet = bundle.format("shopItemWallet");
	public static final String shopItemRegister = bundle.format("shopItemRegister");
	public static final String shopItemSuitcase = bundle.format("shopItemSuitcase");
	public static final String shopItemVault = bundle.format("shopItemVault");

	/**
	 * A method rather than a field because the minimum length is substituted into the pattern as
	 * argument {0} on each call.
	 */
	public static final String dialogMessageUsernameNotLongEnough(int minLength) {
		return bundle.format("dialogMessageUsernameNotLongEnough", minLength);
	}
	
	public static final String dialogMessagePasswordNotLongEnough(int minLength) {
		return bundle.format("dialogMessagePasswordNotLongEnough", minLength);
	}
	
	/**
	 * Passes the raw second count as the only argument; any split into minutes, hours or days is
	 * left to the bundle pattern.
	 */
	public static String timeago(long seconds) {
		return bundle.format("timeago", seconds);
	}
	
	/**
	 * Same as timeago but with the timefor pattern, again receiving unconverted seconds.
	 */
	public static String timefor(long seconds) {
		return bundle.format("timefor", seconds);
	}
	
	/**
	 * Hands both balances to the pattern, prev as {0} and now as {1}; the difference is not
	 * computed here.
	 */
	public static String streetCredChange(long prev, long now) {
		return bundle.format("streetcredChange", prev, now);
	}
	
	/**
	 * The method name differs from the bundle key, which carries a profile prefix; this holds for
	 * the other profile counters below as well.
	 */
	public static String tracksCreated(int nTrack) {
		return bundle.format("profileTracksCreated", nTrack);
	}
	
	public static String vehiclesInGarage(int nVehicle) {
		return bundle.format("profileVehiclesInGarage", nVehicle);
	}
	
	public static String racesFinished(int nRace) {
		return bundle.format("profileRacesFinished", nRace);
	}
	
	/**
	 * Passes a count of seconds; any conversion to larger units must come from the pattern.
	 */
	public static String timeSpentRacing(int nSecond) {
		return bundle.format("profileTimeSpentRacing", nSecond);
	}
	
	/**
	 * Substitutes the coin count into the pattern; pluralisation, if any, is up to the bundle
	 * entry.
	 */
	public static String raceCoins(int nRaceCoin) {
		return bundle.format("raceCoins", nRaceCoin);
	}
	
	public static String streetCred(int nStreetCred) {
		return bundle.format("streetCred", nStreetCred);
	}
	
	/**
	 * Only the rank number is passed, so unlike rankString the pattern receives no last-digit
	 * argument.
	 */
	public static String ranked(int rank) {
		return bundle.format("ranked", rank);
	}
	
	/**
	 * Below 1000 the meter count is shown as is; from 1000 on, integer division truncates, so 1999
	 * meters gives 1 and 2500 gives 2. Negative values take the meters branch.
	 */
	public static String distance(int meters) {
		if (meters < 1000) {
			return bundle.format("distanceMeters", meters);
		} else {
			// meters / 1000 is int division here, unlike length, which divides a double.
			return bundle.format("distanceKilometers", meters / 1000);
		}
	}
	
	/**
	 * Shorthand for the non-integer kilometer format.
	 */
	public static String length(double meters) {
		return length(meters, false);
	}
	
	/**
	 * Same 1000 threshold as distance, but the division is floating point, so 1500.0 becomes 1.5.
	 * The formatAsInteger flag only picks a different bundle key; the value passed is still
	 * fractional, and any rounding is done by that key's pattern.
	 */
	public static String length(double meters, boolean formatAsInteger) {
		if (meters < 1000) {
			return bundle.format("lengthMeters", meters);
		} else {
			if (formatAsInteger) {
				// Same fractional value as the branch below; only the pattern that formats it
				// differs.
				return bundle.format("lengthKilometersInteger", meters / 1000);
			} else {
				return bundle.format("lengthKilometers", meters / 1000);
			}
		}
	}
	
	/**
	 * Shorthand for the non-integer mile format.
	 */
	public static String lengthImperial(double feet) {
		return lengthImperial(feet, false);
	}
	
	/**
	 * The switch happens at 1000 feet but the divisor is 5280 feet per mile, so 2640 feet becomes
	 * 0.5 miles and anything from 1000 to 5279 feet is shown as a fraction of a mile below 1.
	 */
	public static String lengthImperial(double feet, boolean formatAsInteger) {
		if (feet < 1000) {
			return bundle.format("lengthFeet", feet);
		} else {
			if (formatAsInteger) {
				// As in length, the flag selects the pattern only; 7920 feet is still passed as
				// 1.5.
				return bundle.format("lengthMilesInteger", feet / 5280);
			} else {
				return bundle.format("lengthMiles", feet / 5280);
			}
		}
	}
	
	
	/**
	 * Uses the same 1000-meter threshold and floating-point division as length, but with patterns
	 * that phrase the length as a recorded track.
	 */
	public static String trackWithLengthRecorded(double meters) {
		if (meters < 1000) {
			return bundle.format("trackWithLengthRecordedMeters", meters);
		} else {
			return bundle.format("trackWithLengthRecordedKilometers", meters / 1000);
		}
	}

	/**
	 * Breaks a millisecond count into fields with modulo arithmetic; for example 3723456 gives h =
	 * 1, m = 2, s = 3, ms = 456 and the text " 1:02:03.456", while 65432 gives " 1:05.432". The
	 * leading field is padded with a space to two characters, not with a zero.
	 */
	public static String formatMillis(long millis) {
		String hms;
	    // Each unit is reduced modulo its range, so the fields never carry over into each other; a
	    // negative input yields negative fields.
	    long ms = millis % 1000;
	    long s = millis/1000 % 60;
	    long m = millis/60000 % 60;
	    // Hours wrap at 24, so 25 hours (90000000 ms) prints as 1 hour, and an exact multiple of a
	    // day falls back to the minutes-only format.
	    long h = (millis/3600000) % 24;
	    // Without hours the minutes lead the string, keeping short times compact.
	    if (h == 0) {
	    	hms = String.format("%2d:%02d.%03d", m, s, ms);
	    } else {
	    	// Minutes and seconds are zero-padded to two digits once hours are shown, so every
	    	// field after the first has a fixed width.
	    	hms = String.format("%2d:%02d:%02d.%03d", h, m, s, ms);
	    }
		return hms;
	}

	/**
	 * The user code is substituted as given; it is not checked for null or empty here.
	 */
	public static String hiUser(String userCode) {
		return bundle.format("hiUser", userCode);
	}

	/**
	 * Takes a boxed Integer, which is passed on to the pattern as is.
	 */
	public static String raceCoinsWelcomeGift(Integer nRaceCoin) {
		return bundle.format("raceCoinsWelcomeGift", nRaceCoin);
	}

	/**
	 * For rank 23 the pattern receives 23 as {0} and 3 as {1}. A null rank fails with
	 * NullPointerException when it is unboxed for the modulo.
	 */
	public static String youMadeTheNthBestTime(Integer rank) {
		return bundle.format("youMadeTheNthBestTime", rank, rank % 10); // last digit selects the ending
	}
	
	/**
	 * Same two-argument scheme as youMadeTheNthBestTime, with rank 42 passing 42 and 2.
	 */
	public static String rankString(Integer rank) {
		return bundle.format("rankString", rank, rank % 10); // last digit selects the ending
	}
	
	/**
	 * Same two-argument scheme, fed to the streetCredRank pattern.
	 */
	public static String streetCredRank(Integer rank) {
		return bundle.format("streetCredRank", rank, rank % 10); // last digit selects the ending
	}
	
	/**
	 * Passes only the increase; the new total is formatted separately by newStreetCredBalance.
	 */
	public static String streetCredIncrease(Integer increase) {
		return bundle.format("streetCredIncrease", increase);
	}
	
	public static String newStreetCredBalance(Integer balance) {
		return bundle.format("newStreetCredBalance", balance);
	}

	/**
	 * The currency code goes in as {0}, for instance one of the ccy constants above, and the price
	 * as {1}; decimal places and symbol placement come from the pattern.
	 */
	public static String priceTag(String priceCcy, double price) {
		return bundle.format("priceTag", priceCcy, price);
	}

	public static String invitationsLeft(int invitations) {
		return bundle.format("invitationsLeft", invitations);
	}

	/**
	 * Both values are taken as given; the new balance is not derived from the received amount
	 * here.
	 */
	public static String raceCoinsReceivedNewBalance(int raceCoinsReceived, int raceCoinsNewBalance) {
		return bundle.format("raceCoinsReceivedNewBalance", raceCoinsReceived, raceCoinsNewBalance);
	}
	
	public static String invitationBonus(int igcBonusInvitationSent) {
		return bundle.format("invitationBonus", igcBonusInvitationSent);
	}
        
	/**
	 * Argument order matters: the threshold is {0} and the bonus amount is {1} in the pattern.
	 */
	public static String invitationBonusInviteeActive(int igcBonusInviteeActiveThresh, int igcBonusInviteeActive) {
		return bundle.format("invitationBonusInviteeActive", igcBonusInviteeActiveThresh, igcBonusInviteeActive);
	}
	
	public static String raceCoinsReceived(int raceCoinsReceived) {
		return bundle.format("raceCoinsReceived", raceCoinsReceived);
	}
	
	public static String newRaceCoinsBalance(int raceCoinsNewBalance) {
		return bundle.format("newRaceCoinsBalance", raceCoinsNewBalance);
	}

	/**
	 * The minimum length is shown in the registration label, so the same value should be the one
	 * the registration checks enforce.
	 */
	public static String usernameLabelRegistration(int usernameLengthMin) {
		return bundle.format("usernameLabelRegistration", usernameLengthMin);
	}
	
	public static String passwordLabelRegistration(int passwordLengthMin) {
		return bundle.format("passwordLabelRegistration", passwordLengthMin);
	}
	
	/**
	 * clientError must not be null, since its error code is read before formatting.
	 */
	public static String errorWithCode(ClientError clientError) {
		return bundle.format("errorWithCode", clientError.getErrorCode());
	}

	/**
	 * The HTTP status number is passed unchanged as the only argument.
	 */
	public static String httpErrorWithCode(int responseStatusCode) {
		return bundle.format("httpErrorWithCode", responseStatusCode);
	}
	
	/**
	 * Distance in metric or imperial units, depending on Config.IS_METRIC
	 */
	public static String prettyDistance(double meters) {
		// Config.IS_METRIC is read at call time, so the unit choice follows the config. The metric
		// branch uses the fractional kilometer pattern above 1000 meters.
		if (Config.IS_METRIC) {
			return length(meters, false);
		} else {
			// Meters are converted to feet first, so the imperial thresholds in lengthImperial
			// (1000 feet, 5280 feet per mile) apply to the converted value.
			return lengthImperial(GeoUtils.metersToFeet(meters), false);
		}
	}

	/**
	 * User friendly speed in kmh or mph, depending on Config.IS_METRIC
	 */
	public static String speed(double metersPerSecond) {
		// Picks the unit by the same Config.IS_METRIC test as prettyDistance; callers always pass
		// meters per second regardless of the unit shown.
		if (Config.IS_METRIC) {
			return speedKmh(metersPerSecond);
		} else {
			return speedMph(metersPerSecond);
		}
	}
	
	/**
	 * User friendly speed formatted in kmh
	 */
	public static String speedKmh(double metersPerSecond) {
		// Converts with GeoUtils before formatting, so the speedKmh pattern receives the converted
		// double and decides its decimal places.
		double kmh = GeoUtils.mpsToKmh(metersPerSecond);
		return bundle.format("speedKmh", kmh);
	}
	
	/**
	 * User friendly speed formatted in mph
	 */
	public static String speedMph(double metersPerSecond) {
		// Same flow as speedKmh, with the conversion done by GeoUtils.mpsToMph and the result
		// formatted by the speedMph pattern.
		double mph = GeoUtils.mpsToMph(metersPerSecond);
		return bundle.format("speedMph", mph);
	}

}
