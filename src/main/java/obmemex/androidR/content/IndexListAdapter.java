/*
 * Binds index cursor rows to list rows. Column 2 gives the text, column 3 the content description,
 * column 4 a style code and column 5 a row type. The type decides the header above the row and the
 * DisplayController styling. The style code gives the text colour and typeface, and any index out
 * of range falls back to entry 0.
 */
package obmemex.androidR.content;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import obmemex.android.R;
import obmemex.androidR.DisplayController;

/**
 * The Class IndexListAdapter.
 */
class IndexListAdapter extends CursorAdapter {

	/** The Constant INDEX_COLORS_LIST. */
	private static final int[] INDEX_COLORS_LIST = { 
		R.color.index0,
		R.color.index1,
		R.color.index2,
		R.color.index3,
		R.color.index4,
		R.color.index5,
		R.color.index6,
		R.color.index7,
		R.color.index8,
	};
		
		
		

	/** The Constant INDEX_TYPEFACE_LIST. */
	private static final Typeface[] INDEX_TYPEFACE_LIST = { 
		Typeface.DEFAULT, Typeface.DEFAULT_BOLD,
	};
		
		
		

	/** The m inflater. */
	private final LayoutInflater mInflater;

	/**
	 * Instantiates a new index list adapter.
	 *
	 * @param context the context
	 * @param c the c
	 */
	public IndexListAdapter(Context context, Cursor c) {
		// The third argument turns on autoRequery, so the cursor is requeried when its data
		// changes.
		super(context, c, true);

		// Kept so newView need not fetch an inflater for each row.
		mInflater = LayoutInflater.from(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Column indexes are fixed, so the query must return its columns in this order.
		String strName = cursor.getString(2);
		String strStyles = cursor.getString(4);
		int type = cursor.getInt(5);
		TextView textView1, textView2;
		int i1, i2;

		String strView = cursor.getString(3);

		// Column 3 is used only as the accessibility description, not as shown text.
		view.setContentDescription(strView);
		textView1 = (TextView) view.findViewById(R.id.outer);
		textView2 = (TextView) view.findViewById(R.id.list_header);
		
		// Type 1 shows a "Contents" header; types 2 to 6 use TOC styling with no header; type 7
		// adds a blank break header; any other type is a plain item.
		switch (type) {
			case 1:
				textView2.setVisibility(View.VISIBLE);
				textView2.setText("Contents");
				DisplayController.setupListTocItem(textView2);
				DisplayController.setupListTocItem(textView1);
	
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				textView2.setVisibility(View.GONE);
				DisplayController.setupListTocItem(textView1);
				
				break;
			case 7:
				textView2.setVisibility(View.VISIBLE);
				// An empty header serves as a visual break above the row.
				textView2.setText("");
				DisplayController.setupListBreakItem(textView2);
				DisplayController.setupListItem(textView1);
				
				break;
			default:
				textView2.setVisibility(View.GONE);
				DisplayController.setupListItem(textView1);
				
				
		
		}
		textView1.setText(strName);
		
		// First digit selects the color, the rest selects the typeface.
		i1 = Integer.parseInt(strStyles.substring(0, 1));
		// Example: "11" gives colour 1 and bold; "3" gives colour 3 and the default typeface; "25"
		// gives colour 2 and typeface 5, which the next lines reset to 0. An empty or non-digit
		// style string makes substring or parseInt throw.
		i2 = strStyles.length() > 1 ? Integer.parseInt(strStyles.substring(1)) : 0;
		// Keeps both indexes inside their arrays.
		i1 = (i1 >= 0 && i1 < INDEX_COLORS_LIST.length) ? i1 : 0;
		i2 = (i2 >= 0 && i2 < INDEX_TYPEFACE_LIST.length) ? i2 : 0;

		textView1.setTextColor(ContextCompat.getColor(context, INDEX_COLORS_LIST[i1]));
		textView1.setTypeface(INDEX_TYPEFACE_LIST[i2]);
	}

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated against the parent for layout params but not attached; the list attaches it.
		final View view = mInflater.inflate(R.layout.index_list_row, parent, false);
		return view;
	}

}
