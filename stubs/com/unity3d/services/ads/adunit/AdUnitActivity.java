// Stand-in for the ad SDK's full-screen ad unit screen; the ad service itself is not part of this
// program, so the screen shows a plain placeholder where the ad would be.
package com.unity3d.services.ads.adunit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AdUnitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView placeholder = new TextView(this);
        placeholder.setText("Ad unit (ad service stand-in)");
        setContentView(placeholder);
    }
}
