package app.carousel;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import tasks.DispatchTask;

/**
 * Requests carousel work after any change in the view's bounds.
 */
public final class CarouselLayoutChangeListener implements View.OnLayoutChangeListener {
    public final CarouselLayoutManager carousel;

    public CarouselLayoutChangeListener(CarouselLayoutManager carouselLayoutManager) {
        this.carousel = carouselLayoutManager;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean changed;
        CarouselLayoutManager carouselLayoutManager = this.carousel;
        carouselLayoutManager.getClass();
        // Compares all four edges; a layout pass with the same bounds does nothing.
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
            changed = false;
        } else {
            changed = true;
        }
        if (changed) {
            // Posting defers the work until the current layout pass ends rather than running it
            // inside the callback.
            view.post(new DispatchTask(7, carouselLayoutManager));
        }
    }
}
