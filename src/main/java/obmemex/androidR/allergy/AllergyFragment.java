/*
 * Checks a drug being taken against an allergy history made of drugs and drug classes.
 * onCreateView loads the searchable names from the database, wires two autocomplete boxes and two
 * selection lists, and calls calculateResults after every change. calculateResults runs one SQL
 * lookup per history entry against the single taken drug, then replaces the expandable results
 * list with the alerts found. The selections live in static lists, so they are shared by every
 * instance of this fragment and reappear when the view is rebuilt.
 */
package obmemex.androidR.allergy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Vector;

import obmemex.android.R;
import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexFragment;

public class AllergyFragment extends ObmemexFragment {
	/**
	 * Static handle assigned in onCreateView; getFullList, getAgentList and calculateResults all
	 * depend on onCreateView having set it first.
	 */
	private static SQLiteDatabase myDB;

	/**
	 * Static, so the chosen history and taken drug outlive a single view. Each list is also the
	 * backing list of its AllergySelectedAdapter.
	 */
	private static ArrayList<Allergy> selectedHistory = new ArrayList<>();
	private static ArrayList<Allergy> selectedTake = new ArrayList<>();

	private AllergySelectedAdapter adaHistory;
	private AllergySelectedAdapter adaTake;
	private AllergyResultsAdapter resultsAdapter;

	private AutoCompleteTextView actvHistory;
	private AutoCompleteTextView actvTake;

	private View cfView;
	private Vector<AllergyInteraction> allergyResults = new Vector<>();

	/**
	 * Type codes matching the Flag column that getFullList and getAgentList put in every row.
	 */
	private static final int DRUG = 0;
	private static final int CLASS = 1;

	/**
	 * Called when first loaded
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		getActivity().setTitle("Drug Allergy Checker");
		if(ObmemexAndroid.commentsEnabled) {
			ObmemexAndroid.commentLastUsed="AIG";
		}
				
		myDB = DatabaseTools.getDB();

		ExpandableListView elvResults;
		ListView listHistory;
		ListView listTake;
		
		// History can be searched by drug or by class, but the taken item is searched among drugs
		// only.
		ArrayList<Allergy> fullList = getFullList();
		ArrayList<Allergy> agentList = getAgentList(); 

		cfView = inflater.inflate(R.layout.allergy_layout, container, false);

		//drug/class history tab
		AllergySearchAdapter searchHistoryAdapter = new AllergySearchAdapter(getActivity(), fullList);
		actvHistory = (AutoCompleteTextView) cfView.findViewById(R.id.search_history);
		actvHistory.setAdapter(searchHistoryAdapter);
		actvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Allergy o = (Allergy) parent.getItemAtPosition(position);
				// The history box accepts several selections, and the text is cleared so the next
				// search starts empty.
				adaHistory.addRemove(o);
				actvHistory.setText("");
				calculateResults();
			}
		});

		adaHistory = new AllergySelectedAdapter(getActivity(),
				R.layout.splitscreen_list_row, selectedHistory);
		adaHistory.setNotifyOnChange(true);
		listHistory = (ListView) cfView.findViewById(R.id.list_history);
		listHistory.setAdapter(adaHistory);
		listHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the static list directly, which is the same list the adapter displays, so
				// position matches the tapped row.
				Allergy a = selectedHistory.get(position);
				adaHistory.addRemove(a);
				calculateResults();
			}
		});

		ImageButton clearHistory = (ImageButton) cfView.findViewById(R.id.clear_history);
		clearHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adaHistory.clearList();
				calculateResults();
			}
		});

		//drugs tab
		AllergySearchAdapter searchTakeAdapter = new AllergySearchAdapter(getActivity(), agentList);
		actvTake = (AutoCompleteTextView) cfView.findViewById(R.id.search_take);
		actvTake.setAdapter(searchTakeAdapter);
		actvTake.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//clear selected list--only allow one to be selected
				adaTake.clearList();

				Allergy r = (Allergy) parent.getItemAtPosition(position);
				adaTake.addRemove(r);
				adaTake.notifyDataSetChanged();
				actvTake.setText("");
				calculateResults();
			}
		});

		adaTake = new AllergySelectedAdapter(getActivity(),
				R.layout.splitscreen_list_row, selectedTake);
		//always show exactly one row for the drug being taken
		adaTake.countOverride=1;
		adaTake.setNotifyOnChange(true);
		listTake = (ListView) cfView.findViewById(R.id.list_take);
		listTake.setAdapter(adaTake);
		listTake.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the single taken row empties it, and calculateResults then finds no
				// taken drug and clears the results.
				adaTake.clearAll();
				calculateResults();
			}
		});

		ImageButton clearTake = (ImageButton) cfView.findViewById(R.id.clear_take);
		clearTake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adaTake.clearList();
				calculateResults();
			}
		});

		// Called after the layout is built and wired; its return value is not used.
		super.onCreateView(inflater, container, savedInstanceState);

		//results
		elvResults = (ExpandableListView) cfView.findViewById(R.id.list_results);

		resultsAdapter=new AllergyResultsAdapter(getActivity(), allergyResults);
		elvResults.setAdapter(resultsAdapter);


		elvResults.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// collapse all other rows in the group, except the selected
				for(int i=0; i<resultsAdapter.getGroupCount(); i++) {
					if(i!=groupPosition) {
						elvResults.collapseGroup(i);
					}
				}
			}
		});

		// Runs once on creation so that selections kept in the static lists from an earlier view
		// produce results immediately.
		calculateResults();

		return cfView;
	}

	private ArrayList<Allergy> getFullList() {
		ArrayList<Allergy> fullList = new ArrayList<Allergy>();
		// Drugs are tagged 0 and classes 1, matching DRUG and CLASS. UNION also drops rows that
		// are identical in all three columns, and the merged list is sorted by name, ignoring
		// case.
		Cursor curAll = myDB.rawQuery("SELECT alg_drug_id as Id, " +
				"alg_drug_name as Name, 0 as Flag FROM Allergy_Drugs UNION " +
				"SELECT class_id as Id, " +
				"class_name as Name, 1 as Flag FROM Allergy_Classes " +
				"ORDER BY Name collate nocase", null);

		while (curAll.moveToNext()) {
			int id = curAll.getInt(0);
			// Names are trimmed so stray spaces from the table do not affect display or the prefix
			// matching in the search adapter.
			String name = curAll.getString(1).trim();
			int flag = curAll.getInt(2);
			fullList.add(new Allergy(id, name, flag));
		}
		curAll.close();
		return fullList;
	}

	private ArrayList<Allergy> getAgentList() {
		ArrayList<Allergy> agentList = new ArrayList<Allergy>();
		Cursor curAll = myDB.rawQuery("SELECT alg_drug_id as Id, " +
				"alg_drug_name as Name, 0 as Flag " +
				"FROM Allergy_Drugs ORDER BY Name collate nocase", null);

		while (curAll.moveToNext()) {
			int id = curAll.getInt(0);
			String name = curAll.getString(1).trim();
			int flag = curAll.getInt(2);
			agentList.add(new Allergy(id, name, flag));
		}
		curAll.close();
		
		return agentList;
	}

	private void calculateResults() {
		// Results are computed only when both sides have at least one entry. Otherwise the else
		// branch empties the results list.
		if(adaHistory.getSelected().size() > 0 && adaTake.getSelected().size() > 0) {
			//hide soft keyboard
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(cfView.getWindowToken(), 0);
			// Hides the soft keyboard and sets the window to resize for input before the results
			// are filled in.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			//drug being taken
			Allergy take = adaTake.getSelected().get(0);

			Vector<AllergyInteraction> list = new Vector<>();

			//look up existing history and classes
			for(Allergy a: adaHistory.getSelected()) {
				Cursor c = null;
				switch(a.type) {
				case(DRUG):
					// A history drug matches in two ways. The first is a class that contains both
					// it and the taken drug, which yields that class's message. The second is an
					// AllergyDrugAlert row for the taken drug whose history drug is this drug, or
					// whose history class is one of this drug's classes; that yields the alert
					// message.
					String sClassC= 
							"select class_name, class_message " +
									"from Allergy_Classes " +
									"where class_id in " +
									"(select alg_class_id from Allergy_Classes_Drugs where alg_drug_id = ?) " +
									"and class_id in " +
									"(select alg_class_id from Allergy_Classes_Drugs where alg_drug_id = ?) "+
									"union " +
									"select distinct c.class_name, alert_message " +
									"from AllergyDrugAlert a, Allergy_Classes c, Allergy_Drugs pd " +
									"where a.alg_history_class = c.class_id " +
									"and a.prescribed_drug = pd.alg_drug_id " +
									"and (a.alg_history_drug = ? or a.alg_history_class in " +
									"(select distinct alg_class_id from Allergy_Classes_Drugs " +
									"where alg_drug_id = ?)) " +
									"and a.prescribed_drug = ?";
					// The five arguments fill the placeholders in order: history id, taken id,
					// history id, history id, taken id.
					c = myDB.rawQuery(sClassC, new String[] { Integer.toString(a.id), 
							Integer.toString(take.id), 
							Integer.toString(a.id), 
							Integer.toString(a.id),
							Integer.toString(take.id) });
					break;
				case(CLASS):
					// A history class matches only when the taken drug is listed as a member of
					// that same class.
					String sClass = 
							"select class_name, class_message from Allergy_Classes where class_id = ? " +
									"and class_id in " +
									"(select alg_class_id from Allergy_Classes_Drugs where alg_drug_id = ?)";
					c = myDB.rawQuery(sClass, new String[] { Integer.toString(a.id), Integer.toString(take.id) });
					break;
				}

				if(c!=null) {
					while(c.moveToNext()) {
						String hClass = c.getString(0);
						String msg = c.getString(1);
						// Each matching row becomes one result group holding the class name, the
						// history item's name and the message.
						list.add(new AllergyInteraction(hClass, a.name, take.name, msg, 2));
					}
					c.close();
				}
			}
			// The adapter gets a fresh Vector on each run, so earlier results are replaced rather
			// than added to.
			resultsAdapter.itemList = list;
			resultsAdapter.notifyDataSetChanged();

			if(list.size() < 1) {
				// This point is reached only when both lists are filled, so an incomplete
				// selection shows no message.
				showError("No allergic interactions found.", getActivity());
			}
		}
		else {
			resultsAdapter.itemList = new Vector<>();
			resultsAdapter.notifyDataSetChanged();
		}
	}
}
