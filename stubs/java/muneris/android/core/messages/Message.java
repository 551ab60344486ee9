// Stand-in for a Muneris SDK message; the game receives only lists of them.
package muneris.android.core.messages;

public class Message {
}
