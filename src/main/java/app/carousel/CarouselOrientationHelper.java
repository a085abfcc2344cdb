package app.carousel;

import geometry.LayoutOffset;
import layout.LayoutState;

/**
 * Base for orientation-specific carousel metrics; orientation stays fixed after construction.
 */
public abstract class CarouselOrientationHelper {
    public final int orientation;

    public abstract void addChildView(LayoutState layoutState);

    public abstract LayoutOffset createLayoutOffset(LayoutState layoutState);

    public abstract int getContainerEnd();

    public abstract int getContainerStart();

    public abstract int getEndPadding();

    public abstract int getStartPadding();

    public abstract int getTotalSpace();

    public abstract void layoutChildren(LayoutState layoutState);

    public abstract void offsetChildren(LayoutState layoutState);

    public abstract void recycleChildView(LayoutState layoutState);

    public abstract void updateState(LayoutState layoutState);

    public CarouselOrientationHelper(int orientation) {
        this.orientation = orientation;
    }
}
