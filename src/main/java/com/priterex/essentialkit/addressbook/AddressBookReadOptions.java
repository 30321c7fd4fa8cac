/*
 * Paging and filter settings; limit -1 disables paging, and constraints is decoded by EnumSetUtil.
 */
package com.priterex.essentialkit.addressbook;

public class AddressBookReadOptions {
    public int limit = -1;
    public int offset = 0;
    public long constraints = -1;
}
