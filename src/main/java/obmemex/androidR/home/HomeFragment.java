/*
 * Builds the home screen for the current product: a grid of tiles that open feature fragments, a
 * content search box and an alert button. onCreateView takes the product code and name from the
 * launch extras or from the ObmemexAndroid statics and writes them back to those statics. It then
 * initialises the database and the fuzzy-search flag, and picks the tile list. onItemClick maps a
 * tapped tile's name to the fragment it passes to changeFrag. updateExpirations runs first; once
 * the stored login date is three or more days old and the device is online, it starts
 * RegisterProductTask, which re-imports product info off the main thread, records today's date and
 * syncs notes.
 */
package obmemex.androidR.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import obmemex.android.R;
import obmemex.androidR.ContentSearchAdapter;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.allergy.AllergyFragment;
import obmemex.androidR.cme.CMEFragment;
import obmemex.androidR.content.ContentViewerFragment;
import obmemex.androidR.content.DatabaseContent;
import obmemex.androidR.content.IndexEntry;
import obmemex.androidR.content.TableIndex;
import obmemex.androidR.conversion.USToSIIndexFragment;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.favorites.FavoritesFragment;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexDialogFragment;
import obmemex.androidR.fragments.ObmemexListFragment;
import obmemex.androidR.help.HelpFragment;
import obmemex.androidR.icd.ICDFragment;
import obmemex.androidR.indications.IndicationsFragment;
import obmemex.androidR.iv.IVCompatFragment;
import obmemex.androidR.news.NewsFragment;
import obmemex.androidR.notes.CloudNotesHandler;
import obmemex.androidR.notes.NotesFragment;
import obmemex.androidR.pill.PillIdentifierFragment;
import obmemex.androidR.products.ImportAlertLink;
import obmemex.androidR.products.ImportProductInfo;

public class HomeFragment extends ObmemexFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Tiles are created once per fragment and shared by every branch of getLayoutForProduct. The
	 * second argument is the name onItemClick dispatches on, so renaming a tile means changing the
	 * matching string there too.
	 */
	private HomeTile 
		content = new HomeTile("HomeTile", "Content", R.drawable.home_content), 
		dig = new HomeTile("HomeTile", "DIG", R.drawable.home_dig), 
		ddx = new HomeTile("HomeTile", "DDX", R.drawable.home_ddx),
		calcs = new HomeTile("HomeTile", "Calcs", R.drawable.home_calc), 
		labs = new HomeTile("HomeTile", "Labs", R.drawable.home_lab),
		pill = new HomeTile("HomeTile", "Pill", R.drawable.home_pill), 
		alg = new HomeTile("HomeTile", "Allergy", R.drawable.home_alg), 
		iv = new HomeTile("HomeTile", "IV", R.drawable.home_iv), 
		fav = new HomeTile("HomeTile", "Favorites", R.drawable.home_fav), 
		note = new HomeTile("HomeTile", "Note", R.drawable.home_note), 
		news = new HomeTile("HomeTile", "News", R.drawable.home_news),
		help = new HomeTile("HomeTile", "Help", R.drawable.home_help),
		cme = new HomeTile("HomeTile", "CME", R.drawable.home_cme),
		icd = new HomeTile("HomeTile", "ICD", R.drawable.home_icd),
		indi = new HomeTile("HomeTile", "Indications", R.drawable.home_indications);
		
	/**
	 * Tiles in the order shown in the grid. onItemClick indexes into this list by grid position,
	 * so it must stay the same list object that is handed to adapt.
	 */
	private ArrayList<HomeTile> tiles;
	private HomeTileAdapter adapt;
	private View rootView;
	private AutoCompleteTextView actv;
	private Button alertButton;
	/**
	 * Default target of the alert button. AlertLinkTask's onPostExecute replaces it when the
	 * fetched message and link are both non-empty.
	 */
	private String alertURL = "https://www.cdc.gov/coronavirus/2019-ncov/index.html";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Hides the host's logout item on this screen, then adds the products menu items.
		MenuItem it = menu.findItem(R.id.menu_logout);
		it.setVisible(false);
		inflater.inflate(R.menu.products, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		DashboardMain context = (DashboardMain) getActivity();
		
		// Only the exit item is handled here; returning false for any other item lets other
		// handlers process it.
		if (item.getItemId() == R.id.menu_exit)
		{
			context.returnDMA();
			return true;
		}
		else
		return false;
		
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.activity_home, container, false);		//hook to xml

		Context context = rootView.getContext();
		Properties props = new Properties();
		
		// Runs on every view creation, so any rebuild of the home screen can start a
		// re-registration once three days have passed since the stored login date.
		updateExpirations();
		
		alertButton = (Button)rootView.findViewById(R.id.alertLink);
		alertButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Reads alertURL when the button is clicked, so a later change to the field takes
				// effect without binding the listener again.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(alertURL));
				startActivity(i);
			}
		});
		
		SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy", Locale.ROOT);
		Date alertEndDate = null;
		try
		{
			// Parsed with Locale.ROOT so the fixed end date reads the same in any device locale.
			// If parsing fails, alertEndDate stays null and the button stays visible.
			alertEndDate = dtf.parse("07/01/2020");
		}
		catch (ParseException pe)
		{
			//eat it
		}
			
		Date today = Calendar.getInstance().getTime();
		if (alertEndDate!=null && today.after(alertEndDate))
			alertButton.setVisibility(View.GONE);
		
		String productCode, productName;
		// Launch extras pick the product, falling back to PLED/OBMEMEX when a key is missing.
		// Without extras, the values already held in ObmemexAndroid are kept.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle!=null)
		{
			productCode = bundle.getString("code", "PLED");
			productName = bundle.getString("name", "OBMEMEX");
		}
		else
		{
			productCode = ObmemexAndroid.currentProductCode;
			productName = ObmemexAndroid.currentProductName;
		}
		
		//set current product codes
		ObmemexAndroid.currentProductCode = productCode;
		// The statics must be set before getLayoutForProduct runs, because its CME check reads
		// currentProductCode instead of its argument.
		ObmemexAndroid.currentProductName = productName;
		
		//set up database for prod
		DatabaseContent.init();
		ObmemexAndroid.fuzzySearchEnabled = TableIndex.checkFuzzyNotVirtualTables(productCode);
		
		//remember prod choice
		props.set("LAST_SUITE", productCode);
		tiles = getLayoutForProduct(productCode);
		getActivity().setTitle(productName);
		adapt = new HomeTileAdapter(getActivity(), tiles);
		GridView gridview = (GridView) rootView.findViewById(R.id.gridview);
        gridview.setAdapter(adapt);
        gridview.setOnItemClickListener(this);

        //Search Autocomplete
		ContentSearchAdapter contentAdapter= new ContentSearchAdapter(getActivity());
		actv = (AutoCompleteTextView) rootView.findViewById(R.id.search_home);
		actv.setAdapter(contentAdapter);
		actv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Closes the soft keyboard from the search box before navigating to the selected
				// entry.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				
				IndexEntry selected = (IndexEntry)parent.getItemAtPosition(position);
				String url = selected.url;
				// Entries whose URL contains siunits.htm open the US-to-SI index; every other
				// entry opens its URL in a new content viewer with fromHome set.
				if (url.indexOf("siunits.htm")>=0)
				{
					ObmemexAndroid.utsFrag = new USToSIIndexFragment();		
					changeFrag(ObmemexAndroid.utsFrag, "USToSI");
				}
				else
				{
					ObmemexAndroid.fragCVF = new ContentViewerFragment();			//creating content viewer for given url
					Bundle bundle = new Bundle();
					bundle.putString("strIndexLink", url);
					bundle.putBoolean("fromHome", true);
					ObmemexAndroid.fragCVF.setArguments(bundle);
					changeFrag(ObmemexAndroid.fragCVF, "Content");
				}
				
				// Clears the query so the box is empty when the user comes back to this screen.
				actv.setText("");
			}
		});
		
		// Stores the connectivity manager in ObmemexAndroid for shared use. It is reassigned on
		// each view creation.
		ObmemexAndroid.connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The superclass call runs after this view is built and its result is discarded; rootView
		// is what gets returned.
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	/**
	 * Each product code, compared without regard to case, gets its own core tile order, and any
	 * code not listed gets the same order as PDXP. After the core tiles come CME when the current
	 * product is CME-enabled, ICD, Indications when enabled, Note, Favorites, News except for PVID
	 * and DICP, and Help last. For example, PVID with both flags off yields Content, ICD, Note,
	 * Favorites, Help.
	 */
	private ArrayList<HomeTile> getLayoutForProduct(String productCode)
	{
		ArrayList<HomeTile> finalTiles = new ArrayList<HomeTile>();
		
		if (productCode.equalsIgnoreCase("PLED"))
		{
			finalTiles.add(content);
		    finalTiles.add(dig);
            finalTiles.add(ddx);
		    finalTiles.add(calcs);
		    finalTiles.add(labs);
		    finalTiles.add(pill);
		    finalTiles.add(alg);
		    finalTiles.add(iv);
		}
		else if (productCode.equalsIgnoreCase("PDXP"))
		{
			finalTiles.add(content);
		    finalTiles.add(dig);
		    finalTiles.add(iv);
		    finalTiles.add(alg);
		    finalTiles.add(pill);
		    finalTiles.add(labs);
		    finalTiles.add(calcs);
		    finalTiles.add(ddx);
		}
		else if (productCode.equalsIgnoreCase("PVID") || productCode.equalsIgnoreCase("DICP"))
		{
			finalTiles.add(content);
		}
		else if (productCode.equalsIgnoreCase("PLMS"))
		{
			finalTiles.add(content);			
			finalTiles.add(ddx);
			finalTiles.add(dig);
		    finalTiles.add(calcs);
		    finalTiles.add(pill);
		    finalTiles.add(iv);
		    finalTiles.add(alg);
		}
		else	//anything else
		{
			finalTiles.add(content);			
			finalTiles.add(dig);
		    finalTiles.add(iv);
		    finalTiles.add(alg);
		    finalTiles.add(pill);
		    finalTiles.add(labs);
		    finalTiles.add(calcs);
		    finalTiles.add(ddx);		    
		}
		
		// Checks ObmemexAndroid.currentProductCode, not the productCode argument; onCreateView
		// sets both to the same value first.
		if (Arrays.asList(ObmemexAndroid.cmeEnabledProds).contains(ObmemexAndroid.currentProductCode))
			finalTiles.add(cme);
		
		finalTiles.add(icd);
		if (ObmemexAndroid.bIndiToolEnabled) {
			finalTiles.add(indi);
		}
		finalTiles.add(note);
		finalTiles.add(fav);
		
		if (!productCode.equalsIgnoreCase("PVID") && !productCode.equalsIgnoreCase("DICP"))
			finalTiles.add(news);
		
		finalTiles.add(help);
		return finalTiles;
	}

	/**
	 * Dispatch is by tile name; a name with no matching branch does nothing. DDX and DIG reuse
	 * fragment instances held in ObmemexAndroid, while the others are created fresh.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// position comes from the grid and is valid here because the adapter shows tiles in this
		// same list's order.
		HomeTile selected = tiles.get(position);
		String name = selected.name;
		if (selected.name.equals("Content"))
		{
			// The Content, Calcs and Labs branches each replace ObmemexAndroid.fragCVF with a new
			// viewer whose arguments give the start page and fromHome. Calcs also passes option 1,
			// and Labs passes option 2.
			ObmemexAndroid.fragCVF = new ContentViewerFragment();
			Bundle bundle = new Bundle();
			bundle.putString("strIndexLink", "index.htm");
			bundle.putBoolean("fromHome", true);
			ObmemexAndroid.fragCVF.setArguments(bundle);
			changeFrag(ObmemexAndroid.fragCVF, "Content");
		}
		else if (selected.name.equals("DDX"))
		{
			changeFrag(ObmemexAndroid.ddxFrag, name);
		}
		else if (selected.name.equals("DIG"))
		{
			changeFrag(ObmemexAndroid.digFrag, name);
		}
		else if (selected.name.equals("Calcs"))
		{
			ObmemexAndroid.fragCVF = new ContentViewerFragment();			//creating content viewer for given url
			Bundle bundle = new Bundle();
			bundle.putString("strIndexLink", "EQU/equCalcIndex.htm");
			bundle.putInt("option", 1);
			bundle.putBoolean("fromHome", true);
			ObmemexAndroid.fragCVF.setArguments(bundle);
			changeFrag(ObmemexAndroid.fragCVF, name);
		}
		else if (selected.name.equals("Labs"))
		{
			ObmemexAndroid.fragCVF = new ContentViewerFragment();			//creating content viewer for given url
			Bundle bundle = new Bundle();
			bundle.putString("strIndexLink", "LAB/testlist.htm");
			bundle.putInt("option", 2);
			bundle.putBoolean("fromHome", true);
			ObmemexAndroid.fragCVF.setArguments(bundle);
			changeFrag(ObmemexAndroid.fragCVF, name);
		}
		else if (selected.name.equals("Pill"))
		{
			ObmemexFragment fragPI = new PillIdentifierFragment();		
			changeFrag(fragPI, name);
		}
		else if (selected.name.equals("Allergy"))
		{
			ObmemexFragment fragA = new AllergyFragment();		
			changeFrag(fragA, name);
		}
		else if (selected.name.equals("IV"))
		{
			ObmemexListFragment fragIV = new IVCompatFragment();		
			changeFrag(fragIV, name);
		}
		else if (selected.name.equals("Favorites"))
		{
			ObmemexListFragment frag1 = new FavoritesFragment();		
			changeFrag(frag1, name);
		}
		else if (selected.name.equals("Note"))
		{
			ObmemexListFragment frag2 = new NotesFragment();		
			changeFrag(frag2, name);
		}
		else if (selected.name.equals("News"))
		{
			ObmemexListFragment frag3 = new NewsFragment();		
			changeFrag(frag3, name);
		}
		else if (selected.name.equals("Help"))
		{
			// Unlike the other tools, Help's new instance is also stored in ObmemexAndroid.helpF.
			ObmemexAndroid.helpF = new HelpFragment();		
			changeFrag(ObmemexAndroid.helpF, name);
		}
		else if (selected.name.equals("CME"))
		{
			ObmemexFragment frag5 = new CMEFragment();		
			changeFrag(frag5, name);
		}
		else if (selected.name.equals("ICD"))
		{
			ObmemexDialogFragment frag6 = new ICDFragment();		
			changeFrag(frag6, name);
		}
		else if (selected.name.equals("Indications"))
		{
			ObmemexListFragment indiF = new IndicationsFragment();		
			changeFrag(indiF, name);
		}
		
	}
	
	/**
	 * A missing LAST_LOGIN_DATE counts as a first run: today's date is stored and diff stays 0.
	 * Otherwise the stored date is parsed to midnight of that day with the same pattern, and the
	 * elapsed time is truncated to whole days. A date stored three calendar days ago is therefore
	 * at least 72 hours back, converts to 3 and triggers re-registration. An unparseable stored
	 * date leaves diff at 0.
	 */
	private void updateExpirations()
	{
		Properties props = new Properties();
		
		Date today = Calendar.getInstance().getTime();        
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		String formattedDate = df.format(today); //today's date
		
		long diff = 0;
		
		//check for past login, if no past login, set it to now
		String pastLoginDate = props.get("LAST_LOGIN_DATE", "");
		if (pastLoginDate.equalsIgnoreCase(""))
			props.set("LAST_LOGIN_DATE", formattedDate);
		else //if there is a past login, calculate how long it has been
		{
			formattedDate = pastLoginDate;
			try
			{
				Date start = df.parse(formattedDate);
				diff = today.getTime() - start.getTime();
				diff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		

		
		if (diff >= 3) //automatically re-register after 3 days
		{
			//make sure is online before re-registering
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = cm.getActiveNetworkInfo();
			// Without an active connection nothing runs and LAST_LOGIN_DATE is left unchanged, so
			// the same check repeats on the next view creation.
			if (activeInfo != null && activeInfo.isConnected())
			{
				new RegisterProductTask().execute("");
			}
			
		}		
	}
	
	/**
	 * doInBackground re-imports product info with the stored credentials off the main thread and
	 * only prints any exception. onPostExecute then runs on the main thread whether or not the
	 * import succeeded, so the login date is reset and notes are synced even after a failed
	 * import.
	 */
	private class RegisterProductTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... urls)
		{
			Properties props = new Properties();
			String uname = props.get("USER_NAME"), pw =  props.get("USER_PASSWORD");
			ImportProductInfo information = new ImportProductInfo(uname, pw);
			try
			{
				information.begin();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Returns the single argument unchanged; execute is called with an empty string, which
			// onPostExecute does not use.
			return urls[0];
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			//when task is finished, refresh the tiles
			adapt.notifyDataSetChanged();
			
			Properties props = new Properties();
			Date today = Calendar.getInstance().getTime();        
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
			String formattedDate = df.format(today);

			// Resetting the date restarts the three-day count that updateExpirations checks.
			props.set("LAST_LOGIN_DATE", formattedDate);
			
			//now, sync notes to cloud
			Properties props2 = new Properties();
			String uname = props2.get("USER_NAME"), pw =  props2.get("USER_PASSWORD");
			
			CloudNotesHandler handler = new CloudNotesHandler(uname, pw, getActivity(), getActivity());
			handler.syncNotesNoMessage();
		}		
	}
	/**
	 * Fetches an alert message and link off the main thread. onPostExecute shows the button with
	 * that text and points alertURL at the link only when both are non-empty.
	 */
	private class AlertLinkTask extends AsyncTask<Void, Void, AlertLinkInfo>
	{
		@Override
		protected AlertLinkInfo doInBackground(Void ... nothing)
		{
			AlertLinkInfo ali = new AlertLinkInfo();
			ImportAlertLink importer = new ImportAlertLink();
			try
			{
				importer.begin();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			ali.alertMessage = importer.message;
			ali.alertLink = importer.url;
			return ali;
		}
		@Override
		protected void onPostExecute(AlertLinkInfo ali)
		{
			if (ali.alertMessage.length() > 0 && ali.alertLink.length() > 0)
			{
				alertButton.setText(ali.alertMessage);
				alertButton.setVisibility(View.VISIBLE);
				alertURL = ali.alertLink;
			}
		}		
	}
	/**
	 * Carries the message and link from the background step to onPostExecute; both start as empty
	 * strings.
	 */
	class AlertLinkInfo
	{
		String alertMessage = "", alertLink = "";
	}
}
