/*
 * One click listener class that serves four kinds of target, picked by kind. Kind 0 forwards the
 * click to an ImageButton, 1 sends message code 1 with the holder's message through the holder's
 * handler, 2 dismisses a Dismissable, and any other kind collapses a Toolbar's action view. target
 * must have the type its kind expects, or the cast throws ClassCastException.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import actionmode.Dismissable;
import alert.MessageHolder;

public final class DispatchClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public DispatchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ((ImageButton) this.target).performClick();
                return;
            }
            case 1: {
                MessageHolder holder = (MessageHolder) this.target;
                // obtainMessage makes the holder's handler the target, so sendToTarget queues the
                // message on that handler's looper rather than handling it inline.
                holder.handler.obtainMessage(1, holder.message).sendToTarget();
                return;
            }
            case 2: {
                ((Dismissable) this.target).dismiss();
                return;
            }
            default: {
                // Nothing is collapsed when the toolbar has no expanded action view.
                ((Toolbar) this.target).collapseActionView();
                return;
            }
        }
    }
}
