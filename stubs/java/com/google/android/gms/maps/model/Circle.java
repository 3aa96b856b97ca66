// Stand-in for Google Play services maps (not in the build: it needs the Play services app):
// a circle kept by the GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    final CircleOptions options;

    /** The map hands in its list of circles; remove() takes this one out of it. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
