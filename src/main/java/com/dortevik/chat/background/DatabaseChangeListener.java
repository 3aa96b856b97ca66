/*
 * Callback through which background tasks deliver database results, tagged by request code.
 */
package com.dortevik.chat.background;

public interface DatabaseChangeListener {

    public void onDatabaseChange(Object object, int requestCode);
    public void onScroll();

}
