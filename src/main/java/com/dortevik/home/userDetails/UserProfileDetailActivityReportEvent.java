/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.dortevik.home.userDetails;

public class UserProfileDetailActivityReportEvent {
}
