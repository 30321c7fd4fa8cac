/*
 * Reads the Play install referrer and forwards it to Unity. fetchReferrer builds a client and
 * opens an asynchronous connection. Its setup callback reads the referrer string, logs it and
 * sends it to the Unity object "DeepLinkManager" through "OnReferrerReceived".
 */
package com.dratetia;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

public class ReferrerReceiver {

    private static final String TAG = "DratetiaReferrer";

    public static void fetchReferrer(Context context) {
        InstallReferrerClient referrerClient =
            InstallReferrerClient.newBuilder(context).build();

        // startConnection returns at once and the result arrives later in this listener, so
        // fetchReferrer returns before any referrer is read.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response =
                                referrerClient.getInstallReferrer();

                            String referrerUrl =
                                response.getInstallReferrer();

                            Log.d(TAG, "Referrer: " + referrerUrl);

                            // The raw referrer string is sent unparsed, and only on the OK path,
                            // so Unity gets no call when the API is unsupported, unavailable or
                            // reading fails.
                            UnityPlayer.UnitySendMessage(
                                "DeepLinkManager",
                                "OnReferrerReceived",
                                referrerUrl
                            );
                        } catch (Exception e) {
                            // A failure while reading details is logged and swallowed, and control
                            // still reaches endConnection below.
                            Log.e(TAG, "Error reading referrer", e);
                        }
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.w(TAG, "Referrer API not supported");
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.w(TAG, "Referrer API unavailable");
                        break;

                    // Any other response code is ignored without logging.
                    default:
                        break;
                }
                // This runs after every branch, so the connection is closed once setup has
                // reported.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // This only logs, and no reconnect is attempted here.
                Log.w(TAG, "Referrer service disconnected");
            }
        });
    }
}
