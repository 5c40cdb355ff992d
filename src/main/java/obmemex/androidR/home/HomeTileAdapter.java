/*
 * Supplies the home grid with one ImageView per HomeTile and loads each tile's drawable resource
 * through Glide. The tile list is held by reference, so notifyDataSetChanged in HomeFragment
 * redraws from the same tiles. getView reuses convertView when the grid offers one and sets fixed
 * tile dimensions only on non-tablet devices.
 */
package obmemex.androidR.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;

///////////////////////////////////////////////////////////////////////////////////////
//This object is used only for creating the home layout.  Takes in label and image 	 //
//of individual buttons to be formatted in the view								 	 //
///////////////////////////////////////////////////////////////////////////////////////
class HomeTileAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * The same list object HomeFragment keeps in tiles, so grid positions match its onItemClick
     * lookups.
     */
    private ArrayList<HomeTile> suites;
    
    public HomeTileAdapter(Context c, ArrayList<HomeTile> Tiles )
    {
        mContext = c;
        suites = Tiles;
    }
    
    @Override
    public int getCount()
    {
        return suites.size();
    }

    @Override
    public HomeTile getItem(int position)
    {
        return suites.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView;
        // New views get their size and padding once; recycled views keep theirs and only receive a
        // new image.
        if (convertView == null)
        {
            imageView = new ImageView(mContext);
            // On tablets no layout params are set, so the grid's defaults apply.
            if (ObmemexAndroid.isTablet!=true)
            	imageView.setLayoutParams(new AbsListView.LayoutParams((int)mContext.getResources().getDimension(R.dimen.width_home), (int)mContext.getResources().getDimension(R.dimen.height_home)));
            imageView.setPadding(5, 5, 5, 5);
        } 
        else
        	imageView = (ImageView) convertView;
        
        // dontTransform skips Glide's scaling transformation, and DiskCacheStrategy.ALL caches
        // both source and decoded data, so redrawing the grid can reuse cached images.
        RequestBuilder<Drawable> request = Glide.with(mContext).load(suites.get(position).image).dontTransform();
        request.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        imageView.setAdjustViewBounds(true);

        return imageView;
    }   
}
