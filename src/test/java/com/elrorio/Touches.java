/*
 * Turns grid cell numbers into touch gestures on a LockPatternView, and into the Point lists a
 * saved pattern holds. Cell c is column c % 3 and row c / 3. draw aims each touch at that cell's
 * centre and hands every event to send, which builds, dispatches and recycles one MotionEvent. The
 * tests can split one gesture across several draw calls by choosing when the finger goes down and
 * lifts.
 */
package com.elrorio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrorio.widget.LockPatternView;
import com.elrorio.widget.Point;

import java.util.ArrayList;
import java.util.List;

/** Drives the real LockPatternView with touches, cells given row-major (0 top left, 8 bottom right). */
public class Touches {

    public static void draw(LockPatternView view, int... cells) {
        draw(view, true, true, cells);
    }

    /** Part of a pattern: the finger goes down first only with down, and lifts at the end only with up. */
    public static void draw(LockPatternView view, boolean down, boolean up, int... cells) {
        // Cells are squares a third of the view's width, so the view must be laid out first; with
        // a width of 0 every touch lands at 0,0.
        int cell = view.getWidth() / 3;
        long t = SystemClock.uptimeMillis();
        // With no cells the finger goes down and up in a corner, outside every cell.
        float x = 1, y = 1;
        int action = down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
        for (int c : cells) {
            // Cell 5 on a 300 px wide view is column 2, row 1, so the touch lands at 250, 150.
            x = cell * (c % 3) + cell / 2f;
            y = cell * (c / 3) + cell / 2f;
            send(view, t, action, x, y);
            action = MotionEvent.ACTION_MOVE;
        }
        if (cells.length == 0) {
            send(view, t, action, x, y);
        }
        if (up) {
            send(view, t, MotionEvent.ACTION_UP, x, y);
        }
        // Runs the main-looper tasks already due, so whatever the touches posted has run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void send(View view, long t, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static List<Point> points(int... cells) {
        List<Point> points = new ArrayList<Point>();
        for (int c : cells) {
            points.add(new Point(c % 3, c / 3));
        }
        return points;
    }
}
