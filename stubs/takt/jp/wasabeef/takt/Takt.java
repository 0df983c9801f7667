// Stand-in for the Takt FPS meter: an overlay on the resumed activity showing the frames per second that
// Choreographer delivers.
package jp.wasabeef.takt;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class Takt {
    /** Tag of the overlay TextView, which sits on the activity's content view. */
    private static final String OVERLAY_TAG = "takt";

    public static Program stock(Application application) {
        return new Program(application);
    }

    public static class Program implements Application.ActivityLifecycleCallbacks, Choreographer.FrameCallback {
        private static final int SAMPLE_FRAMES = 30;
        private final Application application;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable sample = this::startSample;
        private int color = Color.WHITE;
        private TextView overlay;
        private long sampleStart;
        private int frames;

        Program(Application application) {
            this.application = application;
        }

        public Program color(int color) {
            this.color = color;
            return this;
        }

        /** From now on every resumed activity shows the meter. */
        public void play() {
            application.registerActivityLifecycleCallbacks(this);
        }

        private void startSample() {
            frames = 0;
            Choreographer.getInstance().postFrameCallback(this);
        }

        /**
         * Times a run of SAMPLE_FRAMES frames, shows their rate and samples again a second later (a
         * run that never ends would keep the main looper busy for ever).
         */
        @Override
        public void doFrame(long frameTimeNanos) {
            if (overlay == null) return;
            if (frames == 0) sampleStart = frameTimeNanos;
            if (frames++ < SAMPLE_FRAMES) {
                Choreographer.getInstance().postFrameCallback(this);
                return;
            }
            if (frameTimeNanos > sampleStart) {
                overlay.setText(String.format(Locale.US, "%.1f fps", SAMPLE_FRAMES * 1e9 / (frameTimeNanos - sampleStart)));
            }
            handler.postDelayed(sample, 1000);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            TextView view = new TextView(activity);
            view.setTag(OVERLAY_TAG);
            view.setText("-- fps");
            view.setTextColor(color);
            view.setBackgroundColor(0x99000000);
            view.setPadding(12, 4, 12, 4);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            overlay = view;
            startSample();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            handler.removeCallbacks(sample);
            Choreographer.getInstance().removeFrameCallback(this);
            if (overlay != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }

        // The meter follows resume and pause only.
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
