/*
 * Adapts a vector of drug interaction results to an expandable list. Each result is a group row
 * with severity, direction and type icons, and it has exactly one child row that shows HTML detail
 * in a WebView. Row views are recycled through a shared ViewHolder tag. A child's monograph
 * button, available when the static hasPGG flag is set, sends its group position to the parent
 * Handler. When the static expand-all flag is set, each group row shows the expanded icon and
 * expands itself while it is being bound.
 */
package obmemex.androidR;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import obmemex.android.R;
import obmemex.androidR.dig.DataDrugInteractionResults;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final Vector<DataDrugInteractionResults> itemList;
	private Handler mHandler;

	public ExpandableListViewAdapter(Context context,
			Vector<DataDrugInteractionResults> itemList,
			Handler parentHandler) {
		inflater = LayoutInflater.from(context);
		this.itemList = itemList;
		mHandler = parentHandler;
	}

	/**
	 * childPosition is ignored because each group has one child; a null detail becomes a fixed
	 * placeholder, so the caller never receives null.
	 */
	public String getChild(int groupPosition, int childPosition) {

		if (itemList.get(groupPosition).childDetail == null) {
			return "No additional details for this interaction";
		} else {
			return itemList.get(groupPosition).childDetail;
		}

	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;

	}

	/**
	 * One holder type serves both row layouts: child rows fill detailLabel and moreButton, group
	 * rows fill the image and text fields, and the unused fields stay null.
	 */
	private static final class ViewHolder {
		WebView detailLabel;
		Button moreButton;
		ImageView img, directionImg, severityLabel, typeImg;
		TextView textLabel;

	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.interactions_row, null);

			holder = new ViewHolder();

			holder.detailLabel = (WebView) convertView
					.findViewById(R.id.interaction_text);
			holder.moreButton = (Button) convertView
					.findViewById(R.id.monograph_button);

			// Hidden at inflation when hasPGG is unset; the hasPGG branch below sets visibility on
			// every bind, because a recycled view keeps whatever the previous row set.
			if (!ObmemexAndroid.hasPGG) {
				holder.moreButton.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String text = this.getChild(groupPosition, childPosition);

		if (ObmemexAndroid.hasPGG) {
			if (text.contains("Duplicate Therapy")
					|| text.contains("Duplicate Ingredient")) {
				holder.moreButton.setVisibility(View.GONE);
			} else {
				holder.moreButton.setVisibility(View.VISIBLE);

				// The listener is re-attached on each bind so that a recycled button reports the
				// current groupPosition, not the one it was first bound with.
				holder.moreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msgToParent = mHandler.obtainMessage();
						// The parent Handler reads the group index from arg1.
						msgToParent.arg1 = groupPosition;
						mHandler.sendMessage(msgToParent);
					}
				});
			}
		}

		// Checked after the hasPGG branch, so this text hides the button even if it was just made
		// visible.
		if (text.contains("No additional information is available at this time")) {
			holder.moreButton.setVisibility(View.GONE);
		}

		// Relative references in the HTML resolve against the app's assets folder.
		holder.detailLabel.loadDataWithBaseURL("file:///android_asset", text,
				"text/html", "UTF-8", null);

		return convertView;

	}

	public int getChildrenCount(int groupPosition) {

		// Each group has a single child, the detail row.
		return 1;

	}

	public DataDrugInteractionResults getGroup(int groupPosition) {

		return itemList.get(groupPosition);

	}

	public int getGroupCount() {

		return itemList.size();

	}

	public long getGroupId(int groupPosition) {

		return groupPosition;

	}

	@Override
	public boolean hasStableIds() {

		// The ids are the positions themselves, as getGroupId and getChildId return them.
		return true;

	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.severity_list_row, null);

			holder = new ViewHolder();

			holder.directionImg = (ImageView) convertView
					.findViewById(R.id.dir_image);
			holder.textLabel = (TextView) convertView
					.findViewById(R.id.text_label);
			holder.severityLabel = (ImageView) convertView
					.findViewById(R.id.list_image);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.typeImg = (ImageView) convertView.findViewById(R.id.type_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DataDrugInteractionResults it = getGroup(groupPosition);

		holder.textLabel.setText("\t\t" + it.getDisplayContent());
		
		
		// Levels -6 to -2 share the icons of 1 to 5, e.g. -4 shows ic_rank3; -1 or any level
		// outside -6 to 6 sets no image, so the view keeps what it showed before.
		switch (it.getSeverityLevel()) {
		case 0:
			holder.severityLabel
					.setImageResource(R.drawable.ic_rank0);
			break;
		case 1:
		case -6:
			holder.severityLabel
					.setImageResource(R.drawable.ic_rank1);
			break;
		case 2:
		case -5:
			holder.severityLabel
					.setImageResource(R.drawable.ic_rank2);
			break;
		case 3:
		case -4:
			holder.severityLabel
					.setImageResource(R.drawable.ic_rank3);
			break;
		case 4:
		case -3:
			holder.severityLabel
					.setImageResource(R.drawable.ic_rank4);
			break;
		case 5:
		case -2:
			holder.severityLabel
					.setImageResource(R.drawable.ic_rank5);
			break;
		case 6:
			holder.severityLabel
					.setImageResource(R.drawable.ic_rank6);
			break;
		}

		
		int imgId = it.GetDirectionImage();
		// A negative id means there is no direction icon; INVISIBLE, unlike GONE, keeps the icon's
		// space so the text stays aligned.
		if (imgId > -1) {
			holder.directionImg
					.setImageResource(imgId);
			holder.directionImg.setVisibility(ImageView.VISIBLE);
		} else {
			holder.directionImg.setVisibility(ImageView.INVISIBLE);
		}

		
		if (isExpanded || ObmemexAndroid.isInteractionsExpandAll) {
			holder.img.setImageResource(R.drawable.ic_expand);
		} else {
			holder.img.setImageResource(R.drawable.ic_collapse);
		}

		// Expanding from inside getGroupView relies on parent being an ExpandableListView, which
		// the cast requires.
		if (ObmemexAndroid.isInteractionsExpandAll) {
			((ExpandableListView) parent).expandGroup(groupPosition);
		}
		
		if (it.intType == 5) {
			holder.typeImg.setImageResource(R.drawable.ic_interaction_genomic);
		} else {
			holder.typeImg.setImageResource(R.drawable.ic_interaction_drug);
		}
		
		return convertView;

	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;

	}

}
