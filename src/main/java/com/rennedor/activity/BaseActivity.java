package com.rennedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Shows the activity in the language chosen on LangugaeActivity: the code saved under "lang" and
 * the region under "DefaultRegion" replace the system locale before any view is made. With no
 * choice saved the system language stays.
 */
public class BaseActivity extends Activity {

	@Override
	protected void attachBaseContext(Context newBase) {
		String language = newBase.getSharedPreferences("lang", MODE_PRIVATE).getString("lang", "");
		if (language.length() == 0) {
			super.attachBaseContext(newBase);
			return;
		}
		String region = newBase.getSharedPreferences("DefaultRegion", MODE_PRIVATE).getString("DefaultRegion", "");
		Configuration config = new Configuration(newBase.getResources().getConfiguration());
		config.setLocale(new Locale(language, region));
		super.attachBaseContext(newBase.createConfigurationContext(config));
	}
}
