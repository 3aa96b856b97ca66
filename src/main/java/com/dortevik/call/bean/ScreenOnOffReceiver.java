/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package com.dortevik.call.bean;

public class ScreenOnOffReceiver {
}
