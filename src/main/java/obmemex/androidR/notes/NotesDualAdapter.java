/*
 * Backs the notes list with two kinds of row: note rows and section header rows. Callers append
 * entries through addItem or addSectionHeaderItem. Header positions are recorded so
 * getItemViewType can tell the two kinds apart. getView inflates the layout for that kind, fills
 * the title and subtitle from HTML, and stores the note's url and type on the title view so the
 * list's click handler can read them back.
 */
package obmemex.androidR.notes;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;
import obmemex.androidR.dashboard.DashboardMain;

class NotesDualAdapter extends MainAdapter<NotesListItem> {
	private final LayoutInflater mInflater;
    private Context con;

    private ArrayList<NotesListItem> mData = new ArrayList<NotesListItem>();
    /**
     * Holds the positions in mData that are headers. Entries are only ever appended, so a recorded
     * position stays valid.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    static class ViewHolder {
        public TextView title;
        public TextView subTitle;
    }

    public NotesDualAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        con = context;
        mInflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
    }

    public void addItem(final NotesListItem item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final NotesListItem item) {
        mData.add(item);
        // The header's position is its index after the append. For example, the first header added
        // to an empty list is recorded as 0.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not recorded as a header is shown as a normal note row.
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of row kinds: TYPE_ITEM and TYPE_SEPARATOR.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public NotesListItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the note's id
        // field.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        int rowType = getItemViewType(position);

        // Rows are always inflated fresh for their view type
        switch (rowType) {
            case TYPE_ITEM:
                convertView = mInflater.inflate(R.layout.notes_list_row, null);
                holder.title = (TextView) convertView.findViewById(R.id.text1);
                holder.subTitle = (TextView) convertView.findViewById(R.id.list_subtext);
                break;
            case TYPE_SEPARATOR:
                convertView = mInflater.inflate(R.layout.notes_list_row_header, null);
                holder.title = (TextView) convertView.findViewById(R.id.textSeparator);
                holder.subTitle = null;
                break;
        }

        final NotesListItem note = mData.get(position);
        holder.title.setText(Html.fromHtml(note.title));
        // The url goes into the content description and the type into the tag.
        // NotesFragment.onListItemClick reads both back from the text1 view to choose which editor
        // to open.
        holder.title.setContentDescription(note.url);
        Integer type = note.type;
        holder.title.setTag(type);

        if (holder.subTitle != null) {
            // When the date or name is missing, the subtitle is hidden and its padding cleared so
            // the row collapses. Otherwise it shows "date - name" with 5px padding above and
            // below.
            if (note.date == null || note.name == null) {
                holder.subTitle.setVisibility(View.GONE);
                holder.subTitle.setPadding(0, 0, 0, 0);
            } else {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(Html.fromHtml(note.date + " - " + note.name));
                holder.subTitle.setPadding(0, 5, 0, 5);
            }
        }

        // Only a layout that contains imageView1 gets the click. The context is cast to
        // DashboardMain, so the adapter must be built with that activity.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);

        if(imageView !=null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DashboardMain) con).goToCard(note.url);
                }
            });
        }

        return convertView;
    }
}
