/*
 * Holds one product-list entry that the XML import fills one element at a time through
 * updateField, resets with initialize between records, and orders by prodPos.
 */
package obmemex.androidR.download;

import obmemex.androidR.ObmemexData;

//Product list entry, filled field by field through updateField.
public class ProductImageData extends ObmemexData implements Comparable<ProductImageData>
{
	public String prodCode;
	public String prodTitle;
    public String prodPageURL;
    public String prodImageURL;
    public String prodImageLocal;
	public int prodPos;				//So list is always in the same order
	public boolean prodMrkt;

    public ProductImageData() {
        super();
        initialize();
    }

    public ProductImageData(String prodCode, String prodTitle, String prodPageURL, String prodImageURL, String prodImageLocal, int prodPos, boolean prodMrkt) {
        this.prodCode = prodCode;
        this.prodTitle = prodTitle;
        this.prodPageURL = prodPageURL;
        this.prodImageURL = prodImageURL;
        this.prodImageLocal = prodImageLocal;
        this.prodPos = prodPos;
        this.prodMrkt = prodMrkt;
    }

    @Override
    public void initialize() {
        prodCode = "";
        prodTitle = "";
        prodPageURL = "";
        prodImageURL = "";
        prodImageLocal = "";
        // -1 marks a position not yet read, so such entries sort ahead of position 0.
        prodPos = -1;
        prodMrkt = false;
    }

    @Override
    public boolean updateField(String elementName, String value) {
        // Element names match case-sensitively; unknown names change nothing, and no element sets
        // prodImageLocal.
        switch (elementName) {
            case "productCode":
                prodCode = value;
                break;
            case "productTitle":
                prodTitle = value;
                break;
            case "productPageUrl":
                prodPageURL = value;
                break;
            case "productImageUrl":
                prodImageURL = value;
                break;
            // No ProductLocalImage
            case "productPOS":
                // A non-numeric productPOS throws NumberFormatException out of this method.
                prodPos = Integer.parseInt(value.trim());
                break;
            case "productMrktOnly":
                // Only "true", in any letter case, gives true; any other text gives false.
                prodMrkt = Boolean.valueOf(value);  //Convert from string to boolean
                break;
            default:
                break;
        }
        // Reports success even for ignored element names.
        return true;
    }

    @Override
    public int compareTo(ProductImageData other) {
        // Subtraction gives the sign: positions 3 and 5 compare as -2, so lower positions sort
        // first.
        return(prodPos - other.prodPos);
    }

}
