/*
 * Lets the user narrow a pill search by imprint text and by score, shape and two color spinners,
 * and shows a live count of matching rows from the local Pills_Identifier table on the results
 * button. Both the text watcher and the spinner listener read the current inputs on the UI thread,
 * count matches on a background thread through nothingSelected and getMatches, then post the count
 * back, where a generation number drops replies that are out of date. Pressing the button checks
 * that count, builds a service URL from the selection with buildUrl, records comment data when
 * comments are enabled, and opens an ImageViewerFragment on that URL if a network is connected.
 * PillIdAdapter draws an icon beside each spinner drop-down row.
 */
package obmemex.androidR.pill;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import obmemex.android.R;
import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.content.ImageViewerFragment;
import obmemex.androidR.fragments.ObmemexFragment;

public class PillIdentifierFragment extends ObmemexFragment {

	/**
	 * Static, so the values last written by buildUrl are shared by every instance; getResults
	 * reads them right after calling buildUrl to build the comment name list.
	 */
	private static String strCurrentColor1 = "";
	private static String strCurrentColor2 = "";
	private static String strCurrentScore = "";
	private static String strCurrentShape = "";
	private EditText mImprintEdit;
	private Spinner mScoreSpinner;
	private Spinner mShapeSpinner;
	private Spinner mColor1Spinner;
	private Spinner mColor2Spinner;
	/**
	 * Stays -1 until the first count arrives, so pressing the button before any count falls into
	 * the "Please make a selection." branch of getResults.
	 */
	private int currentMatches = -1;
	/**
	 * Raised on the UI thread each time a count starts; a posted result is applied only if its
	 * number is still the latest. Example: counts 1 and 2 start, count 1 finishes last, and 1 != 2
	 * so it is dropped.
	 */
	private int mCountGeneration = 0;
	private MyOnItemSelectedListener listener = new MyOnItemSelectedListener();
	/**
	 * The listener ignores the first mSpinnerCount selection callbacks, counting them in
	 * mSpinnerInitialized; onCreateView sets this to 4 and onDestroy resets both to 0.
	 */
	private int mSpinnerCount = 0;
	private int mSpinnerInitialized = 0;
	/**
	 * buildUrl passes this through ObmemexAndroid.serviceUrl and then appends the query
	 * parameters.
	 */
	public static final String strPillIdUrl = "http://ext.pillservice.example/PillIdentifier/PillIdentifier.aspx?";
	private Button resultsButton;

	/**
	 * Only afterTextChanged acts: every edit of the imprint starts a fresh count using all five
	 * current inputs.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			// All inputs are read here on the UI thread and captured as finals, so the background
			// thread never touches the views.
			final String strImprint = mImprintEdit.getText().toString();
			// Position 5 is sent as "0", as the spinner listener does.
			final String strScore = (mScoreSpinner.getSelectedItemPosition() == 5) ? "0"
					: mScoreSpinner.getSelectedItem().toString();
			final String strShape = mShapeSpinner.getSelectedItem().toString();
			final String strColor1 = mColor1Spinner.getSelectedItem()
					.toString();
			final String strColor2 = mColor2Spinner.getSelectedItem()
					.toString();
			// Taken before the thread starts so the posted result can tell whether a newer count
			// has begun since.
			final int generation = ++mCountGeneration;
			new Thread(new Runnable() {
				public void run() {
					final int matches;
					// When every input is at its default the count is 0 without querying the
					// database.
					if (nothingSelected(strImprint, strScore, strShape,
							strColor1, strColor2)) {
						matches = 0;
					} else {
						matches = getMatches(strImprint, strScore,
								strShape, strColor1, strColor2);
					}
					// post runs the update on the UI thread, where the button text may be changed.
					resultsButton.post(new Runnable() {
						public void run() {
							// A newer edit or selection has started its own count, so this older
							// result is discarded.
							if (generation != mCountGeneration)
								return;
							currentMatches = matches;
							String str = "";
							// Example: 1 gives "View 1 result", while 0 or 12 give "View 0
							// results" and "View 12 results".
							if (currentMatches == 1) {
								str = "View " + currentMatches + " result";
							} else
								str = "View " + currentMatches + " results";
							resultsButton.setText(str);
						}
					});
				}
			}).start();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the logout item that is already in the menu passed in, then adds this fragment's
		// own menu items.
		menu.findItem(R.id.menu_logout).setVisible(false);
		inflater.inflate(R.menu.frag, menu);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pill_id_fragment, viewGroup,
				false);
		if (ObmemexAndroid.commentsEnabled) {
			ObmemexAndroid.commentLastUsed = "PillsIdentifier";
			// The four slots hold score, shape, color 1 and color 2, in that order; the spinner
			// listener overwrites them and getResults joins them.
			ObmemexAndroid.commentPillIdSelectedIndexes = new ArrayList<String>(
					Arrays.asList("0", "0", "0", "0"));
		}
		Resources res = getResources();

		// Define the listener
		mImprintEdit = (EditText) view.findViewById(R.id.imprint_edit);
		mImprintEdit.addTextChangedListener(mTextWatcher);
		mScoreSpinner = ((Spinner) view.findViewById(R.id.score_spinner));

		String[] score_array = res.getStringArray(R.array.score_array);
		PillIdAdapter scoreAdapter = new PillIdAdapter(getActivity(),
				android.R.layout.simple_spinner_item, score_array,
				PillIdAdapter.SCORE);
		scoreAdapter
				.setDropDownViewResource(R.layout.pill_id_spinner_row);
		mScoreSpinner.setAdapter(scoreAdapter);
		mScoreSpinner.setOnItemSelectedListener(listener);

		mShapeSpinner = ((Spinner) view.findViewById(R.id.shape_spinner));
		String[] shape_array = res.getStringArray(R.array.shape_array);
		PillIdAdapter shapeAdapter = new PillIdAdapter(getActivity(),
				android.R.layout.simple_spinner_item, shape_array,
				PillIdAdapter.SHAPE);
		shapeAdapter
				.setDropDownViewResource(R.layout.pill_id_spinner_row);
		mShapeSpinner.setAdapter(shapeAdapter);
		mShapeSpinner.setOnItemSelectedListener(listener);

		mColor1Spinner = ((Spinner) view.findViewById(R.id.color1_spinner));
		String[] color_array = res.getStringArray(R.array.color_array);
		PillIdAdapter colorAdapter = new PillIdAdapter(getActivity(),
				android.R.layout.simple_spinner_item, color_array,
				PillIdAdapter.COLOR);
		colorAdapter
				.setDropDownViewResource(R.layout.pill_id_spinner_row);
		mColor1Spinner.setAdapter(colorAdapter);
		mColor1Spinner.setOnItemSelectedListener(listener);

		mColor2Spinner = ((Spinner) view.findViewById(R.id.color2_spinner));
		// Color 2 shares the color 1 adapter, so both spinners offer the same list and icons.
		mColor2Spinner.setAdapter(colorAdapter);
		mColor2Spinner.setOnItemSelectedListener(listener);
		// Equals the number of spinners given the listener above, so exactly that many initial
		// callbacks are skipped.
		mSpinnerCount = 4;
		resultsButton = (Button) view.findViewById(R.id.pill_id_results_button);
		resultsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getResults();
			}
		});
		// The result of the superclass call is not used; the view inflated here is what is
		// returned.
		super.onCreateView(inflater,viewGroup,savedInstanceState);
		return view;
	}

	private void getResults() {
		// Example thresholds: -1 (no count yet) or 0 show the selection error, 251 shows the
		// too-many error, and 1 to 250 go on to the results.
		if (currentMatches < 1) {
			// don't allow user to select no options
			showError("Please make a selection.", getActivity());
		} else if (currentMatches > 250) {
			// don't allow user to continue if there are too many results
			showError(
					"More than 250 matches were found. Please narrow your search to 250 matches or less.",
					getActivity());
		} else {
			// Must run before the comment block, because it stores the mapped selection into the
			// static strCurrent fields read there.
			String URL = buildUrl();
			// comments
			if (ObmemexAndroid.commentsEnabled) {
				ObmemexAndroid.commentLastUsed = "PillsIdentifier";
				ObmemexAndroid.commentIDs.clear();
				ObmemexAndroid.commentNames.clear();
				final String strIndexes = ","
						+ TextUtils.join(",",
								ObmemexAndroid.commentPillIdSelectedIndexes)
						+ ",";
				// These hold what buildUrl just stored for the current selection.
				final String strNames = ","
						+ strCurrentScore
						+ ","
						+ strCurrentShape
						+ ","
						+ strCurrentColor1
						+ ","
						+ strCurrentColor2
						+ ",";

				ObmemexAndroid.commentIDs.add(strIndexes + currentMatches);
				ObmemexAndroid.commentNames.add(strNames + currentMatches);
			}

			// getActiveNetworkInfo returns null when no network is active, hence the null check
			// before isConnected.
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();

			// start results page if network connectivity is available
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				ObmemexFragment frag = new ImageViewerFragment();
				Bundle extras = new Bundle();
				// The built URL reaches ImageViewerFragment through the "url" argument.
				extras.putString("url", URL);
				frag.setArguments(extras);
				showFrag(frag);

			} else {
				ObmemexAndroid
						.alertMessage(getActivity(),
								"No Internet Connection",
								"Internet access required.  Please try again when network connectivity is available.");
			}
		}
	}

	/**
	 * Maps each spinner's text to a request value by comparing it with its resource array: the
	 * first entry of any array becomes an empty value, and the last score entry becomes "0". The
	 * mapped score, shape and colors are also stored in the static fields for getResults.
	 */
	private String buildUrl() {
		Resources res = getResources();
		String strImprint = mImprintEdit.getText().toString();

		String strScore = "";
		strScore = mScoreSpinner.getSelectedItem().toString();
		String[] score_array = res.getStringArray(R.array.score_array);
		int arrayLength = score_array.length;
		if (strScore.equals(score_array[0])) {
			strScore = "";
		} else if (strScore.equals(score_array[arrayLength - 1])) {
			strScore = "0";
		}
		strCurrentScore = strScore;
		String strShape = "";
		strShape = mShapeSpinner.getSelectedItem().toString();
		String[] shape_array = res.getStringArray(R.array.shape_array);
		arrayLength = shape_array.length;
		// Only the first shape entry is cleared; every other entry, the last included, is sent as
		// its text.
		if (strShape.equals(shape_array[0])) {
			strShape = "";
		} else if (strShape.equals(shape_array[arrayLength - 1])) {
		}
		strCurrentShape = strShape;
		String strColor1 = "";
		strColor1 = mColor1Spinner.getSelectedItem().toString();
		String strColor2 = "";
		strColor2 = mColor2Spinner.getSelectedItem().toString();
		String[] color_array = res.getStringArray(R.array.color_array);

		if (strColor1.equals(color_array[0])) {
			strColor1 = "";
		}
		if (strColor2.equals(color_array[0])) {
			strColor2 = "";
		}
		strCurrentColor1 = strColor1;
		strCurrentColor2 = strColor2;
		// Parameters are appended even when empty, for example "&Color1=" when the first color
		// entry is selected.
		strColor1 = "&Color1=" + strColor1;
		strColor2 = "&Color2=" + strColor2;
		if (ObmemexAndroid.PLATFORM.equalsIgnoreCase("Andtab")) {
		}
		String results = ObmemexAndroid.serviceUrl(strPillIdUrl);
		results += "PillAccessKey=YOUR_PILL_ACCESS_KEY&";

		// Only the imprint goes through Uri.encode. Example: imprint "A 1", first score, shape
		// "Round", first colors give the tail "Imprint=A%201&Score=&Shape=Round&Color1=&Color2=".
		results += "Imprint=" + Uri.encode(strImprint) + "&Score=" + strScore + "&Shape="
				+ strShape + strColor1 + strColor2;
		return results;
	}

	/**
	 * Runs on a background thread. Builds a SELECT DISTINCT over Pills_Identifier that always
	 * requires a non-empty Shape and Color, adds one filter per chosen input, and returns the
	 * number of rows the query yields, or 0 if the query fails.
	 */
	private int getMatches(String strImprint, String strScore, String strShape,
			String strColor1, String strColor2) {
		int result = 0;
		// user-typed imprint text is passed as bound arguments
		ArrayList<String> args = new ArrayList<String>();
		String query = "SELECT DISTINCT TradeName COLLATE NOCASE, Generic COLLATE NOCASE, PSize COLLATE NOCASE, Shape COLLATE NOCASE, FixColor COLLATE NOCASE, ImprintCode COLLATE NOCASE,  Scoring from Pills_Identifier "
				+ "where Shape IS not NULL and length(Shape) > 0 and Color is Not NULL and length(Color) > 0 ";
		// A null or empty imprint adds no imprint filter.
		if (strImprint != null && strImprint.length() > 0) {
			if (!strImprint.contains(";")) {
				query = "SELECT DISTINCT TradeName COLLATE NOCASE, Generic COLLATE NOCASE, PSize COLLATE NOCASE, Shape COLLATE NOCASE, FixColor COLLATE NOCASE, ImprintCode COLLATE NOCASE,"
						+ " Scoring from Pills_Identifier where Shape IS not NULL and length(Shape) > 0 and Color is Not NULL and length(Color) > 0 "
						+ " AND  ImprintCode    like ? ";
				args.add("%" + strImprint + "%");
			} else {
				// each ';'-separated part must appear in the imprint
				String[] imprintParts = strImprint.split(";", -1);
				// Each part becomes its own LIKE, joined by AND. Example: "AB;12" needs both %AB%
				// and %12%; with limit -1 a trailing part is kept, so "AB;" adds "%%", which
				// matches any non-null imprint.
				query = "SELECT DISTINCT TradeName COLLATE NOCASE, Generic COLLATE NOCASE, PSize COLLATE NOCASE, Shape COLLATE NOCASE, FixColor COLLATE NOCASE, ImprintCode COLLATE NOCASE, "
						+ " Scoring from Pills_Identifier where Shape IS not NULL and length(Shape) > 0 and Color is Not NULL and length(Color) > 0 "
						+ " AND  ImprintCode like ? ";
				args.add("%" + imprintParts[0] + "%");
				for (int n = 1; n < imprintParts.length; n++) {
					query += " and ImprintCode like  ? ";
					args.add("%" + imprintParts[n] + "%");
				}
			}
		}

		// if score is not "All" then add it to query
		if (!strScore.equalsIgnoreCase("All")) {
			// if value is 0 for the score
			if (strScore.equalsIgnoreCase("0")) {
				// "0" selects pills with no scoring: Scoring is null or only blanks after
				// trimming.
				query += " AND Length(Ltrim(RTrim(IfNULL(Scoring,''))))  = 0 ";
			} else {
				// Any other score must equal Scoring exactly.
				query += " AND Scoring  = '" + strScore + "'";
			}
		}

		// if shape is not "any shape" then add it to query
		if (!strShape.equalsIgnoreCase("Any Shape")) {
			// "Other" expands to five shape prefixes; any other shape is a substring match on
			// Shape.
			if (strShape.equalsIgnoreCase("Other")) {
				query += " AND ( Shape like 'CLOVER%' OR Shape like 'BULLET%' OR Shape like 'SEMI-CIRCLE%' OR Shape like 'DOUBLE-CIRCLE%' OR Shape like 'FREEFORM%') ";
			} else {
				query += " AND Shape like '%" + strShape + "%' ";
			}
		}

		// if color is not "any color" then add it to query
		if (!strColor1.equalsIgnoreCase("Any Color")) {
			// Both colors test the same Color column, so choosing Blue and White keeps only rows
			// whose Color contains both words.
			query += " AND Color like '%" + strColor1 + "%' ";
		}

		// if color is not "any color" then add it to query
		if (!strColor2.equalsIgnoreCase("Any Color")) {
			query += " AND Color like '%" + strColor2 + "%' ";

		}

		// query database for results
		String[] queryArgs = args.toArray(new String[args.size()]);
		Cursor result_cursor = null;
		Cursor count_cursor = null;
		try {
			// Both queries take the same bound imprint arguments; the count query's result is only
			// logged, and the returned number comes from result_cursor.
			result_cursor = DatabaseTools.getDB().rawQuery(query, queryArgs);
			// The full query is wrapped as a subquery, so the count covers the same distinct rows.
			count_cursor = DatabaseTools.getDB().rawQuery(
					"select count(1) from  (" + query + ") Pills_Identifier",
					queryArgs);
		} catch (Exception e) {
			// On failure the cursors not yet assigned stay null; if result_cursor is null, 0 is
			// returned.
			Log.e("getMatches", e.getLocalizedMessage());
		}
		if (count_cursor != null) {
			// moveToFirst is needed before getInt(0), because a cursor starts before its first
			// row.
			count_cursor.moveToFirst();
			Log.w("PillID", "Result: " + count_cursor.getInt(0));
			count_cursor.close();
		}

		if (result_cursor != null) {
			result = result_cursor.getCount();
			result_cursor.close();
		}

		return result;
	}

	/**
	 * Returns true only when all five inputs are at their defaults: empty imprint and the first
	 * entry of each array. Example: nothing changed gives count 5 and true; typing one imprint
	 * character gives 4 and false.
	 */
	private boolean nothingSelected(String strImprint, String strScore,
			String strShape, String strColor1, String strColor2) {
		Resources res = getResources();
		String[] score_array = res.getStringArray(R.array.score_array);
		String[] shape_array = res.getStringArray(R.array.shape_array);
		String[] color_array = res.getStringArray(R.array.color_array);
		int count = 0;
		if (strImprint.length() < 1)
			count++;
		if (strScore.equals(score_array[0]))
			count++;
		if (strShape.equals(shape_array[0]))
			count++;
		if (strColor1.equals(color_array[0]))
			count++;
		if (strColor2.equals(color_array[0]))
			count++;
		if (count == 5)
			return true;
		else
			return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		mSpinnerCount = 0;
		mSpinnerInitialized = 0;
	}
	/**
	 * On every selection, stores the four spinner texts in the comment slots, skips the first
	 * mSpinnerCount callbacks, then counts matches the same way as the text watcher.
	 */
	class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			final String strImprint = mImprintEdit.getText().toString();
			final String strScore = (mScoreSpinner.getSelectedItemPosition() == 5) ? "0"
					: mScoreSpinner.getSelectedItem().toString();
			final String strShape = mShapeSpinner.getSelectedItem().toString();
			final String strColor1 = mColor1Spinner.getSelectedItem()
					.toString();
			final String strColor2 = mColor2Spinner.getSelectedItem()
					.toString();
			if (ObmemexAndroid.commentsEnabled) {
				ObmemexAndroid.commentPillIdSelectedIndexes.set(0, strScore);
				ObmemexAndroid.commentPillIdSelectedIndexes.set(1, strShape);
				ObmemexAndroid.commentPillIdSelectedIndexes.set(2, strColor1);
				ObmemexAndroid.commentPillIdSelectedIndexes.set(3, strColor2);
			}

			// Example with mSpinnerCount 4: the first four callbacks raise mSpinnerInitialized
			// from 0 to 4 without counting; the fifth starts a count.
			if (mSpinnerInitialized < mSpinnerCount) {
				mSpinnerInitialized++;
			} else {
				final int generation = ++mCountGeneration;
				new Thread(new Runnable() {
					public void run() {
						final int matches;
						if (nothingSelected(strImprint, strScore, strShape,
								strColor1, strColor2)) {
							matches = 0;
						} else {
							matches = getMatches(strImprint, strScore,
									strShape, strColor1, strColor2);
						}
						resultsButton.post(new Runnable() {
							public void run() {
								if (generation != mCountGeneration)
									return;
								currentMatches = matches;
								String str = "";
								if (currentMatches == 1) {
									str = "View " + currentMatches + " result";
								} else
									str = "View " + currentMatches + " results";
								resultsButton.setText(str);
							}
						});
					}
				}).start();
			}
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

	/**
	 * ArrayAdapter whose drop-down rows show each string with the icon at the same position in
	 * mDrawables; the closed spinner uses the default getView.
	 */
	class PillIdAdapter extends ArrayAdapter<String> {
		/**
		 * These type codes choose which icon list the constructor loads.
		 */
		static final int SCORE = 0;
		static final int SHAPE = 1;
		static final int COLOR = 2;
		String[] currentStrings;
		int currentType = -1;
		Context mContext;
		ArrayList<Drawable> mDrawables;

		PillIdAdapter(Context c, int resource, String[] allStrings, int pType) {
			super(c, resource, allStrings);
			currentType = pType;
			currentStrings = allStrings;
			mContext = c;
			Resources res = mContext.getResources();
			mDrawables = new ArrayList<Drawable>();
			// Icons are stored by position to line up with the string array: SCORE has six slots
			// with no icon in the first and last, while SHAPE and COLOR have thirteen.
			// getCustomSpinnerDrop reads mDrawables at the row's position, so the string array may
			// not be longer than the list.
			switch (currentType) {
			case SCORE:
				mDrawables.add(0, null);
				mDrawables.add(1, res.getDrawable(R.drawable.pill_score1));
				mDrawables.add(2, res.getDrawable(R.drawable.pill_score2));
				mDrawables.add(3, res.getDrawable(R.drawable.pill_score3));
				mDrawables.add(4, res.getDrawable(R.drawable.pill_score4));
				mDrawables.add(5, null);

				break;
			case SHAPE:
				mDrawables.add(0, res.getDrawable(R.drawable.pill_shape_any));
				mDrawables
						.add(1, res.getDrawable(R.drawable.pill_shape_round));
				mDrawables.add(2, res.getDrawable(R.drawable.pill_shape_oval));
				mDrawables.add(3,
						res.getDrawable(R.drawable.pill_shape_diamond));
				mDrawables.add(4,
						res.getDrawable(R.drawable.pill_shape_capsule));
				mDrawables.add(5,
						res.getDrawable(R.drawable.pill_shape_rectangle));
				mDrawables
						.add(6, res.getDrawable(R.drawable.pill_shape_square));
				mDrawables.add(7,
						res.getDrawable(R.drawable.pill_shape_triangle));
				mDrawables.add(8,
						res.getDrawable(R.drawable.pill_shape_pentagon));
				mDrawables
						.add(9, res.getDrawable(R.drawable.pill_shape_hexagon));
				mDrawables.add(10,
						res.getDrawable(R.drawable.pill_shape_octagon));
				mDrawables.add(11,
						res.getDrawable(R.drawable.pill_shape_trapezoid));
				mDrawables.add(12, res.getDrawable(R.drawable.pill_shape_other));
				break;
			case COLOR:
				mDrawables.add(0, res.getDrawable(R.drawable.pill_color_any));
				mDrawables.add(1, res.getDrawable(R.drawable.pill_color_blue));
				mDrawables.add(2, res.getDrawable(R.drawable.pill_color_grey));
				mDrawables.add(3, res.getDrawable(R.drawable.pill_color_purple));
				mDrawables.add(4, res.getDrawable(R.drawable.pill_color_yellow));
				mDrawables.add(5, res.getDrawable(R.drawable.pill_color_orange));
				mDrawables.add(6, res.getDrawable(R.drawable.pill_color_pink));
				mDrawables.add(7, res.getDrawable(R.drawable.pill_color_red));
				mDrawables.add(8, res.getDrawable(R.drawable.pill_color_white));
				mDrawables.add(9, res.getDrawable(R.drawable.pill_color_green));
				mDrawables.add(10, res.getDrawable(R.drawable.pill_color_brown));
				mDrawables.add(11, res.getDrawable(R.drawable.pill_color_black));
				mDrawables.add(12,
						res.getDrawable(R.drawable.pill_color_turquoise));
				break;
			// An unknown type leaves the icon list empty.
			default:
				break;
			}
			mDrawables.trimToSize();
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomSpinnerDrop(position, convertView, parent);
		}

		private View getCustomSpinnerDrop(int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused; a new row is inflated only when convertView is null.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater
						.inflate(R.layout.pill_id_spinner_row, null);
			}

			final String spinnerItem = getItem(position);
			if (spinnerItem != null) {
				final TextView spinnerText = (TextView) row
						.findViewById(R.id.pill_id_spinner_text);
				final ImageView spinnerImage = (ImageView) row
						.findViewById(R.id.pill_id_spinner_image);
				spinnerText.setText(currentStrings[position]);
				// Visibility is set on every call because a recycled row may still show an earlier
				// icon; INVISIBLE keeps the image's space so the text stays aligned.
				if (mDrawables.get(position) != null) {
					spinnerImage.setImageDrawable(mDrawables.get(position));
					spinnerImage.setVisibility(View.VISIBLE);
				} else {
					spinnerImage.setVisibility(View.INVISIBLE);
				}
			}

			return row;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		public void setDropDownViewResource(int resource) {
			super.setDropDownViewResource(resource);
		}
	}
}
