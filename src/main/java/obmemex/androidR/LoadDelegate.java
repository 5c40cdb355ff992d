/*
 * Acts as a launch-time router that never shows a screen of its own. It records device and
 * database capabilities in static ObmemexAndroid fields, picks the first real screen from the
 * stored last product, and loads the font size setting. It then starts that screen and finishes
 * itself. Feature flags come from resources and from whether given tables exist, and each check
 * falls back to false if it throws. The chosen screen matches ObmemexAndroid.startPage: login is
 * 0, the product screen 1, the dashboard 2.
 */
package obmemex.androidR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.content.TableIndex;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.download.DataProducts;
import obmemex.androidR.indications.TableIndications;
import obmemex.androidR.products.ProductScreen;
import obmemex.androidR.products.Suite;
import obmemex.androidR.products.TableProducts;

public class LoadDelegate extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the application icon in the Action Bar
		getActionBar().setIcon(android.R.color.transparent);

		// Load data about the last opened product
		TableProducts tProd = new TableProducts();
		// Fetched here, but read only later to decide whether products have been downloaded.
		ArrayList<Suite> availableProds = tProd.getAvailableProductsArray();
		ObmemexAndroid.isTablet = getResources().getBoolean(R.bool.isTablet);
		if (ObmemexAndroid.isTablet) {
			ObmemexAndroid.PLATFORM = "Andtab";
		} else {
			ObmemexAndroid.PLATFORM = "Android";
		}

		ObmemexAndroid.hasGenomics = getResources().getBoolean(R.bool.hasGenomics);

		// Each table probe is wrapped on its own, so one failing lookup leaves only its own flag
		// false and the other probes still run.
		try {
			ObmemexAndroid.hasPillIdTable = DatabaseTools.isTableExists(
					"Pills_Identifier", false);
		} catch (Exception e) {
			ObmemexAndroid.hasPillIdTable = false;
		}

		try {
			ObmemexAndroid.hasAllergy = DatabaseTools.isTableExists(
					"Allergy_Classes", false);
		} catch (Exception e) {
			ObmemexAndroid.hasAllergy = false;
		}

		try {
			ObmemexAndroid.hasDDX = DatabaseTools.isTableExists("DDX_Diagnosis",
					false);
		} catch (Exception e) {
			ObmemexAndroid.hasDDX = false;
		}

		try {
			ObmemexAndroid.hasPGG = DatabaseTools.isTableExists(
					"PGG_DIGDefault", false);
		} catch (Exception e) {
			ObmemexAndroid.hasPGG = false;
		}

		Intent startIntent;
		Properties prop = new Properties();
		String appProduct = prop.get("LAST_SUITE");
		// More than two entries counts as having downloads; two or fewer sends the user to the
		// login screen.
		if (availableProds.size() > 2) {
			// there are downloaded products
			DataProducts prodData = tProd.selectProduct(appProduct);

			if (prodData != null) { // last selected product exists
				// An expired product, like one that is not found, goes to the product screen
				// instead of the dashboard.
				if (!prodData.isExpired()) {

					startIntent = new Intent(this, DashboardMain.class);

					startIntent.putExtra("code", prodData.strProductCode);
					startIntent.putExtra("name", prodData.strTitle);

					// Load last opened product
					ObmemexAndroid.currentProductCode = prodData.strProductCode;
					ObmemexAndroid.currentProductName = prodData.strTitle;
					// Stored in the settings as well as in the static fields above.
					prop.set("CURRENT_PRODUCT", prodData.strProductCode);
					prop.set("CURRENT_NAME", prodData.strTitle);

					// These product-dependent flags are set only on the dashboard path; on the
					// other paths they keep their previous static values.
					ObmemexAndroid.fuzzySearchEnabled = TableIndex
							.checkFuzzyNotVirtualTables(prodData.strProductCode);
					ObmemexAndroid.bIndiToolEnabled = new TableIndications().checkIfTablesExist();
					// Set startup page to Main Page for target product
					ObmemexAndroid.startPage = 2;
				} else {
					startIntent = new Intent(this, ProductScreen.class);
					// Set startup page to Bookcase
					ObmemexAndroid.startPage = 1;
				}
			} else {
				startIntent = new Intent(this, ProductScreen.class);
				// Set startup page to Bookcase
				ObmemexAndroid.startPage = 1;
			}
		} else {
			// there are no downloads no product selected
			startIntent = new Intent(this, LoginScreen.class);
			// Set startup page to Login
			ObmemexAndroid.startPage = 0;
		}

		DisplayController dc = new DisplayController();

		// Get the font size parameters
		dc.getFontSizeIndex();

		startActivity(startIntent);
		// finish removes this activity so that Back from the started screen does not return to it.
		finish();
	}
}
