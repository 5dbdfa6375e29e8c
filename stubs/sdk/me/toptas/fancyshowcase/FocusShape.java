// Stand-in for FancyShowCaseView (not served here): the shape of the focused area.
package me.toptas.fancyshowcase;

public enum FocusShape {
    ROUNDED_RECTANGLE
}
