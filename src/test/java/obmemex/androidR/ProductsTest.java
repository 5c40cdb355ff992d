/*
 * Covers the way from app start to a suite. LoadDelegate chooses the next screen, and
 * ProductScreen's grid shows download, expiry and error states. An older installed suite gets an
 * update notice, and product images come from the server. ObmemexAndroid's download statics are
 * shared by all tests, so resetDownloadState puts them back before each one. Started intents are
 * read from activity shadows without being launched, and downloads are checked as files under the
 * app's data directory.
 */
package obmemex.androidR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import obmemex.android.R;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.products.ProductScreen;

/** Start routing, the product screen and its downloads, the suite update check. */
public class ProductsTest extends AppTestCase {
	/**
	 * Relative path of the app's data directory; downloads are checked by file length under it.
	 */
	private static final String DATA = "data/data/obmemex.android/";
	/**
	 * The day before now (86400000 ms earlier) in the licence date format, which makes a licence
	 * that has just expired.
	 */
	private static final String YESTERDAY = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - 86400000L));

	@Before
	public void resetDownloadState() {
		ObmemexAndroid.isDownloading = false;
		ObmemexAndroid.downloadIlls = false;
		ObmemexAndroid.updateFlag = -1;
		ObmemexAndroid.updateList.clear();
		ObmemexAndroid.prodsList = new ArrayList<>();
	}

	@Test
	public void returningUserOpensTheLastSuiteUnlessItExpiredOrIsGone() {
		// A licence still in force and a LAST_SUITE naming it send the start straight to that
		// suite's dashboard, with its code and name.
		licenseProduct("PLED", "Obmemex Ledger", "12/31/2099");
		new Properties().set("LAST_SUITE", "PLED");
		Intent next = startedBy(Robolectric.buildActivity(LoadDelegate.class).setup().get());
		assertEquals(DashboardMain.class.getName(), next.getComponent().getClassName());
		assertEquals("PLED", next.getStringExtra("code"));
		assertEquals("Obmemex Ledger", next.getStringExtra("name"));

		// Once the licence has expired, LoadDelegate falls back to the product screen.
		licenseProduct("PLED", "Obmemex Ledger", YESTERDAY);
		next = startedBy(Robolectric.buildActivity(LoadDelegate.class).setup().get());
		assertEquals(ProductScreen.class.getName(), next.getComponent().getClassName());

		// A LAST_SUITE without a licence also leads to the product screen.
		new Properties().set("LAST_SUITE", "EMPD");
		next = startedBy(Robolectric.buildActivity(LoadDelegate.class).setup().get());
		assertEquals(ProductScreen.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void tappingALicensedSuiteDownloadsItAndThenOpensItsDashboard() throws Exception {
		licenseProduct("PLED", "Obmemex Ledger", "12/31/2099");
		// With downloadIlls on, the download also brings the illustrations, checked through
		// ills/heart.png.
		ObmemexAndroid.downloadIlls = true;
		ProductScreen screen = Robolectric.buildActivity(ProductScreen.class).setup().get();
		GridView grid = screen.findViewById(R.id.gridview);
		assertEquals("tap to download", label(grid, 0));
		tap(grid, 0);
		// The tap starts the download at once; isDownloading goes false when it ends.
		assertTrue(ObmemexAndroid.isDownloading);
		waitFor(() -> !ObmemexAndroid.isDownloading);

		// The size floors tell a full content database from an empty or partial file.
		assertTrue(new File(DATA + "databases/PLED/ObmemexContentPLED.db").length() > 1000000);
		assertTrue(new File(DATA + "databases/Tools/ObmemexTools.db").length() > 0);
		assertTrue(new File(DATA + "databases/DICP/ObmemexContentDICP.db").length() > 1000000);
		assertTrue(new File(DATA + "databases/PVID/ObmemexContentPVID.db").length() > 40000);
		assertTrue(new File(DATA + "calculatorsList.json").length() > 0);
		assertTrue(new File(DATA + "ills/heart.png").length() > 0);
		assertTrue(ObmemexAndroid.hasPGG); // read from the new tools database
		// An installed suite's tile shows no label.
		assertEquals("", label(grid, 0));

		// A second tap on the installed suite opens its dashboard and records it as
		// CURRENT_PRODUCT.
		tap(grid, 0);
		Intent next = startedBy(screen);
		assertEquals(DashboardMain.class.getName(), next.getComponent().getClassName());
		assertEquals("PLED", next.getStringExtra("code"));
		assertEquals("Obmemex Ledger", next.getStringExtra("name"));
		assertEquals("PLED", new Properties().get("CURRENT_PRODUCT"));
	}

	@Test
	public void aMissingFileIsAnErrorAnExpiredSuiteStaysShutAndSettingsOpen() throws Exception {
		licenseProduct("PDXP", "Obmemex PDX", "12/31/2099"); // the server has no content file for PDXP
		licenseProduct("PLED", "Obmemex Ledger", YESTERDAY);
		ProductScreen screen = Robolectric.buildActivity(ProductScreen.class).setup().get();
		GridView grid = screen.findViewById(R.id.gridview); // PDXP, PLED, PVID, SETTINGS
		// PLED at index 1 has expired, so the tap starts no download and no activity.
		assertEquals("expired", label(grid, 1));
		tap(grid, 1);
		assertFalse(ObmemexAndroid.isDownloading);
		assertNull(startedBy(screen));

		// PDXP's download fails for lack of a server file and leaves the label error.
		tap(grid, 0);
		waitFor(() -> !ObmemexAndroid.isDownloading);
		assertEquals("error", label(grid, 0));

		// The last tile, SETTINGS, opens ObmemexSettings.
		tap(grid, 3);
		assertEquals(ObmemexSettings.class.getName(), startedBy(screen).getComponent().getClassName());
	}

	@Test
	public void anOlderInstalledSuiteGetsTheUpdateNoticeAndUpdateNowDownloadsItAgain() throws Exception {
		installSuite("PLED");
		new Properties().set("USER_NAME", "user@example.com");
		ActivityController<ProductScreen> controller = Robolectric.buildActivity(ProductScreen.class).setup();
		// LAST_UPDATE_CHECK being written marks the end of the first check.
		waitFor(() -> new Properties().get("LAST_UPDATE_CHECK") != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // same versions: no notice

		try (SQLiteDatabase db = pledContent()) {
			// A version below the server's makes the next check find an update.
			db.execSQL("UPDATE VERSION_DATA SET VERSION = '2025.1'");
		}
		// Clearing the stamp lets the check run again when the screen resumes.
		new Properties().set("LAST_UPDATE_CHECK", null);
		controller.pause().resume();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update Notice", shadowOf(notice).getTitle().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the OK button posted before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = startedBy(controller.get());
		assertEquals("PLED", update.getStringExtra("updateProd"));

		// A ProductScreen built with the updateProd extra begins the update at once, as the
		// progress dialog's title shows.
		Robolectric.buildActivity(ProductScreen.class, update).setup();
		assertEquals("Update in progress", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		waitFor(() -> !ObmemexAndroid.isDownloading);
		try (SQLiteDatabase db = pledContent(); Cursor c = db.rawQuery("SELECT VERSION FROM VERSION_DATA", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("2026.1", c.getString(0));
		}
	}

	@Test
	public void productImagesComeFromTheServer() throws Exception {
		licenseProduct("PGXP", "Obmemex PGx", "12/31/2099"); // a suite without a bundled tile
		ProductScreen screen = Robolectric.buildActivity(ProductScreen.class).setup().get();
		// PGXP has no bundled tile, so its image shows only once the file has been fetched into
		// ProdImages.
		waitFor(() -> new File(DATA + "ProdImages/PGXP.png").length() > 0);
		assertTrue(((ImageView) tile(screen.findViewById(R.id.gridview), 0).findViewById(R.id.product_image)).getDrawable() != null);

		Robolectric.buildActivity(LoginScreen.class).setup();
		// LoginScreen fills prodsList from the server with two products in prodPos order, each
		// with a local image file.
		waitFor(() -> ObmemexAndroid.prodsList.size() == 2);
		assertEquals("PLED", ObmemexAndroid.prodsList.get(0).prodCode); // in prodPos order
		assertEquals("https://www.vendor.example/products/pled", ObmemexAndroid.prodsList.get(0).prodPageURL);
		assertTrue(new File(ObmemexAndroid.prodsList.get(0).prodImageLocal).length() > 0);
	}

	private static SQLiteDatabase pledContent() {
		// Opened read-write because the update test lowers the stored version.
		return SQLiteDatabase.openDatabase(DATA + "databases/PLED/ObmemexContentPLED.db", null, SQLiteDatabase.OPEN_READWRITE);
	}

	private static Intent startedBy(android.app.Activity activity) {
		// getNextStartedActivity consumes the intent, so each call returns the next one, or null
		// when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static View tile(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String label(GridView grid, int position) {
		return ((TextView) tile(grid, position).findViewById(R.id.product_text)).getText().toString();
	}

	private static void tap(GridView grid, int position) {
		// Clicks with a newly built tile view, the position, and id 0.
		grid.performItemClick(tile(grid, position), position, 0);
	}
}
