/*
 * Lets the user suggest a product by name and description. Typing offers every known product name,
 * and picking one opens the products screen for that exact product instead of suggesting it.
 * Confirming a non-empty name checks for internet, then hands name, description and a progress
 * dialog to the presenter and closes the screen once it reports back. onCreate builds the
 * presenter, the name index and the session before setupEvent, whose listeners rely on them.
 */
package net.norlario.colmapp.view.search;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.models.prehome.EventSession;
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository;
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.presenter.SuggestPresenter;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.product.ProductHelper;
import net.norlario.colmapp.utils.product.ProductsUIUtility;

public class SuggestProductsActivity extends ColmappActivity<SuggestPresenter> {

    //region Vistas del activity

    @BindView(2131362945)
    public AutoCompleteTextView autoCompleteTextView;

    @BindView(R.id.productDescription)
    public EditText productDescription;

    @BindView(R.id.confirmProduct)
    public Button confirmProduct;

    @BindView(R.id.toolbarBackTitle)
    public TextView tittle;

    @BindView(R.id.backButton)
    public ImageButton backBtn;


    //region Variables del activity
    private EventSession eventSession;
    //endregion

    //region Variables
    private SearchHelper searchHelper;

    //endregion

    //region Sobrecarga de métodos
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_products);
        this.presenter = new SuggestPresenter();
        // Built from the products known at creation; both the suggestion list and the exact-name
        // lookup use it.
        searchHelper = new SearchHelper(ProductHelper.getProducts());
        // Read from the session repository before the listeners are set, since a picked name
        // passes it on.
        setupEventSession(EventSessionRepository.INSTANCE.getEventSession());
        setupPresenter();
        setupEvent();
    }
    //endregion

    //region Métodos y procesos
    private void setupEvent() {

        tittle.setText("Sugerir Producto");

        backBtn.setOnClickListener(v -> finish());

        // Suggestions are the map's keys, so a name shared by several products appears once, in
        // the HashMap's unspecified order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, searchHelper.getProductsSearchValues());
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener((adapterView, view, i, l) -> {
            String value = adapterView.getItemAtPosition(i).toString();
            // Exact-name lookup of the picked suggestion; since suggestions come from the same
            // map's keys, the list holds that product.
            ProductsUIUtility.startProductsActivity(SuggestProductsActivity.this, searchHelper.searchProductEntityByKey(value), null, value, null, eventSession);
        });

        confirmProduct.setOnClickListener(view -> {
            // The search is logged on every press, even when the name turns out empty.
            LogEventUtility.logSearch(autoCompleteTextView.getText().toString());

            String name = autoCompleteTextView.getText().toString();
            String description = productDescription.getText().toString();

            // An empty name shows a warning alert and nothing is sent.
            if (!name.equalsIgnoreCase("") && !name.isEmpty()) {

                // The dialog is only created here and handed to the presenter along with the
                // entered text.
                ProgressDialog progress = new ProgressDialog(SuggestProductsActivity.this);

                progress.setMessage(getString(R.string.loading_dialog_label));

                if (ErrorMessagesUIHelper.INSTANCE.isInternetAvailable(this)) {

                    presenter.suggestProduct(SuggestProductsActivity.this, name, description, progress, new ColmappCallBack<Boolean>() {
                        @Override
                        public void onReady(Boolean data) {
                            // The screen closes when the presenter reports back; the Boolean value
                            // is not looked at.
                            finish();
                        }
                    });

                } else {
                    // Without internet only the no-connection message appears and the screen stays
                    // open.
                    ErrorMessagesUIHelper.INSTANCE.showNoInternetMessage(SuggestProductsActivity.this);
                }


            } else {
                UIUtility.showAlertWithoutTheme(SuggestProductsActivity.this, "Por favor introduzca un nombre", "Advertencia");
            }

        });
    }
    //endregion
    public void setupEventSession(EventSession eventsession){
        // The products screen that a picked name opens needs the session.
        this.eventSession = eventsession;
    }
}
