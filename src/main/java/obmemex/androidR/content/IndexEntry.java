package obmemex.androidR.content;

/**
 * A search suggestion: its title, the page it opens and its PRODUCT_INDEX type.
 */
public class IndexEntry {
	public String title;
	public String url;
	public String type;

	public IndexEntry(String title, String url, String type) {
		this.title = title;
		this.url = url;
		this.type = type;
	}

	@Override
	public String toString() {
		return title;
	}
}
