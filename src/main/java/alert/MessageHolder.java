/*
 * Two public mutable fields pair an Android Handler with an untyped message object.
 */
package alert;

import android.os.Handler;

/**
 * A library-internal dialog button holder that nothing in the app builds: only the members
 * DispatchClickListener reads.
 */
public final class MessageHolder {
    public Handler handler;
    public Object message;
}
