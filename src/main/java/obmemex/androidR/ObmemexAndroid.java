/*
 * Holds process-wide static state that screens and services read and write directly: service
 * addresses, feature and navigation flags, current selections, shared lists and single fragment
 * instances. onCreate fills the addresses through serviceUrl, gets the connectivity service and
 * creates the shared fragments and history. It then takes the illustration download flags from
 * Properties and initializes the three databases. The static helpers read and write Properties
 * keys in the "true"/"false" form. The one helper that does no storage rounds a double.
 */
package obmemex.androidR;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import obmemex.androidR.content.ContentViewerFragment;
import obmemex.androidR.content.HistoryManager;
import obmemex.androidR.content.DataPatEd;
import obmemex.androidR.conversion.USToSIIndexFragment;
import obmemex.androidR.dashboard.DashboardListAdapter;
import obmemex.androidR.ddx.DDXFragment;
import obmemex.androidR.dig.DIGFragment;
import obmemex.androidR.dig.Genotype;
import obmemex.androidR.download.DatabaseProducts;
import obmemex.androidR.download.ProductImageData;
import obmemex.androidR.help.HelpFragment;
import obmemex.androidR.news.NewsStory;
import obmemex.androidR.notes.DatabaseNotes;
import obmemex.androidR.products.UpdateInfo;

/**
 * The application: the state that every screen and service shares. The products, tools and notes
 * databases are opened when the process starts, before the first screen reads them.
 */
public class ObmemexAndroid extends Application {

	// Service addresses; see serviceUrl for the setting that points them at another server
	public static String OB;
	/**
	 * null until onCreate runs.
	 */
	public static String NOTIFIER;
	public static String CONDUIT;
	public static String PLATFORM = "Android";
	public static String MEDCALC_DOWNLOAD_FILE = "data/data/obmemex.android/calculatorsAll.xml";
	public static String MEDCALC_DOWNLOAD_FILE_JSON = "data/data/obmemex.android/calculatorsList.json";
	/**
	 * ContentViewerFragment puts this into the head of each page it builds.
	 */
	public static String meta = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";
	public static String RegistrationCode = "";
	public static String versionApp = "";
	public static String versionAndroid = "";
	public static int displayHeight, displayWidth;

	/**
	 * These flags start false unless given a value here; SYMP, PHYS and TEST start true.
	 */
	public static boolean isTablet, BACKDOOR, NoReload, autoOpenDash, isDownloading;
	public static boolean hasPillIdTable, hasAllergy, hasDDX, hasPGG, hasGenomics, hasCmeEnabledProd;
	public static boolean PTPLEnabled, bIndiToolEnabled, fuzzySearchEnabled, feedbackAsked;
	public static boolean commentsEnabled = true;
	public static boolean usageEnabled, usageIsGoingBack;
	public static boolean downloadIlls, downloadHDIlls;
	public static boolean newsLoaded, subsLoaded, newsDrug, newsMed, newsProd, newsPhys, newsNurse;
	public static boolean goingBack, goingExternal;
	public static boolean isInteractionsExpandAll, DIGError;
	public static boolean SYMP = true, PHYS = true, TEST = true;

	public static int AGE, ETI, GEN, ONS, SEV;
	public static int iInteractionSelectedDrugIdFilter = -1;
	public static int iInteractionSeverityFilter = 1;
	public static int myFlag;
	public static int updateFlag = -1;
	public static int updatePos;
	public static int startPage;
	public static long currentDownloadSize;

	public static String currentProductCode, currentProductName;
	public static String currentUrl, currentTitle;
	public static String currentDownloadFile, currentDownloadDescription;
	/**
	 * Empty rather than null, so string comparisons on them need no null check.
	 */
	public static String newUser = "", oldUser = "";
	public static String selectedSearchTerm = "";
	public static String loadDIGDrug = "";
	public static String drug1 = "", drug2 = "";
	public static String commentLastUsed = "";

	// Suites with CME credit: those with a dashboard and home layout of their own
	public static String[] cmeEnabledProds = {"PLED", "PDXP", "PLMS"};
	public static String[] currentURLICD10Codes;
	/**
	 * These two lists, commentPillIdSelectedIndexes and currentURLICD10Codes stay null until
	 * assigned; the other lists below exist from class load.
	 */
	public static ArrayList<String> commentAvailableKeys, commentAvailableValues;
	public static ArrayList<String> commentIDs = new ArrayList<String>();
	public static ArrayList<String> commentNames = new ArrayList<String>();
	public static ArrayList<String> commentPillIdSelectedIndexes;
	public static ArrayList<Genotype> PGG_GenotypeList = new ArrayList<Genotype>();
	public static List<NewsStory> savedList = new ArrayList<NewsStory>();
	public static List<NewsStory> unreadList = new ArrayList<NewsStory>();
	public static List<ProductImageData> prodsList = new ArrayList<ProductImageData>();
	public static List<UpdateInfo> updateList = new ArrayList<UpdateInfo>();
	/**
	 * ContentViewerFragment replaces this with the patient education rows of each page it loads.
	 */
	public static Vector<DataPatEd> currentPatEds = new Vector<DataPatEd>();
	public static Object[] tempIllsFileSizes;

	/**
	 * CMEFragment records failed usage uploads here.
	 */
	public static LogManager logManager = new LogManager();
	public static ConnectivityManager connectivityManager;
	public static Activity mainActivity;
	public static DashboardListAdapter dashboardAdapter;
	/**
	 * Created once in onCreate and reused, so its history lasts as long as the process.
	 */
	public static ContentViewerFragment fragCVF;
	// The pages read in this run, in any content viewer, for History
	public static HistoryManager pagesRead;
	public static USToSIIndexFragment utsFrag;
	public static HelpFragment helpF;
	public static DIGFragment digFrag;
	public static DDXFragment ddxFrag;

	@Override
	public void onCreate() {
		super.onCreate();
		// These addresses are fixed at start: a later SERVER_ADDRESS change reaches them only
		// after a restart, while callers of serviceUrl see it at once.
		OB = serviceUrl("https://ob.service.example/OB");
		NOTIFIER = serviceUrl("https://notifier.service.example/NotifierApp");
		CONDUIT = serviceUrl("https://conduit.service.example/Conduit/Main");
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		fragCVF = new ContentViewerFragment();
		pagesRead = new HistoryManager();
		digFrag = new DIGFragment();
		ddxFrag = new DDXFragment();
		// get returns null for an unset key, and "true".equals(null) is false, so a missing
		// setting means no download.
		downloadIlls = "true".equals(new Properties().get("DOWNLOAD_ILLS"));
		downloadHDIlls = "true".equals(new Properties().get("DOWNLOAD_HD_ILLS"));
		new DatabaseProducts(this).init();
		new DatabaseTools(this).init();
		new DatabaseNotes(this).init();
	}

	/**
	 * The given address, or, when the SERVER_ADDRESS setting holds a scheme and host (such as
	 * http://127.0.0.1:8000), the address with its scheme and host replaced by that server.
	 */
	public static String serviceUrl(String url) {
		// An empty or unset SERVER_ADDRESS leaves every address as given.
		String server = new Properties().get("SERVER_ADDRESS", "");
		if (server.length() == 0)
			return url;
		return url.replaceFirst("^[A-Za-z]+://[^/]+", server);
	}

	public static void alertMessage(Context context, String title, String message) {
		// With a null listener the OK button only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	public static boolean useSD() {
		return "true".equals(new Properties().get("USE_SD"));
	}

	public static void setSD(boolean sd) {
		// Stored as "true" or "false", the form useSD compares with.
		new Properties().set("USE_SD", String.valueOf(sd));
	}

	public static void setUsageSyncOption() {
		// Only copies the stored setting into the flag; CMEFragment reads the flag, not the
		// setting.
		usageEnabled = "true".equals(new Properties().get("USAGE_SYNC"));
	}

	/**
	 * Keeps the size of the installed illustration pack: index 0 the standard one, 1 the HD one.
	 */
	public static void setIllustrationFileSize(int index, long size) {
		// e.g. index 1 writes the key ILLS_FILE_SIZE_1.
		new Properties().set("ILLS_FILE_SIZE_" + index, String.valueOf(size));
	}

	public static double roundDecimals(double value, int places) {
		// BigDecimal.valueOf throws NumberFormatException for NaN and infinities, so they are
		// returned as they are.
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		// valueOf goes through Double.toString, so 2.345 rounds to 2.35 at two places and -2.345
		// to -2.35, halves going away from zero.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}
}
