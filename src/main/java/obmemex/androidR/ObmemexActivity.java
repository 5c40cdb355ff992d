/*
 * Base activity whose onResume rebuilds process-wide state kept in static fields of
 * ObmemexAndroid: service URLs, the platform label, feature flags from table probes, the current
 * product and the feedback categories. Once a product code is set, it also opens the product,
 * tools, notes and content databases. At the end of each resume, checkSuiteUpdate may start
 * SuiteUpdateTask in the background. That task's onPostExecute saves the check date and walks
 * ObmemexAndroid.updateList through startCheckUpdate, which handles one entry at a time and shows
 * a dialog for each outdated one. CheckFeedback offers to upload stored comments through
 * UploadSavedCommentTask, and onStop logs a download that is still running.
 */
package obmemex.androidR;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import obmemex.android.R;
import obmemex.androidR.content.DatabaseContent;
import obmemex.androidR.content.TableContent;
import obmemex.androidR.content.TableIndex;
import obmemex.androidR.dig.TableDrugs;
import obmemex.androidR.download.DataProducts;
import obmemex.androidR.download.DatabaseProducts;
import obmemex.androidR.download.LogDownload;
import obmemex.androidR.indications.TableIndications;
import obmemex.androidR.notes.DatabaseNotes;
import obmemex.androidR.products.ImportSuiteUpdate;
import obmemex.androidR.products.ProductScreen;
import obmemex.androidR.products.Suite;
import obmemex.androidR.products.TableProducts;
import obmemex.androidR.products.UpdateInfo;
import obmemex.androidR.usercomments.TableComments;
import obmemex.androidR.usercomments.UserComment;
import obmemex.androidR.usercomments.WebServiceUserComments;

/**
 * Base activity that, on each resume, refreshes the shared ObmemexAndroid state and opens the
 * databases for the current product. It also checks online for suite updates at most every three
 * days.
 */
public class ObmemexActivity extends Activity {
	/**
	 * Id of the managed dialog shown while saved feedback uploads; the same value must reach both
	 * showDialog and dismissDialog.
	 */
	private static int SUBMIT_FEEDBACK = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource boolean picks the PLATFORM label: "Andtab" when it is true, "Android"
		// otherwise.
		ObmemexAndroid.isTablet = getResources().getBoolean(R.bool.isTablet);
		if(ObmemexAndroid.isTablet)
			ObmemexAndroid.PLATFORM = "Andtab";
		else	
			ObmemexAndroid.PLATFORM = "Android";		
	}

	public void onPause() {
		super.onPause();
		// Set on every pause and never cleared in this class.
		ObmemexAndroid.NoReload = true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		
		// Publishes the activity being resumed, so the subclass instance resumed last is the one
		// other code sees.
		ObmemexAndroid.mainActivity = this;
		
		ObmemexAndroid.OB = ObmemexAndroid.serviceUrl("https://ob.service.example/OB");
		ObmemexAndroid.NOTIFIER = ObmemexAndroid.serviceUrl("https://notifier.service.example/NotifierApp");
		ObmemexAndroid.CONDUIT = ObmemexAndroid.serviceUrl("https://conduit.service.example/Conduit/Main");
		
		// Derived again on each resume, so the static flag and label match this activity's
		// resources even if another activity changed them.
		ObmemexAndroid.isTablet = getResources().getBoolean(R.bool.isTablet);
		if(ObmemexAndroid.isTablet)
			ObmemexAndroid.PLATFORM = "Andtab";
		else	
			ObmemexAndroid.PLATFORM = "Android";
		

		// Get DDX, pills, and allergy state:
		if(ObmemexAndroid.hasPillIdTable != true) {
			// Each probe runs only while its flag is not true. A table once found is never probed
			// again, while a false result, or an exception mapped to false, is retried on the next
			// resume. The three probes below follow the same rule.
			try {
			ObmemexAndroid.hasPillIdTable = DatabaseTools.isTableExists("Pills_Identifier", false);
			} catch (Exception e) {
				ObmemexAndroid.hasPillIdTable = false;
			}
		}
		if(ObmemexAndroid.hasAllergy != true) {
			try {
			ObmemexAndroid.hasAllergy = DatabaseTools.isTableExists("Allergy_Classes", false);
			} catch (Exception e) {
				ObmemexAndroid.hasAllergy = false;
			}
		}
		if(ObmemexAndroid.hasDDX != true) {
			try {
			ObmemexAndroid.hasDDX = DatabaseTools.isTableExists("DDX_Diagnosis", false);
			} catch (Exception e) {
				ObmemexAndroid.hasDDX = false;
			}
		}
		if(ObmemexAndroid.hasPGG != true) {
			try {
			ObmemexAndroid.hasPGG = DatabaseTools.isTableExists("PGG_DIGDefault", false);
			} catch (Exception e) {
				ObmemexAndroid.hasPGG = false;
			}
		}

		if (ObmemexAndroid.currentProductCode == null) {
			Properties properties = new Properties();
			// A missing CURRENT_PRODUCT yields the literal "no product", which is non-null, so the
			// database block further down still runs with that code unless the fallback below
			// replaces it.
			ObmemexAndroid.currentProductCode = properties.get("CURRENT_PRODUCT", "no product");
			if (ObmemexAndroid.currentProductCode.equals("no product")) {
				TableProducts tableProducts = new TableProducts();
				ArrayList<Suite> productsList = tableProducts.getAvailableProductsArray();
				String strLastSuite = properties.get("LAST_SUITE");
				int size = productsList.size();
				// The LAST_SUITE fallback is used only with more than two available suites. With
				// three suites and a LAST_SUITE that selectProduct finds, its code and title
				// become current. With two suites, or a null from selectProduct, the code stays
				// "no product".
				if (size > 2) {
					DataProducts dataProducts = tableProducts.selectProduct(strLastSuite);
					if (dataProducts != null) {
						ObmemexAndroid.currentProductCode = dataProducts.strProductCode;
						ObmemexAndroid.currentProductName = dataProducts.strTitle;
					}
				}
			}
		}
		// Built once while comments are enabled and either list is null. Both lists are replaced
		// together, so key i always pairs with display label i across the 13 entries.
		if (ObmemexAndroid.commentsEnabled
				&& (ObmemexAndroid.commentAvailableKeys == null || ObmemexAndroid.commentAvailableValues == null)) {
			ObmemexAndroid.commentAvailableKeys = new ArrayList<String>();
			ObmemexAndroid.commentAvailableValues = new ArrayList<String>();
			
			ObmemexAndroid.commentAvailableKeys.add("AIG");
			ObmemexAndroid.commentAvailableValues.add("Allergy Checker");
			
			ObmemexAndroid.commentAvailableKeys.add("ClinicalContent");
			ObmemexAndroid.commentAvailableValues.add("Clinical Content");
			
			ObmemexAndroid.commentAvailableKeys.add("ConversionCalc");
			ObmemexAndroid.commentAvailableValues.add("Conversion Calc");
			
			ObmemexAndroid.commentAvailableKeys.add("DDX");
			ObmemexAndroid.commentAvailableValues.add("DDX");
			
			ObmemexAndroid.commentAvailableKeys.add("DIG");
			ObmemexAndroid.commentAvailableValues.add("Drug Interactions");
			
			ObmemexAndroid.commentAvailableKeys.add("DosingCalc");
			ObmemexAndroid.commentAvailableValues.add("Dosing Calculators");
			
			ObmemexAndroid.commentAvailableKeys.add("DrugContent");
			ObmemexAndroid.commentAvailableValues.add("Drug Content");
			
			ObmemexAndroid.commentAvailableKeys.add("General");
			ObmemexAndroid.commentAvailableValues.add("General");
			
			ObmemexAndroid.commentAvailableKeys.add("Illustrations");
			ObmemexAndroid.commentAvailableValues.add("Illustrations");
			
			ObmemexAndroid.commentAvailableKeys.add("IVTool");
			ObmemexAndroid.commentAvailableValues.add("IV Compatibility");
			
			ObmemexAndroid.commentAvailableKeys.add("MedicalCalc");
			ObmemexAndroid.commentAvailableValues.add("Medical Calculators");
			
			ObmemexAndroid.commentAvailableKeys.add("PillsIdentifier");
			ObmemexAndroid.commentAvailableValues.add("Pill Identifier");
			
			ObmemexAndroid.commentAvailableKeys.add("WoundChart");
			ObmemexAndroid.commentAvailableValues.add("Wound Chart");	
		}
		if(ObmemexAndroid.logManager == null)
			ObmemexAndroid.logManager = new LogManager();
		// Each database opens only when its getDB() is null, so later resumes reuse open handles.
		// fuzzySearchEnabled is recomputed only when the content database is opened here;
		// otherwise it keeps its earlier value.
		if (ObmemexAndroid.currentProductCode != null) {
			if (DatabaseProducts.getDB() == null) {
				DatabaseProducts databaseProducts = new DatabaseProducts(this);
				databaseProducts.init();
			}
			if (DatabaseTools.getDB() == null) {
				DatabaseTools databaseTools = new DatabaseTools(this);
				databaseTools.init();
			}
			if (DatabaseNotes.getDB() == null) {
				DatabaseNotes databaseNotes = new DatabaseNotes(this);
				databaseNotes.init();
			}
			if (DatabaseContent.getDB() == null) {
				DatabaseContent databaseContent = new DatabaseContent(this);
				databaseContent.init();
				ObmemexAndroid.fuzzySearchEnabled = TableIndex
						.checkFuzzyNotVirtualTables(ObmemexAndroid.currentProductCode);
			}		
		}
		Properties properties = new Properties();
		String strAutoOpenDash = properties.get("AUTO_OPEN", "");
		// With AUTO_OPEN missing, "true" is written but autoOpenDash is not assigned on this pass;
		// "true" sets the flag; any other stored value, such as "false", clears it.
		switch (strAutoOpenDash) {
			case ""://if autoopen entry missing, create it and set to true
				properties.set("AUTO_OPEN", "true");
				break;
			case "true":
				ObmemexAndroid.autoOpenDash = true;
				break;
			default:
				ObmemexAndroid.autoOpenDash = false;
				break;
		}
		ObmemexAndroid.versionAndroid = Build.VERSION.RELEASE;
		try {
			ObmemexAndroid.versionApp = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ObmemexAndroid.setUsageSyncOption();
		// Recomputed on every resume for whichever product code was resolved above.
		ObmemexAndroid.PTPLEnabled = TableContent.checkIfPatEdTableExists(ObmemexAndroid.currentProductCode);
		ObmemexAndroid.bIndiToolEnabled = new TableIndications().checkIfTablesExist();
		
		// Runs after the databases are opened, since the background task reads the active products
		// and the tools version from them.
		checkSuiteUpdate();
	}
	
	@Override
	protected void onStop(){
		// A download still in progress when the activity stops is logged as "Terminated By User"
		// with -1. Logging errors are only printed, and super.onStop runs either way.
		if(ObmemexAndroid.isDownloading)
		{
			Properties properties = new Properties();
			String user = properties.get("USER_NAME");
			LogDownload logDownload = new LogDownload(user, "Terminated", "", "Terminated By User", -1);
			try {
				logDownload.begin();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}
	
	protected void onDestroy(){
		Log.d("Destroyed", "Destroyed");
		super.onDestroy();
	}
	private void checkSuiteUpdate() {
		// Nothing happens without a connected active network.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			Properties properties = new Properties();
			String strLastCheck = properties.get("LAST_UPDATE_CHECK", "");
			Date date = Calendar.getInstance().getTime();
			// Locale.ROOT keeps this pattern identical to the one SuiteUpdateTask uses to write
			// the date, whatever the device locale.
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ROOT);
			Date prevDate = null;
			long diffDays = 0;
			try {
				// An empty or unparsable LAST_UPDATE_CHECK throws ParseException and leaves
				// prevDate null, which forces a check.
				prevDate = df.parse(strLastCheck);
				long diff = date.getTime() - prevDate.getTime();
				// The stored date has no time part, so it parses to midnight, and the millisecond
				// gap is truncated to whole days. A check saved on one day gives 2 at any time two
				// days later, so it is skipped; three days later it gives at least 3, so it runs.
				diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (prevDate == null) {// Never checked before
				new SuiteUpdateTask().execute("");
			} else if (diffDays >= 3)
				new SuiteUpdateTask().execute("");
		}
	}
	
	protected void startCheckUpdate(final int updatePos) {
		// Walks ObmemexAndroid.updateList from updatePos, comparing each entry's version with the
		// installed one, ignoring case. A matching version moves straight on to the next index by
		// recursion, so a run of up-to-date entries nests one call per entry.
		final UpdateInfo updateInfo = ObmemexAndroid.updateList.get(updatePos);
		// when a user clicks on "Remind me later", the integer updatePos will increase by 1.
		ObmemexAndroid.updatePos = updatePos;
		final int fPos = updatePos + 1;
		final String code = updateInfo.code;
		String version, prodName;
		// The "tools" entry is compared against the TableDrugs version. Any other code first has
		// its content version set up through DatabaseContent.initVersion, then is compared against
		// its TableContent version, with its name taken from TableProducts.
		if (code.equalsIgnoreCase("tools")) {
			TableDrugs tableDrugs = new TableDrugs();
			version = tableDrugs.getVersion();
			prodName = "tools";
		} else {
			DatabaseContent.initVersion(code);
			TableContent tableContent = new TableContent(code);
			version = tableContent.getVersion();
			TableProducts tableProducts = new TableProducts();
			prodName = tableProducts.getProductName(code);
		}

		if (version.equalsIgnoreCase(updateInfo.version)) {
			if (ObmemexAndroid.updateList.size() > fPos) {
				startCheckUpdate(fPos);
			}
			return;
		}
		
		// For the tools entry, a positive updateFlag suppresses the dialog and the walk simply
		// continues.
		if ((prodName.equalsIgnoreCase("tools")) && (ObmemexAndroid.updateFlag > 0)) {
			if (ObmemexAndroid.updateList.size() > fPos)
				startCheckUpdate(fPos);
		} else {
			AlertDialog.Builder ad;
			ad = new AlertDialog.Builder(this);
			ad.setTitle("Update Notice");
			
			if(updateInfo.message.length() > 0)
				ad.setMessage(updateInfo.message);
			else
				ad.setMessage("An update for your suite is available. Wi-Fi connection is recommended.");

			// Choosing update opens the download screen and ends the walk; later entries are not
			// offered in this pass.
			ad.setPositiveButton("Update now", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					GoToDownload(code);
				}
			});

			// Deferring moves the walk to the next index; after the last entry nothing more is
			// shown.
			ad.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (ObmemexAndroid.updateList.size() > fPos) {
						startCheckUpdate(fPos);
					}

				}
			});
			AlertDialog dialog = ad.create();
			// Buttons are styled after show(), because AlertDialog builds its buttons only then.
			// Any failure to show or style is swallowed.
			try {
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xff2AA4CD);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xffffffff);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(0xff2AA4CD);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xffffffff);
			} catch (Exception e) {
				// ignored
			}
		}
	}

	public void CheckFeedback() {
		// Asks at most once per process: either button sets feedbackAsked, and the prompt needs a
		// connection, saved comments and comments enabled.
		ConnectivityManager connectivityManager
		= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			TableComments com = new TableComments();
			ArrayList<UserComment> list = com.getCommentsList();
			if (list.size() > 0) { // have unsubmitted feedback
				if (!ObmemexAndroid.feedbackAsked
						&& ObmemexAndroid.commentsEnabled) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle("Unsubmitted Feedback");
					String msg = "You have some feedback that previously failed to be submitted. Would you like to submit it now? (";
					alertDialog.setMessage(msg);
					alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Uploads every comment that was saved when the prompt was built.
							new UploadSavedCommentTask()
									.execute(list.toArray(new UserComment[0]));

							ObmemexAndroid.feedbackAsked = true;
						}
					});
					alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ObmemexAndroid.feedbackAsked = true;
						}
					});
					alertDialog.show();
				}
			}
		}
	}

	private void GoToDownload(String s) {
		// The product code travels to ProductScreen as the "updateProd" extra.
		Intent intent = new Intent(this, ProductScreen.class);
		intent.putExtra("updateProd", s);
		startActivity(intent);
	}

	private class UploadSavedCommentTask extends AsyncTask<UserComment, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(SUBMIT_FEEDBACK);
		}

		@Override
		protected void onCancelled() {
			dismissDialog(SUBMIT_FEEDBACK);
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(UserComment... params) {
			boolean bSuccess = false;
			boolean bAllSuccess = true;
			for (UserComment comment : params) {
				TableComments comments = new TableComments();
				NetworkInfo networkInfo = ObmemexAndroid.connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					WebServiceUserComments webCom = new WebServiceUserComments();
					bSuccess = webCom.WebServiceCommentWorker(comment);
					if (bSuccess) {
						comments.delete(comment);
					} else {
						bAllSuccess = false;
					}
				}
			}
			// The result is true only when no attempted upload failed and the last attempt
			// succeeded. With no comments, or no connection throughout, bSuccess stays false and
			// failure is reported.
			return bAllSuccess && bSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before the result alert appears.
			dismissDialog(SUBMIT_FEEDBACK);
			if (result) {
				ObmemexAndroid.alertMessage(ObmemexActivity.this, "Success", "Feedback submitted successfully.");
			} else {
				ObmemexAndroid.alertMessage(ObmemexActivity.this, "Failure",
						"Some feedback failed to submit. App will attempt to submit feedback the next time it is opened.");
			}
		}

	}

	/***
	 * async task to check online for database updates, if there are available
	 * updates, starts the update checker code
	 */
	private class SuiteUpdateTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The request string is the active products string followed by "TOOLS_" and the tools
			// version, sent with the stored user name.
			String strCurrProds = "";
			TableProducts tableProd = new TableProducts();
			strCurrProds = tableProd.getActiveProductsString();
			// The tools database must be open before TableDrugs can read its version.
			DatabaseTools.openIfNotOpen();
			TableDrugs tableDrugs = new TableDrugs();
			strCurrProds += "TOOLS_" + tableDrugs.getVersion();
			Properties properties = new Properties();
			String strUser = properties.get("USER_NAME");
			ImportSuiteUpdate updateManager = new ImportSuiteUpdate(strUser, strCurrProds);
			try {
				updateManager.begin();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the argument unchanged; callers pass "".
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Properties properties = new Properties();
			Date date = Calendar.getInstance().getTime();
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ROOT);
			// Today's date is saved even if begin() threw, so the next check waits another three
			// days.
			properties.set("LAST_UPDATE_CHECK", df.format(date));
			// Offers whatever ObmemexAndroid.updateList holds at this point, starting from the
			// first entry.
			if (ObmemexAndroid.updateList.size() > 0) {
				startCheckUpdate(0);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	

}
