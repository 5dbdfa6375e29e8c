package net.norlario.colmapp.adapters;

/**
 * An adapter that can reload its rows from their source, so a row can ask its own list to redraw
 * after changing the data behind it.
 */
public interface AdapterRefresh {
    void refresh();
}
