/*
 * Holds the margins, offsets and resolved state of a layout helper, and measures the helper's
 * widgets through the measurer of its parent LayoutContainer. measureWidget measures one widget
 * with given behaviors. measureChildren measures each widget immediately unless both of its
 * dimensions are left to constraints. Start and end margins become left and right margins in
 * resolveMargins according to layout direction. update and invalidateChildren flag the widgets for
 * a new measurement.
 */
package app.layout;

import java.util.HashSet;

import measurement.BasicMeasure;

public abstract class WidgetHelper extends HelperBase {

    private int leftMargin = 0;
    private int topMargin = 0;
    private int rightMargin = 0;
    private int bottomMargin = 0;
    private int startMargin = 0;
    private int endMargin = 0;

    private int resolvedLeftMargin = 0;
    private int resolvedRightMargin = 0;

    private boolean resolved = false;

    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * A single Measure object is reused for every measurement, so each call overwrites the
     * previous input and output values.
     */
    protected BasicMeasure.Measure measure = new BasicMeasure.Measure();


    /**
     * Cached after the first lookup in measureWidget, so later calls skip the parent.
     */
    BasicMeasure.Measurer measurer = null;

    /**
     * Return the top margin
     *
     * @return top margin
     */
    public int getTopMargin() {
        return topMargin;
    }

    public int getResolvedLeftMargin() {
        return resolvedLeftMargin;
    }

    public int getResolvedRightMargin() {
        return resolvedRightMargin;
    }

    /**
     * @return the left margin
     */
    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * Abstract method that any class extending this helper needs to implement.
     *
     * @param left   the layout's left
     * @param top    the layout's top
     * @param right  the layout's right
     * @param bottom the layout's bottom
     */
    public abstract void applyLayout(int left, int top, int right, int bottom);

    /**
     * Use the BasicMeasure.Measure class to indicate how we want a
     * widget to be measured
     */
    protected void measureWidget(Widget widget,
                                 Widget.DimensionBehavior horizontalBehavior, int horizontalDimension,
                                 Widget.DimensionBehavior verticalBehavior, int verticalDimension) {
        // Looks up the parent's measurer only while none is cached.
        while (measurer == null && getParent() != null) {
            measurer = ((LayoutContainer) getParent()).getMeasurer();
        }
        measure.horizontalBehavior = horizontalBehavior;
        measure.verticalBehavior = verticalBehavior;
        measure.horizontalDimension = horizontalDimension;
        measure.verticalDimension = verticalDimension;
        // The measurer fills the measured fields of the shared object, which are then copied into
        // the widget's size and baseline.
        measurer.measure(widget, measure);
        widget.setWidth(measure.measuredWidth);
        widget.setHeight(measure.measuredHeight);
        widget.setHasBaseline(measure.measuredHasBaseline);
        widget.setBaselineDistance(measure.measuredBaseline);
    }

    /**
     * @return true if we did measure our children, false otherwise
     */
    protected boolean measureChildren() {
        // This local lookup ignores the cached field and returns false when there is no parent or
        // the parent has no measurer.
        BasicMeasure.Measurer measurer = null;
        if (parent != null) {
            measurer = ((LayoutContainer) parent).getMeasurer();
        }
        if (measurer == null) {
            return false;
        }

        for (int i = 0; i < widgetsCount; i++) {
            Widget widget = widgets[i];
            if (widget == null) {
                continue;
            }
            if (widget instanceof Guideline) {
                continue;
            }
            Widget.DimensionBehavior horizontalBehavior = widget.getDimensionBehaviour(0);
            Widget.DimensionBehavior verticalBehavior = widget.getDimensionBehaviour(1);

            // A widget is deferred only when both axes are MATCH_CONSTRAINT and neither default is
            // 1.
            boolean scheduledMeasure = horizontalBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT
                    && widget.matchConstraintDefaultWidth != 1
                    && verticalBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT
                    && widget.matchConstraintDefaultHeight != 1;

            // For example, a widget that is horizontally MATCH_CONSTRAINT with default 0 and
            // vertically fixed is not deferred. It is measured as WRAP_CONTENT horizontally,
            // starting from its current width and height.
            if (!scheduledMeasure) {
                // measure the widget now, treating match-constraint dimensions
                // as wrap-content
                if (horizontalBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT) {
                    horizontalBehavior = Widget.DimensionBehavior.WRAP_CONTENT;
                }
                if (verticalBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT) {
                    verticalBehavior = Widget.DimensionBehavior.WRAP_CONTENT;
                }

                measure.horizontalBehavior = horizontalBehavior;
                measure.verticalBehavior = verticalBehavior;
                measure.horizontalDimension = widget.getWidth();
                measure.verticalDimension = widget.getHeight();

                measurer.measure(widget, measure);
                widget.setWidth(measure.measuredWidth);
                widget.setHeight(measure.measuredHeight);
                widget.setBaselineDistance(measure.measuredBaseline);
            }
        }

        return true;
    }

    public boolean isResolved() {
        return resolved;
    }

    protected void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Sets all six raw margins at once, but leaves the resolved left and right margins unchanged.
     */
    public void setMargins(int margin) {
        topMargin = margin;
        leftMargin = margin;
        bottomMargin = margin;
        rightMargin = margin;
        startMargin = margin;
        endMargin = margin;
    }

    public void setTopMargin(int margin) {
        topMargin = margin;
    }

    public void setEndMargin(int margin) {
        endMargin = margin;
    }

    /**
     * Also sets the resolved right margin, so it applies even if resolveMargins later finds no
     * start or end margin.
     */
    public void setRightMargin(int margin) {
        rightMargin = margin;
        resolvedRightMargin = margin;
    }

    /**
     * Set the bottom margin
     */
    public void setBottomMargin(int margin) {
        bottomMargin = margin;
    }

    /**
     * Seeds both resolved sides with this value. resolveMargins then overwrites them when a start
     * or end margin is positive.
     */
    public void setStartMargin(int margin) {
        startMargin = margin;
        resolvedLeftMargin = margin;
        resolvedRightMargin = margin;
    }

    public void setLeftMargin(int margin) {
        leftMargin = margin;
    }

    @Override
    public void update(LayoutContainer container) {
        invalidateChildren();
    }

    /**
     * Remaps only when a start or end margin is positive; otherwise the resolved values set by the
     * setters stay. For example, with start 8 and end 0, RTL gives resolved left 0 and right 8,
     * while LTR gives left 8 and right 0.
     */
    public void resolveMargins(boolean isRTL) {
        if (startMargin > 0 || endMargin > 0) {
            if (isRTL) {
                resolvedLeftMargin = endMargin;
                resolvedRightMargin = startMargin;
            } else {
                resolvedLeftMargin = startMargin;
                resolvedRightMargin = endMargin;
            }
        }
    }

    /**
     * Null slots in the widget array are skipped.
     */
    public void invalidateChildren() {
        for (int i = 0; i < widgetsCount; i++) {
            Widget widget = widgets[i];
            if (widget != null) {
                widget.setMeasureRequested(true);
            }
        }
    }

    /**
     * Returns true as soon as any of this helper's widgets is in the set.
     */
    public boolean containsWidget(HashSet set) {
        for (int i = 0; i < widgetsCount; i++) {
            if (set.contains(widgets[i])) {
                return true;
            }
        }
        return false;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }
}
