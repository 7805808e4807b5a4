/*
 * Shows the activity_aftercall layout and does nothing else; it keeps no state and handles no
 * input.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.os.Bundle;

import com.vmax.dialer.app.R;

public class AfterCall extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftercall);
    }
}
