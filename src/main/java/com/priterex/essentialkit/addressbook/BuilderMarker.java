/*
 * Type of the ignored second argument of AddressBookContact's public constructor.
 */
package com.priterex.essentialkit.addressbook;

public abstract class BuilderMarker {
}
