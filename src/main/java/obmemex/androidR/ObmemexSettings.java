/*
 * The settings screen keeps no state of its own. Each control is set from the stored value, or
 * from its default when the key was never written, and its listener writes each change back at
 * once. The two illustration flags are also copied into ObmemexAndroid, because onCreate reads
 * them only once.
 */
package obmemex.androidR;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import obmemex.android.R;

/**
 * The settings screen: each control reads and writes the Properties key that the code using it
 * reads (AUTO_OPEN, DOWNLOAD_ILLS, DOWNLOAD_HD_ILLS, USE_SD, USAGE_SYNC, FONT_SIZE_INDEX).
 */
public class ObmemexSettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		setTitle("Settings");

		// Unset keys show AUTO_OPEN checked and the other boxes unchecked.
		bind(R.id.settings_auto_open, "AUTO_OPEN", "true");
		bind(R.id.settings_ills, "DOWNLOAD_ILLS", "false");
		bind(R.id.settings_hd_ills, "DOWNLOAD_HD_ILLS", "false");
		bind(R.id.settings_use_sd, "USE_SD", "false");
		bind(R.id.settings_usage_sync, "USAGE_SYNC", "false");

		Spinner fontSize = (Spinner) findViewById(R.id.settings_font_size);
		// The spinner position is stored as text; with no stored value the second entry is
		// selected.
		fontSize.setSelection(Integer.valueOf(new Properties().get("FONT_SIZE_INDEX", "1")));
		fontSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				new Properties().set("FONT_SIZE_INDEX", String.valueOf(position));
				new DisplayController().getFontSizeIndex();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void bind(int id, final String key, String def) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setChecked("true".equals(new Properties().get(key, def)));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Written as "true" or "false", the form that the "true".equals reads above and
				// elsewhere expect.
				new Properties().set(key, String.valueOf(checked));
				// ProductImportThread reads the download flags from ObmemexAndroid
				if (key.equals("DOWNLOAD_ILLS"))
					ObmemexAndroid.downloadIlls = checked;
				else if (key.equals("DOWNLOAD_HD_ILLS"))
					ObmemexAndroid.downloadHDIlls = checked;
			}
		});
	}
}
