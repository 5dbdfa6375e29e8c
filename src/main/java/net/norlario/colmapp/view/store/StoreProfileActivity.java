/*
 * Shows the profile screen for one store, taken from a Colmado passed in the launching intent
 * under the key "store". onCreate inflates the layout and binds the views. It then has
 * initializeValues fill in the name, address, rating and phone at once, and hands off to
 * getStoreData for the schedule and comments. getStoreData looks first in the shared store-detail
 * cache, keyed by store id. On a hit it renders from the cached object and makes no request; on a
 * miss it calls the profile endpoint, fills the passed store from the reply, caches it and renders
 * it.
 */
package net.norlario.colmapp.view.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.CommentsAdapter;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.model.entities.Colmado;
import net.norlario.colmapp.model.parsers.JsonResponseParser;
import net.norlario.colmapp.model.services.rest.Callable;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.services.HttpMethod;
import net.norlario.colmapp.utils.store.StoreUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreProfileActivity extends AppCompatActivity {

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.back_button)
    public ImageButton backButton;
    @BindView(R.id.storeName)
    public TextView storeName;
    @BindView(R.id.storeAddress)
    public TextView storeAddress;
    @BindView(R.id.storeRating)
    public RatingBar storeRating;
    @BindView(R.id.storePhone)
    public TextView storePhone;
    @BindView(R.id.storeSchedule)
    public TextView storeSchedule;
    @BindView(R.id.commentList)
    public RecyclerView commentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_profile);
        // Must run after setContentView so the annotated fields can be found in the inflated
        // layout; every later method reads these fields.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // The store must be present: a missing extra gives null, and initializeValues then throws
        // on its first getName call.
        Colmado colmado = intent.getParcelableExtra("store");

        this.initializeValues(colmado);
        this.setupEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initializeValues(Colmado store) {

        this.title.setText("Perfil De Tienda");
        this.storeName.setText(store.getName());
        this.storeAddress.setText(store.getAddress());
        // Indicator mode makes the bar display-only, so touching it cannot change the shown
        // rating.
        this.storeRating.setIsIndicator(true);
        this.commentList.setLayoutManager(new LinearLayoutManager(this));

        DrawableCompat.setTint(this.storeRating.getProgressDrawable(), ContextCompat.getColor(StoreProfileActivity.this, R.color.colorYellow));
        this.storeRating.setRating(store.getRating());

        // The cast relies on the progress drawable being layered. In the platform rating bar
        // drawable, layer 2 draws the filled stars, layer 1 the secondary progress and layer 0 the
        // empty background, so only the filled part turns yellow.
        LayerDrawable stars = (LayerDrawable) this.storeRating.getProgressDrawable();

        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorYellow), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(ContextCompat.getColor(this, R.color.colorReallySoftGray), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(ContextCompat.getColor(this, R.color.colorReallySoftGray), PorterDuff.Mode.SRC_ATOP);

        this.storePhone.setText(store.getPhone());
        // The schedule and comments are not read from the passed store here; they come from the
        // cache or from the profile request.
        this.getStoreData(store);
    }

    private void setupEvents() {

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }

    private void getStoreData(final Colmado store) {

        // A second visit to the same store id renders from memory, and the cached object, not the
        // one from the intent, supplies the schedule and comments.
        if (StoreUtility.getStoreDetailCache().containsKey(store.getId())) {

            Colmado colmado = StoreUtility.getStoreDetailCache().get(store.getId());
            // The schedule is the open and close times joined by a spaced dash, e.g. "08:00" and
            // "22:00" give "08:00 - 22:00".
            this.storeSchedule.setText(colmado.getOpenTime().concat(" - ").concat(colmado.getCloseTime()));
            CommentsAdapter commentsAdapter = new CommentsAdapter(colmado.getComments(), StoreProfileActivity.this);
            this.commentList.setAdapter(commentsAdapter);

            return;
        }

        // Neither a back press nor an outside touch can close this dialog, so it stays up until
        // the finally block in onPostExecute.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Cargando...");

        // The store id is appended to the path, e.g. id 42 calls /colmados/profile/42.
        ColmappApplication.getColmappAPI().setEndPoint("/colmados/profile/".concat(store.getId()))
                .setHttpMethod(HttpMethod.GET).call(new Callable<JsonResponseParser>(JsonResponseParser.class) {

            @Override
            public void onPreExecute() {
                progressDialog.show();
            }

            @Override
            public void onPostExecute(JsonResponseParser response) {

                try {

                    // Only this exact code counts as success; any other code is shown to the user
                    // in an alert together with the server's message.
                    if ("sucess-01".equals(response.getErrorCode())) {

                        String cacheKey = store.getId();
                        // Only the first element of the data array is read; an empty array throws
                        // into the catch, which leaves the screen without a schedule or comments.
                        JSONArray dataArray = response.getResponse().getJSONArray("data");
                        JSONObject colmado = dataArray.getJSONObject(0);
                        // The reply is loaded into the same store instance that came from the
                        // intent, and that instance is what goes into the cache under its id.
                        store.fromJSON(colmado);
                        StoreUtility.insertCacheColmado(cacheKey, store);

                        storeSchedule.setText(store.getOpenTime().concat(" - ").concat(store.getCloseTime()));
                        CommentsAdapter commentsAdapter = new CommentsAdapter(store.getComments(), StoreProfileActivity.this);
                        commentList.setAdapter(commentsAdapter);

                    } else {
                        UIUtility.showAlertWithoutTheme(StoreProfileActivity.this, response.getErrorCode(),
                                response.getMessage(), "Información");
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                } finally {
                    // Runs whichever branch is taken (success, error code or exception), so the
                    // dialog shown in onPreExecute is closed in each case.
                    progressDialog.dismiss();
                }
            }
        });
    }

}
