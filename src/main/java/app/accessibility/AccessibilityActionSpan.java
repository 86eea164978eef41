/*
 * Turns a tap on a text span into an accessibility action on a node. onClick packs the span's id
 * into a Bundle and passes it, with the stored action code, to that node's performAction.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Clickable span that performs an accessibility action when clicked.
 */
public final class AccessibilityActionSpan extends ClickableSpan {

    /**
     * Identifies the span to the node and is sent as the only action argument.
     */
    private final int spanId;
    private final AccessibilityNodeInfoCompat listener;
    private final int action;

    public AccessibilityActionSpan(
            int spanId,
            AccessibilityNodeInfoCompat listener,
            int action) {
        this.spanId = spanId;
        this.listener = listener;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        listener.performAction(action, arguments);
    }
}
