/*
 * Plain holder for one update entry: code, version, date and message.
 */
package obmemex.androidR.products;

import java.util.Date;

public class UpdateInfo {

	public String code;
	public String version;
	public Date date;
	public String message;
	public UpdateInfo() {}
	public UpdateInfo(String c, String ver, Date d, String msg) {
		code = c;
		version = ver;
		date = d;
		message = msg;
	}

}
