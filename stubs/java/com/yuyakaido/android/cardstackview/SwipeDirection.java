// Stand-in for CardStackView 1.x (no served version).
package com.yuyakaido.android.cardstackview;

public enum SwipeDirection {
    Left, Right, Top, Bottom
}
