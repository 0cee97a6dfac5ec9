package com.rennedor.activity;

import android.os.Bundle;

import com.molink.john.scopecam.R;

/**
 * The settings screen: ViewPageActivity opened on its settings page, so that hasSetResolution is
 * the flag ViewPageActivity keeps.
 */
public class SetActivity extends ViewPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.tv_item_three).performClick();
	}
}
