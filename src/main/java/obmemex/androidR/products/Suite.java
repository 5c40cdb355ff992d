/*
 * Describes one product for the adapters: a code in id, a display name, an installed status and a
 * drawable resource chosen from the code. setImage fixes the drawable once in either constructor,
 * so changing id later leaves image unchanged. ProductAdapter reads installed as 0 to 3 and treats
 * the new_product drawable as its cue to fetch a downloaded image.
 */
package obmemex.androidR.products;

import obmemex.android.R;

public class Suite
{
    /**
     * Drawable resource id; new_product marks a code that has no bundled picture.
     */
    public int image;
    public String id;
    private String name;
    /**
     * Status read by ProductAdapter; the two-argument constructor leaves it at 0, which is shown
     * as "tap to download".
     */
    public int installed;

    public Suite(String code, String name, int installed)
    {
        id = code;
        this.name = name;
        this.installed = installed;
        setImage();
    }

    public Suite(String code, String name)
    {
        id = code;
        this.name = name;
        setImage();
    }

    /**
     * Starts from new_product and then compares id against each known code with exact,
     * case-sensitive equals. The codes are distinct, so at most one branch assigns. For example,
     * "TNMP" yields tnmp, while "tnmp" or an unlisted code keeps new_product. A null id throws on
     * the first comparison.
     */
    private void setImage() {
        image = R.drawable.new_product;
        if(id.equals("AHDI"))
        {
            image = R.drawable.ahdi;
        }
        if(id.equals("AHFS"))
        {
            image = R.drawable.ahfs;
        }
        if(id.equals("AHPP"))
        {
            image = R.drawable.ahpp;
        }
        if(id.equals("DICP"))
        {
            image = R.drawable.dicp;
        }
        if(id.equals("EMOB"))
        {
            image = R.drawable.emob;
        }
        if(id.equals("EMPD"))
        {
            image = R.drawable.empd;
        }
        if(id.equals("PDXP"))
        {
            image = R.drawable.pdxp;
        }
        if(id.equals("PLCC"))
        {
            image = R.drawable.plcc;
        }
        if(id.equals("PLED"))
        {
            image = R.drawable.pled;
        }
        if(id.equals("PLGR"))
        {
            image = R.drawable.plgr;
        }
        if(id.equals("PLLC"))
        {
            image = R.drawable.pllc;
        }
        if(id.equals("PLMS"))
        {
            image = R.drawable.plms;
        }
        if(id.equals("PLON"))
        {
            image = R.drawable.plon;
        }
        if(id.equals("PLPC"))
        {
            image = R.drawable.plpc;
        }
        if(id.equals("PLRN"))
        {
            image = R.drawable.plrn;
        }
        if(id.equals("PLSN"))
        {
            image = R.drawable.plsn;
        }
        if(id.equals("PTXP"))
        {
            image = R.drawable.ptxp;
        }
        if(id.equals("TLAB"))
        {
            image = R.drawable.tlab;
        }
        if(id.equals("TNCI"))
        {
            image = R.drawable.tnci;
        }
        if(id.equals("TNDC"))
        {
            image = R.drawable.tndc;
        }
        if(id.equals("TNEP"))
        {
            image = R.drawable.tnep;
        }
        if(id.equals("TNHC"))
        {
            image = R.drawable.tnhc;
        }
        if(id.equals("TNMN"))
        {
            image = R.drawable.tnmn;
        }
        if(id.equals("TNMP"))
        {
            image = R.drawable.tnmp;
        }
        if(id.equals("TNNM"))
        {
            image = R.drawable.tnnm;
        }
        if(id.equals("TNTC"))
        {
            image = R.drawable.tntc;
        }
        if(id.equals("TNTI"))
        {
            image = R.drawable.tnti;
        }
        if(id.equals("TNWC"))
        {
            image = R.drawable.tnwc;
        }
        if(id.equals("TXRN"))
        {
            image = R.drawable.txrn;
        }
        if(id.equals("WMCR"))
        {
            image = R.drawable.wmcr;
        }
        if(id.equals("WMID"))
        {
            image = R.drawable.wmid;
        }
        if(id.equals("WMLP"))
        {
            image = R.drawable.wmlp;
        }
        if(id.equals("WMMP"))
        {
            image = R.drawable.wmmp;
        }
        if(id.equals("WMNN"))
        {
            image = R.drawable.wmnn;
        }
        if(id.equals("WMUU"))
        {
            image = R.drawable.wmuu;
        }
        if(id.equals("PVID"))
        {
            image = R.drawable.pvid;
        }
        if(id.equals("PTPL"))
        {
            image = R.drawable.ptpl;
        }
        if(id.equals("SETTINGS"))
        {
            image = R.drawable.settings;
        }
    }

    /**
     * Compares by id only. It takes a Suite rather than an Object, so it overloads Object.equals
     * instead of overriding it, and code that calls equals(Object), such as list lookups, does not
     * reach it.
     */
    public boolean equals(Suite p2)
    {
        return id.equals(p2.id);
    }
}
