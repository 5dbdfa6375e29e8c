/*
 * When the presenter is created, asks the Facebook SDK for a deferred app link and, if the link
 * names a known product, opens that product's detail screen. The completion handler reads the
 * "product" query parameter from the link's target URI and looks the product up by that id through
 * ProductHelper. It then primes ProductHelper's selected product and detail list, and passes the
 * product's index in that list as the "position" extra. The class is marked deprecated.
 */
package net.norlario.colmapp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.applinks.AppLinkData;

import java.util.List;

import net.norlario.colmapp.clean.data.models.banner.BannerSlideable;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.product.ProductHelper;
import net.norlario.colmapp.view.products.ProductsDetailActivity;

@Deprecated
public class HomePresenter extends Presenter {

    private static final String TAG =HomePresenter.class.getName();


    /**
     * Public static holder for banners and promotions, shared by everything that reads this field;
     * no code in this class reads or writes it.
     */
    public static List<BannerSlideable> promotionsAndBanners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getIntent().getExtras();

        // Started at creation so a link captured at install time can route the user on first
        // launch.
        fetchFacebookDeferredAppLink();

    }

    private void fetchFacebookDeferredAppLink() {

        // The SDK calls the handler asynchronously and passes null when there is no deferred link.
        AppLinkData.fetchDeferredAppLinkData(getActivity(), new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        //process applink data
                        Log.d(TAG, "this is the value of appLinkData: " + appLinkData);
                        if (appLinkData != null) {
                            Log.d(TAG, "this is the value of appLinkData.getTargetUri(): " + appLinkData.getTargetUri());
                            // String.valueOf gives the text "null" rather than a null reference
                            // when the parameter is absent, so a missing parameter reaches the
                            // lookup as that text.
                            String productId = String.valueOf(appLinkData.getTargetUri().getQueryParameter("product"));
                            Log.d(TAG, "this is the value of appLinkData.getTargetUri()::productId: " + productId);

                            Product product = ProductHelper.getProductById(productId);
                            // The detail screen opens only when the id resolves to a product and
                            // is non-empty; otherwise the link is dropped silently.
                            if (product != null && productId != null && !productId.isEmpty()) {
                                Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
                                // The selected product and the full product list are stored before
                                // the index is taken, so the "position" extra refers to the same
                                // list the detail screen is handed.
                                ProductHelper.setSelectedProductDetail(product);
                                ProductHelper.setProductsDetailList(ProductHelper.getProducts());
                                int indexOfProduct = ProductHelper.getProductPositionById(productId);
                                intent.putExtra("position", indexOfProduct);

                                UIUtility.startSubActivity(getActivity(), intent);
                            }
                        }
                    }
                }
        );
    }

}
