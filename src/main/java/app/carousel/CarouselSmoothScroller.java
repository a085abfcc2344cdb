package app.carousel;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.android.material.carousel.CarouselLayoutManager;

import app.scroll.ScrollAction;
import app.scroll.SmoothScrollerBase;
import app.scroll.SnapHelperBase;

/**
 * Mode 0 targets a CarouselLayoutManager, mode 1 a SnapHelperBase; other callbacks fall back to
 * the base scroller.
 */
public final class CarouselSmoothScroller extends SmoothScrollerBase {
    public final int mode;
    public final Object target;

    public CarouselSmoothScroller(Object obj, Context context, int mode) {
        // Fields are set before super() so overridden callbacks already see them.
        this.mode = mode;
        this.target = obj;
        super(context);
    }

    @Override // app.scroll.SmoothScrollerBase
    public final int calculateDxToMakeVisible(View view, int snapPreference) {
        switch (this.mode) {
            case 0:
                ((CarouselLayoutManager) this.target).getClass();
                // Mode 0 never asks for a horizontal offset.
                return 0;
            default:
                return super.calculateDxToMakeVisible(view, snapPreference);
        }
    }

    @Override // app.scroll.SmoothScrollerBase
    public final int calculateDyToMakeVisible(View view, int snapPreference) {
        switch (this.mode) {
            case 0:
                ((CarouselLayoutManager) this.target).getClass();
                // Mode 0 never asks for a vertical offset.
                return 0;
            default:
                return super.calculateDyToMakeVisible(view, snapPreference);
        }
    }

    @Override // app.scroll.SmoothScrollerBase
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        switch (this.mode) {
            case 1:
                // Mode 1 speed: at 400 dpi each pixel takes 0.25 ms.
                return 100.0f / displayMetrics.densityDpi;
            default:
                return super.calculateSpeedPerPixel(displayMetrics);
        }
    }

    @Override // app.scroll.SmoothScrollerBase
    public final int calculateTimeForScrolling(int distance) {
        switch (this.mode) {
            case 1:
                // Mode 1 caps the base scroll time at 100 ms, however long the distance.
                return Math.min(100, super.calculateTimeForScrolling(distance));
            default:
                return super.calculateTimeForScrolling(distance);
        }
    }

    @Override // app.scroll.SmoothScrollerBase
    public final PointF computeScrollVectorForPosition(int position) {
        switch (this.mode) {
            case 0:
                ((CarouselLayoutManager) this.target).getClass();
                // Mode 0 gives no direction vector, so the base scroller has no heading toward an
                // unlaid target.
                return null;
            default:
                return super.computeScrollVectorForPosition(position);
        }
    }

    @Override // app.scroll.SmoothScrollerBase
    public final void onTargetFound(View view, ScrollAction action) {
        switch (this.mode) {
            case 1:
                SnapHelperBase snapHelper = (SnapHelperBase) this.target;
                // The snap distance is worked out against the RecyclerView's current layout
                // manager.
                int[] distances = snapHelper.calculateDistanceToFinalSnap(snapHelper.recyclerView.getLayoutManager(), view);
                int dx = distances[0];
                int dy = distances[1];
                // The longer axis sets the time; dividing by 0.3356 stretches it, so a 100 ms base
                // becomes 298 ms, rounded up.
                int duration = (int) Math.ceil(calculateTimeForScrolling(Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356d);
                // A zero duration leaves the action untouched, so no snap runs.
                if (duration > 0) {
                    DecelerateInterpolator decelerateInterpolator = this.decelerateInterpolator;
                    action.dx = dx;
                    action.dy = dy;
                    action.duration = duration;
                    action.interpolator = decelerateInterpolator;
                    // Marks the action as updated so the new dx, dy and duration take effect.
                    action.changed = true;
                    return;
                }
                return;
            default:
                super.onTargetFound(view, action);
                return;
        }
    }
}
