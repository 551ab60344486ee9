// Stand-in for the Facebook SDK's session (no Facebook service here) and its dialog listener.
package com.facebook.android;

import android.os.Bundle;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
