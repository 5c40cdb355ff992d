/*
 * Carries one USER_COMMENTS row: five text columns plus int_id for _id. The no-argument
 * constructor sets int_id to -1 and prod to an empty string, while the five-argument constructor
 * leaves int_id at 0.
 */
package obmemex.androidR.usercomments;

import obmemex.androidR.ObmemexData;

public class UserComment  extends ObmemexData
{
	public String app;
	public String ids;
	public String names;
	public String comment;
	public String prod;
	public int int_id;
	
	public UserComment()
	{
		initialize();
	}
	
	public UserComment(String a, String i, String n, String c, String p)
	{
		app = a;
		ids = i;
		names = n;
		comment = c;
		prod = p;
	}
	
	@Override
	public void initialize()
	{
		int_id = -1;
		prod = "";
	}

	@Override
	public boolean updateField(String nodeName, String valueString)
	{
		return true;
	}
	
}
