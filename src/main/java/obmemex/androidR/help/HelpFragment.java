/*
 * Shows the bundled help page in a WebView and opens linked PNG images in a separate image viewer
 * fragment. onCreateView inflates the layout, sets LinkAction as the WebView client, applies the
 * display settings and loads the asset page. LinkAction then handles each navigation and passes
 * image URLs to changeFrag. canGoBack and goBack let the host pass back presses to the WebView's
 * own history.
 */
package obmemex.androidR.help;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obmemex.android.R;
import obmemex.androidR.content.ImageViewerPage;
import obmemex.androidR.fragments.ObmemexFragment;

public class HelpFragment extends ObmemexFragment
{
    private WebView webView;

    /**
     * Handles link clicks: returning true tells the WebView the app has dealt with the URL, so it
     * is not loaded in place; returning false lets the WebView navigate as usual.
     */
    class LinkAction extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Matches ".png" anywhere after the first character, so a link ending in "/a.png"
            // opens the image viewer; a URL without ".png", or one starting with it, loads in the
            // WebView.
            if (url.indexOf(".png")>0)
            {
                ObmemexFragment fragIVV = new ImageViewerPage();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                fragIVV.setArguments(bundle);

                changeFrag(fragIVV, "Image");
                return true;
            }
            else
                return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.content_popout, container, false);

        getActivity().setTitle("Help");
        webView = (WebView) rootView.findViewById(R.id.content);
        if (webView!=null)
        {
            webView.setWebViewClient(new LinkAction());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            float density = getResources().getDisplayMetrics().density;
            Log.i("device density", "" + density);
            // The initial scale is a percentage, so density 2.0 gives 200. It is set only on API
            // 21 and later; older devices rely on the wide viewport and overview settings alone.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                int scaleVal = (int) (density * 100);
                webView.setInitialScale(scaleVal);
            }

            String url = "file:///android_asset/default.htm";

            webView.loadUrl(url);
        }

        return rootView;
    }

    public boolean canGoBack()
    {
        return webView.canGoBack();
    }

    public void goBack()
    {
        webView.goBack();
    }
}
