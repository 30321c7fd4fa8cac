/*
 * Fields a contact must have for AddressBook to return it.
 */
package com.priterex.essentialkit.addressbook;

public enum AddressBookReadConstraints {
    MustIncludeName,
    MustIncludePhoneNumber,
    MustIncludeEmail
}
