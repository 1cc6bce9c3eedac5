package app.layout;

import java.util.ArrayList;

import solver.NetworkUtil;

/**
 * Container widget. Its children are added to the solver right after the container itself.
 */
public abstract class WidgetContainer extends Widget {
    public ArrayList children =  new ArrayList<>();

    /**
     * The old parent is cast to WidgetContainer and its removeChild resets the widget, so
     * setParent runs after that reset.
     */
    public void addChild(Widget widget) {
        children.add(widget);
        // detach the widget from its previous container
        if (widget.getParent() != null) {
            ((WidgetContainer) widget.getParent()).removeChild(widget);
        }
        widget.setParent(this);
    }

    /**
     * Returns the list of children.
     *
     * @return the list of children
     */
    public ArrayList getChildren() {
        return children;
    }

    /**
     * Clears the list of children and resets this container.
     */
    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    /**
     * Also resets the removed widget. removeAllChildren only empties the list.
     */
    public void removeChild(Widget widget) {
        children.remove(widget);
        widget.reset();
    }

    public void removeAllChildren() {
        children.clear();
    }

    /**
     * Layout children. Abstract call that needs to be implemented in subclasses
     * of WidgetContainer.
     */
    public abstract void layoutChildren();

    /**
     * Updates the system solver with the state of the container and its
     * children
     *
     * @param system the solver we are updating
     */
    @Override
    public void addToSolver(NetworkUtil system) {
        // The container's own constraints go in before any child's.
        super.addToSolver(system);
        for (int i = 0, mChildrenSize = children.size(); i < mChildrenSize; i++) {
            Widget child = (Widget) children.get(i);
            child.addToSolver(system);
        }
    }
}
