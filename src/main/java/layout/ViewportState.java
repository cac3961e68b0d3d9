/*
 * Holds a viewport's zoom, bounds, scale, page range, scale limits, margins, page index and count,
 * horizontal offset, rotation and two status flags, read through getters. withMargins is the only
 * method that writes a field, and it returns this so calls can be chained. Every other getter
 * returns its initial value: -1 for the numeric fields except scale, which is 0; null for bounds;
 * false for ready and dirty.
 */
package layout;

import android.graphics.RectF;

/**
 * Viewport state.
 */
public class ViewportState {

    private float zoom = -1;
    private RectF bounds;
    private float scale;
    private int startPage = -1;
    private int endPage = -1;
    private float minScale = -1;
    private float maxScale = -1;
    private Spacing margins;
    private int pageIndex = -1;
    private float offsetX = -1;
    private int pageCount = -1;
    private boolean ready;
    private boolean dirty = false;
    private int rotation = -1;

    public float getZoom() {
        return zoom;
    }

    public RectF getBounds() {
        return bounds;
    }

    public float getScale() {
        return scale;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public Spacing getMargins() {
        return margins;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public int getRotation() {
        return rotation;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isDirty() {
        return dirty;
    }

    public ViewportState withMargins(Spacing margins){
        this.margins = margins;
        return this;
    }
}
