// Stand-in for Google Play services location (not in the build: it needs the Play services app):
// a circular region kept by the GeofencingClient stand-in.
package com.google.android.gms.location;

public final class Geofence {
    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expiration;
    final int transitionTypes;
    final int loiteringDelay;

    private Geofence(Builder b) {
        requestId = b.requestId;
        latitude = b.latitude;
        longitude = b.longitude;
        radius = b.radius;
        expiration = b.expiration;
        transitionTypes = b.transitionTypes;
        loiteringDelay = b.loiteringDelay;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expiration = NEVER_EXPIRE;
        private int transitionTypes;
        private int loiteringDelay;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            expiration = millis;
            return this;
        }

        public Builder setTransitionTypes(int types) {
            transitionTypes = types;
            return this;
        }

        public Builder setLoiteringDelay(int millis) {
            loiteringDelay = millis;
            return this;
        }

        /**
         * Play services also rejects a missing circular region or an unset expiration. This build
         * checks only the request ID and the transition types, and expiration defaults to
         * NEVER_EXPIRE here rather than being required.
         */
        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            if (transitionTypes == 0) throw new IllegalArgumentException("Transitions types not set.");
            return new Geofence(this);
        }
    }
}
