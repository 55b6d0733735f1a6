package mo.in.an.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be held and dragged to a new place. The dragged item is moved inside
 * the ArrayAdapter's own list, so the list the adapter was given always holds the order shown. A
 * quick swipe scrolls the list as usual; a tap clicks the row.
 */
public class DragListView extends ListView {

    private int dragPosition = INVALID_POSITION;
    private boolean dragging = false;
    private float downY;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = position;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition == INVALID_POSITION) {
                    break;
                }
                if (ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    // Moving before the row is held long enough scrolls instead of dragging.
                    if (Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        dragPosition = INVALID_POSITION;
                    }
                    break;
                }
                dragging = true;
                if (position != INVALID_POSITION && position != dragPosition) {
                    ArrayAdapter adapter = (ArrayAdapter) getAdapter();
                    Object item = adapter.getItem(dragPosition);
                    adapter.remove(item);
                    adapter.insert(item, position);
                    dragPosition = position;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                if (dragging) {
                    // A drop is not a click on the row under the finger.
                    dragging = false;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
