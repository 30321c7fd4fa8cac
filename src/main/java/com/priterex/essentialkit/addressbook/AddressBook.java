/*
 * Reads device contacts page by page once the READ_CONTACTS permission is granted. readContacts
 * asks for permission through a ContactsPermissionCallback; on grant,
 * ReadContactsPermissionListener starts a thread that runs readContactsInBackground. That method
 * queries visible contacts sorted by display name and fills one Builder per row from the row's
 * photo column and from the name, phone, email and organization rows of the data table. Rows that
 * fail the requested constraints are dropped, and the built contacts are reported with the offset
 * for the next page, which a second one-row query confirms exists.
 */
package com.priterex.essentialkit.addressbook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.priterex.essentialkit.utilities.ApplicationUtil;
import com.priterex.essentialkit.utilities.EnumSetUtil;
import com.priterex.essentialkit.utilities.Logger;
import com.priterex.essentialkit.utilities.PermissionUtil;
import com.priterex.essentialkit.utilities.ResourcesUtil;
import com.priterex.essentialkit.utilities.StringUtil;
import com.priterex.essentialkit.utilities.common.ErrorInfo;
import com.priterex.essentialkit.utilities.common.interfaces.IFeature;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AddressBook implements IFeature {
    static final Uri CONTACT_CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
    static final String ROOT_CONTACT_ID = "_id";
    static final String CONTACT_IN_VISIBLE_GROUP = "in_visible_group";
    static final String HAS_PHONE_NUMBER = "has_phone_number";
    static final Uri PHONE_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    static final String PHONE_CONTACT_ID = "contact_id";
    static final String PHONE_DISPLAY_NAME = "display_name";
    static final String PHONE_NUMBER = "data1";
    static final String PHONE_TYPE = "data2";
    static final Uri EMAIL_CONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    static final String EMAIL_CONTACT_ID = "contact_id";
    static final String EMAIL_DATA = "data1";
    static final String EMAIL_TYPE = "data2";
    static final String DISPLAY_NAME = "display_name";
    static final String FAMILY_NAME = "data3";
    static final String GIVEN_NAME = "data2";
    static final String ORGANISATION_COMPANY = "data1";
    static final String PHOTO_CONTENT_DIRECTORY = "photo";
    static final String PHOTO_URI = "photo_uri";
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/name";
    private static AddressBook INSTANCE = null;
    private static String permissionReason = null;
    Context context;

    /**
     * Probes with a one-row read that starts where the page ended. An unlimited read (limit -1) or
     * an exhausted one (offset -1) never has more. Example: a page of limit 10 ending at offset 30
     * asks for one contact at offset 30.
     */
    private boolean hasMoreContacts(int limit, int currentOffset, EnumSet<AddressBookReadConstraints> constraints) {
        boolean hasMore = false;
        if (limit != -1 && currentOffset != -1 && getContactsBuilderList(1, currentOffset, constraints).builders.size() > 0) {
            hasMore = true;
        }
        return hasMore;
    }

    /**
     * Runs on the worker thread. On success the next offset is passed only when the probe found
     * more, otherwise -1. A non-null error turns the whole page into a failure with the Unknown
     * code.
     */
    final void readContactsInBackground(AddressBookReadOptions options, IAddressBookHandler.IReadContactsListener listener) {
        int limit = options.limit;
        int offset = options.offset;
        EnumSet<AddressBookReadConstraints> constraints = EnumSetUtil.decode(options.constraints, AddressBookReadConstraints.class);
        ContactsBuilderResult contactsBuilderResult = getContactsBuilderList(limit, offset, constraints);
        boolean hasMore = hasMoreContacts(limit, contactsBuilderResult.nextOffset, constraints);
        Logger.debug("Total contacts : " + contactsBuilderResult.builders.size() + " Has more contacts: " + hasMore);
        if (listener != null) {
            List<AddressBookContact> contacts = new ArrayList<>();
            for (AddressBookContact.Builder contactBuilder : contactsBuilderResult.builders) {
                contacts.add(contactBuilder.build());
            }
            if (contactsBuilderResult.error == null) {
                listener.onSuccess(contacts, hasMore ? contactsBuilderResult.nextOffset : -1);
            } else {
                listener.onFailure(new ErrorInfo(AddressBookErrorCode.Unknown, contactsBuilderResult.error));
            }
        }
    }

    public void readContacts(AddressBookReadOptions options, IAddressBookHandler.IReadContactsListener listener) {
        ReadContactsPermissionListener permissionsListener = new ReadContactsPermissionListener(this, options, listener);
        requestPermission(permissionsListener);
    }

    /**
     * Reads everything in one page: limit -1 leaves LIMIT and OFFSET out of the sort string and
     * makes the reported next offset -1. The constraint value is set to 0 instead of the options
     * default of -1.
     */
    public void readContacts(IAddressBookHandler.IReadContactsListener listener) {
        AddressBookReadOptions options = new AddressBookReadOptions();
        options.limit = -1;
        options.constraints = 0L;
        readContacts(options, listener);
    }

    public AddressBook(Context context) {
        this.context = context;
    }

    /**
     * Takes the company from the first organization data row and returns false when the contact
     * has none.
     */
    private boolean extractCompanyName(String contactId, AddressBookContact.Builder builder) {
        String[] projection = {ORGANISATION_COMPANY};
        Cursor cursor = getCursorFor(contactId, "vnd.android.cursor.item/organization", projection, null);
        if (cursor.moveToFirst()) {
            String company = getCursorString(cursor, ORGANISATION_COMPANY);
            builder.company(company);
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Adds every email row and returns true if at least one exists; the type is passed on, but the
     * builder does not store it.
     */
    private boolean extractEmail(String contactId, AddressBookContact.Builder builder) {
        String[] projection = {EMAIL_DATA, EMAIL_TYPE};
        Cursor cursor = getCursorFor(contactId, "vnd.android.cursor.item/email_v2", projection, null);
        boolean hasEmails = cursor.getCount() > 0;
        while (cursor.moveToNext()) {
            String email = getCursorString(cursor, EMAIL_DATA);
            int type = getCursorInt(cursor, EMAIL_TYPE);
            builder.addEmail(email, type);
        }
        cursor.close();
        return hasEmails;
    }

    /**
     * Uses the first structured-name row, ordered by given name. Display and family names may come
     * back null from getCursorString and are stored as null.
     */
    private boolean extractNames(String contactId, AddressBookContact.Builder builder) {
        String[] projection = {DISPLAY_NAME, FAMILY_NAME, GIVEN_NAME};
        Cursor cursor = getCursorFor(contactId, CONTENT_ITEM_TYPE, projection, GIVEN_NAME);
        if (cursor.moveToFirst()) {
            String displayName = getCursorString(cursor, DISPLAY_NAME);
            String familyName = getCursorString(cursor, FAMILY_NAME);
            String givenName = getCursorString(cursor, GIVEN_NAME);
            builder.displayName(displayName);
            builder.familyName(familyName);
            builder.givenName(givenName);
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    private boolean extractPhoneNumbers(String contactId, AddressBookContact.Builder builder) {
        String[] projection = {PHONE_NUMBER, PHONE_TYPE};
        Cursor cursor = getCursorFor(contactId, "vnd.android.cursor.item/phone_v2", projection, null);
        boolean hasNumbers = cursor.getCount() > 0;
        while (cursor.moveToNext()) {
            String number = getCursorString(cursor, PHONE_NUMBER);
            int type = getCursorInt(cursor, PHONE_TYPE);
            builder.addPhoneNumber(number, type);
        }
        cursor.close();
        return hasNumbers;
    }

    /**
     * Reads the photo URI from the contact row itself, so no extra query is needed; an empty or
     * missing value leaves the picture unset.
     */
    private boolean extractPhotoUri(Cursor cursor, AddressBookContact.Builder builder) {
        String photoUriString = getCursorString(cursor, PHOTO_URI);
        boolean result = false;
        if (!StringUtil.isNullOrEmpty(photoUriString)) {
            builder.photo(this.context, Uri.parse(photoUriString));
            result = true;
        }
        return result;
    }

    /**
     * Returns the builders that pass the constraints, together with the raw row offset to resume
     * from. nextOffset counts every scanned row, accepted or not, so with constraints it can run
     * ahead of the number of contacts returned. Exceptions are caught and returned as the error
     * message, along with any builders gathered so far.
     */
    private ContactsBuilderResult getContactsBuilderList(int limit, int offset, EnumSet<AddressBookReadConstraints> constraints) {
        String error = null;
        ArrayList<AddressBookContact.Builder> contactsBuilders = new ArrayList<>();
        int nextOffset = offset;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = this.context.getContentResolver();
            String[] projection = {ROOT_CONTACT_ID, PHOTO_URI};
            String sortByString = getSortByString(limit, offset, constraints);
            cursor = contentResolver.query(CONTACT_CONTENT_URI, projection, "in_visible_group = '1'", null, sortByString);
            if (cursor.moveToFirst()) {
                int fetchedContacts = 0;
                while (true) {
                    // Incremented before the checks so that rejected rows still advance the resume
                    // point. Example: offset 0, limit 2, row A rejected, rows B and C accepted
                    // gives nextOffset 3.
                    nextOffset++;
                    AddressBookContact.Builder contactBuilder = new AddressBookContact.Builder();
                    String contactId = getCursorString(cursor, ROOT_CONTACT_ID);
                    extractPhotoUri(cursor, contactBuilder);
                    // The tests run left to right and stop early: names are always queried, phones
                    // only if the name test passed, and email only if both passed. Data gathered
                    // for a rejected row is discarded with its builder.
                    if ((extractNames(contactId, contactBuilder) || !constraints.contains(AddressBookReadConstraints.MustIncludeName)) && ((extractPhoneNumbers(contactId, contactBuilder) || !constraints.contains(AddressBookReadConstraints.MustIncludePhoneNumber)) && (extractEmail(contactId, contactBuilder) || !constraints.contains(AddressBookReadConstraints.MustIncludeEmail)))) {
                        extractCompanyName(contactId, contactBuilder);
                        contactsBuilders.add(contactBuilder);
                        fetchedContacts++;
                        // With limit -1 this never breaks, so the whole cursor is read.
                        if (limit != -1 && fetchedContacts >= limit) {
                            break;
                        }
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
                // A short page means the cursor ran out. Example: limit 10 with 7 contacts found
                // gives -1. With limit -1 this test is never true, but hasMoreContacts then
                // ignores the offset.
                if (fetchedContacts < limit) {
                    nextOffset = -1;
                }
            } else {
                nextOffset = -1;
            }
            System.gc();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e.getMessage();
            Logger.error(error);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return new ContactsBuilderResult(contactsBuilders, nextOffset, error);
    }

    /**
     * Looks up the rows of one mimetype for one contact in the shared data table, passing both
     * values as selection arguments.
     */
    private Cursor getCursorFor(String contactId, String type, String[] columns, String orderBy) {
        ContentResolver contentResolver = this.context.getContentResolver();
        String[] selectionArgs = {contactId, type};
        return contentResolver.query(ContactsContract.Data.CONTENT_URI, columns, "contact_id = ? AND mimetype = ?", selectionArgs, orderBy);
    }

    private int getCursorInt(Cursor cursor, String key) {
        int columnIndex = cursor.getColumnIndex(key);
        return cursor.getInt(columnIndex);
    }

    /**
     * Returns null when the column is absent, the value is null, or reading throws, so every
     * caller must accept null.
     */
    private String getCursorString(Cursor cursor, String key) {
        String result = null;
        try {
            int columnIndex = cursor.getColumnIndex(key);
            if (columnIndex != -1) {
                result = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Paging is appended to the sort order; with constraints all rows past the offset are read and filtered here.
    private String getSortByString(int limit, int offset, EnumSet<AddressBookReadConstraints> constraints) {
        // Example: limit 10, offset 20 and no constraints gives "display_name ASC LIMIT 10 OFFSET
        // 20". The same call with a constraint gives "display_name ASC LIMIT -1 OFFSET 20", and
        // limit -1 gives only "display_name ASC".
        StringBuilder sb = new StringBuilder();
        sb.append(DISPLAY_NAME + " ASC");
        if (limit != -1) {
            if (constraints.isEmpty()) {
                sb.append(" LIMIT " + limit + " OFFSET " + offset);
            } else {
                sb.append(" LIMIT -1 OFFSET " + offset);
            }
        }
        return sb.toString();
    }

    @Override
    public String getFeatureName() {
        return "Address Book";
    }

    public boolean isAuthorized() {
        return ApplicationUtil.hasPermission(this.context, "android.permission.READ_CONTACTS");
    }

    public void requestPermission(IAddressBookHandler.IRequestContactsPermissionListener listener) {
        // The rationale comes from a string resource, with %app_name% replaced by the application
        // name.
        String permissionRationale = ResourcesUtil.getString(this.context, "ADDRESS_BOOK_PERMISSON_REASON").replace("%app_name%", ApplicationUtil.getApplicationName(this.context));
        PermissionUtil.requestPermission(this.context, "android.permission.READ_CONTACTS", permissionRationale, new ContactsPermissionCallback(this, listener));
    }
}
