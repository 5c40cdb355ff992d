/*
 * Renders each diagnosis in a result list as one row with the diagnosis name and a severity rank
 * image. The name is styled as a blue underlined link only when the diagnosis has a non-empty URL,
 * is marked validLink, and the global product code is neither PTXP nor EMSE. Severity 1 adds bold
 * in either case. The rank image is chosen from the score string and loaded with Glide.
 */
package obmemex.androidR.ddx;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;
import obmemex.androidR.ObmemexAndroid;

class DDXResultAdapter extends MainAdapter<Diagnosis> {

    private LayoutInflater mInflater;

    /**
     * The list given here is handed to the superclass and also kept in myList, which getView reads
     * by position.
     */
    public DDXResultAdapter(Context context, int rsrc, ArrayList<Diagnosis> myList) {
        super(context, rsrc, myList);
        this.myList = myList;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Rows are recycled, so a new one is inflated only when none is offered; every field below
        // is set on each call so a reused row shows none of its previous item's values.
        if(convertView==null) {
            convertView = mInflater.inflate(R.layout.severity_list_row,null);
        }
        TextView iv = convertView.findViewById(R.id.text);
        ImageView im = convertView.findViewById(R.id.list_image);
        Diagnosis dx = myList.get(pos);
        // Example: URL "x", validLink true, product code "ABCD" and severity 1 give bold,
        // underlined blue text; the same diagnosis with product code "ptxp" takes the else branch
        // because the check ignores case, so it is only bold.
        if (dx.getURL().length() > 0 && !ObmemexAndroid.currentProductCode.equalsIgnoreCase("PTXP") && !ObmemexAndroid.currentProductCode.equalsIgnoreCase("EMSE") && dx.validLink) {
            if (dx.getSev() == 1) {
                iv.setText(Html.fromHtml("<b><u><font color='blue'>"+dx.toString()+"</font></u></b>"));
            } else {
                iv.setText(Html.fromHtml("<u><font color='blue'>"+dx.toString()+"</font></u>"));
            }
        } else {
            if (dx.getSev() == 1) {
                iv.setText(Html.fromHtml("<b>"+dx.toString()+"</b>"));
            } else {
                iv.setText(dx.toString());
            }
        }
        // A score of "c" maps to 6, which selects the rankc image; any other score is parsed as an
        // integer, so "3" selects rank3, a number outside 1 to 6 matches no case and leaves the
        // image view as it was, and a non-numeric string throws NumberFormatException.
        int score = dx.getScore().equals("c")? 6 : Integer.valueOf(dx.getScore());
        switch(score) {
            case 1:
                Glide.with(convertView)
                        .load(R.drawable.rank1)
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(im);
                // The content description lets screen readers announce the rank that the image
                // shows.
                im.setContentDescription("Severity level 1");
                break;
            case 2:
                Glide.with(convertView)
                        .load(R.drawable.rank2)
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(im);
                im.setContentDescription("Severity level 2");
                break;
            case 3:
                Glide.with(convertView)
                        .load(R.drawable.rank3)
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(im);
                im.setContentDescription("Severity level 3");
                break;
            case 4:
                Glide.with(convertView)
                        .load(R.drawable.rank4)
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(im);
                im.setContentDescription("Severity level 4");
                break;
            case 5:
                Glide.with(convertView)
                        .load(R.drawable.rank5)
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(im);
                im.setContentDescription("Severity level 5");
                break;
            case 6:
                Glide.with(convertView)
                        .load(R.drawable.rankc)
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(im);
                im.setContentDescription("Severity level cardinal");
                break;
        }

        return convertView;
    }
}
