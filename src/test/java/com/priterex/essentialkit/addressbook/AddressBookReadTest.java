/*
 * Checks AddressBook's contact reads against a SQLite contacts provider filled with five contacts.
 * Each read grants the permission, waits on a latch for the listener, and keeps the contacts, the
 * next offset or the error. names() turns a result into one comparable string. The tests cover
 * sorting, paging with limit and offset, and constraint bits that drop contacts lacking a field.
 */
package com.priterex.essentialkit.addressbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;
import com.dratetia.UnityHostExample;
import com.priterex.essentialkit.utilities.common.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AddressBookReadTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AddressBook addressBook = new AddressBook(this.activity);
    private List<AddressBookContact> contacts;
    private int nextOffset;
    private ErrorInfo error;

    private void fill() {
        // Registers the provider under the contacts authority, so the reads query it; a test that
        // skips fill has no provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Fields per line are display name, given, family, phones, e-mails, company and photo. The
        // last line's display name is its own phone number and it has no name row; it reads back
        // with an empty display name.
        UnityHostExample.fillContacts(this.activity.getContentResolver(), List.of(
                "Zoe Park;Zoe;Park;+1 555 0101,+1 555 0102;zoe@example.com;Northwind;content://photos/zoe",
                "Adam Reed;Adam;Reed;+1 555 0111;adam@example.com;;",
                "Mia Lopez;Mia;Lopez;;mia@example.com;;",
                "Carl Ito;Carl;Ito;+1 555 0131;;;",
                "+1 555 0151;;;+1 555 0151;nn@example.com;;"));
    }

    /**
     * Reads as Unity does, with the permission held; null options read every contact.
     */
    private void read(AddressBookReadOptions options) throws InterruptedException {
        shadowOf(this.activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        CountDownLatch done = new CountDownLatch(1);
        IAddressBookHandler.IReadContactsListener listener = new IAddressBookHandler.IReadContactsListener() {
            @Override
            public void onSuccess(List<AddressBookContact> list, int offset) {
                contacts = list;
                nextOffset = offset;
                done.countDown();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                error = errorInfo;
                done.countDown();
            }
        };
        if (options == null) {
            this.addressBook.readContacts(listener);
        } else {
            this.addressBook.readContacts(options, listener);
        }
        // Fails the test if neither listener method fires within ten seconds, rather than leaving
        // the fields null.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * The display names read and the next offset.
     */
    private String names() {
        // For example, an empty first name followed by one more contact and offset 2 gives ",B 2",
        // where B is that second name.
        return this.contacts.stream().map(AddressBookContact::getDisplayName).collect(Collectors.joining(",")) + " " + this.nextOffset;
    }

    private String page(int limit, int offset, long constraints) throws InterruptedException {
        AddressBookReadOptions options = new AddressBookReadOptions();
        options.limit = limit;
        options.offset = offset;
        options.constraints = constraints;
        read(options);
        return names();
    }

    @Test
    public void readsEveryContactSortedByDisplayName() throws Exception {
        fill();
        read(null);
        assertEquals(",Adam Reed,Carl Ito,Mia Lopez,Zoe Park -1", names());
        AddressBookContact zoe = this.contacts.get(4);
        assertEquals("Zoe", zoe.getGivenName());
        assertEquals("Park", zoe.getFamilyName());
        assertArrayEquals(new String[]{"+1 555 0101", "+1 555 0102"}, zoe.getPhoneNumbers());
        assertArrayEquals(new String[]{"zoe@example.com"}, zoe.getEmailAddresses());
        assertEquals("Northwind", zoe.getCompanyName());
        assertEquals("content://photos/zoe", zoe.getProfilePicture().toString());
    }

    @Test
    public void pagesEndWithMinusOne() throws Exception {
        fill();
        // Limit 2 from offset 0 gives the first two and offset 2; from offset 4 only one contact
        // is left, so the offset is -1.
        assertEquals(",Adam Reed 2", page(2, 0, 0));
        assertEquals("Zoe Park -1", page(2, 4, 0));
        // With constraints the next offset counts the contacts passed over too.
        assertEquals("Adam Reed 2", page(1, 0, -1));
        assertEquals("Zoe Park -1", page(1, 2, -1));
    }

    @Test
    public void eachConstraintDropsContactsWithoutItsField() throws Exception {
        fill();
        // Bit 1 drops the contact without a name row, bit 2 the one without a phone number, and
        // bit 4 the one without an e-mail; limit -1 reads all that remain.
        assertEquals("Adam Reed,Carl Ito,Mia Lopez,Zoe Park -1", page(-1, 0, 1));
        assertEquals(",Adam Reed,Carl Ito,Zoe Park -1", page(-1, 0, 2));
        assertEquals(",Adam Reed,Mia Lopez,Zoe Park -1", page(-1, 0, 4));
    }

    @Test
    public void failingQueryGivesUnknown() throws Exception {
        // fill is never called, so no provider answers the query and the read fails with Unknown.
        read(null);
        assertEquals(AddressBookErrorCode.Unknown, this.error.code);
    }
}
