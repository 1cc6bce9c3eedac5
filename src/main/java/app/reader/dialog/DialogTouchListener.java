/*
 * Routes touches that land outside a dialog's content to the Dialog itself, so it can react to
 * outside taps. onTouch rebuilds the content area from the origin rectangle plus the content
 * view's offset inside the touched view. Touches inside it pass through untouched. Any other touch
 * is copied, rewritten and handed to Dialog.onTouchEvent.
 */
package app.reader.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DialogTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public DialogTouchListener(Dialog dialog, Rect originRect) {
        this.dialog = dialog;
        this.left = originRect.left;
        this.top = originRect.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View appContent = v.findViewById(android.R.id.content);
        int x = left + appContent.getLeft();
        int y = top + appContent.getTop();
        RectF contentRect = new RectF(x, y, x + appContent.getWidth(), y + appContent.getHeight());
        if (contentRect.contains(event.getX(), event.getY())) {
            return false;
        }
        MotionEvent interceptedEvent = MotionEvent.obtain(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            interceptedEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Before Android P the copy becomes a DOWN one pixel beyond the window touch slop, above
        // and left of the origin, which Dialog's own out-of-bounds check counts as outside.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            interceptedEvent.setAction(MotionEvent.ACTION_DOWN);
            interceptedEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        v.performClick();
        return dialog.onTouchEvent(interceptedEvent);
    }
}
