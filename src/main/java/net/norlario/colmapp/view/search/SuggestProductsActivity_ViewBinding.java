/*
 * Connects the activity's five public view fields to views found by id under the source view,
 * which defaults to the window's decor view, and nulls them all in unbind. Each lookup takes a
 * field description that findRequiredViewAsType puts in its error when a view is missing or of the
 * wrong type.
 */
package net.norlario.colmapp.view.search;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class SuggestProductsActivity_ViewBinding implements Unbinder {
    private SuggestProductsActivity target;

    public SuggestProductsActivity_ViewBinding(SuggestProductsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SuggestProductsActivity_ViewBinding(SuggestProductsActivity target, View source) {
        this.target = target;

        target.autoCompleteTextView = Utils.findRequiredViewAsType(source, 2131362945, "field 'autoCompleteTextView'", AutoCompleteTextView.class);
        target.productDescription = Utils.findRequiredViewAsType(source, R.id.productDescription, "field 'productDescription'", EditText.class);
        target.confirmProduct = Utils.findRequiredViewAsType(source, R.id.confirmProduct, "field 'confirmProduct'", Button.class);
        target.tittle = Utils.findRequiredViewAsType(source, R.id.toolbarBackTitle, "field 'tittle'", TextView.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backBtn'", ImageButton.class);
    }

    @Override
    public void unbind() {
        SuggestProductsActivity target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.autoCompleteTextView = null;
        target.productDescription = null;
        target.confirmProduct = null;
        target.tittle = null;
        target.backBtn = null;
    }
}
