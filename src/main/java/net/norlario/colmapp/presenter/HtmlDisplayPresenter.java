package net.norlario.colmapp.presenter;

import net.norlario.colmapp.core.Presenter;

/**
 * Adds nothing to the Presenter base class it extends.
 */
public class HtmlDisplayPresenter extends Presenter {
    
}
