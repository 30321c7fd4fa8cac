/*
 * Drives the library end to end under Robolectric from system properties, and also supplies
 * helpers the other tests share. run() first fetches the install referrer, registering a store
 * service only when -Dreferrer is set. It then either requests the contacts permission or, when
 * -Dcontacts names a file, loads that file into a SQLite contacts provider and reads it, with
 * optional paging. After the call, answerPermission plays the user's answer to any rationale
 * dialog and to the prompt, and a latch gives the listeners time to report before authorization is
 * printed.
 */
package com.dratetia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;
import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.priterex.essentialkit.addressbook.AddressBook;
import com.priterex.essentialkit.addressbook.AddressBookContact;
import com.priterex.essentialkit.addressbook.AddressBookReadOptions;
import com.priterex.essentialkit.addressbook.IAddressBookHandler;
import com.priterex.essentialkit.utilities.common.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays Unity's part and the phone's: run with mvn -B -q test -Dtest=UnityHostExample and the
 * properties that README.md names.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Package and class that installPlayStore registers for binding and that the referrer test
     * marks unbindable.
     */
    public static final ComponentName REFERRER_SERVICE = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    @Test
    public void run() throws Exception {
        // Copies Robolectric's log to stdout, so UnitySendMessage calls and receiver warnings
        // appear in the run's output.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String referrer = System.getProperty("referrer");
        // Without the property no store is installed, and the fetch reports that the referrer API
        // is not supported.
        if (referrer != null) {
            installPlayStore(activity.getApplication(), referrer);
        }
        ReferrerReceiver.fetchReferrer(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // Any value but deny grants, and an unset property means grant; Boolean.getBoolean is true
        // only for the text true, in any case, so -Drationale=yes shows no dialog.
        boolean grant = !"deny".equals(System.getProperty("permission", "grant"));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, Boolean.getBoolean("rationale"));
        AddressBook addressBook = new AddressBook(activity);
        System.out.println("Feature: " + addressBook.getFeatureName() + ", authorized: " + addressBook.isAuthorized());
        // Counted down by whichever listener method fires.
        CountDownLatch done = new CountDownLatch(1);
        String contacts = System.getProperty("contacts");
        // Without a contacts file only the permission is requested; with one the provider is
        // filled and read.
        if (contacts == null) {
            addressBook.requestPermission(new IAddressBookHandler.IRequestContactsPermissionListener() {
                @Override
                public void onSuccess() {
                    System.out.println("Permission granted");
                    done.countDown();
                }

                @Override
                public void onFailure(ErrorInfo error) {
                    printFailure(error);
                    done.countDown();
                }
            });
        } else {
            // Puts the SQLite-backed provider under the contacts authority, so the resolver's
            // inserts and queries reach it.
            Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
            fillContacts(activity.getContentResolver(), Files.readAllLines(Paths.get(contacts)));
            IAddressBookHandler.IReadContactsListener listener = new IAddressBookHandler.IReadContactsListener() {
                @Override
                public void onSuccess(List<AddressBookContact> list, int nextOffset) {
                    list.forEach(System.out::println);
                    System.out.println("Next offset: " + nextOffset);
                    done.countDown();
                }

                @Override
                public void onFailure(ErrorInfo error) {
                    printFailure(error);
                    done.countDown();
                }
            };
            // Only when all three paging properties are unset is the overload without options
            // used. Once any one is set, Integer.getInteger and Long.getLong keep the field's
            // default for the others.
            if (System.getProperty("limit") == null && System.getProperty("offset") == null && System.getProperty("constraints") == null) {
                addressBook.readContacts(listener);
            } else {
                AddressBookReadOptions options = new AddressBookReadOptions();
                options.limit = Integer.getInteger("limit", options.limit);
                options.offset = Integer.getInteger("offset", options.offset);
                options.constraints = Long.getLong("constraints", options.constraints);
                addressBook.readContacts(options, listener);
            }
        }
        // Comes after the request or read so that the prompt it started can be answered.
        String rationale = answerPermission(activity, grant);
        if (rationale != null) {
            System.out.println("Rationale shown: " + rationale);
        }
        // The await result is ignored, so a listener that never fires only delays the last line by
        // ten seconds.
        done.await(10, TimeUnit.SECONDS);
        System.out.println("Authorized: " + addressBook.isAuthorized());
    }

    static void printFailure(ErrorInfo error) {
        System.out.println("Failure: " + error.code + ": " + error.description);
    }

    /**
     * Answers the pending contacts request as the user would, after closing the rationale dialog
     * if one is shown; returns the rationale's text, or null.
     */
    public static String answerPermission(Activity activity, boolean grant) {
        // Lets queued work, such as showing a rationale dialog, run before the dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        String rationale = null;
        // The latest dialog may already be closed, so only one still showing counts as a
        // rationale.
        if (dialog != null && dialog.isShowing()) {
            rationale = shadowOf((AlertDialog) dialog).getMessage().toString();
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // In PermissionUtil, dismissing the dialog sends the permission request, and idling
            // runs it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Granting in the package manager as well makes later permission checks match the answer,
        // which is why isAuthorized turns true.
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        // The names and results go in as two parallel arrays of one entry each.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_CONTACTS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Robolectric records the permission request as an activity started for result; replaying
        // that intent delivers the answer to onRequestPermissionsResult.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return rationale;
    }

    /**
     * Puts one visible contact a line into the contacts provider: display name; given name;
     * family name; phone numbers (,); e-mail addresses (,); company; photo uri. Empty fields are
     * left out.
     */
    public static void fillContacts(ContentResolver resolver, List<String> lines) {
        for (String line : lines) {
            // The -1 limit keeps trailing empty fields, so a line ending in ";;" still splits into
            // seven fields. A line with fewer than seven fields throws on field[6].
            String[] field = line.split(";", -1);
            ContentValues contact = new ContentValues();
            contact.put("display_name", field[0]);
            // An empty photo field is stored as SQL NULL, not as an empty string.
            contact.put("photo_uri", field[6].isEmpty() ? null : field[6]);
            contact.put("in_visible_group", 1);
            // The new row id is the last segment of the returned uri, and it links each data row
            // to this contact.
            String id = resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment();
            // Given and family names share one row, in data2 and data3; when both are empty no
            // name row is written.
            insertData(resolver, id, "name", "data2", field[1], "data3", field[2]);
            // An empty field splits into one empty string, which insertData skips; "+1 555 0101,+1
            // 555 0102" gives two phone rows.
            for (String number : field[3].split(",")) {
                insertData(resolver, id, "phone_v2", "data1", number);
            }
            for (String email : field[4].split(",")) {
                insertData(resolver, id, "email_v2", "data1", email);
            }
            insertData(resolver, id, "organization", "data1", field[5]);
        }
    }

    /**
     * One data row of the contact, with the non-empty values of the given columns; none when all
     * are empty.
     */
    private static void insertData(ContentResolver resolver, String contactId, String kind, String... columnsAndValues) {
        ContentValues row = new ContentValues();
        // Arguments come as column and value pairs; an odd count throws on the missing value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            if (!columnsAndValues[i + 1].isEmpty()) {
                row.put(columnsAndValues[i], columnsAndValues[i + 1]);
            }
        }
        if (row.size() > 0) {
            // Added only after the emptiness check, so these two never make a row count as
            // non-empty.
            row.put("contact_id", contactId);
            row.put("mimetype", "vnd.android.cursor.item/" + kind);
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
    }

    /**
     * Puts a Play Store on the phone whose install-referrer service answers with this referrer.
     */
    public static void installPlayStore(Application application, String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = REFERRER_SERVICE.getPackageName();
        store.setLongVersionCode(80837300);
        shadowOf(application.getPackageManager()).installPackage(store);
        // Registers the service and its bind action so the intent resolves, then gives bindService
        // the service object to return as its binder.
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(REFERRER_SERVICE);
        shadowOf(application.getPackageManager()).addIntentFilterForService(REFERRER_SERVICE, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(application).setComponentNameAndServiceForBindService(REFERRER_SERVICE, new GetInstallReferrerService(referrer));
        // As on a phone, unbinding does not report a lost connection.
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
    }
}
