// Stand-in for the Muneris SDK's Facebook sign-in listener.
package muneris.android.facebook;

import com.facebook.android.Facebook;

public interface FacebookListener {
    void onFbReady(Facebook facebook);

    void onFbUserCancel(Facebook facebook);

    void onFbLogout(Facebook facebook);

    void onFbError(Facebook facebook);
}
