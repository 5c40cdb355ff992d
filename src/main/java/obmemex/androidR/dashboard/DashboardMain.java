package obmemex.androidR.dashboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import obmemex.android.R;
import obmemex.androidR.FragmentAlertDialog;
import obmemex.androidR.ObmemexActivity;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexSettings;
import obmemex.androidR.WarningDialog;
import obmemex.androidR.allergy.AllergyFragment;
import obmemex.androidR.cme.CMEFragment;
import obmemex.androidR.content.ContentViewerFragment;
import obmemex.androidR.content.DictionaryFragment;
import obmemex.androidR.content.PatEdFragment;
import obmemex.androidR.content.Quicklinks;
import obmemex.androidR.favorites.Favorite;
import obmemex.androidR.favorites.FavoritesFragment;
import obmemex.androidR.favorites.TableFavorites;
import obmemex.androidR.fragments.ObmemexDialogFragment;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;
import obmemex.androidR.help.HelpFragment;
import obmemex.androidR.home.HomeFragment;
import obmemex.androidR.icd.ICDFragment;
import obmemex.androidR.indications.IndicationsFragment;
import obmemex.androidR.iv.IVCompatFragment;
import obmemex.androidR.news.NewsFragment;
import obmemex.androidR.notes.NotesEditFragment;
import obmemex.androidR.notes.NotesFragment;
import obmemex.androidR.pill.PillIdentifierFragment;
import obmemex.androidR.products.ProductScreen;
import obmemex.androidR.usercomments.UserCommentsFragment;

public class DashboardMain extends ObmemexActivity implements FragmentAlertDialog {

	// Progress dialog ids
	private static final int PROGRESS_DIALOG = 0;
	/**
	 * Ids passed to onCreateDialog; a new id needs a matching case there.
	 */
	private static final int DDX_DIALOG = 1;
	private static final int SYNC_CME = 2;
	private static final int LOAD_CME = 3;
	private static final int RESET_DATABASE = 4;
	private static final int UPDATE_NEWS = 5;
	private static final int SUBMIT_FEEDBACK = 6;
	private static final int DIG_DIALOG = 7;
	private static final int DIG_SELECT_DIALOG = 8;
	private static final int DDX_LOAD_DIALOG = 9;

	// Dashboard items index
	final private int DASH_HOME = 0;
	/**
	 * Each DASH_ value indexes both nav_drawer_items and nav_drawer_icons, and is also the id
	 * stored in a DashboardItem. Both resource arrays must keep the order these numbers give.
	 */
	final private int DASH_DIG = 1;
	final private int DASH_DDX = 2;
	final private int DASH_CALC = 3;
	final private int DASH_LAB = 4;
	final private int DASH_PILL = 5;
	final private int DASH_ALG = 6;
	final private int DASH_IV = 7;
	final private int DASH_CME = 8;
	final private int DASH_ICD = 9;
	final private int DASH_INDI = 10;
	final private int DASH_NOTES = 11;
	final private int DASH_FAVES = 12;
	final private int DASH_NEWS = 13;
	final private int DASH_HELP = 14;
	final private int DASH_COM = 15;
	final private int DASH_SETTINGS = 16;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mTitle;

	// slide menu items
	private String[] navMenuTitles;

	private ArrayList<DashboardItem> navDrawerItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Ignore the orientation sensor if on phone
		if (!ObmemexAndroid.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
		mTitle = getTitle();

		// load slide menu items
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

		// Add icons to our navMenuTitles
		TypedArray navMenuIcons = getResources().obtainTypedArray(
				R.array.nav_drawer_icons);

		// Set up our drawer list
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		navDrawerItems = new ArrayList<DashboardItem>();
		
		try {
			// Add items to Nav Drawer (different set depending on product)
			// Home item first for all products
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_HOME], navMenuIcons
					.getResourceId(DASH_HOME, -1), DASH_HOME));
			
			// PVID, DICP (no reference tabs)
			if (ObmemexAndroid.currentProductCode
					.equalsIgnoreCase("PVID")
					|| ObmemexAndroid.currentProductCode
							.equalsIgnoreCase("DICP")) { // Only "Home" tab								
			} else if (ObmemexAndroid.currentProductCode
					.equalsIgnoreCase("PLMS")) { // Order: "Home", "DDX", "DIG", "Calc", "Pill", "IV", "Allergy"
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_DDX], navMenuIcons
						.getResourceId(DASH_DDX, -1), DASH_DDX));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_DIG], navMenuIcons
						.getResourceId(DASH_DIG, -1), DASH_DIG));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_CALC], navMenuIcons
						.getResourceId(DASH_CALC, -1), DASH_CALC));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_PILL], navMenuIcons
						.getResourceId(DASH_PILL, -1), DASH_PILL));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_IV], navMenuIcons
						.getResourceId(DASH_IV, -1), DASH_IV));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_ALG], navMenuIcons
						.getResourceId(DASH_ALG, -1), DASH_ALG));
			} else if (ObmemexAndroid.currentProductCode
					.equalsIgnoreCase("PLED")) { // "Home", "DIG", "DDX", "Calc", "Lab", "Pill", "Allergy", "IV"
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_DIG], navMenuIcons
						.getResourceId(DASH_DIG, -1), DASH_DIG));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_DDX], navMenuIcons
						.getResourceId(DASH_DDX, -1), DASH_DDX));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_CALC], navMenuIcons
						.getResourceId(DASH_CALC, -1), DASH_CALC));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_LAB], navMenuIcons
						.getResourceId(DASH_LAB, -1), DASH_LAB));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_PILL], navMenuIcons
						.getResourceId(DASH_PILL, -1), DASH_PILL));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_ALG], navMenuIcons
						.getResourceId(DASH_ALG, -1), DASH_ALG));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_IV], navMenuIcons
						.getResourceId(DASH_IV, -1), DASH_IV));
			} else { // Other prods:  Home, DIG, IV, Allergy, ID Pill, Lab, Calc, DDX
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_DIG], navMenuIcons
						.getResourceId(DASH_DIG, -1), DASH_DIG));
				// Iterate list backwards for other prods
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_IV], navMenuIcons
						.getResourceId(DASH_IV, -1), DASH_IV));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_ALG], navMenuIcons
						.getResourceId(DASH_ALG, -1), DASH_ALG));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_PILL], navMenuIcons
						.getResourceId(DASH_PILL, -1), DASH_PILL));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_LAB], navMenuIcons
						.getResourceId(DASH_LAB, -1), DASH_LAB));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_CALC], navMenuIcons
						.getResourceId(DASH_CALC, -1), DASH_CALC));
				navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_DDX], navMenuIcons
						.getResourceId(DASH_DDX, -1), DASH_DDX));
			}
		} catch (Exception e) {
			// In case of error for above, we'll show default item set
			navDrawerItems.clear();
			// A null currentProductCode makes the first equalsIgnoreCase throw and lands here. The
			// Home entry added before the throw was removed by clear, so Home still appears only
			// once.
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_HOME], navMenuIcons
					.getResourceId(DASH_HOME, -1), DASH_HOME));
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_DIG], navMenuIcons
					.getResourceId(DASH_DIG, -1), DASH_DIG));
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_DDX], navMenuIcons
					.getResourceId(DASH_DDX, -1), DASH_DDX));
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_CALC], navMenuIcons
					.getResourceId(DASH_CALC, -1), DASH_CALC));
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_LAB], navMenuIcons
					.getResourceId(DASH_LAB, -1), DASH_LAB));
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_PILL], navMenuIcons
					.getResourceId(DASH_PILL, -1), DASH_PILL));
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_ALG], navMenuIcons
					.getResourceId(DASH_ALG, -1), DASH_ALG));
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_IV], navMenuIcons
					.getResourceId(DASH_IV, -1), DASH_IV));
		}
		
		// List items shared by all products (some depend on product settings)
		// For CME, check individual array
		if (Arrays.asList(ObmemexAndroid.cmeEnabledProds).contains(ObmemexAndroid.currentProductCode)) { // the product is in the cmeEnabledProds array!
			// Unlike the product-code checks above, this lookup uses equals, so the match is
			// case-sensitive.
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_CME], navMenuIcons
					.getResourceId(DASH_CME, -1), DASH_CME));
		}		
		// Other items relevant for all prods
		navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_ICD], navMenuIcons
				.getResourceId(DASH_ICD, -1), DASH_ICD));
		if (ObmemexAndroid.bIndiToolEnabled) {
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_INDI], navMenuIcons
					.getResourceId(DASH_INDI, -1), DASH_INDI));
		}	
		if (ObmemexAndroid.commentsEnabled) {
			navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_COM], navMenuIcons
					.getResourceId(DASH_COM, -1), DASH_COM));
		}
		navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_NOTES], navMenuIcons
				.getResourceId(DASH_NOTES, -1), DASH_NOTES));
		navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_FAVES], navMenuIcons
				.getResourceId(DASH_FAVES, -1), DASH_FAVES));
		navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_NEWS], navMenuIcons
				.getResourceId(DASH_NEWS, -1), DASH_NEWS));
		navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_HELP], navMenuIcons
				.getResourceId(DASH_HELP, -1), DASH_HELP));
		navDrawerItems.add(new DashboardItem(navMenuTitles[DASH_SETTINGS], navMenuIcons
				.getResourceId(DASH_SETTINGS, -1), DASH_SETTINGS));

		// Recycled only after the last getResourceId call; no icon may be read from this
		// TypedArray past here.
		navMenuIcons.recycle();

		// Setting the nav drawer list adapter
		ObmemexAndroid.dashboardAdapter = new DashboardListAdapter(
				getApplicationContext(), R.layout.dashboard_item,
				navDrawerItems);
		// The adapter lives in a static field on ObmemexAndroid. updateQuicklinks replaces it with a
		// new instance, and changeListFrag notifies it.
		ObmemexAndroid.dashboardAdapter.setNotifyOnChange(true);
		mDrawerList.setAdapter(ObmemexAndroid.dashboardAdapter);
		// Get rid of the up indicator icon from the action bar
		try {
			// Without an action bar, the NullPointerException is swallowed and the rest of setup
			// still runs.
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setIcon(android.R.color.transparent);
		} catch (NullPointerException ex) {
		}

		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.dashboard_transparent, /* nav drawer icon to replace 'Up' caret */
		R.string.app_name, /* "open drawer" description */
		R.string.app_name /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				// Hide soft keyboard if open
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Resize the window when the keyboard is shown
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				invalidateOptionsMenu();
				// Undoes the LOCK_MODE_LOCKED_CLOSED set when a drawer item is tapped, so the
				// drawer can be swiped open again once it has closed.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hide soft keyboard if open
				imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
				// Resize the window when the keyboard is shown
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				invalidateOptionsMenu();
			}
		};

		// Listen for drawer open/close events
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// On recreation the FragmentManager restores the earlier fragments, so Home is added only
		// on a fresh start.
		if (savedInstanceState == null) {
			// On first create, show home
			displayView(DASH_HOME);
		}
		// Back stack listener (no-op)
		FragmentManager fm = getFragmentManager();
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
			}
		});
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		// Offers to resend the feedback stored when it could not be sent
		CheckFeedback();
	}

	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		/**
		 * Tapping any row locks the drawer closed before dispatch; onDrawerClosed unlocks it.
		 * Quicklink rows come through here as well, with positions past the drawer items.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Display selected fragment
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			displayView(position);
		}
	}

	private void displayView(int position) {
		FragmentManager fragmentManager;
		Fragment fragment = null;
		UserCommentsFragment userCommentsFragment = null;
		boolean noSource = false;
		// Positions below navDrawerItems.size() are drawer items. They are dispatched by the DASH_
		// id stored in the item, not by position, because each product adds a different set of
		// items in a different order.
		if (position < navDrawerItems.size()){
			int dashItem = navDrawerItems.get(position).getId();
			String strVew = "";
			String linkID = "";
			int k = 0;
	
			switch (dashItem) {
			case DASH_HOME: //Home
				strVew = "Home";
				fragment = new HomeFragment();
			    break;
			case DASH_DIG: // Drug Interaction Calculator
				strVew = "DIG";
				fragment = ObmemexAndroid.digFrag;
				break;
			case DASH_DDX: // Differential Diagnosis
				strVew = "DDX";
				fragment = ObmemexAndroid.ddxFrag;
				break;
			case DASH_CALC: // Calc
				linkID = "EQU/equCalcIndex.htm";
				k = 1;
				break;
			case DASH_LAB: // Lab
				linkID = "LAB/testlist.htm";
				k = 2;
				break;
			case DASH_PILL: // ID Pill
				strVew = "Pill";
				fragment = new PillIdentifierFragment();
				break;
			case DASH_ALG: // Allergy
				strVew = "Allergy";
				fragment = new AllergyFragment();
				break;
			case DASH_IV: // IV/Y-site compat
				strVew = "IV";
				fragment = new IVCompatFragment();
				break;
			case DASH_CME: // CME
				strVew = "CME";
				fragment = new CMEFragment();
				break;
			case DASH_ICD: // ICD lookup tool
				strVew = "ICD Lookup Tool";
				fragment = new ICDFragment();
				break;
			case DASH_INDI: // Indications
				strVew = "Indications";
				fragment = new IndicationsFragment();
				break;
			case DASH_NOTES: // Notes
				strVew = "Notes";
				fragment = new NotesFragment();
				break;
			case DASH_FAVES: // Favorites
				strVew = "Favorites";
				fragment = new FavoritesFragment();
				break;
			case DASH_NEWS: // News & Alerts
				strVew = "News & Alerts";
				fragment = new NewsFragment();
				break;
			case DASH_HELP: // Help
				strVew = "Help";
				fragment = ObmemexAndroid.helpF = new HelpFragment();
				break;
			case DASH_COM: // User Comments
				strVew = "Submit Feedback";
				userCommentsFragment = new UserCommentsFragment();
				noSource = true;
				break;
			case DASH_SETTINGS: // Settings
				// Settings opens as its own activity and returns early, leaving the checked item
				// and the title unchanged.
				Intent settIntent = new Intent(this, ObmemexSettings.class);
				startActivity(settIntent);
				return;
			}
			
			// Calc and Lab set no fragment in the switch. Instead, linkID and k (1 for calc, 2 for
			// lab) go to the content viewer, either the visible one or a new one.
			if (dashItem == DASH_CALC || dashItem == DASH_LAB) { // Calc and Lab open in the content viewer
				// When the content viewer is already showing, the index loads into it with no
				// transaction and no back-stack entry.
				if (ObmemexAndroid.fragCVF.isVisible()) { // Just load within same fragment
					ObmemexAndroid.fragCVF.loadLinkFromDashboard(linkID, k);	
					
					// update selected item and title, then close the drawer
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					setTitle(navMenuTitles[dashItem]);
					mDrawerLayout.closeDrawer(mDrawerList);
					return;
				}
				// Wasn't in any CVF, so lets create a new one and send user there
				ObmemexAndroid.fragCVF = new ContentViewerFragment();
				fragment = ObmemexAndroid.fragCVF;

				strVew = "Content";
				Bundle bund = new Bundle();
				bund.putString("strIndexLink", linkID);
				bund.putInt("option", k);

				fragment.setArguments(bund);
			}
			
			if (fragment != null || userCommentsFragment != null) {
				// Submit Feedback goes through fragNoSource instead of the replace below, so this
				// method adds no back-stack entry for it.
				if (noSource) { // User comments has no source fragment
					showFragNoSource(userCommentsFragment);
				}
				else {
					fragmentManager = getFragmentManager();
					// Picking Home pops up to and including the most recent "Home" entry before
					// adding a new one, so the stack holds at most one Home. With no "Home" entry
					// on the stack, nothing is popped.
					if (strVew.equals("Home")) {
						// Clear stack
						fragmentManager.popBackStack("Home", FragmentManager.POP_BACK_STACK_INCLUSIVE); // Clears whole back stack up to and including "Home" return user to home on "Back"
					}
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, fragment)
							.addToBackStack(strVew).commit();
				}

				// update selected item and title, then close the drawer
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				setTitle(navMenuTitles[dashItem]);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		}
		
		//Check if it's a quicklink selected:
		else {
			// Quicklinks act only while the content viewer is visible; otherwise the tap is
			// ignored.
			if ((ObmemexAndroid.fragCVF != null) && (ObmemexAndroid.fragCVF.isVisible())){
				
				int qlIndex = navDrawerItems.size();								
				// Quicklink rows follow the drawer items in the adapter, so the first quicklink
				// sits at position navDrawerItems.size(). With 12 drawer items, position 14 gives
				// quicklink index 2.
				int qnIndex = position - qlIndex; // Will get position of quicklink relative to quicklink section of list
				String qlAnchor = ObmemexAndroid.dashboardAdapter.getQLAnchor(qnIndex);
				
				if (qlAnchor == "ICD") {
					goToICD();
				}
				if (qlAnchor == "PatEd") {
					goToPatEdSingle(ObmemexAndroid.fragCVF);
				}
				if (qlAnchor == "PatEdMultiple") {
					goToPatEdMultiple(ObmemexAndroid.fragCVF);
				}
				if (qlAnchor == "PatEdHandout") {
					goToPatEdHandout(ObmemexAndroid.fragCVF);
				}
				
				// loadQuicklink runs for every anchor, including those that also opened another
				// screen just above.
				ObmemexAndroid.fragCVF.loadQuicklink(qlAnchor);
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				mDrawerLayout.closeDrawer(mDrawerList);
			
			}				
		}
		
	}

	/**
	 * Called when the user presses the back button
	 */
	public void onBackPressed() {
		// An open drawer takes Back first; closing it is the only effect.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			Log.d("Back count", Integer.toString(getFragmentManager().getBackStackEntryCount()));
			// In the content viewer, Back walks its page history first and only then pops
			// fragments.
			if (ObmemexAndroid.fragCVF != null && ObmemexAndroid.fragCVF.isVisible()) {
				// If history exists, navigate back to the previous URL in the list.
				if (ObmemexAndroid.fragCVF.canGoBack()) {
						ObmemexAndroid.fragCVF.loadedQuicklink = true;
						ObmemexAndroid.fragCVF.goBack();
						mDrawerLayout.closeDrawer(Gravity.START);
						return;
					// else if loaded from a fragment, and if so return there
				} else if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
					mDrawerLayout.closeDrawer(Gravity.START);
					return;
				}
			} else if (ObmemexAndroid.utsFrag != null && ObmemexAndroid.utsFrag.isVisible()) {
				// If history exists, navigate back to the previous URL in the list.
				if (ObmemexAndroid.utsFrag.canGoBack()) {
					ObmemexAndroid.utsFrag.goBack();
					mDrawerLayout.closeDrawer(Gravity.START);
					return;
					// else if loaded from a fragment, and if so return there
				} else if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
					mDrawerLayout.closeDrawer(Gravity.START);
					return;
				}
			} else {
				// With a single back-stack entry, Back only closes the drawer, so this branch
				// never pops the last screen.
				if (getFragmentManager().getBackStackEntryCount() == 1) {
					mDrawerLayout.closeDrawer(Gravity.START);
					return;
				} else if (ObmemexAndroid.helpF != null && ObmemexAndroid.helpF.isVisible()) {
					if (ObmemexAndroid.helpF.canGoBack()) {
						ObmemexAndroid.helpF.goBack();
						return;
					}
				}
			}
			// Reached only when no branch above returned.
			super.onBackPressed();
			ObmemexAndroid.fragCVF.loadedQuicklink = true; // Flag quicklink as loaded so the button toggles correctly on return
			mDrawerLayout.closeDrawer(Gravity.START);
		}
	}


	/**
	 * Opens the drawer, then hides the keyboard of the focused view. With no focused view, the
	 * keyboard call is skipped.
	 */
	public void openDash() {
		mDrawerLayout.openDrawer(Gravity.START);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Check if keyboard is open and close it if it is
		View tempView = getCurrentFocus();
		if (tempView != null) {
			imm.hideSoftInputFromWindow(tempView.getWindowToken(), 0);
		}
		// Resize the window when the keyboard is shown
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Overrides Activity.setTitle so the title goes to the action bar; mTitle keeps the last value
	 * set.
	 */
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/*
	 * Progress dialog definitions
	 */

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id gets its own spinner with a fixed message; any id not listed returns null.
		switch (id) {
		case PROGRESS_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Computing Interactions...");
			return progressDialog;
		}
		case DDX_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Calculating diagnoses...");
			return progressDialog;
		}
		case SYNC_CME: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Syncing usage...");
			return progressDialog;
		}
		case LOAD_CME: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading CME site...");
			return progressDialog;
		}
		case RESET_DATABASE: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Resetting application database...");
			return progressDialog;
		}
		case UPDATE_NEWS: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Updating news list...");
			return progressDialog;
		}
		case SUBMIT_FEEDBACK: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Submitting feedback...");
			return progressDialog;
		}
		case DIG_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading drugs...");
			return progressDialog;
		}
		case DIG_SELECT_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Adding selected drug...");
			return progressDialog;
		}
		case DDX_LOAD_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading symptoms...");
			return progressDialog;
		}
		default:
			return null;
		}
	}
	
	/**
	 * Adds the current page to the favorites of the current product; a page that is already one is
	 * offered for removal.
	 */
	public void handleFavorite(final ObmemexFragment frag) {
		final TableFavorites tableFavorites = new TableFavorites();
		final Favorite fav = tableFavorites.selectFavorite(ObmemexAndroid.currentProductCode, ObmemexAndroid.currentUrl);
		if (fav == null) {
			String date = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date());
			boolean added = tableFavorites.insertOrReplace(new Favorite(ObmemexAndroid.currentProductCode,
					ObmemexAndroid.currentUrl, ObmemexAndroid.currentTitle, date));
			ObmemexAndroid.alertMessage(this, "Favorites", added ? "Added to Favorites." : "This page cannot be added to Favorites.");
			return;
		}
		new AlertDialog.Builder(this).setMessage("Remove this page from Favorites?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tableFavorites.delete(fav);
					}
				}).setNegativeButton("No", null).show();
	}
	
	/**
	 * The note is keyed to ObmemexAndroid.currentUrl and currentTitle, not to anything read from
	 * frag, which is only handed on as the source fragment.
	 */
	public void handleNote(ObmemexFragment frag) {
		// Open the note editor for the current content
		ObmemexFragment noteFrag = new NotesEditFragment();
		Bundle noteFragArgs = new Bundle();
		noteFragArgs.putString("contentLink", ObmemexAndroid.currentUrl);
		noteFragArgs.putString("contentTitle", ObmemexAndroid.currentTitle);
		
		noteFrag.setArguments(noteFragArgs);
		noteFrag.frag(this, this, frag);
	}
	
	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only while an editor is accepting text; otherwise the soft input
		// mode is also left as it was.
		if (imm.isAcceptingText()) { // verify if the soft keyboard is open
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			// Resize the window when the keyboard is shown
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}
	
	/**
	 * Pops through the most recent "Home" entry, then adds a fresh HomeFragment tagged "Home", so
	 * the stack again starts from a single Home.
	 */
	public void returnHome() {
		// Return to home
		// Hide keyboard if open
		hideSoftKeyBoard();
		
		HomeFragment hFrag = new HomeFragment();
		final FragmentManager fm = getFragmentManager();
		fm.popBackStack("Home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		changeFrag(hFrag, "Home");
	}
	
	public void returnDMA() {
		// Return to product opening screen
		ObmemexAndroid.fragCVF.clearHistory();	
		Intent prodIntent = new Intent(this, ProductScreen.class);
		startActivity(prodIntent);
		// Clears the content viewer history first. finish then removes this activity, so Back from
		// the product screen does not return to the dashboard.
		finish();
	}
	
	public void doPositiveClick() {
	}

	public void doNegativeClick() {
	}

	public void showWarningDialog(int linkType) {
		WarningDialog.newInstance(linkType, this)
				.show(getFragmentManager(), "dialog");
	}
	
	public void showWarningDialog(String strReason) {
		WarningDialog.newStringInstance(strReason)
				.show(getFragmentManager(), "dialog");
	}

	/**
	 * Replaces the shared content viewer with a new one opened at strLink and tagged "Content".
	 */
	public void goToCard(String strLink) {
		ObmemexAndroid.fragCVF = new ContentViewerFragment();
		Bundle contArgs = new Bundle();
		contArgs.putString("strIndexLink", strLink);

		ObmemexAndroid.fragCVF.setArguments(contArgs);
		ObmemexAndroid.fragCVF.setRetainInstance(true); // Have this fragment
														// stick around for
														// history
		changeFrag(ObmemexAndroid.fragCVF, "Content");
	}
	
    private void goToICD() {
		ICDFragment temp = new ICDFragment();
		final FragmentManager fm = getFragmentManager();
		fm.beginTransaction().replace(R.id.frame_container, temp)
				.addToBackStack("ICD Lookup Tool").commit();
		// Unlike changeFrag, this gives the fragment no tag, only a back-stack name. It also
		// closes the drawer itself.
		mDrawerLayout.closeDrawer(mDrawerList);
    }
    
	private void goToPatEdSingle(ObmemexFragment currentFrag) {
		// Open the first Patient Ed article
		final String strPEHTML = ObmemexAndroid.currentPatEds.get(0).content;

		ObmemexFragment patEdFrag = new DictionaryFragment();

		Bundle dictionaryFragArgs = new Bundle();
		dictionaryFragArgs.putString("strHtml", strPEHTML);

		patEdFrag.setArguments(dictionaryFragArgs);

		patEdFrag.frag(this, this, currentFrag);
	}

	private void goToPatEdMultiple(ObmemexFragment currentFrag) {
		// Open the first Patient Ed article
		final String strPEHTML = ObmemexAndroid.currentPatEds.get(0).content;

		ObmemexFragment patEdFrag = new PatEdFragment();

		Bundle patEdFragArgs = new Bundle();
		patEdFragArgs.putString("strHtml", strPEHTML);

		patEdFrag.setArguments(patEdFragArgs);

		patEdFrag.frag(this, this, currentFrag);
	}

	private void goToPatEdHandout(ObmemexFragment currentFrag) {
		// Looks up the first Patient Ed article; the handout gets no HTML argument
		final String strPEHTML = ObmemexAndroid.currentPatEds.get(0).content;

		ObmemexFragment patEdFrag = new PatEdFragment();

		Bundle patEdFragArgs = new Bundle();
		patEdFrag.setArguments(patEdFragArgs);
		patEdFrag.frag(this, this, currentFrag);
	}

	private void showFragNoSource(ObmemexFragment futureFrag) {
		futureFrag.fragNoSource(this, this);
	}

	public void showFragFromList(ObmemexFragment futureFrag,
			ObmemexListFragment currentFrag) {
		futureFrag.frag(this, this, currentFrag);
	}

	public void showFrag(ObmemexFragment futureFrag,
			ObmemexFragment currentFrag) {
		futureFrag.frag(this, this, currentFrag);
	}

	public void showListFrag(ObmemexListFragment futureFrag,
			ObmemexListFragment currentFrag) {
		futureFrag.frag(this, this, currentFrag);
	}

	public void showDialogFrag(ObmemexDialogFragment futureFrag,
			ObmemexFragment currentFrag) {
		futureFrag.frag(this, this, currentFrag);
	}
	
	public void returnToFrag(ObmemexFragment prevFrag) {
		prevFrag.getBackData();
	}

	public void returnToFrag(ObmemexListFragment prevFrag) {
		prevFrag.getBackData();
	}

	public void changeFrag(ObmemexFragment futureFrag,
			String sTag) {
		// Checks if fragment with given tag already exists
		FragmentManager fm = getFragmentManager();

		Fragment tempFrag = fm.findFragmentByTag(sTag);
		// Tags containing "Expand" keep their existing fragment. For any other tag, the old
		// fragment with that tag is removed in its own commit, queued ahead of the replace, so one
		// tag maps to one fragment.
		if (!sTag.contains("Expand")) {
			if (tempFrag != null) {
				fm.beginTransaction().remove(tempFrag).commit();
			}
		}

		fm.beginTransaction()
				.replace(R.id.frame_container, futureFrag, sTag)
				.addToBackStack(sTag).commit();
	}

	public void changeListFrag(
			ObmemexListFragment futureFrag, String sTag) {
		// Checks if fragment with given tag already exists
		FragmentManager fm = getFragmentManager();

		Fragment tempFrag = fm.findFragmentByTag(sTag);
		if (!sTag.contains("Expand")) {
			if (tempFrag != null) {
				fm.beginTransaction().remove(tempFrag).commit();
			}
		}

		fm.beginTransaction()
				.replace(R.id.frame_container, futureFrag, sTag)
				.addToBackStack(sTag).commit();
		// Refreshes the drawer list after a list screen is shown.
		ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
	}
	
	public void changeDialogFrag(ObmemexDialogFragment futureFrag,
			String sTag) {
		// Checks if fragment with given tag already exists
		FragmentManager fm = getFragmentManager();

		Fragment tempFrag = fm.findFragmentByTag(sTag);
		if (!sTag.contains("Expand")) {
			if (tempFrag != null) {
				fm.beginTransaction().remove(tempFrag).commit();
			}

		}

		fm.beginTransaction()
				.replace(R.id.frame_container, futureFrag, sTag)
				.addToBackStack(sTag).commit();
	}
	
	/**
	 * Builds a new adapter over the same drawer items and puts the card's quicklinks after them.
	 * That is the layout the quicklink offset in displayView relies on.
	 */
	public void updateQuicklinks(Quicklinks quicklinks) {

		// Rebuild the dashboard adapter for the open content card
		ObmemexAndroid.dashboardAdapter = new DashboardListAdapter(
				getApplicationContext(), R.layout.dashboard_item,
				navDrawerItems);
		// Replace the quicklinks
		ObmemexAndroid.dashboardAdapter.setQuicklinks(quicklinks);

		ObmemexAndroid.dashboardAdapter.setNotifyOnChange(true);
		mDrawerList.setAdapter(ObmemexAndroid.dashboardAdapter);
	}
	
	private class UpdateDashTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean result) {

		}

	}

}
