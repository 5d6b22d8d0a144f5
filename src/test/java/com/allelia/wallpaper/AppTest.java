/*
 * Base for the Robolectric tests. Before each test a PhotoApiStub server starts and a system
 * property points ApiClient at it; afterwards the server stops and Glide is torn down, so no image
 * state carries into the next test. The helpers wait on the main looper, start activities, tap
 * list rows with real touch events and take the intents an activity started.
 */
package com.allelia.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import photoapi.PhotoApiStub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in photo API on 127.0.0.1, with Robolectric as the phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PhotoApiStub api;

    @Before
    public void startApi() throws Exception {
        api = new PhotoApiStub(0);
        // ApiClient reads this property on every getClient call, so it must be set before any
        // activity starts.
        System.setProperty("wallpaper.api.url", api.url());
    }

    @After
    public void stopApi() {
        api.stop();
        Glide.tearDown();
    }

    /** Lets the main looper and the app's own threads run until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each advancing the looper clock by 100 ms and sleeping 20 ms of real
        // time so network threads can progress. That allows up to 30 s of looper time and about 6
        // s of sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** A finger's tap on the row at this adapter position, once the list shows it. */
    protected static View tap(RecyclerView list, int position) throws InterruptedException {
        View row = row(list, position);
        // Aims at the centre of the row in the list's coordinates. A DOWN followed by an UP 50 ms
        // later is what RecyclerItemClickListener's gesture detector takes as a single tap.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return row;
    }

    protected static View row(RecyclerView list, int position) throws InterruptedException {
        // Waits until that position is bound, so positions off screen need scrolling first.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static Intent nextStarted(Activity from) {
        // Robolectric removes the intent it returns, so each started activity can be taken only
        // once.
        return shadowOf(from).getNextStartedActivity();
    }
}
