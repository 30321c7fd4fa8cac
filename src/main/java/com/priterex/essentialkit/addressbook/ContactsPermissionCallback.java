/*
 * Adapts a permission outcome to a contacts-permission listener. A grant calls onSuccess. A denial
 * reports PermissionDenied with the ACCESS_DENIED string, read through the address book's context.
 */
package com.priterex.essentialkit.addressbook;

import com.priterex.essentialkit.utilities.ResourcesUtil;
import com.priterex.essentialkit.utilities.common.ErrorInfo;
import com.priterex.essentialkit.utilities.helpers.interfaces.IPermissionRequestCallback;

public final class ContactsPermissionCallback implements IPermissionRequestCallback {
    public final AddressBook addressBook;
    public final IAddressBookHandler.IRequestContactsPermissionListener listener;

    public ContactsPermissionCallback(AddressBook addressBook, IAddressBookHandler.IRequestContactsPermissionListener listener) {
        this.addressBook = addressBook;
        this.listener = listener;
    }

    @Override
    public final void onPermissionGrant() {
        this.listener.onSuccess();
    }

    @Override
    public final void onPermissionDeny() {
        // The listener is called without a null check, so it must be non-null.
        this.listener.onFailure(new ErrorInfo(AddressBookErrorCode.PermissionDenied, ResourcesUtil.getString(this.addressBook.context, "ACCESS_DENIED")));
    }
}
