/*
 * Backs a list of Suite products, drawing each row from dma_list_item with a product image and a
 * status label. Products with a bundled drawable are shown through Glide. Products still holding
 * the new_product placeholder look for a PNG named by their id under ProdImages, and when none
 * exists they start an ImportProductImage with imageDLHandler. That handler calls
 * notifyDataSetChanged, which sets reloadWS, so the next placeholder row drawn without a file
 * shows the placeholder instead of starting another download. Rows are read from the list passed
 * in, so changes to it appear after a refresh.
 */
package obmemex.androidR.products;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import obmemex.android.R;

public class ProductAdapter extends ArrayAdapter<Suite>{

    private Context mContext;
    private ArrayList<Suite> products;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter; the message contents are ignored and any message just redraws the list.
     */
    private Handler imageDLHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            notifyDataSetChanged();
        }
    };
    /**
     * Set by notifyDataSetChanged and cleared by the first placeholder row drawn afterwards,
     * whether or not that row's file exists.
     */
    private boolean reloadWS;

    public ProductAdapter(Context c, int layoutResourceId, ArrayList<Suite> prods)
    {
        super(c, layoutResourceId, prods);
        mContext = c;
        products = prods;
        reloadWS = false;
    }

    @Override
    public int getCount()
    {
        return products.size();
    }

    @Override
    public Suite getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int index)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View grid;

        if(convertView == null)
        {
            ImageView imageView = new ImageView(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.dma_list_item, null);
            imageView.setPadding(4, 4, 4, 4);
        }
        else
        {
            grid = (View)convertView;
        }
        Suite product = products.get(position);
        ImageView iView = (ImageView)grid.findViewById(R.id.product_image);
        // Only suites whose id has no bundled drawable in Suite keep new_product, and only those
        // take the downloaded-file and download path.
        if(product.image == R.drawable.new_product)
        {
            File f = new File(getProdFilename(product.id));
            if(f.exists() || reloadWS)
            {
                reloadWS = false;
                if(f.exists())
                {
                    iView.setImageURI(Uri.fromFile(f));
                }
                else
                {
                    Glide.with(grid).load(product.image).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(iView);
                }
            }
            else
            {
                // Image not cached yet: download it, the handler refreshes the list when done
                ImportProductImage ipi = new ImportProductImage(mContext, product.id, imageDLHandler);
                try
                {
                    ipi.begin();
                }
                catch(Exception e)
                {
                    // If the download cannot be started, the row falls back to the placeholder
                    // drawable.
                    Glide.with(grid).load(product.image).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(iView);
                }
            }
        }
        else
        {
            Glide.with(grid).load(product.image).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(iView);
        }

        TextView tView = (TextView)grid.findViewById(R.id.product_text);


        // These checks run in order and do not exclude each other. For example, a PTPL suite with
        // installed 0 first gets "tap to download" and half alpha, and then the next block clears
        // the text and restores full alpha.
        if(product.installed == 0)
        {
            tView.setText("tap to download");
            tView.setTextColor(Color.WHITE);
            iView.setAlpha(0.5f);
        }
        if(product.installed == 1 || product.id.equalsIgnoreCase("PTPL"))
        {
            tView.setText("");
            iView.setAlpha(1.0f);
        }
        if(product.installed == 2)
        {
            tView.setText("error");
            tView.setTextColor(Color.WHITE);
            iView.setAlpha(0.5f);
        }
        if(product.installed == 3)
        {
            tView.setText("expired");
            tView.setTextColor(Color.WHITE);
            iView.setAlpha(0.5f);
        }
        // The background is reset on every row so that a reused view never keeps the SETTINGS
        // colour.
        grid.setBackgroundColor(0xFF0075A8);
        if(product.id.equals("SETTINGS"))
        {
            grid.setBackgroundColor(0xFF525252);
        }

        return grid;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The flag is set before the superclass refresh so that the redraw it triggers already
        // sees it.
        reloadWS = true;
        super.notifyDataSetChanged();
    }

    /**
     * For example, "AHDI" gives "data/data/obmemex.android/ProdImages/AHDI.png". The directory is
     * created on every call, and the mkdirs result is ignored.
     */
    private String getProdFilename(String id)
    {
        String imgName = id + ".png";
        String path = "data/data/obmemex.android/ProdImages/";
        new File(path).mkdirs();
        return path + imgName;
    }
}
