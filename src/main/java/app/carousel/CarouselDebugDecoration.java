package app.carousel;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.scroll.ItemDecorationBase;
import graphics.ColorBlender;
import ru.zenlalia.yasync.R;

/**
 * Draws a line for each entry in its item list using the carousel's orientation bounds.
 */
public final class CarouselDebugDecoration extends ItemDecorationBase {
    private static final int DECORATION_PAINT_COLOR = -65281;
    public final List items;
    public final Paint paint = new Paint();

    public CarouselDebugDecoration() {
        // The list starts empty and cannot be modified, so onDraw never draws anything.
        this.items = Collections.unmodifiableList(new ArrayList());
        this.paint.setStrokeWidth(5.0f);
        this.paint.setColor(DECORATION_PAINT_COLOR);
    }

    @Override // app.scroll.ItemDecorationBase
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        // Stroke width is read from resources on every draw, overriding the 5 set at construction.
        this.paint.setStrokeWidth(recyclerView.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width));
        for (ColorChoiceListener item : (List<ColorChoiceListener>) this.items) {
            this.paint.setColor(ColorBlender.blend(DECORATION_PAINT_COLOR, 0.0f, -16776961));
            // H0() chooses a vertical line along y, otherwise a horizontal line along x.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).H0()) {
                canvas.drawLine(0.0f, ((CarouselLayoutManager)recyclerView.getLayoutManager()).q.getTotalSpace(), 0.0f, ((CarouselLayoutManager)recyclerView.getLayoutManager()).q.getContainerEnd(), this.paint);
            } else {
                canvas.drawLine(((CarouselLayoutManager)recyclerView.getLayoutManager()).q.getContainerStart(), 0.0f, ((CarouselLayoutManager)recyclerView.getLayoutManager()).q.getEndPadding(), 0.0f, this.paint);
            }
        }
    }
}
