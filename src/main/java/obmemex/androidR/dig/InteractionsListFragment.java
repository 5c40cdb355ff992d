/*
 * Shows the drug interaction results for a list of drugs passed in the fragment arguments, in an
 * expandable list with a spinner that narrows the list to one of those drugs. onCreateView turns
 * the "DrugList" parcelables into a quoted, pipe-separated ID string and a pipe-separated name
 * string, then starts LoadInteractionTask. That task queries TableDrugInteractionResults off the
 * UI thread, removes duplicates, sorts, counts records per type and filters them; onPostExecute
 * binds the filtered vector to the list. Most state is static and shared across instances, and
 * isLoaded decides whether the progress dialog is shown and dismissed. Tapping a row reaches
 * monographHandler, which opens a DictionaryFragment with the monograph HTML.
 */
package obmemex.androidR.dig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import obmemex.android.R;
import obmemex.androidR.ExpandableListViewAdapter;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.content.DictionaryFragment;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class InteractionsListFragment extends ObmemexListFragment
{
	/**
	 * Set by the spinner's touch listener so that onItemSelected acts only on a user's choice and
	 * ignores the selection the spinner fires when its adapter is set; it is cleared after every
	 * selection.
	 */
	private Boolean spinnerTouched = false;
	private static final int PROGRESS_DIALOG = 0;
	ProgressDialog progressDialog;
	/**
	 * Static, so it survives across instances; while false, each load shows the progress dialog
	 * and dismisses it, and onPostExecute sets it true after the first finished load.
	 */
	private static boolean isLoaded = false;
	/**
	 * Indexed directly by intType, so intType must be 0 to 5; any other value throws
	 * ArrayIndexOutOfBoundsException in doInBackground.
	 */
	private static int[] intArrayTypeCounts = new int[]{0, 0, 0, 0, 0, 0};
	private static String strDrugList, strDrugNames;
	/**
	 * vectorInteractions holds the full deduplicated, sorted list; vectorFilteredInteractions is
	 * what the adapter shows and what loadMonographPopout indexes by row position.
	 */
	private static Vector<DataDrugInteractionResults> vectorInteractions, vectorFilteredInteractions;
	private ExpandableListViewAdapter interactionsListAdapter;
	private TableDrugInteractionResults tableDrugInteractionResult;
	private TableDrugMonographs monographs;
    private TextView tv;
    private View cfView;
    private ExpandableListView elv;
	
	public InteractionsListFragment() {
		// Field initializers run before the constructor body, so handler is already set when it is
		// passed here.
		tableDrugInteractionResult = new TableDrugInteractionResults(getActivity(), handler);
		monographs = new TableDrugMonographs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean fineTouch = isLoaded;
		
		// Resets the drug filter to "All" each time the view is built, so an earlier choice does
		// not carry over.
		ObmemexAndroid.iInteractionSelectedDrugIdFilter = -1;
		
		cfView = inflater.inflate(R.layout.interactions_list_layout, container, false);
		tv = (TextView) cfView.findViewById(R.id.textView1);
		tv.setVisibility(View.GONE);
		elv = (ExpandableListView) cfView.findViewById(android.R.id.list);

		final Bundle bundle = this.getArguments();

		if(bundle != null) {
			// An argument of 0 forces the next load to show the progress dialog again; a missing
			// key yields -1 and leaves the static flag unchanged.
			if(bundle.getInt("isLoaded", -1) == 0) {
				isLoaded = false;
			}
			
			// Removed so that a view recreated from the same arguments does not reset the flag a
			// second time.
			bundle.remove("isLoaded");

			ArrayList<Drug> DrugList = bundle.getParcelableArrayList("DrugList");
			String sep = "|";
			StringBuilder newStrDrugList = new StringBuilder(), 
					      newStrDrugName = new StringBuilder();
			
			// For IDs 12 and 34 the loop builds "'12'|'34'|'" and the names "A|B|"; the trims
			// below turn these into "'12'|'34'" and "A|B".
			newStrDrugList.append("'");
			for(Drug d : DrugList) {
				newStrDrugList.append(d.getID());
				newStrDrugName.append(d.getName());
				newStrDrugList.append("'");newStrDrugList.append(sep);newStrDrugList.append("'");
				newStrDrugName.append(sep);
			}

			strDrugList = newStrDrugList.toString();
			strDrugNames = newStrDrugName.toString();
			
			if(strDrugList.endsWith("|'"))
				strDrugList = strDrugList.substring(0, strDrugList.length() - 2);
			
			if(strDrugNames.endsWith("|"))
				strDrugNames = strDrugNames.substring(0, strDrugNames.length() - 1);
			
			if(ObmemexAndroid.commentsEnabled) 
			{
				ObmemexAndroid.commentIDs.clear();
				ObmemexAndroid.commentNames.clear();
				// Stores the IDs without quotes or spaces, e.g. "12|34", and the names string.
				String text = strDrugList;
				text = text.replace("'", "");
				text = text.replace(" ", "");
				ObmemexAndroid.commentIDs.add(text);
				ObmemexAndroid.commentNames.add(strDrugNames);
			}
			// Fresh empty vectors give the adapter below a non-null list to show until the task
			// fills them.
			vectorInteractions = new Vector<>();
			vectorFilteredInteractions = new Vector<>();
		}
		
		
		final Spinner spinner = (Spinner)cfView.findViewById(R.id.filter_selected_spinner);
		spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				System.out.println("Real touch felt.");
				spinnerTouched = true;
				return false;
			}
		});

		ArrayList<String> drugNames = new ArrayList<>();
		drugNames.add("All");
		// The split pattern is escaped because split takes a regex; spinner position n+1 holds the
		// nth name, which lines up with the nth ID because both strings are built in one loop.
		String d[] = strDrugNames.split("\\|");
		for (String drug : d)
			drugNames.add(drug.replace("'", ""));

		SelectedDrugsAdapter adapter = new SelectedDrugsAdapter(getActivity(), android.R.layout.simple_spinner_item, drugNames.toArray(new String[0]));

		adapter.setDropDownViewResource(R.layout.pill_id_spinner_row);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long id) {

				if (spinnerTouched) {
					if (position == 0) {
						ObmemexAndroid.iInteractionSelectedDrugIdFilter = -1;
						filterRecords();
						updateResults();

					} else {
						// With strDrugList "'12'|'34'" and position 2, d[1] is "'34'", so the
						// filter becomes 34; if parsing fails, the filter goes back to -1 and the
						// list is left as it was.
						String d[] = strDrugList.split("\\|");
						String strDrugId = d[position - 1].replace("'", "").trim();

						try {
							ObmemexAndroid.iInteractionSelectedDrugIdFilter = Integer.parseInt(strDrugId);

							filterRecords();
							updateResults();

						} catch (Exception e) {
							ObmemexAndroid.iInteractionSelectedDrugIdFilter = -1;
						}
					}
					Log.i("Selected Drugs Filter", String.format("Selected this drug %s", drugNames.indexOf(String.valueOf(position))));

				}
				// Cleared even when the selection did not come from a touch, so the next
				// programmatic selection is also ignored.
				spinnerTouched = false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		// This first adapter is replaced in onPostExecute once the task has loaded and filtered
		// the records.
		interactionsListAdapter = new ExpandableListViewAdapter(getActivity(), 
		        vectorInteractions, monographHandler);
		
		elv.setAdapter(interactionsListAdapter);
		//Expand All list if it was selected
		if(ObmemexAndroid.isInteractionsExpandAll) {
			for(int i = 0; i < vectorInteractions.size(); i++)
				elv.expandGroup(i);
		} else {
			final ExpandableListView expandList = elv;
			
			// With expand-all off, opening a group collapses every other group, so at most one
			// stays open.
			elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				
				@Override
				public void onGroupExpand(int arg0) {
					for(int i = 0; i < vectorInteractions.size(); i++) {
						if(i != arg0)
							expandList.collapseGroup(i);
					}
				}
			});
		}
		refreshInteractionsAsync();
	    // Uses the size before the asynchronous load finishes; onPostExecute later sets the title
	    // again with the filtered count.
	    getActivity().setTitle(String.format(Locale.getDefault(), "Interaction Results: (%d)", vectorInteractions.size()));
		return cfView;
	}
	
	/**
	 * Opens the monograph for the record at position in the shown (filtered) list. For type 5
	 * (pharmacogenomic) records, the last genotype whose name matches supplies the phenotype.
	 * Other types use 0.
	 */
	private void loadMonographPopout(int position) {
		DataDrugInteractionResults selectedInteraction = vectorFilteredInteractions.get(position);

		String strObjectDrugName = selectedInteraction.strObjectDrugName;
		int phenotype = 0;
		// The phenotype only applies to pharmacogenomic interactions
		if (selectedInteraction.intType == InteractionType.PHARMACOGENOMIC) {
			for (Genotype g : ObmemexAndroid.PGG_GenotypeList) {
				if (g.name.equals(strObjectDrugName)) {
					phenotype = g.selectedPhenotype.phenotype;
				}
			}
		}
		String url = monographs.GetMonographData(selectedInteraction, strObjectDrugName, phenotype);
		ObmemexFragment dict = new DictionaryFragment();
		Bundle selectedInteractionFrag = new Bundle();
		// The string returned by GetMonographData is passed to DictionaryFragment under the key
		// "strHtml".
		selectedInteractionFrag.putString("strHtml", url);
		dict.setArguments(selectedInteractionFrag);
		showFrag(dict);
	}

	
	/**
	 * Receives messages from TableDrugInteractionResults; arg1 equal to 1 starts another load, but
	 * only on non-tablets, and every branch dismisses the dialog while the first load is still
	 * pending.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            int iHasExpandedData = msg.arg1;
            //On tablets never refresh; otherwise refresh only when there is expanded data
            if(ObmemexAndroid.isTablet) {
            	if(!isLoaded)
					getActivity().dismissDialog(PROGRESS_DIALOG);
            } else {
                if(iHasExpandedData == 1) {
                	refreshInteractionsAsync();
					if(!isLoaded)
						getActivity().dismissDialog(PROGRESS_DIALOG);
                } else {
					if(!isLoaded)
						getActivity().dismissDialog(PROGRESS_DIALOG);
                }
            }
		}
	};
	
	private final Handler monographHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter sends the row position in arg1, which is read as an index into
			// vectorFilteredInteractions.
			int position = msg.arg1;
			loadMonographPopout(position);
		}
	};

	/**
	 * onPreExecute and onPostExecute run on the UI thread; doInBackground runs on a worker thread
	 * and writes the shared static vectors.
	 */
	private class LoadInteractionTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isLoaded)
				getActivity().showDialog(PROGRESS_DIALOG);
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			// Both calls receive the same quoted ID string, and loadDigTempTables runs before the
			// results are read.
			tableDrugInteractionResult.loadDigTempTables(strDrugList);
			vectorInteractions = tableDrugInteractionResult.getDrugInteractionResultList(strDrugList);
			
			if (vectorInteractions != null) {
				// Deduplication runs before sorting, so it works on the order the query returns.
				removeDuplicateRecords();
				// Collections.reverseOrder() with no argument uses the elements' natural ordering,
				// so this sorts descending by DataDrugInteractionResults' compareTo.
				Comparator<DataDrugInteractionResults> comparator = Collections.reverseOrder();
			    Collections.sort(vectorInteractions,comparator);   
			    
				// The counts array is static, so it is zeroed before each recount.
				intArrayTypeCounts[0] = 0;
				intArrayTypeCounts[3] = 0;
				intArrayTypeCounts[4] = 0;
				intArrayTypeCounts[5] = 0;
				intArrayTypeCounts[2] = 0;
				intArrayTypeCounts[1] = 0;
				
				for (int i = 0, l = vectorInteractions.size(); i < l; i ++) {
					DataDrugInteractionResults dta = vectorInteractions.get(i);
					intArrayTypeCounts[dta.intType] ++;
				}
			} else {
				// The list loads empty, and the alert is shown on the UI thread.
				vectorInteractions = new Vector<>();
				cfView.post(new Runnable() {
					public void run() {
						// errorAlert also sets the global DIGError flag.
						errorAlert("Error with drugs " + ObmemexAndroid.drug1 + " and " + ObmemexAndroid.drug2, "Heap Stack Error 1004");
					}
				});
			}
			
			// Filtering runs here so that vectorFilteredInteractions is ready when onPostExecute
			// binds it.
			filterRecords();
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean unused) {
			// If the fragment was detached during the load, nothing is updated and isLoaded stays
			// false.
			if (getActivity() == null)
				return;
			getActivity().setTitle(String.format(Locale.getDefault(), "Interaction Results: (%d)", vectorFilteredInteractions.size()));
			interactionsListAdapter = new ExpandableListViewAdapter(getActivity(), 
			        vectorFilteredInteractions, monographHandler);
			elv = (ExpandableListView) cfView.findViewById(android.R.id.list);
			elv.setAdapter(interactionsListAdapter);
			tv.setVisibility(View.VISIBLE);

			if(!isLoaded)
				getActivity().dismissDialog(PROGRESS_DIALOG);

			// Set after the dismissal, so later loads show no dialog unless the arguments reset
			// the flag.
			isLoaded = true;
		}
	}
	
	private void removeDuplicateRecords() {
		if(vectorInteractions.size() <= 1)
			return;
		
		// Each record is compared with the last kept one; duplicates are removed in place
		DataDrugInteractionResults dr1 = vectorInteractions.get(0), dr2;
			
		for(int k = 1; k < vectorInteractions.size(); k ++) {
				dr2 = vectorInteractions.get(k);
				// A record counts as a duplicate when its subject, object and component IDs match
				// the last kept record either directly or with subject and object swapped; it is
				// removed only if its direction is neither EI nor ED and its type and mechanism
				// match, for types other than pharmacokinetic and pharmacogenomic.
				if( (dr1.intSubjectDrugId == dr2.intSubjectDrugId && 
						dr1.intObjectDrugId == dr2.intObjectDrugId &&
						dr1.intSubjectCompDrugId == dr2.intSubjectCompDrugId &&
						dr1.intObjectCompDrugId == dr2.intObjectCompDrugId)
						||
						(dr1.intSubjectDrugId == dr2.intObjectDrugId && 
						dr1.intObjectDrugId == dr2.intSubjectDrugId &&
						dr1.intSubjectCompDrugId == dr2.intObjectCompDrugId &&
						dr1.intObjectCompDrugId == dr2.intSubjectCompDrugId) ) {
						if(!dr2.strDirection.toUpperCase(Locale.getDefault()).equals("EI") &&
							!dr2.strDirection.toUpperCase(Locale.getDefault()).equals("ED") && 
							dr1 .intType == dr2.intType &&
							dr1.intMechId == dr2.intMechId &&
							dr1.intType != InteractionType.PHARMACOKINETIC && dr1.intType != InteractionType.PHARMACOGENOMIC) {
						
							vectorInteractions.remove(k);
							// Stepping k back makes the next line set dr1 to the previous kept
							// record: for A, A', B, A' is removed, dr1 stays A and B is compared
							// with A. Duplicates that are not adjacent, as in A, B, A', are all
							// kept.
							k--;
						}
				} else if((dr1.intType == dr2.intType)) {
					// Same-component records that matched no other rule are removed when subject
					// and object are swapped and the object component is equal.
					if(dr1.intType == InteractionType.SAME_COMPONENT) {
						if( dr1.intSubjectDrugId == dr2.intObjectDrugId && 
							dr1.intObjectDrugId == dr2.intSubjectDrugId &&
							dr1.intObjectCompDrugId == dr2.intObjectCompDrugId) {
							
							vectorInteractions.remove(k);
							k--;
						}
					}
				}
				dr1 = vectorInteractions.get(k);
		}
	}
	
	/**
	 * Both filters apply, as on the tablet screen: a severity filter above 1 drops records below
	 * that level (type 3 excepted), and a drug filter keeps records whose subject or object is
	 * the selected drug. With no filter, the filtered vector is the same object as
	 * vectorInteractions.
	 */
	private void filterRecords() {
		//Check which records are of which severity
		vectorFilteredInteractions = new Vector<>();

		// With severity 3 and drug 34, a level-2 record is dropped unless it is SAME_COMPONENT,
		// and a level-4 record is kept only if 34 is its subject or object.
		if(ObmemexAndroid.iInteractionSelectedDrugIdFilter > -1 || ObmemexAndroid.iInteractionSeverityFilter > 1) {
			for(DataDrugInteractionResults interaction : vectorInteractions) {

				if(ObmemexAndroid.iInteractionSeverityFilter > 1 && interaction.intLevel < ObmemexAndroid.iInteractionSeverityFilter && interaction.intType != InteractionType.SAME_COMPONENT)
					continue;

				if(ObmemexAndroid.iInteractionSelectedDrugIdFilter == -1)
					vectorFilteredInteractions.add(interaction);
				else {
					if(interaction.intObjectDrugId == ObmemexAndroid.iInteractionSelectedDrugIdFilter ||
							interaction.intSubjectDrugId == ObmemexAndroid.iInteractionSelectedDrugIdFilter)
						vectorFilteredInteractions.add(interaction);

				}
			}

		} else
			vectorFilteredInteractions = vectorInteractions;
	}
	
	/**
	 * Called from the spinner after filterRecords; it builds a new adapter on the filtered vector
	 * and sets the title to its size.
	 */
	private void updateResults() {
		getActivity().setTitle(String.format(Locale.getDefault(), "Interaction Results: (%d)", vectorFilteredInteractions.size()));
		interactionsListAdapter = new ExpandableListViewAdapter(getActivity(), 
		        vectorFilteredInteractions, monographHandler);
		elv = (ExpandableListView) cfView.findViewById(android.R.id.list);
		elv.setAdapter(interactionsListAdapter);
		tv.setVisibility(View.VISIBLE);

		if(!isLoaded)
			getActivity().dismissDialog(PROGRESS_DIALOG);

	}

	private void errorAlert(String message, String title) {
		// Sets the global error flag before the alert is shown.
		ObmemexAndroid.DIGError = true;
		ObmemexAndroid.alertMessage(getActivity(), title, message);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 42 with result 0 (expand-all changed) or 1 (severity changed) starts a reload;
		// Bundle.getInt returns 0 for a missing key, so a missing result also reloads.
		if(requestCode == 42) {
			if (resultCode == Activity.RESULT_OK) {
				if(data != null) {
					Bundle b = data.getExtras();
					int iResult = b.getInt("interactionsSettingsResult");
					if(iResult == 0)
						refreshInteractionsAsync();
					else if(iResult == 1)
						refreshInteractionsAsync();
				}
			}
		}
	}
	
	//Refreshes the listview with updates to the adapter
	private void refreshInteractionsAsync() {
		new LoadInteractionTask().execute();
	}
	
	/**
	 * The closed spinner uses the layout passed to super; drop-down rows are built by
	 * getCustomSpinnerDrop from selected_drug_row.
	 */
	class SelectedDrugsAdapter extends ArrayAdapter<String> {
		String currentStrings[];
		Context mContext;


		SelectedDrugsAdapter(Context c, int resource, String[] strings) {
			super(c, resource, strings);
			currentStrings = strings;
			mContext = c;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			return getCustomSpinnerDrop(position, convertView, parent);
		}

		private View getCustomSpinnerDrop(int position, View convertView, ViewGroup parent) {
			// Inflating the layout for the custom Spinner
			if (convertView == null) {
				// convertView is reused when the list passes one in; otherwise a new row is
				// inflated without a parent.
				LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.selected_drug_row, null);
			}

			String tvDropDownItem = getItem(position);

			// Setting the text using the array
			if (tvDropDownItem != null) {
				TextView textView = (TextView) convertView.findViewById(R.id.selected_drug_text);
				textView.setText(tvDropDownItem);
				Log.i("Selected Drugs Filter", String.format("Selected an option: %s", tvDropDownItem));
			}
			return convertView;
		}
	}
}
