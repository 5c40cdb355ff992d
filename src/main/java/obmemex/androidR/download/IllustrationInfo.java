package obmemex.androidR.download;

/**
 * An illustration pack on the server: its path and size in bytes.
 */
public class IllustrationInfo {
	public String filePath;
	public long fileSize;

	public void initialize() {
		filePath = "";
		fileSize = 0;
	}
}
