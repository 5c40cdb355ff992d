/*
 * Grid adapter that shows each Suite as a fixed-size, centre-cropped ImageView loaded by Glide
 * from the suite's drawable. It reads the list it was given on every call.
 */
package obmemex.androidR.products;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import obmemex.android.R;

class SuiteAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<Suite> suites;

    public SuiteAdapter(Context c, ArrayList<Suite> list)
    {
        mContext = c;
        suites = list;
    }

    @Override
    public int getCount() { return suites.size(); }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public Suite getItem(int position)
    {
        return suites.get(position);
    }

    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent)
    {
        // A new TextView is built on every call, ignoring convertView, and it shows the row
        // position (for example "3") rather than anything about the suite.
        TextView v = new TextView(mContext);
        v.setTextColor(Color.BLACK);
        v.setText(String.valueOf(position));
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView;

        // Size, scale type and padding are set only on new views; reused views keep the values
        // given here.
        if(convertView == null)
        {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams((int)mContext.getResources().getDimension(R.dimen.width_home), (int)mContext.getResources().getDimension(R.dimen.height_home)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(5, 5, 5, 5);
        }
        else
        {
            imageView = (ImageView) convertView;
        }
        // Boxing the drawable id as an Integer makes Glide load it as a resource id.
        Glide.with(mContext).load(Integer.valueOf(suites.get(position).image)).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        return imageView;
    }
}
