// Stand-in for the Muneris SDK's listener interfaces.
package muneris.android.core.plugin;

import android.view.View;

import java.util.List;

import muneris.android.core.exception.MunerisException;
import muneris.android.core.messages.Message;

public class Listeners {
    public interface AdListener {
        void onBannerLoaded(View banner);

        void onBannerFailed(String error);

        void onBannerClosed(View banner);
    }

    public interface OffersListener {
        void didFailedToLoadTakeover();

        void didFinishedLoadingTakeover();

        void onDismissTakeover();

        boolean shouldShowTakeover();

        void onMessagesFailed(MunerisException e);

        void onMessagesReceived(List<Message> messages);
    }
}
