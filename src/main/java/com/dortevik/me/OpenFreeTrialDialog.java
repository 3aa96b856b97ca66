/*
 * Package-private empty class with no fields or methods at all.
 */
package com.dortevik.me;

class OpenFreeTrialDialog {
}
