package obmemex.androidR.cme;

import obmemex.androidR.fragments.ObmemexFragment;

/**
 * The CME screen.
 */
public class CMEFragment extends ObmemexFragment {
}
