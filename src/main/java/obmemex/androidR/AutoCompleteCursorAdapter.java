/*
 * Supplies drug-name suggestions for an autocomplete field from the SQLite database held by
 * DatabaseTools. Each filter pass runs runQueryOnBackgroundThread, which uses a
 * FilterQueryProvider when one is set and otherwise queries drugs that appear in at least one
 * compatibility pair. newView inflates and styles a row, bindView fills it, and convertToString
 * supplies the text put into the field.
 */
package obmemex.androidR;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.Locale;

import obmemex.android.R;

public class AutoCompleteCursorAdapter extends CursorAdapter implements Filterable {
    private Cursor mCursor;

    public AutoCompleteCursorAdapter(Context context,Cursor cursor, String initialText){
        // The true flag turns on CursorAdapter's automatic requery.
        super(context, cursor, true);
        this.mCursor = cursor;
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.auto_comp_simple_layout, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.auto_comp_text_view);
        textView.setTextSize(16);
        textView.setTextColor(Color.GRAY);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The name column is required: getColumnIndexOrThrow raises IllegalArgumentException if
        // the cursor lacks it.
        final int columnIndex_name = cursor.getColumnIndexOrThrow("ivdrug_name");
        final int columnIndex_ID = cursor.getColumnIndex("_id");
        String brand = cursor.getString(columnIndex_name);
        String strID = cursor.getString(columnIndex_ID);
        final LinearLayout linear = (LinearLayout) view;
        final TextView textView = (TextView) linear.getChildAt(0);
        textView.setText(brand);
        // The row's _id is kept as the text view's content description, the only place this
        // adapter stores it on the view.
        linear.getChildAt(0).setContentDescription(strID);
    }

    // the text put into the field when a row is chosen is the drug name
    @Override
    public String convertToString(Cursor cursor){
        final int columnIndex = cursor.getColumnIndexOrThrow("ivdrug_name");
        return cursor.getString(columnIndex);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if(getFilterQueryProvider() != null){
            return getFilterQueryProvider().runQuery(constraint);
        }else {
            SQLiteDatabase db = DatabaseTools.getDB();
            String where = null;
            String filter = null;
            String[] args = null;
            // Uppercasing both the column and the typed text makes the prefix match
            // case-insensitive: typing amio gives the pattern AMIO*, which GLOB tests against each
            // UPPER(ivdrug_name). A null constraint leaves the where clause null, so every joined
            // drug is returned.
            if (constraint != null) {
                filter = "ivdrug_name IS NOT NULL AND ";
                filter = filter + "UPPER(ivdrug_name) GLOB ?";
                args = new String[]{constraint.toString().toUpperCase(Locale.getDefault()) + "*"};
            }

            String  sqlTables = "iv_drugs join iv_compatibility on " +
                    "(iv_drugs.didrug_id = iv_compatibility.drug1_id or iv_drugs.didrug_id = iv_compatibility.drug2_id)";


            // distinct is true because the join yields one row for each compatibility pair a drug
            // is in. Renaming didrug_id to _id gives CursorAdapter the _id column it needs.
            final Cursor cursor = db.query(true, sqlTables , new String[]{"iv_drugs.didrug_id as _id", "iv_drugs.ivdrug_name"},
                    filter !=null ? filter : where, args, null, null, "iv_drugs.ivdrug_name ASC", null);

            mCursor = cursor;
            return cursor;
        }
    }
}
