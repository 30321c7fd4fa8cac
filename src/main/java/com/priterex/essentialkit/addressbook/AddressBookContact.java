/*
 * Holds one contact read from the address book, created only through its Builder, which
 * AddressBook fills field by field before calling build. The Builder starts the names as empty
 * strings and the lists as empty. build hands its fields, including the same list objects, to the
 * contact, and the getters return array copies of those lists.
 */
package com.priterex.essentialkit.addressbook;

import android.content.Context;
import android.net.Uri;

import com.priterex.essentialkit.utilities.common.Asset;

import java.util.ArrayList;

public class AddressBookContact {
    private String displayName;
    private String familyName;
    private String givenName;
    private String company;
    private ArrayList<String> phoneList;
    private ArrayList<String> emailList;
    private Asset profilePicture;

    public static class Builder {
        /**
         * Name fields start empty, but displayName and familyName store null if given null; only
         * givenName maps null to an empty string.
         */
        private String displayName = "";
        private String familyName = "";
        private String givenName = "";
        private String company;
        private ArrayList<String> phoneList;
        private ArrayList<String> emailList;
        private Asset profilePicture;

        public Builder() {
            this.phoneList = new ArrayList<>();
            this.emailList = new ArrayList<>();
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder familyName(String familyName) {
            this.familyName = familyName;
            return this;
        }

        public Builder givenName(String givenName) {
            this.givenName = givenName == null ? "" : givenName;
            return this;
        }

        /**
         * The type is accepted but not kept; only the number is stored, in insertion order, and
         * addEmail does the same for addresses.
         */
        public Builder addPhoneNumber(String number, int type) {
            this.phoneList.add(number);
            return this;
        }

        public Builder addEmail(String email, int type) {
            this.emailList.add(email);
            return this;
        }

        /**
         * Wraps the URI in an Asset built with the given context.
         */
        public Builder photo(Context context, Uri uri) {
            this.profilePicture = new Asset.Builder(context).withUri(uri).build();
            return this;
        }

        public Builder company(String company) {
            this.company = company;
            return this;
        }

        /**
         * Passes a null marker to the public two-argument constructor, which ignores it.
         */
        public AddressBookContact build() {
            return new AddressBookContact(this, null);
        }
    }

    /**
     * The defaults assigned first are all overwritten by the builder's values, so null names from
     * the builder reach the contact.
     */
    private AddressBookContact(Builder builder) {
        this.displayName = "";
        this.familyName = "";
        this.givenName = "";
        this.phoneList = new ArrayList<>();
        this.emailList = new ArrayList<>();
        this.displayName = builder.displayName;
        this.familyName = builder.familyName;
        this.givenName = builder.givenName;
        this.phoneList = builder.phoneList;
        this.profilePicture = builder.profilePicture;
        this.emailList = builder.emailList;
        this.company = builder.company;
    }

    public AddressBookContact(Builder builder, BuilderMarker builderMarker) {
        this(builder);
    }

    public String getCompanyName() {
        return this.company;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String[] getEmailAddresses() {
        return this.emailList.toArray(new String[this.emailList.size()]);
    }

    public String getFamilyName() {
        return this.familyName;
    }

    public String getGivenName() {
        return this.givenName;
    }

    public String[] getPhoneNumbers() {
        return this.phoneList.toArray(new String[this.phoneList.size()]);
    }

    public Asset getProfilePicture() {
        return this.profilePicture;
    }

    @Override
    public String toString() {
        // A null company or picture prints as "null".
        return "Given Name: " + getGivenName() + " Family Name: " + getFamilyName() + " Display Name: " + getDisplayName() + " Company: " + this.company + " Profile Picture: " + this.profilePicture + " Phone Numbers: " + String.join(",", getPhoneNumbers()) + " Email Addresses: " + String.join(",", getEmailAddresses()) + " ";
    }
}
