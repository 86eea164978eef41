/*
 * Opens a screen that adds nothing to BaseTopBarActivity except the inherited onCreate.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.os.Bundle;

public class MapActivity extends BaseTopBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
