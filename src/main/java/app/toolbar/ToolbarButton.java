package app.toolbar;

import widget.BaseWidget;

/**
 * Subclass that adds nothing to BaseWidget.
 */
public final class ToolbarButton extends BaseWidget {
}
