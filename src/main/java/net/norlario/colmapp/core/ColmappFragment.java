/*
 * Fragment base holding a presenter, which the second constructor casts unchecked to the
 * subclass's type.
 */
package net.norlario.colmapp.core;

import androidx.fragment.app.Fragment;

public class ColmappFragment<T extends Presenter> extends Fragment {

    protected T presenter;

    public ColmappFragment(){}

    public ColmappFragment(Presenter presenter) {
        this.presenter = (T)presenter;
    }

}
