package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

import geometry.LayoutOffset;
import layout.LayoutState;

/**
 * Bounds helper for a CarouselLayoutManager; variant 1 passes orientation 0 to the base, any other
 * value passes 1.
 */
public final class CarouselOrientationImpl extends CarouselOrientationHelper {
    public final int variant;
    public final CarouselLayoutManager layoutManager;

    public CarouselOrientationImpl(CarouselLayoutManager carouselLayoutManager, int variant) {
        super(variant == 1 ? 0 : 1);
        this.variant = variant;
        this.layoutManager = carouselLayoutManager;
    }

    @Override // app.carousel.CarouselOrientationHelper
    public void addChildView(LayoutState layoutState) {
    }

    @Override // app.carousel.CarouselOrientationHelper
    public LayoutOffset createLayoutOffset(LayoutState layoutState) {
        // Always throws, so callers must not ask this class for offsets.
        throw new IllegalArgumentException("not supported");
    }

    @Override // app.carousel.CarouselOrientationHelper
    public int getContainerEnd() {
        switch (this.variant) {
            case 0:
                return this.layoutManager.o;
            default:
                CarouselLayoutManager carouselLayoutManager = this.layoutManager;
                // For variants other than 0, the end is o minus H().
                return carouselLayoutManager.o - carouselLayoutManager.H();
        }
    }

    @Override // app.carousel.CarouselOrientationHelper
    public int getContainerStart() {
        switch (this.variant) {
            case 0:
                // Variant 0 starts at I(); every other variant starts at 0.
                return this.layoutManager.I();
            default:
                return 0;
        }
    }

    @Override // app.carousel.CarouselOrientationHelper
    public int getEndPadding() {
        switch (this.variant) {
            case 0:
                CarouselLayoutManager carouselLayoutManager = this.layoutManager;
                // Variant 0 end padding is n minus J().
                return carouselLayoutManager.n - carouselLayoutManager.J();
            default:
                return this.layoutManager.n;
        }
    }

    @Override // app.carousel.CarouselOrientationHelper
    public int getStartPadding() {
        switch (this.variant) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = this.layoutManager;
                // For variants other than 0, start padding is n only when I0() is true.
                if (carouselLayoutManager.I0()) {
                    return carouselLayoutManager.n;
                }
                return 0;
        }
    }

    @Override // app.carousel.CarouselOrientationHelper
    public int getTotalSpace() {
        switch (this.variant) {
            case 0:
                return 0;
            default:
                return this.layoutManager.K();
        }
    }

    @Override // app.carousel.CarouselOrientationHelper
    public void layoutChildren(LayoutState layoutState) {
    }

    @Override // app.carousel.CarouselOrientationHelper
    public void offsetChildren(LayoutState layoutState) {
    }

    @Override // app.carousel.CarouselOrientationHelper
    public void recycleChildView(LayoutState layoutState) {
    }

    @Override // app.carousel.CarouselOrientationHelper
    public void updateState(LayoutState layoutState) {
    }
}
