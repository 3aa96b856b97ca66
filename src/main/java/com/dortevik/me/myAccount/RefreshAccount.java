/*
 * Empty public class with no members, so an instance carries no data.
 */
package com.dortevik.me.myAccount;

public class RefreshAccount {
}
