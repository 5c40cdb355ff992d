/*
 * Shows each allergy interaction as a collapsible row whose single child is its alert message. The
 * fragment swaps in a new itemList and then notifies. Group counts, items and labels are all read
 * from that list when drawn, and ids are simply positions.
 */
package obmemex.androidR.allergy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Vector;

import obmemex.android.R;

class AllergyResultsAdapter extends BaseExpandableListAdapter {
    /**
     * Package-private so AllergyFragment can replace the list wholesale before calling
     * notifyDataSetChanged.
     */
    Vector<AllergyInteraction> itemList;
    private final LayoutInflater inflater ;

    AllergyResultsAdapter(Context context, Vector<AllergyInteraction> itemList) {
        inflater = LayoutInflater.from(context);
        this.itemList = itemList;
    }

    @Override
    public int getGroupCount() {
        return itemList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group expands to exactly one child, its alertMessage.
        return 1;
    }

    @Override
    public AllergyInteraction getGroup(int groupPosition) {
        return itemList.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return itemList.get(groupPosition).alertMessage;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // View-holder reuse: the three lookups run only when a row is first inflated, and recycled
        // rows read them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.allergy_row, null);
            holder = new ViewHolder();
            holder.detailImage = (ImageView) convertView
                    .findViewById(R.id.allergy_image);
            holder.detailLabel = (TextView) convertView
                    .findViewById(R.id.allergy_result);
            holder.arrowImage = (ImageView) convertView
                    .findViewById(R.id.arrow_image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        AllergyInteraction row = getGroup(groupPosition);

        String value;
        // When the history entry is itself the class, only the class name is shown. Otherwise the
        // agent is followed by its class, so agent X in class Y reads "X (Y)".
        if(row.historyAgentName.equalsIgnoreCase(row.historyClassName) ) {
            value = row.historyClassName;
        }
        else
            value = row.historyAgentName + " (" + row.historyClassName + ")";

        holder.detailLabel.setText(value);


        // Every row gets the same red marker, loaded through Glide into the row's image without
        // transformation and with all disk caching enabled.
        Glide
                .with(convertView)
                .load(R.drawable.red)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.detailImage);

        // The arrow icon is reset from the expansion state each time the row is drawn.
        if (isExpanded) {
            holder.arrowImage.setImageResource(R.drawable.ic_expand);
        } else {
            holder.arrowImage.setImageResource(R.drawable.ic_collapse);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Child rows use a separate layout and fill only detailLabel in the holder; the two
            // image fields stay null for these rows.
            convertView = inflater.inflate(R.layout.splitscreen_list_row, null);
            holder = new ViewHolder();
            holder.detailLabel = (TextView) convertView.findViewById(R.id.freetext);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String alertMessage = getChild(groupPosition, childPosition);
        holder.detailLabel.setText(alertMessage);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static final class ViewHolder {
        TextView detailLabel;
        ImageView detailImage;
        ImageView arrowImage;
    }
}
