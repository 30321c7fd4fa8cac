package com.priterex.essentialkit.addressbook;

import com.priterex.essentialkit.utilities.common.ErrorInfo;

import java.util.List;

public interface IAddressBookHandler {

    public interface IReadContactsListener {
        /**
         * nextOffset is the offset for the next page, or -1 when no more contacts remain.
         */
        void onSuccess(List<AddressBookContact> contacts, int nextOffset);

        void onFailure(ErrorInfo errorInfo);
    }

    public interface IRequestContactsPermissionListener {
        void onSuccess();

        void onFailure(ErrorInfo errorInfo);
    }
}
