/*
 * Exercises DashboardMain for the PLED suite. Each drawer item and home tile must open the screen
 * SCREENS lists for its title, and the menus must lead home or out. Back in Help must go through
 * page history, favorites are added and removed, and settings changes must reach the statics the
 * app reads. openDashboard keeps the ActivityController so a test can pause and resume the
 * dashboard around another activity. resetSettings puts shared statics and the font size back
 * after each test.
 */
package obmemex.androidR.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import obmemex.android.R;
import obmemex.androidR.AppTestCase;
import obmemex.androidR.DisplayController;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexSettings;
import obmemex.androidR.Properties;
import obmemex.androidR.allergy.AllergyFragment;
import obmemex.androidR.cme.CMEFragment;
import obmemex.androidR.content.ContentViewerFragment;
import obmemex.androidR.ddx.DDXFragment;
import obmemex.androidR.dig.DIGFragment;
import obmemex.androidR.favorites.FavoritesFragment;
import obmemex.androidR.help.HelpFragment;
import obmemex.androidR.home.HomeFragment;
import obmemex.androidR.home.HomeTile;
import obmemex.androidR.icd.ICDFragment;
import obmemex.androidR.indications.IndicationsFragment;
import obmemex.androidR.iv.IVCompatFragment;
import obmemex.androidR.news.NewsFragment;
import obmemex.androidR.notes.NotesFragment;
import obmemex.androidR.pill.PillIdentifierFragment;
import obmemex.androidR.products.ProductScreen;

public class DashboardTest extends AppTestCase {
	/**
	 * Kept so a test can pause and resume this same dashboard.
	 */
	private ActivityController<DashboardMain> controller;

	private DashboardMain openDashboard() throws Exception {
		installSuite("PLED");
		Intent intent = new Intent().putExtra("code", "PLED").putExtra("name", "PLED suite");
		controller = Robolectric.buildActivity(DashboardMain.class, intent).setup();
		waitFor(() -> true);
		return controller.get();
	}

	/**
	 * The fragment in the frame container is the screen being shown.
	 */
	private static Fragment shown(DashboardMain dash) {
		return dash.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static void tap(ListView list, int position) throws Exception {
		// Clicks by position with no row view; the position also serves as the id.
		list.performItemClick(null, position, position);
	}

	/** Screens by drawer title and tile name. */
	private static final Map<String, Class<?>> SCREENS = new HashMap<>();
	static {
		// Drawer titles and shorter tile names both map here, and several share a class:
		// Calculators, Calcs, Lab, Labs and Content all open ContentViewerFragment.
		for (Object[] s : new Object[][] { { "Home", HomeFragment.class }, { "Drug Interactions", DIGFragment.class },
				{ "DIG", DIGFragment.class }, { "DDX", DDXFragment.class }, { "Calculators", ContentViewerFragment.class },
				{ "Calcs", ContentViewerFragment.class }, { "Lab", ContentViewerFragment.class },
				{ "Labs", ContentViewerFragment.class }, { "Content", ContentViewerFragment.class },
				{ "Pill ID", PillIdentifierFragment.class }, { "Pill", PillIdentifierFragment.class },
				{ "ICD Lookup Tool", ICDFragment.class }, { "ICD", ICDFragment.class }, { "Notes", NotesFragment.class },
				{ "Note", NotesFragment.class }, { "Favorites", FavoritesFragment.class }, { "Help", HelpFragment.class },
				{ "Allergy", AllergyFragment.class }, { "IV Compatibility", IVCompatFragment.class }, { "IV", IVCompatFragment.class },
				{ "CME", CMEFragment.class }, { "Indications", IndicationsFragment.class },
				{ "News & Alerts", NewsFragment.class }, { "News", NewsFragment.class } })
			SCREENS.put((String) s[0], (Class<?>) s[1]);
	}

	@After
	public void resetSettings() {
		// These statics outlive the test, and the settings test turns some of them on.
		ObmemexAndroid.downloadIlls = ObmemexAndroid.downloadHDIlls = ObmemexAndroid.usageEnabled = false;
		// Font index 1 is written back and read again, undoing the large font the settings test
		// chooses.
		new Properties().set("FONT_SIZE_INDEX", "1");
		new DisplayController().getFontSizeIndex();
	}

	@Test
	public void drawerOpensEachItemUnderItsTitle() throws Exception {
		DashboardMain dash = openDashboard();
		ListView drawer = dash.findViewById(R.id.list_slidermenu);
		// The first eight drawer titles of the PLED suite, in order.
		String[] pled = new String[8];
		for (int i = 0; i < 8; i++)
			pled[i] = ((DashboardItem) drawer.getAdapter().getItem(i)).getTitle();
		assertEquals(Arrays.asList("Home", "Drug Interactions", "DDX", "Calculators", "Lab", "Pill ID", "Allergy",
				"IV Compatibility"), Arrays.asList(pled));

		int opened = 0;
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			String title = ((DashboardItem) drawer.getAdapter().getItem(i)).getTitle();
			// Settings starts an activity, Submit Feedback shows a dialog, and the other known
			// titles show a fragment. Unknown titles are skipped and so make the final count fail.
			if (title.equals("Settings")) {
				tap(drawer, i);
				assertEquals(ObmemexSettings.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
			} else if (title.equals("Submit Feedback")) {
				tap(drawer, i);
				assertEquals(title, dash.getActionBar().getTitle());
				assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			} else if (SCREENS.containsKey(title)) {
				tap(drawer, i);
				assertEquals(title, dash.getActionBar().getTitle());
				waitFor(() -> true);
				assertEquals(title, SCREENS.get(title), shown(dash).getClass());
			} else
				continue;
			opened++;
		}
		// Every drawer item must be one of the handled kinds.
		assertEquals(drawer.getAdapter().getCount(), opened);
	}

	@Test
	public void tilesOpenTheirScreensAndTheMenusLeadHomeAndOut() throws Exception {
		DashboardMain dash = openDashboard();
		GridView grid = dash.findViewById(R.id.gridview);
		int opened = 0;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String name = ((HomeTile) grid.getAdapter().getItem(i)).name;
			if (!SCREENS.containsKey(name))
				continue;
			grid.performItemClick(null, i, 0);
			waitFor(() -> true);
			if (shown(dash) instanceof CMEFragment) { // the host's WebView never finishes a page itself
				WebView site = (WebView) shown(dash).getView();
				// Calling onPageFinished by hand ends the CME page load so its progress dialog can
				// close.
				shadowOf(site).getWebViewClient().onPageFinished(site, site.getUrl());
			}
			// until the screen's own loading is done
			waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(name, SCREENS.get(name), shown(dash).getClass());
			shadowOf(dash).clickMenuItem(R.id.menu_home);
			waitFor(() -> true);
			assertEquals(HomeFragment.class, shown(dash).getClass());
			// Going home leaves exactly one back-stack entry, so screens do not pile up.
			assertEquals(1, dash.getFragmentManager().getBackStackEntryCount());
			// The grid is looked up again after each return home instead of reusing the old view.
			grid = dash.findViewById(R.id.gridview);
			opened++;
		}
		// A tile whose name is not in SCREENS makes this count fail.
		assertEquals(grid.getAdapter().getCount(), opened);

		// a warning's OK button goes back to the dashboard
		dash.showWarningDialog("Page not found");
		waitFor(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);

		shadowOf(dash).clickMenuItem(R.id.menu_exit);
		// Exit starts ProductScreen and finishes the dashboard.
		assertEquals(ProductScreen.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dash.isFinishing());
	}

	@Test
	public void backInHelpGoesBackInItsPagesFirst() throws Exception {
		DashboardMain dash = openDashboard();
		// 14 opens Help.
		openDrawerItem(dash, 14);
		WebView page = shown(dash).getView().findViewById(R.id.content);
		// the help page, then a link followed in it
		shadowOf(page).pushEntryToHistory("file:///android_asset/default.htm");
		shadowOf(page).pushEntryToHistory("file:///android_asset/default.htm#notes");
		// With two entries in its history, back goes one page back in the WebView and the
		// dashboard stays open.
		dash.onBackPressed();
		waitFor(() -> true);
		assertEquals(HelpFragment.class, shown(dash).getClass());
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertEquals(false, dash.isFinishing());
	}

	@Test
	public void favoriteIsAddedListedOpenedAndRemoved() throws Exception {
		DashboardMain dash = openDashboard();
		ListView drawer = dash.findViewById(R.id.list_slidermenu);
		// Position 3 is Calculators, a ContentViewerFragment, which gives the favorites menu a
		// page to act on.
		tap(drawer, 3);
		waitFor(() -> true);
		// the page the content viewer shows
		ObmemexAndroid.currentUrl = "/index.htm";
		ObmemexAndroid.currentTitle = "Contents";
		shadowOf(dash).clickMenuItem(R.id.menu_favorites);
		assertEquals("Added to Favorites.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 12 opens the favorites list.
		openDrawerItem(dash, 12);
		ListView list = ((ListFragment) shown(dash)).getListView();
		assertEquals(1, list.getAdapter().getCount());
		tap(list, 0);
		waitFor(() -> true);
		assertEquals("/index.htm", shown(dash).getArguments().getString("strIndexLink"));

		// On a page already saved, favorites asks to remove it, and OK does.
		shadowOf(dash).clickMenuItem(R.id.menu_favorites);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		openDrawerItem(dash, 12);
		assertEquals(0, ((ListFragment) shown(dash)).getListView().getAdapter().getCount());
	}

	@Test
	public void settingsAreReadBackByTheCodeThatUsesThem() throws Exception {
		DashboardMain dash = openDashboard();
		// AUTO_OPEN starts as true once the suite is installed.
		assertEquals("true", new Properties().get("AUTO_OPEN"));
		// 16 is Settings, which starts an activity; its intent is used to build that activity
		// below.
		openDrawerItem(dash, 16);
		Intent settings = shadowOf(dash).getNextStartedActivity();
		// The dashboard is paused while settings is in front and resumed after, so the changes are
		// in place when it comes back.
		controller.pause();
		// Mounted external storage lets the SD option be switched on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ObmemexSettings screen = Robolectric.buildActivity(ObmemexSettings.class, settings).setup().get();
		((CheckBox) screen.findViewById(R.id.settings_auto_open)).performClick();
		((CheckBox) screen.findViewById(R.id.settings_ills)).performClick();
		((CheckBox) screen.findViewById(R.id.settings_use_sd)).performClick();
		((CheckBox) screen.findViewById(R.id.settings_usage_sync)).performClick();
		((Spinner) screen.findViewById(R.id.settings_font_size)).setSelection(DisplayController.USE_LARGE_FONT);
		waitFor(() -> true);
		screen.finish();
		controller.resume();

		assertEquals(false, ObmemexAndroid.autoOpenDash);
		assertEquals(true, ObmemexAndroid.usageEnabled);
		assertEquals(true, ObmemexAndroid.useSD());
		assertEquals(18, DisplayController.getFontSize());
		assertEquals(true, ObmemexAndroid.downloadIlls);
		// the illustration downloads are kept over a restart of the app
		ObmemexAndroid.downloadIlls = false;
		// Running the application's onCreate again stands for a restart: downloadIlls comes back
		// from the stored settings, while downloadHDIlls stays off.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(true, ObmemexAndroid.downloadIlls);
		assertEquals(false, ObmemexAndroid.downloadHDIlls);
	}
}
