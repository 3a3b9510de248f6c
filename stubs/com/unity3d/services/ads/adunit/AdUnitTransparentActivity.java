// Stand-in for the ad SDK's transparent ad unit screen (see AdUnitActivity).
package com.unity3d.services.ads.adunit;

public class AdUnitTransparentActivity extends AdUnitActivity {
}
