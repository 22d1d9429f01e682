// Part of the host stand-in (stubs/): stands in for Paper's DialogResponseView (the values a player submitted).
package io.papermc.paper.dialog;

public interface DialogResponseView {
    /** The text typed into the text input with this key, or null. */
    String getText(String key);
}
