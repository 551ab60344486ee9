// Stand-in for the Muneris SDK's exception.
package muneris.android.core.exception;

public class MunerisException extends Exception {
    public MunerisException(String message) {
        super(message);
    }
}
