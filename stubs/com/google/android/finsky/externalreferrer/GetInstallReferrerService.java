// Stand-in for the Play Store's install-referrer service: it answers with the referrer that the
// store recorded for this install, given when it is made.
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {
    private final String installReferrer;

    public GetInstallReferrerService(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        details.putString("install_referrer", this.installReferrer);
        return details;
    }
}
