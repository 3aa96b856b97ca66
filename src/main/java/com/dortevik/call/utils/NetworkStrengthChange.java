/*
 * Carries one measured speed value from the speed-test service to EventBus subscribers; the value
 * is fixed when the event is built.
 */
package com.dortevik.call.utils;

public class NetworkStrengthChange {
    private double networkStrength;

    public NetworkStrengthChange(double networkStrength) {
        this.networkStrength = networkStrength;
    }

    public double getNetworkStrength() {
        return networkStrength;
    }
}
