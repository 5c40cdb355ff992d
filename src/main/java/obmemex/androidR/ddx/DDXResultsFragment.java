/*
 * Shows ranked diagnoses for the subsymptoms passed in the fragment arguments under
 * "selectedList", reading every table from the SQLite database that DatabaseTools provides.
 * onCreateView fills five filter spinners and starts DDXResultTask; in the background,
 * getDiagnosisResult scores each diagnosis linked to the chosen subsymptoms, then applyFilters
 * drops rows that clash with the filter positions kept in ObmemexAndroid's static fields.
 * onPostExecute hands the list to notifyThings, which swaps in a new list adapter. Most fields are
 * static, so the click handlers and the background task read whatever state was set last.
 */
package obmemex.androidR.ddx;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmemex.android.R;
import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.content.TableContent;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.fragments.ObmemexFragment;

/**
 * Implements the main DDX functionality.
 */
public class DDXResultsFragment extends ObmemexFragment {

	/**
	 * Subsymptoms from the "selectedList" argument; getDiagnosisResult needs at least one entry,
	 * because its query is built from element 0.
	 */
	private static ArrayList<Subsymptom> selected;
	

	private DDXResultAdapter res;
	/**
	 * Backing list of the visible adapter; click handlers index it by row position, so
	 * notifyThings must reassign it whenever it replaces the adapter.
	 */
	private static ArrayList<Diagnosis> results;
	/**
	 * Dialog id passed to both showDialog and dismissDialog, so the task closes the same dialog it
	 * opened.
	 */
	private static final int DDX_DIALOG = 1;

	private static SQLiteDatabase myDB;
	static ArrayList<Subsymptom> subList = null;
	private static ListView symptoms;
	static ListView sv;

	/**
	 * Every scored or cardinal diagnosis from the latest run, rebuilt on each call to
	 * getDiagnosisResult.
	 */
	private static ArrayList<Diagnosis> cardinal;
	/**
	 * IDs of the selected subsymptoms, in selection order; used by the comment join, the scoring
	 * denominator and the cardinal match.
	 */
	private static ArrayList<Integer> ssIDs;
	private static ArrayList<String> ssNames;

	private static ArrayList<String> Age, Eti, Gen, Ons, Sev;

	private DDXSelectedFilterAdapter ada;
	private static ArrayList<String> selFilters;

	ProgressDialog progressDialog;

	DDXSubSelectedAdapter sel;

	private View cfView;
	private boolean allowLinks = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTitle("Diagnosis List");
		// Inflate the layout for this fragment
		cfView = inflater.inflate(R.layout.ddx_res_layout, container, false);


		// Links are off when no product code is set and for the PTXP and EMSE codes; taps then
		// only show the matching-symptom toast.
		if (ObmemexAndroid.currentProductCode != null)
			allowLinks = !ObmemexAndroid.currentProductCode.equalsIgnoreCase("PTXP") && !ObmemexAndroid.currentProductCode.equalsIgnoreCase("EMSE");
		else
			allowLinks = false;

		Bundle b = this.getArguments();

		myDB = DatabaseTools.getDB();

		selected = (ArrayList<Subsymptom>) b.get("selectedList");



		cardinal = new ArrayList<Diagnosis>();
		results = new ArrayList<Diagnosis>();
		ssIDs = new ArrayList<Integer>();
		ssNames = new ArrayList<String>();
		// Copies IDs and names once per view creation; the later scoring reads only these lists,
		// not the Subsymptom objects.
		for (Subsymptom ss : selected) {
			ssIDs.add(ss.getID());
			ssNames.add(ss.getName());
		}



		res = new DDXResultAdapter(getActivity(), R.layout.splitscreen_list_row, results);
		res.setNotifyOnChange(true);
		symptoms = (ListView) cfView.findViewById(android.R.id.list);
		symptoms.setAdapter(res);

		symptoms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// results is read at tap time, so this gets the list that notifyThings installed
				// last.
				Diagnosis d = results.get(i);

				if (d.validLink && allowLinks) {

					// A product URL found by getDiagByDxID and still marked alreadyValid opens
					// without the pdem rewrite; otherwise the base URL is used and goToResultURL
					// decides on the rewrite.
					if (d.dxDiagURL.length() > 0 && d.alreadyValid) {
						goToResultURL(d.dxDiagURL, d.alreadyValid);
					} else if (d.getURL().length() > 0) {
						goToResultURL(d.getURL(), d.alreadyValid);
					} else {
						matchingToast(d.getMatched());
					}
				} else {
					matchingToast(d.getMatched());
				}
			}
		});
		symptoms.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				matchingToast(results.get(i).getMatched());
				return true;
			}
		});


		Spinner ageSpinner;
		Spinner genSpinner;
		Spinner etiSpinner;
		Spinner sevSpinner;
		Spinner onsSpinner;

		Age = new ArrayList<String>();
		loadAge();
		ageSpinner = (Spinner) cfView.findViewById(R.id.age_selector);
		DDXResultFilterAdapter adaAge = new DDXResultFilterAdapter(getActivity(), R.layout.filter_spinner_row, Age);
		ageSpinner.setAdapter(adaAge);
		// Restores the stored position; the listener below fires for it too, but the equality
		// check stops that callback from starting a second task.
		ageSpinner.setSelection(ObmemexAndroid.AGE);
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Restarts the search only on a real change; the new position is stored before the
				// task runs, because applyFilters reads the static field.
				if (ObmemexAndroid.AGE != pos) {
					ObmemexAndroid.AGE = pos;
					new DDXResultTask().execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});


		Eti = new ArrayList<String>();
		loadEti();
		etiSpinner = (Spinner) cfView.findViewById(R.id.eti_selector);
		DDXResultFilterAdapter adaEti = new DDXResultFilterAdapter(getActivity(), R.layout.filter_spinner_row, Eti);
		etiSpinner.setAdapter(adaEti);
		etiSpinner.setSelection(ObmemexAndroid.ETI);
		etiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				if (ObmemexAndroid.ETI != pos) {
					ObmemexAndroid.ETI = pos;
					new DDXResultTask().execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		Gen = new ArrayList<String>();
		loadGen();
		genSpinner = (Spinner) cfView.findViewById(R.id.gen_selector);
		DDXResultFilterAdapter adaGen = new DDXResultFilterAdapter(getActivity(), R.layout.filter_spinner_row, Gen);
		genSpinner.setAdapter(adaGen);
		genSpinner.setSelection(ObmemexAndroid.GEN);
		genSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (ObmemexAndroid.GEN != pos) {
					ObmemexAndroid.GEN = pos;
					new DDXResultTask().execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		Ons = new ArrayList<String>();
		loadOns();
		onsSpinner = (Spinner) cfView.findViewById(R.id.ons_selector);
		DDXResultFilterAdapter adaOns = new DDXResultFilterAdapter(getActivity(), R.layout.filter_spinner_row, Ons);
		onsSpinner.setAdapter(adaOns);
		onsSpinner.setSelection(ObmemexAndroid.ONS);
		onsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (ObmemexAndroid.ONS != pos) {
					ObmemexAndroid.ONS = pos;
					new DDXResultTask().execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		Sev = new ArrayList<String>();
		loadSev();
		sevSpinner = (Spinner) cfView.findViewById(R.id.sev_selector);
		DDXResultFilterAdapter adaSev = new DDXResultFilterAdapter(getActivity(), R.layout.filter_spinner_row, Sev);
		sevSpinner.setAdapter(adaSev);
		sevSpinner.setSelection(ObmemexAndroid.SEV);
		sevSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (ObmemexAndroid.SEV != pos) {
					ObmemexAndroid.SEV = pos;
					new DDXResultTask().execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Labels for DDXSelectedFilterAdapter, in the same order as the five spinners.
		selFilters = new ArrayList<String>();
		selFilters.add("Age");
		selFilters.add("Etiology");
		selFilters.add("Gender");
		selFilters.add("Onset");
		selFilters.add("Severity");

		ada = new DDXSelectedFilterAdapter(getActivity(), R.layout.ddx_res_row, selFilters);
		ada.setNotifyOnChange(true);

		// First search; it runs with whatever filter positions were saved in ObmemexAndroid from
		// earlier use.
		new DDXResultTask().execute();

		return cfView;
	}


	private void loadAge() {
		// "All" comes first, so position 0 means no filter and database rows start at position 1.
		Cursor c = myDB.rawQuery("SELECT ageDescription FROM DDX_Age", null);
		Age.add("All");

		if (c.moveToFirst())
			do {
				Age.add(c.getString(0));
			} while (c.moveToNext());

		c.close();
	}

	private void loadEti() {
		// Position 0 is "All", which applyFilters treats as no filter; position n is id n. The same
		// holds for Gen and Ons.
		Cursor c = myDB.rawQuery("SELECT etlDescription FROM DDX_Etiology", null);
		Eti.add("All");

		if (c.moveToFirst())
			do {
				Eti.add(c.getString(0));
			} while (c.moveToNext());

		c.close();
	}

	private void loadGen() {
		Cursor c = myDB.rawQuery("SELECT gndSex FROM DDX_Gender", null);
		Gen.add("All");

		if (c.moveToFirst())
			do {
				// Single-letter sex codes are shown as words, and any other value is shown as
				// stored; trim lets padded codes such as "M " still match.
				switch (c.getString(0).trim()) {
					case "M":
						Gen.add("Male");
						break;
					case "F":
						Gen.add("Female");
						break;
					case "B":
						Gen.add("Both");
						break;
					default:
						Gen.add(c.getString(0));
						break;
				}
			} while (c.moveToNext());

		c.close();
	}

	private void loadOns() {
		Cursor c = myDB.rawQuery("SELECT ontDescription FROM DDX_Onset", null);
		Ons.add("All");

		if (c.moveToFirst())
			do {
				Ons.add(c.getString(0));
			} while (c.moveToNext());

		c.close();
	}

	private void loadSev() {
		Cursor c = myDB.rawQuery("SELECT svrDescription FROM DDX_Severity", null);
		Sev.add("All");
		if (c.moveToFirst())
			do {
				Sev.add(c.getString(0));
			} while (c.moveToNext());

		c.close();
	}

	/**
	 * Builds a fresh adapter over a copy of the input instead of changing the old one, and points
	 * the static results field at that copy so click handlers stay in step with the rows shown.
	 */
	private void notifyThings(ArrayList<Diagnosis> input) {
		results = new ArrayList<Diagnosis>(input);
		res = new DDXResultAdapter(getActivity(), R.layout.splitscreen_list_row, results);
		res.setNotifyOnChange(true);
		symptoms = (ListView) cfView.findViewById(android.R.id.list);
		symptoms.setAdapter(res);
		ada = new DDXSelectedFilterAdapter(getActivity(), R.layout.ddx_res_row, selFilters);
		ada.setNotifyOnChange(true);
		res.notifyDataSetChanged();
		ada.notifyDataSetChanged();
	}

	/**
	 * Joins matched names one per line; the delete removes the last ",\n". With an empty list it
	 * cuts "Matching symptoms:\n" down to "Matching symptoms".
	 */
	private void matchingToast(ArrayList<String> input) {
		StringBuilder sb = new StringBuilder();
		sb.append("Matching symptoms:\n");
		for (String s : input) {
			sb.append(s).append(",\n");
		}
		// Assumes at least the header is present, which the first append ensures.
		sb.delete(sb.length() - 2, sb.length());
		Toast.makeText(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();

	}

	private void goToResultURL(String input, boolean alreadyValid) {
		int pos = -1;

		// The pdem rewrite applies to product EMPD, and to PLAP only when the age filter is at
		// positions 1 to 4; assigning pos inside the condition happens only on the PLAP branch.
		if (ObmemexAndroid.currentProductCode.equalsIgnoreCase("EMPD") || (ObmemexAndroid.currentProductCode.equalsIgnoreCase("PLAP") && (pos = ObmemexAndroid.AGE) <= 4 && pos > 0)) {

			if (!isShared(input)) {
				if (!alreadyValid) {
					// Worked example: "abc" becomes "pdemabc", while "x/abc" becomes "x/pdemabc"
					// because every slash gets pdem after it.
					if (!input.contains("/")) {
						input = "pdem" + input;
					} else {
						input = input.replace("/", "/pdem");
					}
				}
			}
		}

		Log.d("Going to", input);
		((DashboardMain) getActivity()).goToCard(input);
	}

	/**
	 * True when the URL contains any of the listed substrings anywhere, not just as a prefix; such
	 * URLs skip the pdem rewrite.
	 */
	private static boolean isShared(String input) {
		if (input.contains("DGI") ||
				input.contains("DHO") ||
				input.contains("DHV") ||
				input.contains("DID") ||
				input.contains("DNE") ||
				input.contains("DPA") ||
				input.contains("DTX") ||
				input.contains("LAB") ||
				input.contains("doncology")
				) {
			return true;
		}

		return false;
	}
	
	private class DDXResultTask extends AsyncTask<Void, Void, ArrayList<Diagnosis>> {

		@Override
		protected void onPreExecute() {
			// Empties the list on screen before the dialog appears, so rows from the old filters
			// are not shown while the query runs.
			results.clear();
			res.notifyDataSetChanged();
			
			getActivity().showDialog(DDX_DIALOG);
		}

		@Override
		protected ArrayList<Diagnosis> doInBackground(Void... arg0) {
			ArrayList<Diagnosis> resultListFiltered = new ArrayList<Diagnosis>();
			// Both the scoring and the filter queries run inside one transaction, which is marked
			// successful and then ended.
			myDB.beginTransaction();
			resultListFiltered = getDiagnosisResult(resultListFiltered);
			resultListFiltered = applyFilters(resultListFiltered);
			myDB.setTransactionSuccessful();
			myDB.endTransaction();
			return resultListFiltered;

		}

		@Override
		protected void onPostExecute(ArrayList<Diagnosis> result) {
			// The fragment may be detached by the time the query ends; without this check
			// getActivity() would be null below.
			if (getActivity() == null)
				return;
			notifyThings(result);
			
			getActivity().dismissDialog(DDX_DIALOG);
		}

	}

	private ArrayList<Diagnosis> getDiagnosisResult(
			ArrayList<Diagnosis> resultList) {
		// When comments are enabled, the shared comment lists are replaced with one comma-joined
		// ID string and one name string for this selection.
		if (ObmemexAndroid.commentsEnabled) {
			// Replacing the existing commentIDs and commentNames in ObmemexAndroid class
			ObmemexAndroid.commentIDs.clear();
			ObmemexAndroid.commentNames.clear();
			ObmemexAndroid.commentIDs.add(TextUtils.join(",", ssIDs));
			ObmemexAndroid.commentNames.add(TextUtils.join(",", ssNames));
		}


		Cursor c;
		String query = "SELECT * FROM DDX_Symptomizer WHERE subID = "
				+ selected.get(0).getID();

		ArrayList<Symptomizer> symIDs = new ArrayList<Symptomizer>();
		SparseArray<List<Symptomizer>> symIDArray = new SparseArray<List<Symptomizer>>();

		// Extends the query with one OR clause per remaining selection; for IDs 3, 7 and 9 it ends
		// in "subID = 3 OR subID = 7 OR subID = 9".
		for (int i = 1, size = selected.size(); i < size; i++) {
			query = query + " OR subID = " + selected.get(i).getID();
		}

		c = myDB.rawQuery(query, null);

		if (c.moveToFirst()) {

			do {
				// Column order taken from DDX_Symptomizer: row ID, subsymptom ID, diagnosis ID,
				// points.
				int ID = c.getInt(0);
				int subID = c.getInt(1);
				int dxID = c.getInt(2);
				int points = c.getInt(3);

				// Groups rows by diagnosis; SparseArray keeps keys sorted, so the diagnoses below
				// are visited in ascending dxID order.
				List<Symptomizer> symList = symIDArray.get(dxID);
				if (symList == null) {
					symList = new ArrayList<Symptomizer>();
				}
				symList.add(new Symptomizer(ID, subID, dxID, points));
				symIDArray.put(dxID, symList);

			} while (c.moveToNext());
		}

		c.close();
		List<Symptomizer> retrievedSymList;

		cardinal = new ArrayList<Diagnosis>();

		for (int i = 0, total = symIDArray.size(); i < total; i++) {
			boolean isNegative = false;
			int symArrayID = symIDArray.keyAt(i);

			retrievedSymList = symIDArray.get(symArrayID);
			ArrayList<String> matchedList = new ArrayList<String>();
			for (Symptomizer sm : retrievedSymList) {
				Subsymptom s = getSSByID(sm.getID());
				String id = getNameBySymID(s.getSymID());
				// builder is a field shared with filterWithEtiology2, so it is cleared before each
				// use.
				builder.setLength(0); 
				String name = s.getName();
				builder.append(id);
				// Label is "symptom: subsymptom", or just the symptom name when the two match
				// ignoring case, or just the subsymptom name when the symptom name is empty.
				if (!id.equalsIgnoreCase(name)) {
					if (id.length() > 0)
						builder.append(": ");
					builder.append(name);
				}
				matchedList.add(builder.toString());

			}
			// A diagnosis whose cardinal subsymptoms were all selected skips scoring and is added
			// with score "c" and calc 0.
			if (!hasCardinalSymptom(symArrayID)) {
				double numerator = 0;
				double denominator = 0;

				for (Symptomizer sym : retrievedSymList) {
					int pts = sym.getPoints();
					// -100 points rules the diagnosis out completely, and 200 adds only 1 to the
					// denominator; other values add to the numerator and their absolute value to
					// the denominator.
					if (pts == -100) {
						isNegative = true;
						break;
					} else if (pts == 200) {
						denominator += 1;
					} else {
						numerator += pts;
						denominator += Math.abs(pts);
					}
				}

				if (isNegative == false) {

					// Each selected subsymptom with no row for this diagnosis adds 1 to the
					// denominator. Example: three selections, rows of 30 and -10 give 20/(40+1),
					// about 48.8, which scores "3".
					int symSize = ssIDs.size() - retrievedSymList.size();
					if (symSize > 0)
						denominator += symSize;

					// A negative total or a zero denominator leaves the diagnosis out; with
					// 200-point rows only, numerator 0 gives calc 0 and score "1".
					if (numerator >= 0 && denominator > 0) {

						double calc = numerator / denominator;
						calc = calc * 100.0;
						if (calc >= 0) {
							String score;
							// Worked example: two selections and a single 50-point row give
							// 50/(50+1) times 100, about 98.0, which scores "5".
							if (calc > 80) {
								score = "5";
							} else if (calc > 60 && calc <= 80) {
								score = "4";
							} else if (calc > 40 && calc <= 60) {
								score = "3";
							} else if (calc > 20 && calc <= 40) {
								score = "2";
							} else {
								score = "1";
							}

							cardinal.add(getDiagByDxID(symArrayID, score,
									calc, matchedList));
						}
					}
				}

			} else {
				cardinal.add(getDiagByDxID(symArrayID, "c", 0.0, matchedList));
			}

		}

		// filterWithEtiology2 edits and returns the list it receives, so the sort also reorders
		// cardinal; both addAll calls add the same entries, and removeDuplicates keeps the first
		// copy of each ID.
		ArrayList<Diagnosis> filteredNonCardinal = filterWithEtiology2(cardinal);
		Collections.sort(filteredNonCardinal);
		if (cardinal.size() > 0)
			resultList.addAll(cardinal);
		resultList.addAll(filteredNonCardinal);

		// Duplicates are removed before checkUrls, so each diagnosis is checked for links once.
		return checkUrls(removeDuplicates(resultList));

	}

	/**
	 * Returns the last row that matches, or null when none does.
	 */
	private Subsymptom getSSByID(int ID) {
		String query = "SELECT * FROM DDX_Subsymptoms WHERE subID = " + ID;
		Cursor c = myDB.rawQuery(query, null);

		int newID;
		Subsymptom subsymptom = null;

		if (c.moveToFirst()) {

			do {
				newID = c.getInt(0);
				String name = c.getString(1);
				int symID = c.getInt(2);

				subsymptom = new Subsymptom(newID, name, symID);
			} while (c.moveToNext());
		}

		c.close();

		return subsymptom;
	}

	/**
	 * Returns an empty string when the symptom is missing, which the label logic above treats as
	 * "no prefix".
	 */
	private String getNameBySymID(int symID) {
		String query = "SELECT symName FROM DDX_Symptoms WHERE symID = " + symID;
		Cursor c = myDB.rawQuery(query, null);

		String symName = "";

		if (c.moveToFirst()) {

			do {
				symName = c.getString(0);
			} while (c.moveToNext());
		}

		c.close();

		return symName;
	}

	/**
	 * The diagnosis carries the given score, calc and matched labels; when no DDX_Diagnosis row
	 * matches, diagAttr stays null, the URL lookup throws inside the try, and null is returned.
	 */
	private Diagnosis getDiagByDxID(int dxID, String score, double calc,
			ArrayList<String> matchedList) {
		String query = "SELECT * FROM DDX_Diagnosis WHERE dxID = " + dxID;
		Cursor c = myDB.rawQuery(query, null);

		int ID;
		Diagnosis diagAttr = null;

		if (c.moveToFirst()) {
			do {
				ID = c.getInt(0);
				String name = c.getString(1);
				String URL = c.getString(2);
				int sev = c.getInt(3);
				int ons = c.getInt(4);
				int etiID = c.getInt(5);
				int eti2ID = c.getInt(6);
				int gen = c.getInt(7);
				int genF = c.getInt(8);
				int diagT = c.getInt(9);
				int diagF = c.getInt(10);

				diagAttr = new Diagnosis(ID, name, URL, sev, ons, etiID,
						eti2ID, gen, genF, diagT, diagF, 0, score, calc,
						matchedList);

			} while (c.moveToNext());
		}

		c.close();

		try {
			String finalProdCode = "'"+ObmemexAndroid.currentProductCode+"'";

			// Picks a URL specific to the current product before the generic row with an empty
			// ProdCode, because the non-empty code sorts first in descending order and LIMIT 1
			// keeps it.
			query = "SELECT dxURL, ProdCode FROM DDX_Diagnosis_URL WHERE dxID = "+diagAttr.dxID+" AND " +
					"ProdCode in (" + finalProdCode + ", '')" +
					" ORDER BY ProdCode DESC LIMIT 1";

			c = myDB.rawQuery(query, null);

			if (c.moveToFirst()) {

				do {
					diagAttr.dxDiagURL = c.getString(0);
					// Marks the URL as already final, so checkUrls and goToResultURL leave it
					// without the pdem rewrite.
					diagAttr.alreadyValid = true;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {

		}

		return diagAttr;
	}

	private Etiology2 getEtiology2ByID(int ID) {
		String query = "SELECT * FROM DDX_Etiology2 WHERE etyID = " + ID;
		Cursor c = myDB.rawQuery(query, null);

		int etyID;
		Etiology2 newEti2 = null;

		if (c.moveToFirst()) {

			do {
				etyID = c.getInt(0);
				String desc = c.getString(1);

				newEti2 = new Etiology2(etyID, desc);
			} while (c.moveToNext());
		}

		c.close();

		return newEti2;
	}

	/**
	 * True only when the diagnosis has cardinal rows and each one matches a selected ID; a
	 * diagnosis with no cardinal rows returns false and is scored instead.
	 */
	private boolean hasCardinalSymptom(int dxID) {
		String query = "SELECT subID FROM DDX_CardinalSymptoms WHERE dxID = "
				+ dxID;
		Cursor c = myDB.rawQuery(query, null);

		ArrayList<Integer> cardinalList = new ArrayList<Integer>();

		boolean returnVal = false;
		int numMatch = 0;

		if (c.moveToFirst()) {

			do {
				int subID = c.getInt(0);
				cardinalList.add(subID);
			} while (c.moveToNext());
		}

		c.close();
		if (cardinalList.size() > 0) {

			for (int cardinal : cardinalList) {
				for (int ssID : ssIDs) {
					if (cardinal == ssID)
						numMatch++;
				}
			}

			// Counts matches across every cardinal and selected pair, so the total equals the list
			// size only if each cardinal ID is matched exactly once.
			if (numMatch == cardinalList.size())
				returnVal = true;
		}
		return returnVal;
	}

	private StringBuilder builder = new StringBuilder();

	/**
	 * Puts the secondary etiology in front of the name, as "desc, name", unless that description
	 * is "None" or missing; entries are replaced in place, and the URL state is carried over.
	 */
	private ArrayList<Diagnosis> filterWithEtiology2(ArrayList<Diagnosis> input) {
		int i;

		for (i = 0; i < input.size(); i++) {
			Diagnosis d = input.get(i);
			Etiology2 e = getEtiology2ByID(d.getEti2ID());

			if (e != null) {
				if (!e.getDesc().trim().equalsIgnoreCase("None")) {
					builder.setLength(0);
					builder.append(e.getDesc())
							.append(", ")
							.append(d.getName());
					input.set(
							i,
							new Diagnosis(d.getID(), builder.toString(), d
									.getURL(), d.getSev(), d.getOns(), d.getEtiID(),
									d.getEti2ID(), d.getGen(), d.getGenF(), d
											.getDiagT(), d.getDiagF(), d.getCD(), d
											.getScore(), d.getCalc(), d.getMatched(), d.dxDiagURL, d.alreadyValid));
				}
			}

		}

		return input;
	}


	/**
	 * Sets validLink by asking TableContent whether the diagnosis URL, or else the base URL,
	 * resolves for the current product; an empty string from checkContent means no content.
	 */
	private ArrayList<Diagnosis> checkUrls(ArrayList<Diagnosis> input) {

		for (Diagnosis d : input) {
			String url = d.dxDiagURL;
			int pos;



			if (ObmemexAndroid.currentProductCode.equalsIgnoreCase("EMPD") || (ObmemexAndroid.currentProductCode.equalsIgnoreCase("PLAP") && (pos = ObmemexAndroid.AGE) <= 4 && pos > 0)) {

				if (!isShared(url)) {
					// The diagnosis URL is rewritten here only by replacing slashes, unlike the
					// base URL below, which also gets the prefix form.
					if (!d.alreadyValid)
						url = url.replace("/", "/pdem");
				}
			}

			TableContent tableContent = new TableContent();
			String tableContentURL = tableContent.checkContent(ObmemexAndroid.currentProductCode, url);
			if (!tableContentURL.equals("")) {
				d.validLink = true;
			} else {
				String url2 = d.dxURL;

				if (ObmemexAndroid.currentProductCode.equalsIgnoreCase("EMPD") || (ObmemexAndroid.currentProductCode.equalsIgnoreCase("PLAP") && (pos = ObmemexAndroid.AGE) <= 4 && pos > 0)) {

					if (!isShared(url2)) {
						if (!url2.contains("/"))
							url2 = "pdem" + url2;
						else
							url2 = url2.replace("/", "/pdem");
					}
				}

				String tableContent2 = tableContent.checkContent(ObmemexAndroid.currentProductCode, url2);

				if (tableContent2.equals("")) {
					d.validLink = false;
				} else {
					// A link found only through the base URL clears alreadyValid, so a tap opens
					// getURL and goToResultURL applies the pdem rewrite again.
					d.alreadyValid = false;
					d.validLink = true;
				}

			}


		}

		return input;
	}

	private ArrayList<Diagnosis> applyFilters(ArrayList<Diagnosis> incoming) {
		boolean toDelete = false;
		// Skips all filtering if any stored position is negative.
		if (incoming != null && ObmemexAndroid.GEN >= 0 && ObmemexAndroid.SEV >= 0
				&& ObmemexAndroid.ETI >= 0 && ObmemexAndroid.ONS >= 0
				&& ObmemexAndroid.AGE >= 0) {
			for (int i = 0; i < incoming.size(); i++) {
				toDelete = false;
				Diagnosis d = incoming.get(i);
				// Position 0 of each filter means "All"; a diagnosis attribute of 0 also passes,
				// so only a non-zero value that differs causes removal.
				if (ObmemexAndroid.GEN != 0) {
					if (d.getGen() != ObmemexAndroid.GEN) { // mismatch between
															// gender filter and
															// attribute
						if (d.getGen() == 0) {
							// not applicable
						} else {
							toDelete = true;
						}
					}
				}
				if (ObmemexAndroid.SEV != 0) {
					if (d.getSev() != ObmemexAndroid.SEV) { // mismatch between
															// severity filter
															// and attribute
						if (d.getSev() == 0) {
							// not applicable
						} else {
							toDelete = true;
						}
					}
				}
				if (ObmemexAndroid.ETI != 0) {
					if (d.getEtiID() != ObmemexAndroid.ETI) { // mismatch between
															// etiology filter
															// and attribute
						if (d.getEtiID() == 0) {
							// not applicable
						} else {
							toDelete = true;
						}
					}
				}

				if (ObmemexAndroid.ONS != 0) {
					if (d.getOns() != ObmemexAndroid.ONS) { // mismatch between
															// onset filter and
															// attribute
						if (d.getOns() == 0) {
							// not applicable
						} else {
							toDelete = true;
						}
					}
				}

				// Age is checked only for rows still kept, and it costs one query per diagnosis;
				// the row stays if any of its DDX_Age_Details IDs equals the chosen position.
				if (ObmemexAndroid.AGE != 0) {
					if (toDelete == false) {
						boolean found = false;
						ArrayList<Integer> ageList = getAgesByID(d.getID());
						for (int ageID : ageList) {
							if (ObmemexAndroid.AGE == ageID)
								found = true;
						}
						if (found == false) {
							toDelete = true;
						}
					}
				}

				if (toDelete) {
					// Stepping i back after a removal makes the loop look again at the element
					// that moved into slot i.
					incoming.remove(i);
					i--;
				}
			}
		}

		return incoming;
	}

	/**
	 * Keeps the first diagnosis for each ID, in list order; later ones are removed, and the loop
	 * steps back so no element is skipped.
	 */
	private ArrayList<Diagnosis> removeDuplicates(ArrayList<Diagnosis> input) {
		int ID;
		ArrayList<Integer> idList = new ArrayList<Integer>();
		for (int i = 0; i < input.size(); i++) {
			ID = input.get(i).getID();
			if (idList.contains(ID)) {
				input.remove(i);
				i--;
			}
			idList.add(ID);
		}

		return input;
	}

	/**
	 * Returns an empty list when the diagnosis has no age rows, which makes any non-zero age
	 * filter remove it.
	 */
	private ArrayList<Integer> getAgesByID(int ID) {
		ArrayList<Integer> ageList = new ArrayList<Integer>();

		String query = "SELECT ageID FROM DDX_Age_Details WHERE dxID = " + ID;
		Cursor c = myDB.rawQuery(query, null);

		if (c.moveToFirst()) {

			do {
				int ageID = c.getInt(0);
				ageList.add(ageID);
			} while (c.moveToNext());
		}

		c.close();

		return ageList;
	}

}
