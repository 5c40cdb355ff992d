package obmemex.androidR;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's persistent settings: string keys and values in one file beside the databases, so that
 * any class can read them without a Context. get returns null for a key that was never set.
 */
public class Properties {
	private static final String PROPERTIES_FILE = "data/data/obmemex.android/Obmemex.properties";

	public String get(String key) {
		return load().getProperty(key);
	}

	public String get(String key, String def) {
		return load().getProperty(key, def);
	}

	public void set(String key, String value) {
		store(key, value);
	}

	/** One reader or writer of the file at a time, whatever the instance. */
	private static synchronized void store(String key, String value) {
		java.util.Properties properties = load();
		if (value == null)
			properties.remove(key);
		else
			properties.setProperty(key, value);
		File file = new File(PROPERTIES_FILE);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static synchronized java.util.Properties load() {
		java.util.Properties properties = new java.util.Properties();
		File file = new File(PROPERTIES_FILE);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return properties;
	}
}
