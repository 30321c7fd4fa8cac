/*
 * Codes that listeners receive: PermissionDenied on denial, Unknown on query failure.
 */
package com.priterex.essentialkit.addressbook;

public enum AddressBookErrorCode {
    Unknown,
    PermissionDenied
}
