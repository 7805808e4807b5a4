/*
 * Login screen that always hides the opcode field and copies the "op" manifest meta-data into the
 * OPCODE preference once the parent setup has run.
 */
package com.selsafen.ui2;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

public class StartActivityWrapper extends StartActivity {

	public static String PREF_SEMIPLATINUM = "semiplatinum";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The parent onCreate has already read OPCODE, so the value written here only takes effect
		// on later reads. The "op" key must exist, or op.toString() throws.
		opcodeInput.setVisibility(View.GONE);
		try {
			ApplicationInfo appInfo = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			Object op = appInfo.metaData.get("op");
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = sp.edit();
			editor.putString(StartActivity.OPCODE, op.toString());
			editor.commit();
			editor.apply();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
}
