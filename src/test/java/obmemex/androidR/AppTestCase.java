package obmemex.androidR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import obmemex.android.R;
import obmemex.androidR.content.DatabaseContent;
import obmemex.androidR.dashboard.DashboardListAdapter;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.download.DataProducts;
import obmemex.androidR.download.DatabaseProducts;
import obmemex.androidR.products.TableProducts;
import obmemex.androidR.notes.DatabaseNotes;

/**
 * Base of the app's tests: the app runs against the stub server (stubs/server.py), started here
 * when none answers on STUB_PORT (default 8765), and every test begins with empty app data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String SERVER = "http://127.0.0.1:" + System.getProperty("STUB_PORT", "8765");
	private static Process server;

	@Before
	public void pointAtStubServer() throws Exception {
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		startServer();
		new Properties().set("SERVER_ADDRESS", SERVER);
		ObmemexAndroid.OB = ObmemexAndroid.serviceUrl("https://ob.service.example/OB");
		ObmemexAndroid.NOTIFIER = ObmemexAndroid.serviceUrl("https://notifier.service.example/NotifierApp");
		ObmemexAndroid.CONDUIT = ObmemexAndroid.serviceUrl("https://conduit.service.example/Conduit/Main");
		// Android starts the manifest's content providers (FirebaseInitProvider) with the app;
		// Robolectric only when one is asked for.
		Application app = RuntimeEnvironment.getApplication();
		for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
			app.getContentResolver().acquireContentProviderClient(provider.authority);
	}

	@After
	public void clearAppData() throws InterruptedException {
		// the test's background work ends before its data goes
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		DatabaseProducts.close();
		DatabaseTools.close();
		DatabaseNotes.close();
		DatabaseContent.close();
		// what a new process starts without
		ObmemexAndroid.currentProductCode = null;
		ObmemexAndroid.bIndiToolEnabled = ObmemexAndroid.hasPGG = false;
		ObmemexAndroid.utsFrag = null;
		ObmemexAndroid.helpF = null;
		ObmemexAndroid.selectedSearchTerm = "";
		ObmemexAndroid.commentLastUsed = "";
		ObmemexAndroid.commentIDs.clear();
		ObmemexAndroid.commentNames.clear();
		delete(new File("data"));
	}

	/**
	 * Puts a licensed product row in PRODUCTS through the app's own TableProducts, as a registration
	 * reply would, with the given expiry (MM/dd/yyyy), and the dictionary and video rows.
	 */
	protected static void licenseProduct(String code, String title, String expiry) {
		TableProducts products = new TableProducts();
		DataProducts product = products.getBlankProduct();
		product.strProductCode = code;
		product.strTitle = title;
		products.importInsert(null, product);
		products.prepareRegigistrationUpdate(code);
		product.strList = expiry;
		products.importInsert(null, product);
		products.notUpdate();
		products.addDictionary();
		products.addVideos();
	}

	/**
	 * A licensed product, installed as a finished download would leave it: the tools, content and
	 * dictionary databases fetched from the stub server.
	 */
	protected static void installSuite(String code) throws Exception {
		licenseProduct(code, code + " suite", "12/31/2099");
		String dir = "data/data/obmemex.android/databases/";
		DatabaseTools.close();
		fetch("ObmemexTools.zip", dir + "Tools/ObmemexTools.db");
		fetch("ObmemexContent" + code + ".zip", dir + code + "/ObmemexContent" + code + ".db");
		fetch("ObmemexContentDICP.zip", dir + "DICP/ObmemexContentDICP.db");
		DatabaseTools.open();
		TableProducts products = new TableProducts();
		products.setDownloadStatus(code, TableProducts.DOWNLOAD_STATUS_COMPLETE);
		products.setDownloadStatus("DICP", TableProducts.DOWNLOAD_STATUS_COMPLETE);
		new Properties().set("LAST_SUITE", code);
	}

	/** The suite installed and the app started as the launcher starts it: the dashboard LoadDelegate opens. */
	protected static DashboardMain launchSuite(String code) throws Exception {
		installSuite(code);
		Intent next = shadowOf(Robolectric.buildActivity(LoadDelegate.class).setup().get()).getNextStartedActivity();
		return Robolectric.buildActivity(DashboardMain.class, next).setup().get();
	}

	private static void fetch(String zip, String db) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/Conduit/Main/Device/" + zip).openConnection();
		try (ZipInputStream in = new ZipInputStream(c.getInputStream())) {
			in.getNextEntry();
			new File(db).getParentFile().mkdirs();
			Files.copy(in, Paths.get(db), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Taps the drawer item with the given DASH_ id and returns the screen it shows. */
	protected static Fragment openDrawerItem(DashboardMain dash, int dashId) throws Exception {
		ListView drawer = dash.findViewById(R.id.list_slidermenu);
		DashboardListAdapter items = (DashboardListAdapter) drawer.getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).getId() == dashId) {
				drawer.performItemClick(null, i, i);
				break;
			}
		waitFor(() -> true);
		return dash.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (shadowOf(Looper.getMainLooper()).idle(); !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** No dialog (a screen's loading spinner) is showing. */
	protected static boolean noDialogShowing() {
		return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
	}

	/** What the stub server was sent, as JSON. */
	protected static String serverState() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/stub/state").openConnection();
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	private static synchronized void startServer() throws Exception {
		if (server != null || answers())
			return;
		server = new ProcessBuilder("python3", "stubs/server.py", SERVER.replaceAll(".*:", ""))
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 300 && !answers(); i++)
			Thread.sleep(100);
	}

	private static boolean answers() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/stub/state").openConnection();
			return c.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}
}
