/*
 * Plain data holder for a news item: its id, read flag, subject and body.
 */
package obmemex.androidR;

class NewsStory {

	public int id;
	public boolean wasRead;
	public String Body;
	public String Subject;
}
