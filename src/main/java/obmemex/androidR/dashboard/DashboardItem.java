package obmemex.androidR.dashboard;

/**
 * One entry of the dashboard drawer: its title, icon and DASH_ id.
 */
public class DashboardItem {
	private String title;
	private int icon;
	private int id;
	private String count = "0";
	private boolean isCounterVisible = false;

	public DashboardItem(String title, int icon, int id) {
		this.title = title;
		this.icon = icon;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public boolean getCounterVisibility() {
		return isCounterVisible;
	}

	public String getCount() {
		return count;
	}
}
