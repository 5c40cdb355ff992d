/*
 * Drug-interaction screen: the user types a prefix to search drug names in the local database,
 * taps results to move drugs into a selected list, and sees the interactions among them. On phones
 * a button passes the selection to a separate interactions fragment. On tablets each change to the
 * selection reloads the interaction temp tables with a quoted ID string, then
 * refreshInteractionResults re-reads the results, removes duplicates, sorts, counts by type,
 * filters and rebinds the expandable list. State is shared through static lists, the static result
 * vector and global filter fields on ObmemexAndroid. Handlers let other components call back into
 * this flow.
 */
package obmemex.androidR.dig;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import obmemex.android.R;
import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ExpandableListViewAdapter;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.content.DictionaryFragment;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class DIGFragment extends ObmemexListFragment {
  /**
   * Static, so the search results survive across fragment instances; onCreate only creates it when
   * null and only loads drugs when it is empty.
   */
  private static ArrayList<Drug> myList;
  /**
   * Drugs the user picked, also static; ResetLists nulls both lists so the next onCreate starts
   * with empty ones.
   */
  private static ArrayList<Drug> selectedList;

  private View cfView;

  private DrugAdapter drugAdapter;
  private SelectedDrugAdapter selectedDrugAdapter;
  private ExpandableListViewAdapter interactionsListAdapter;

  private ListView drugsListView;
  private ListView selectedListView;

  private Spinner spSelectedFilter;

  private EditText searchField;
  private TextView titleView;

  private static final int INDEX_LIST_INIT_SIZE = 100;
  private static final int DIG_DIALOG = 7;
  private static final int DIG_SELECT_DIALOG = 8;

  private Boolean spinnerTouchedSeverity = false;
  private Boolean spinnerTouchedFilter   = false;

  /**
   * Current interaction rows shown in the expandable list. Index positions sent through
   * monographHandler refer to this vector, so it is replaced whenever the selection changes.
   */
  private static Vector<DataDrugInteractionResults> vectorInteractions;
  /**
   * One counter per interaction type. refreshInteractionResults uses intType directly as the
   * index, so every type value must lie in 0 to 5.
   */
  private static int[] intArrayTypeCounts = {0, 0, 0, 0, 0, 0};

  public Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      refreshLists();
    }
  };

  private final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Only a message with arg1 equal to 1 triggers a refresh. This handler is given to the
      // interaction results table, which can call back into this fragment through it.
      if(msg.arg1 == 1) {
        refreshInteractionResults();
      }
    }
  };

  private final Handler monographHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // arg1 carries the row position in vectorInteractions chosen in the expandable list adapter.
      int position = msg.arg1;
      loadMonographPopout(position);
    }
  };

  private final Handler genomicHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Runs after the genomic configuration screen reports a change. The temp tables are rebuilt
      // from the current selection so that later queries reflect the new phenotypes.
      if(ObmemexAndroid.isTablet) {
        tableDrugInteractionResult.loadDigTempTables(buildDrugIdString());
        vectorInteractions = new Vector<>();
      }
    }
  };

  private TableDrugInteractionResults tableDrugInteractionResult = new TableDrugInteractionResults(getActivity(), handler);
  private TableDrugMonographs          monographs                = new TableDrugMonographs();

  /**
   * Builds the monograph HTML for one interaction row and shows it in a DictionaryFragment passed
   * through the "strHtml" argument.
   */
  private void loadMonographPopout(int position) {
    DataDrugInteractionResults result = vectorInteractions.get(position);
    String strObjectDrugName = result.strObjectDrugName;
    int intType = result.intType;
    int phenotypeId = 0;

    // For pharmacogenomic rows the object name is a genotype name. The phenotype the user selected
    // for that genotype is looked up. If several genotypes share the name, the last match wins,
    // and 0 is passed when none match.
    if(intType == InteractionType.PHARMACOGENOMIC)
    {
      for ( Genotype genotype : ObmemexAndroid.PGG_GenotypeList ) {
        if(genotype.name.equals(strObjectDrugName)) {
          phenotypeId = genotype.selectedPhenotype.phenotype;
        }
      }
    }

    String strHtml = monographs.GetMonographData(result, strObjectDrugName, phenotypeId);

    ObmemexFragment monographFrag = new DictionaryFragment();
    Bundle bundle = new Bundle();
    bundle.putString("strHtml", strHtml);
    monographFrag.setArguments(bundle);
    showFrag(monographFrag);
  }


  public static boolean isDrugSelected(String drugName){
    return false;
  }

  private void refreshLists() {
  }

  /**
   * Drops both static lists so onCreate rebuilds them and reloads the drug list.
   */
  public void ResetLists() {
    myList = null;
    selectedList = null;
  }

  private void searchDIG(String query) {
    // The query is placed inside an SQL string literal, so input containing an apostrophe is not
    // searched and the list is left as it was. The LIKE pattern matches names that start with the
    // typed text.
    if(!query.contains("'")) {
      Cursor cursor = DatabaseTools.getDB().rawQuery("SELECT DrugID, DrugName from DI_Drugs where DrugName like '" + query + "%'; ", null);
      clearAdapters();
      getList(cursor);
      drugAdapter.notifyDataSetChanged();
      refocusDrugs();
      cursor.close();
    }

  }

  private void clearAdapters(){
    drugAdapter.clear();
    myList.clear();
  }
  /**
   * Appends one Drug per row, reading column 0 as the ID and column 1 as the name. An empty cursor
   * adds nothing.
   */
  private void getList(Cursor cursor) {
    if(cursor.moveToFirst()) {
      do {
        myList.add(new Drug(cursor.getInt(0), cursor.getString(1)));
      }while(cursor.moveToNext());
    }
  }

  /**
   * Scrolls the drug list back to its first row so new search results are seen from the top.
   */
  private void refocusDrugs(){
    drugsListView.clearFocus();
    drugsListView.requestFocusFromTouch();
    drugsListView.setSelection(0);
  }

  private TextWatcher textWatcher = new TextWatcher() {

    // Every keystroke runs a new database search. Setting the text to "" elsewhere also lands here
    // and reruns the search with an empty prefix.
    public void  onTextChanged (CharSequence s, int start, int before, int count){
      String query = s.toString();
      searchDIG(query);
    }

    public void  afterTextChanged (Editable s){

    }
    public void  beforeTextChanged (CharSequence s, int start, int count, int after){

    }
  };

  ////////////////
  // AsyncTasks //
  ////////////////
  private class LoadDrugsTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      getActivity().showDialog(DIG_DIALOG);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // No work is done off the UI thread. The query runs in onPostExecute, as the comment there
      // explains.
      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // The fragment may have been detached while the task was queued, so nothing touches the
      // activity in that case.
      if (getActivity() == null)
        return;
      // myList is filled on the UI thread, where the adapter reads it
      Cursor cursor = new TableDrugs().searchQuery(null, INDEX_LIST_INIT_SIZE);
      getList(cursor);
      cursor.close();
      if(drugAdapter != null) {
        drugAdapter.notifyDataSetChanged();
      }
      getActivity().dismissDialog(DIG_DIALOG);
    }
  }


  private class SelectDrugsTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      getActivity().showDialog(DIG_SELECT_DIALOG);
      // Rebuilding the filter spinner touches views, so it is done here on the UI thread before
      // the background step.
      if(ObmemexAndroid.isTablet){
        reloadSelectedFilter();
      }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      if(ObmemexAndroid.isTablet) {
        // Temp tables are only rebuilt when at least one drug is selected. The result vector is
        // replaced so old positions are not reused.
        if(selectedList.size() > 0) {
          tableDrugInteractionResult.loadDigTempTables(buildDrugIdString());
          vectorInteractions = new Vector<>();
        }
      }
      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      if (getActivity() == null)
        return;
      getActivity().dismissDialog(DIG_SELECT_DIALOG);
      Log.d("Async","Finished");
    }
  }



  /////////
  // GUI //
  /////////
  @Override
  public void onCreate(Bundle si) {
    super.onCreate(si);
    // The static lists may already hold data from an earlier instance, so they are only created
    // when missing.
    if(myList == null) {
      myList = new ArrayList<>();
    }

    if(selectedList == null) {
      selectedList = new ArrayList<>();
    }

    // When both genomic flags are set, the global genotype list is rebuilt. Each genotype gets its
    // phenotypes attached before it is added.
    if(ObmemexAndroid.hasGenomics && ObmemexAndroid.hasPGG) {
      TableGenomics tableGenomics = new TableGenomics();
      ArrayList<Genotype> pggGenotypeList = tableGenomics.GetAllGenotypes();
      ObmemexAndroid.PGG_GenotypeList = new ArrayList<Genotype>();
      for ( Genotype genotype : pggGenotypeList ) {
        genotype.phenotypes = tableGenomics.GetAllPhenotypesForGenotype(genotype.name);
        ObmemexAndroid.PGG_GenotypeList.add(genotype);
      }
    }

    // The drug list is only loaded when no drugs are held from before.
    if(myList.size() < 1) {
      new LoadDrugsTask().execute();
    }

    try
    {
      // Any exception from refreshing the dashboard adapter is ignored here.
      ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
    }
    catch (Exception ex)
    {
    }


  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getActivity().setTitle("Drug Interactions Generator");

    // Records this screen as the last used one for comments when comments are enabled.
    if (ObmemexAndroid.commentsEnabled)
      ObmemexAndroid.commentLastUsed = "DIG";

    cfView = inflater.inflate(R.layout.splitscreen_layout, container, false);

    // The settings popup button is only wired on phones.
    if(!ObmemexAndroid.isTablet) {
      //Popup
      ImageButton settingsBtn = (ImageButton) cfView.findViewById(R.id.imageButton_InteractionsSettings);
      settingsBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          showSettingsFrag();
        }
      });
    }

    //Search Bar

    titleView = (TextView) cfView.findViewById(R.id.title3);

    // A new view is inflated on each call. The watcher is removed from the previous search field
    // first so the old view no longer triggers searches.
    if((searchField != null) && (textWatcher != null)){
      searchField.removeTextChangedListener(textWatcher);
    }
    searchField = (EditText) cfView.findViewById(R.id.search_entry);
    searchField.addTextChangedListener(textWatcher);

    drugsListView = (ListView) cfView.findViewById(android.R.id.list);

    // When an adapter already exists, its selection state is carried into the new one so earlier
    // picks stay marked.
    if(drugAdapter != null){
      drugAdapter = new DrugAdapter(getActivity(), R.layout.splitscreen_list_row, myList, drugAdapter.getSelected());
    } else {
      drugAdapter = new DrugAdapter(getActivity(), R.layout.splitscreen_list_row, myList);
    }

    drugAdapter.setNotifyOnChange(true);
    setListAdapter(drugAdapter);

    selectedDrugAdapter = new SelectedDrugAdapter(getActivity(), R.layout.splitscreen_list_row, selectedList);
    selectedDrugAdapter.setNotifyOnChange(true);

    selectedListView = (ListView) cfView.findViewById(R.id.selected_drugs);

    selectedListView.setAdapter(selectedDrugAdapter);

    selectedListView.setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
          // Tapping a selected drug deselects it. It is removed from the selected adapter, and
          // addRemove toggles its mark in the search list.
          Drug drug = selectedList.get(paramInt);

          selectedDrugAdapter.remove(drug);
          selectedDrugAdapter.notifyDataSetChanged();
          selectedListView.requestLayout();
          drugAdapter.addRemove(drug);
          drugAdapter.notifyDataSetChanged();
          // On tablets the drug filter goes back to "All" (-1), because the removed drug may have
          // been the filtered one. The tables and results are then rebuilt for the remaining
          // selection.
          if(ObmemexAndroid.isTablet){
            ObmemexAndroid.iInteractionSelectedDrugIdFilter = -1;
            reloadSelectedFilter();
            tableDrugInteractionResult.loadDigTempTables(buildDrugIdString());
            vectorInteractions = new Vector<>();
            refreshInteractionResults();
          }
        } });

    if(!ObmemexAndroid.isTablet) {
      Log.d("Tablet","No");
      // Set button listeners
      Button interactionsbtn = (Button) cfView.findViewById(R.id.interactions_button);
      if(interactionsbtn != null){
        interactionsbtn.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View view) {
            gotoInteractions();
          }
        });
      }
    }

    // Tablets show interactions on the same screen, so the result list, drug filter and severity
    // filter are set up only here.
    if(ObmemexAndroid.isTablet){
      Log.d("Tablet", "Yes");
      vectorInteractions = new Vector<>();
      interactionsListAdapter = new ExpandableListViewAdapter(getActivity(), vectorInteractions, monographHandler);
      final ExpandableListView elv = (ExpandableListView) cfView.findViewById(R.id.interaction_list_bottom);
      elv.setAdapter(interactionsListAdapter);
      elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
          // Collapses every other group so at most one interaction is expanded at a time.
          for(int i = 0; i < vectorInteractions.size(); i++) {
            if(i != groupPosition) {
              elv.collapseGroup(i);
            }
          }
        }
      });

      spSelectedFilter = (Spinner)cfView.findViewById(R.id.filter_selected_spinner);
      spSelectedFilter.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Returning false lets the spinner handle the touch as usual. The flag marks that the
          // next selection event came from the user.
          if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
          }
          System.out.println("Real touch felt.");
          spinnerTouchedFilter = true;
          return false;
        }
      });

      // The list starts with the "All" entry, as the listener below expects.
      reloadSelectedFilter();
      spSelectedFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
          // onItemSelected also fires when an adapter is set or a selection is made in code. The
          // touch flag makes sure only user picks change the filter. The flag is cleared after
          // every event.
          if(spinnerTouchedFilter) {
            // Position 0 is the "All" entry that reloadSelectedFilter puts first, so position n
            // maps to selectedList entry n-1. For example, position 2 selects the second chosen
            // drug. If the lookup fails, the filter falls back to -1.
            if(position == 0){
              ObmemexAndroid.iInteractionSelectedDrugIdFilter = -1;
              refreshInteractionResults();
            } else {
              try {
                ObmemexAndroid.iInteractionSelectedDrugIdFilter = selectedList.get(position - 1).getID();
                refreshInteractionResults();
              } catch (Exception ex) {
                ObmemexAndroid.iInteractionSelectedDrugIdFilter = -1;
              }
            }
          }
          spinnerTouchedFilter = false;
        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }
      });

      final Spinner spSeverity = (Spinner)cfView.findViewById(R.id.interactions_severity_spinner);
      spSeverity.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
          }
          System.out.println("Real touch felt.");
          spinnerTouchedSeverity = true;
          return false;
        }
      });

      // The spinner starts at the position matching the stored global severity level.
      spSeverity.setSelection(getSpinnerPosition(ObmemexAndroid.iInteractionSeverityFilter));

      spSeverity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
          if (spinnerTouchedSeverity)
          {
            // Maps spinner position to severity level in reverse. Position 1 gives 5 and position
            // 4 gives 2, while position 0 and any other position give 1, which filterRecords
            // treats as no severity filter. getSpinnerPosition is the inverse mapping.
            int severityLevel = 1;
            switch(pos)
            {
              case 1:
                severityLevel = 5;
                break;
              case 2:
                severityLevel = 4;
                break;
              case 3:
                severityLevel = 3;
                break;
              case 4:
                severityLevel = 2;
                break;
              default:
                severityLevel = 1;
                break;
            }

            ObmemexAndroid.iInteractionSeverityFilter = severityLevel;
            refreshInteractionResults();
          }

          spinnerTouchedSeverity = false;
        }
        public void onNothingSelected(AdapterView<?> arg0) { }
      });
    }

    ImageButton clearButton = (ImageButton)cfView.findViewById(R.id.clear_button);
    clearButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        reset();
      }
    });

    ImageButton genomicsButton = (ImageButton)cfView.findViewById(R.id.pgx_button);
    genomicsButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        openGenomicsConfig();
      }
    });



    if(ObmemexAndroid.hasGenomics && ObmemexAndroid.hasPGG) {
      genomicsButton.setVisibility(View.VISIBLE);
    } else {
      genomicsButton.setVisibility(View.GONE);
    }

    // Another screen can hand over a drug name to preselect. The global is cleared first so the
    // drug is applied only once.
    if(! ObmemexAndroid.loadDIGDrug.equals("")) {
      String drugName = ObmemexAndroid.loadDIGDrug;
      ObmemexAndroid.loadDIGDrug = "";

      String decodedDrugName = "";
      try {
        // The name is URL-encoded, so it is decoded as UTF-8 before the lookup by name.
        decodedDrugName = URLDecoder.decode(drugName, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        decodedDrugName = "";
      }

      if(decodedDrugName != null) {
        DataDrugs drugData = new TableDrugs().select(decodedDrugName);

        if (drugData != null) {
          Log.d("You picked", decodedDrugName);

          Drug drug = new Drug(drugData.intDrugId, drugData.strName);

          // The drug is only added when it is not already selected, so the two adapters stay in
          // step.
          if (!selectedList.contains(drug)) {
            drugAdapter.addRemove(drug);
            selectedDrugAdapter.add(drug);
          }

          SelectDrugsTask task = new SelectDrugsTask();
          task.execute();
        }
      }
    }

    ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();

    return cfView;
  }

  @Override
  public void onResume() {
    super.onResume();

    drugAdapter.setNotifyOnChange(true);
    selectedDrugAdapter.setNotifyOnChange(true);
    // Results are only refreshed on resume when more than one drug is selected, on tablets.
    if(selectedList.size() > 1 && ObmemexAndroid.isTablet)
      refreshInteractionResults();
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Toggles the tapped drug between the selected and unselected states. Adding a drug also
    // clears the search box, which reruns the search through the text watcher.
    Drug drug = myList.get(position);

    drugAdapter.addRemove(drug);

    if(selectedList.contains(drug)) {
      selectedDrugAdapter.remove(drug);
    } else {
      selectedDrugAdapter.add(drug);
      searchField.setText("");
    }

    // On tablets the filter spinner is always rebuilt. Tables and results are only reloaded while
    // at least one drug remains selected.
    if(ObmemexAndroid.isTablet){
      reloadSelectedFilter();
      if(selectedList.size() > 0) {
        tableDrugInteractionResult.loadDigTempTables(buildDrugIdString());
        vectorInteractions = new Vector<>();
        refreshInteractionResults();
      }
    }
  }

  /**
   * The spinner list is "All" (ID -1) followed by the selected drugs in the same order, which the
   * filter listener relies on when it subtracts one from the position.
   */
  private void reloadSelectedFilter(){
    ArrayList<Drug> filterList = new ArrayList<>();
    filterList.add(new Drug(-1,"All"));
    filterList.addAll(selectedList);
    SelectedDrugsFilterAdapter filterAdapter = new SelectedDrugsFilterAdapter(getActivity(), android.R.layout.simple_spinner_item, filterList);
    spSelectedFilter.setAdapter(filterAdapter);
    spSelectedFilter.invalidate();
  }



  private void showSize(int size){
    // Zero or a negative size shows the plain title. For example, a size of 3 shows "Interactions
    // List:\t 3".
    if(size <= 0){
      titleView.setText("Interactions List");
    } else {
      titleView.setText("Interactions List:\t " + size);
    }
  }



  private void openGenomicsConfig() {
    ObmemexListFragment genomicsConfigFrag = new GenomicConfigFragment().setHandler(genomicHandler);
    // Request code 42 is the same one onActivityResult handles.
    genomicsConfigFrag.setTargetFragment(DIGFragment.this, 42);
    showListFrag(genomicsConfigFrag);
  }

  /**
   * Clears both lists and the search text. On tablets it also rebuilds the filter and reloads the
   * tables and results for the now empty selection.
   */
  private void reset() {
    drugAdapter.clearList();
    selectedDrugAdapter.clearAll();
    searchField.setText("");

    if(ObmemexAndroid.isTablet) {
      reloadSelectedFilter();
      tableDrugInteractionResult.loadDigTempTables(buildDrugIdString());
      vectorInteractions = new Vector<>();
      refreshInteractionResults();
    }
  }

  /**
   * Builds a quoted, pipe-separated ID list. For IDs 12 and 34 the steps are "'12", then
   * "'12'|'34", and the closing quote gives "'12'|'34'". An empty selection gives "".
   */
  private String buildDrugIdString(){
    StringBuilder drugIds = new StringBuilder();
    String header = "'";
    int sizeOfList = selectedList.size();

    for(int i = 0; i < sizeOfList; i++) {
      Drug drug = selectedList.get(i);
      drugIds.append(header).append(drug.getID());
      header = "'|'";
    }

    String result = drugIds.toString();

    if(sizeOfList > 0)
      result += "'";

    return result;
  }

  private void refreshInteractionResults() {
    // The table returns null on failure. That case shows an alert, resets the screen and binds an
    // empty list.
    vectorInteractions = tableDrugInteractionResult.getDrugInteractionResultList(buildDrugIdString());
    if(vectorInteractions != null) {
      //Remove duplicates
      removeDuplicateRecords();
      // Sorts in reverse of the natural order of the result type, after duplicates have been
      // removed.
      Comparator<DataDrugInteractionResults> comparator = Collections.reverseOrder();

      Collections.sort(vectorInteractions, comparator);

      // Counters are reset and then filled from the deduplicated but not yet filtered results, so
      // they count rows hidden by the filters too.
      intArrayTypeCounts[2] = 0;
      intArrayTypeCounts[1] = 0;
      intArrayTypeCounts[0] = 0;
      intArrayTypeCounts[3] = 0;
      intArrayTypeCounts[4] = 0;
      intArrayTypeCounts[5] = 0;
      int sizeInteractionResults = vectorInteractions.size();
      for (int i = 0; i < sizeInteractionResults; i++) {
        DataDrugInteractionResults results = vectorInteractions.get(i);
        intArrayTypeCounts[results.intType] += 1;
      }

      filterRecords();

      // A new adapter is bound each time because vectorInteractions now refers to a new vector.
      interactionsListAdapter = new ExpandableListViewAdapter(getActivity(), vectorInteractions, monographHandler);
      final ExpandableListView elv = (ExpandableListView) cfView.findViewById(R.id.interaction_list_bottom);
      elv.setAdapter(interactionsListAdapter);
      showSize(vectorInteractions.size());
    } else {
      errorAlert("Error with drugs " + ObmemexAndroid.drug1 + " and " + ObmemexAndroid.drug2, "Heap Stack Error 1004");
      reset();
      interactionsListAdapter = new ExpandableListViewAdapter(getActivity(), new Vector<DataDrugInteractionResults>(), monographHandler);
      final ExpandableListView elv = (ExpandableListView) cfView.findViewById(R.id.interaction_list_bottom);
      elv.setAdapter(interactionsListAdapter);
      showSize(0);
    }

  }

  /**
   * Compares each row only with the row kept just before it, in the order the table returned them.
   * A component ID of -1 is replaced by the drug's own ID before comparing, so a row with no
   * component still matches its counterpart.
   */
  private void removeDuplicateRecords() {
    DataDrugInteractionResults current;
    int intSubjectDrugId, intObjectDrugId, intSubjectCompDrugId, intObjectCompDrugId;
    int intNextSubjectDrugId, intNextObjectDrugId, intNextSubjectCompDrugId, intNextObjectCompDrugId;
    if(vectorInteractions.size() <= 1) {
      return;
    }
    current = vectorInteractions.get(0);
    for(int count = 1; count < vectorInteractions.size(); count++) {
      DataDrugInteractionResults next = vectorInteractions.get(count);
      intSubjectDrugId = current.intSubjectDrugId;
      intSubjectCompDrugId = current.intSubjectCompDrugId;
      if(current.intSubjectCompDrugId == -1) {
        intSubjectCompDrugId = current.intSubjectDrugId;
      }
      intObjectDrugId = current.intObjectDrugId;
      intObjectCompDrugId = current.intObjectCompDrugId;
      if(current.intObjectCompDrugId == -1) {
        intObjectCompDrugId = current.intObjectDrugId;
      }

      intNextSubjectDrugId = next.intSubjectDrugId;
      intNextSubjectCompDrugId = next.intSubjectCompDrugId;
      if(next.intSubjectCompDrugId == -1) {
        intNextSubjectCompDrugId = next.intSubjectDrugId;
      }
      intNextObjectDrugId = next.intObjectDrugId;
      intNextObjectCompDrugId = next.intObjectCompDrugId;
      if(next.intObjectCompDrugId == -1) {
        intNextObjectCompDrugId = next.intObjectDrugId;
      }
      // The pair matches either in the same orientation or with subject and object swapped. For
      // example, subject 5 with object 9 matches subject 9 with object 5.
      if((intSubjectDrugId == intNextSubjectDrugId &&
        intObjectDrugId == intNextObjectDrugId &&
        intSubjectCompDrugId == intNextSubjectCompDrugId &&
        intObjectCompDrugId == intNextObjectCompDrugId) ||
        (intSubjectDrugId == intNextObjectDrugId &&
          intObjectDrugId == intNextSubjectDrugId &&
          intSubjectCompDrugId == intNextObjectCompDrugId &&
          intObjectCompDrugId == intNextSubjectCompDrugId)) {

        // A matching pair is only dropped when the next row's direction is neither EI nor ED, the
        // type and mechanism agree, and the type is neither pharmacokinetic nor pharmacogenomic.
        // Otherwise both rows stay.
        if((!(next.strDirection.toUpperCase(Locale.getDefault()).equals("EI") || next.strDirection.toUpperCase(Locale.getDefault()).equals("ED"))) &&
          current.intType == next.intType &&
          current.intMechId == next.intMechId &&
          current.intType != InteractionType.PHARMACOKINETIC && current.intType != InteractionType.PHARMACOGENOMIC) {
          // Decrementing after a removal keeps the index on the row that shifted into this slot.
          vectorInteractions.remove(count);
          count--;
        } else {
          //Keep results
        }
      } else if(current.intType == next.intType && current.intType == InteractionType.SAME_COMPONENT) {
        // Same-component rows are dropped when subject and object are swapped and the object
        // component matches.
        if(current.intSubjectDrugId == next.intObjectDrugId &&
          current.intObjectDrugId == next.intSubjectDrugId &&
          current.intObjectCompDrugId == next.intObjectCompDrugId) {
          vectorInteractions.remove(count);
          count--;
        } else {
          //Keep Results
        }
      }
      // The row at the current index becomes the reference for the next comparison. After a
      // removal, the same kept row is used again.
      current = vectorInteractions.get(count);
    }
  }

  private void filterRecords() {
    // Nothing is removed when the drug filter is -1 and the severity level is 1.
    if(ObmemexAndroid.iInteractionSelectedDrugIdFilter > -1 || ObmemexAndroid.iInteractionSeverityFilter > 1) {
      for (int count = 0; count < vectorInteractions.size(); count++) {
        DataDrugInteractionResults results = vectorInteractions.get(count);
        if(ObmemexAndroid.iInteractionSeverityFilter > 1) {
          // Rows below the chosen severity are removed, except same-component rows. With level 4,
          // a row at level 3 is dropped. Rows that pass severity still have to pass the drug
          // filter.
          if (results.intLevel < ObmemexAndroid.iInteractionSeverityFilter && results.intType != InteractionType.SAME_COMPONENT) {
            vectorInteractions.remove(count);
            count--;
          } else if(ObmemexAndroid.iInteractionSelectedDrugIdFilter > -1 ) {
            // The drug filter keeps a row when the chosen drug is either its subject or its
            // object.
            if (results.intObjectDrugId == ObmemexAndroid.iInteractionSelectedDrugIdFilter || results.intSubjectDrugId == ObmemexAndroid.iInteractionSelectedDrugIdFilter) {
              Log.i("Keeping Interaction",String.format("Object: %d, Subject: %d",results.intObjectDrugId,results.intSubjectDrugId));
            } else {
              vectorInteractions.remove(count);
              count--;
            }
          }
        } else if(ObmemexAndroid.iInteractionSelectedDrugIdFilter > -1 ) {
          if (results.intObjectDrugId == ObmemexAndroid.iInteractionSelectedDrugIdFilter || results.intSubjectDrugId == ObmemexAndroid.iInteractionSelectedDrugIdFilter) {
            Log.i("Keeping Interaction",String.format("Object: %d, Subject: %d",results.intObjectDrugId,results.intSubjectDrugId));
          } else {
            vectorInteractions.remove(count);
            count--;
          }
        }
      }
    }
  }

  private void gotoInteractions() {
    //Check if there is at least one drug
    if(selectedList.size() < 1) {
      showError("You must choose at least 1 drug before you can check for interactions.", getActivity());
    } else {
      // The keyboard is hidden, and resize mode set, before switching fragments.
      InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(cfView.getWindowToken(), 0);
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

      ObmemexListFragment interactionsFrag = new InteractionsListFragment();

      Bundle bundle = new Bundle();
      // The selected drugs go to the interactions fragment under "DrugList", with "isLoaded" set
      // to 0.
      bundle.putParcelableArrayList("DrugList", selectedList);
      bundle.putInt("isLoaded", 0);
      interactionsFrag.setArguments(bundle);
      changeFrag(interactionsFrag, "Interactions");
    }
  }

  private void showSettingsFrag(){
    ObmemexFragment setFrag = new InteractionsSettingsFragment();
    setFrag.setTargetFragment(DIGFragment.this, 42);
    showFrag(setFrag);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch(requestCode) {
      // Both the settings and genomic screens are opened with request code 42. The result is only
      // used on tablets with RESULT_OK and data. Actions 0 and 1 both refresh, and other values
      // are ignored.
      case 42: {
        //From Settings Fragment OR Genomics Fragment
        if ((ObmemexAndroid.isTablet) && (resultCode == getActivity().RESULT_OK) && (data != null)) {
          Bundle result = data.getExtras();
          int intendedAction = result.getInt("interactionsSettingsResult");
          switch(intendedAction){
            case 0: {
              refreshInteractionResults();
            } break;
            case 1: {
              refreshInteractionResults();
            } break;
          }
        }
      } break;
    }
  }

  private void errorAlert(String message, String title) {
    ObmemexAndroid.alertMessage(getActivity(), title, message);
  }

  /**
   * Spinner adapter for the drug filter. The open dropdown inflates selected_drug_row and reuses
   * recycled views. The closed spinner shows a new plain TextView with the drug name each time.
   */
  class SelectedDrugsFilterAdapter extends ArrayAdapter<Drug> {

    Context mContext;
    Drug[] currentDrugs = null;

    SelectedDrugsFilterAdapter(Context context, int resource, ArrayList<Drug> drugs) {
      super(context, resource, drugs);

      currentDrugs = new Drug[drugs.size()];
      currentDrugs = drugs.toArray(currentDrugs);
      mContext = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      return getCustomSpinnerDrop(position, convertView, parent);
    }

    private View getCustomSpinnerDrop(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.selected_drug_row, null);
      }
      Drug item = getItem(position);
      if (item != null) {
        // My layout has only one TextView, use it to put content
        TextView itemView = (TextView) convertView.findViewById(R.id.selected_drug_text);
        itemView.setText(item.getName());
      }
      return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Drug drug = getItem(position);

      TextView text = new TextView(mContext);
      text.setText(drug.name);
      return text;
    }

    @Override
    public void setDropDownViewResource (int resource){
      super.setDropDownViewResource(resource);
    }
  }

  /**
   * Turns a stored severity level back into a spinner position, the reverse of the selection
   * listener. For example, level 4 gives position 2. Level 1 and any unknown level give position
   * 0.
   */
  private int getSpinnerPosition(int severityLevel){
    int position = 0;

    switch(severityLevel){
      case 2:
        position = 4;
        break;
      case 3:
        position = 3;
        break;
      case 4:
        position = 2;
        break;
      case 5:
        position = 1;
        break;
      default:
        position = 0;
        break;
    }

    return position;
  }
}
