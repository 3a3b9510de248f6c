/*
 * Gson maps the JSON keys switch and val onto a flag and an int. Instances compare by both fields.
 */
package com.jaldevel.drive.util;

import com.google.gson.annotations.SerializedName;

public final class VipVideoSpeedConfig {
    @SerializedName("switch")
    private boolean enabled;
    @SerializedName("val")
    private int value;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final int getValue() {
        return this.value;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VipVideoSpeedConfig)) {
            return false;
        }
        VipVideoSpeedConfig that = (VipVideoSpeedConfig) other;
        // Equality needs both fields to match. A subclass instance can still pass the instanceof
        // test.
        if (this.enabled != that.enabled) {
            return false;
        }
        return this.value == that.value;
    }

    @Override
    public int hashCode() {
        // The flag counts as 1 or 0 and is multiplied by 31 before the value's hash is added. For
        // example, enabled with value 5 gives 1*31+5 = 36.
        int result = this.enabled ? 1 : 0;
        return result * 31 + Integer.hashCode(this.value);
    }

    @Override
    public String toString() {
        return "VipVideoSpeedConfig(switch=" + this.enabled + ", value=" + this.value + ")";
    }
}
