/*
 * Checks AddressBook's contacts permission flow for a user who grants, one who denies, a rationale
 * shown first, and a permission already held. Every test requests through the same listener, which
 * records outcomes in order. The user's answer is then played by the shared answerPermission
 * helper.
 */
package com.priterex.essentialkit.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.dratetia.UnityHostExample;
import com.priterex.essentialkit.utilities.common.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressBookPermissionTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AddressBook addressBook = new AddressBook(this.activity);
    /**
     * Holds the string granted for each success and the ErrorInfo for each failure, in call order,
     * so comparing with a one-element list also proves that no second outcome arrived.
     */
    private final List<Object> outcomes = new ArrayList<>();

    private void request() {
        this.addressBook.requestPermission(new IAddressBookHandler.IRequestContactsPermissionListener() {
            @Override
            public void onSuccess() {
                outcomes.add("granted");
            }

            @Override
            public void onFailure(ErrorInfo error) {
                outcomes.add(error);
            }
        });
    }

    @Test
    public void grantedByTheUser() {
        assertEquals("Address Book", this.addressBook.getFeatureName());
        assertFalse(this.addressBook.isAuthorized());
        request();
        // Null means no rationale dialog was showing, since the package manager was never told one
        // is due.
        assertNull(UnityHostExample.answerPermission(this.activity, true));
        assertEquals(List.of("granted"), this.outcomes);
        assertTrue(this.addressBook.isAuthorized());
    }

    @Test
    public void deniedByTheUser() {
        request();
        UnityHostExample.answerPermission(this.activity, false);
        ErrorInfo error = (ErrorInfo) this.outcomes.get(0);
        assertEquals(AddressBookErrorCode.PermissionDenied, error.code);
        assertEquals("Access to your contacts was denied.", error.description);
        assertFalse(this.addressBook.isAuthorized());
    }

    @Test
    public void rationaleNamesTheAppBeforeTheRequest() {
        // Makes the rationale due, so the dialog is shown before the system prompt and
        // answerPermission returns its message.
        shadowOf(this.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        request();
        assertEquals("Dratetia reads your contacts so that you can find your friends in the game.", UnityHostExample.answerPermission(this.activity, true));
        assertEquals(List.of("granted"), this.outcomes);
    }

    @Test
    public void heldPermissionIsGrantedWithoutAsking() {
        // With the permission already held, the listener fires within request() itself and no
        // permission activity is started, so nothing started for result is found.
        shadowOf(this.activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        request();
        assertEquals(List.of("granted"), this.outcomes);
        assertNull(shadowOf(this.activity).getNextStartedActivityForResult());
    }
}
