package obmemex.androidR.home;

///////////////////////////////////////////////////////////////////////////////////////
//This object is used only for creating the home layout.  Takes in label and image 	 //
//of individual buttons to be formatted in the view								 	 //
///////////////////////////////////////////////////////////////////////////////////////
public class HomeTile
{
	public String name;
	public int image;
	
	/**
	 * Only nm and imgId are kept; tp is not stored.
	 */
	public HomeTile(String tp, String nm, int imgId)
	{
		name = nm;
		image = imgId;
	}
}
