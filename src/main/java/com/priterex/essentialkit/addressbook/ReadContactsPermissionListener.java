/*
 * Continues a read once permission is settled. On grant it starts a new thread that runs
 * readContactsInBackground with the saved options and listener, so results arrive off the calling
 * thread. On denial it forwards the error when a listener exists.
 */
package com.priterex.essentialkit.addressbook;

import com.priterex.essentialkit.utilities.common.ErrorInfo;

public final class ReadContactsPermissionListener implements IAddressBookHandler.IRequestContactsPermissionListener {
    public final AddressBook addressBook;
    public final AddressBookReadOptions options;
    public final IAddressBookHandler.IReadContactsListener listener;

    public ReadContactsPermissionListener(AddressBook addressBook, AddressBookReadOptions options, IAddressBookHandler.IReadContactsListener listener) {
        this.addressBook = addressBook;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public final void onSuccess() {
        new Thread(() -> this.addressBook.readContactsInBackground(this.options, this.listener)).start();
    }

    @Override
    public final void onFailure(ErrorInfo error) {
        if (this.listener != null) {
            this.listener.onFailure(error);
        }
    }
}
