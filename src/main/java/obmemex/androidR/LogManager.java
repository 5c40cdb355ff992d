/*
 * Keeps an in-memory log of the latest 100 messages, each stamped when it is created and printed
 * as time, source and text on one line.
 */
package obmemex.androidR;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class LogManager {
	private Vector<LogMessage> vectorMessages;
	class LogMessage {
		String strFrom;
		String strMessage;
		Date timestamp;
		LogMessage(String from, String message) {
			strFrom = from;
			strMessage = message;
			timestamp = new Date();
		}
		public String toString() {
			// "HH" is a 24-hour clock, so 9:00 and 21:00 print differently.
			return (new SimpleDateFormat("HH:mm:ss", Locale.ROOT)).format(timestamp) + " "+ strFrom + ": "+strMessage+ "\n";
		}
	}
	public LogManager() {
		vectorMessages = new Vector<LogMessage>();
	}
	
	public void add(String from, String message) {
		try {
			LogMessage lm = new LogMessage(from, message);
			vectorMessages.add(lm);
			// When the 101st message arrives, the oldest is dropped, so at most 100 are held; any
			// exception is swallowed, so add never throws.
			if (vectorMessages.size()>100) {
				vectorMessages.remove(0);
			}
		} catch (Exception e) {
			
		}
	}
	
	public String toString() {
		return vectorMessages.toString();
	}
	
	public Vector<LogMessage> getLog() {
		// Returns the live vector, so changes made by the caller alter this log.
		return vectorMessages;
	}
}
