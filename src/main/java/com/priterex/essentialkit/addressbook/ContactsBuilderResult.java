/*
 * One page of builders, with the row offset to resume from (-1 when no more remain) and an error
 * message that is null on success.
 */
package com.priterex.essentialkit.addressbook;

import java.util.ArrayList;
import java.util.List;

public final class ContactsBuilderResult {
    public final List<AddressBookContact.Builder> builders;
    public final int nextOffset;
    public final String error;

    public ContactsBuilderResult(ArrayList<AddressBookContact.Builder> builders, int nextOffset, String error) {
        this.builders = builders;
        this.nextOffset = nextOffset;
        this.error = error;
    }
}
