/*
 * Binds one prehome option (a HomeMenu) to its cell and routes a tap on that cell to the matching
 * screen. Banner and web view items load the full image, hide the name, use a transparent
 * background and stretch the image to the container's size after the first layout. Other items
 * load the grid image. The click handler picks a destination by menu id, and most paths are gated
 * by the static PreHomeActivity.isOptionClicked flag, which is shared by every holder. The
 * delivery and event paths set that flag and send a local PREHOME_OPTION_CLICKED broadcast before
 * starting their activity.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository;
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity;
import net.norlario.colmapp.clean.features.beerholiday.BeerHolidayActivity;
import net.norlario.colmapp.clean.features.main.MainActivity;
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.model.entities.HomeMenu;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.checkin.CheckinModal;
import net.norlario.colmapp.utils.location.LocationUtility;
import net.norlario.colmapp.utils.store.StoreState;
import net.norlario.colmapp.view.benefits.GeneralWebView;

/**
 * ViewHolder encargado de mostrar el layout de una opción del prehome
 */
@Deprecated
public class PreHomeMenuViewHolder extends AbstractViewHolder<HomeMenu> {

  /**
   * This container receives the click listener, and banner images copy its measured width and
   * height.
   */
  private ConstraintLayout preHomeConstraintLayout;
  private ImageView preHomeImageBackGround;
  private TextView preHomeNameTextView, preHomeDescriptionTextView;
  private View separator;

  private CardView preHomeCardView;

  /**
   * Stored from the constructor and only read back through getViewType.
   */
  private int viewType;

  /**
   * Read only in bindElement, so the setter must be called before binding for it to affect the
   * separator.
   */
  private boolean shouldHideSeparator;
  private boolean shouldHideHeader;

  private LinearLayout eventsHeader;;

  /**
   * Child views are looked up once per holder and reused on every bind. The click paths cast
   * context to Activity, so it must be an Activity.
   */
  public PreHomeMenuViewHolder(Context context, View view, int viewType) {
    super(context, view);
    preHomeCardView = view.findViewById(R.id.preHomeCardView);
    preHomeConstraintLayout =  view.findViewById(R.id.preHomeConstraintLayout);
    preHomeImageBackGround = view.findViewById(R.id.preHomeImageBackGround);
    preHomeNameTextView = view.findViewById(R.id.preHomeNameTextView);
    preHomeDescriptionTextView = view.findViewById(R.id.preHomeDescriptionTextView);
    separator = view.findViewById(R.id.separator);
    this.viewType = viewType;
  }

  @Override
  public void bindElement(RecyclerView.Adapter adapter, HomeMenu homeMenu) {

    separator.setVisibility(isShouldHideSeparator() ? View.GONE : View.VISIBLE);
    // Banner and web view items show getImage, while every other item shows getImageGrid.
    if(homeMenu.isBanner() || homeMenu.isWebView()) {
      UIUtility.loadImage(context, homeMenu.getImage(), preHomeImageBackGround);
    } else {
      UIUtility.loadImage(context, homeMenu.getImageGrid(), preHomeImageBackGround);
    }
    preHomeNameTextView.setText(homeMenu.getName());
    preHomeDescriptionTextView.setText(homeMenu.getDescription());

    if(homeMenu.isBanner() || homeMenu.isWebView()) {
      preHomeNameTextView.setVisibility(View.GONE);
      preHomeConstraintLayout.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
      preHomeImageBackGround.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    // The container's size is only known after a layout pass, so the banner resize waits for the
    // next global layout.
    preHomeConstraintLayout.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // The listener removes itself first so that it runs once per bind instead of on every
            // later layout pass.
            preHomeConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if(homeMenu.isBanner() || homeMenu.isWebView()) {
              // La imagen ocupa todo el tamaño del contenedor
              ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                  preHomeConstraintLayout.getWidth(),
                  preHomeConstraintLayout.getHeight());

              // The new params copy the container's pixel size, so a 1080x400 container gives a
              // 1080x400 image that FIT_XY then fills. They are fresh params, so no constraints
              // from the previous ones are carried over.
              preHomeImageBackGround.setLayoutParams(params);
              preHomeImageBackGround.requestLayout();
            }
          }
        });

    // Se ejecuta acción teniendo en cuenta la elección del usuario (click)
    preHomeConstraintLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Ids are checked in order and the first match wins. Check-in runs even while
        // isOptionClicked is true, but the other branches are skipped when it is set. The event
        // branch also needs a banner or web view item with a non-null, non-empty URL. An item that
        // matches no branch does nothing.
        if (HomeMenu.IdEnum.MAIN_DELIVERY.getValue().equals(homeMenu.getId())
            && !PreHomeActivity.isOptionClicked) {
          goToDelivery();
        } else if (HomeMenu.IdEnum.MAIN_CHECKIN.getValue().equals(homeMenu.getId())) {
          goToCheckin();
        } else if (HomeMenu.IdEnum.BEER_HOLIDAY.getValue().equals(homeMenu.getId())
            && !PreHomeActivity.isOptionClicked) {
          goToBeerHoliday(homeMenu);
        } else if (HomeMenu.IdEnum.MAIN_BASEBALL.getValue().equals(homeMenu.getId())
            && !PreHomeActivity.isOptionClicked) {
          goToBaseball();
        } else if((homeMenu.isBanner() || homeMenu.isWebView()) &&
            (homeMenu.getUrlWebView() != null && !homeMenu.getUrlWebView().isEmpty())
            && !PreHomeActivity.isOptionClicked) {
          goToEvent(homeMenu);
        }
      }
    });
  }

  public boolean isShouldHideHeader() {
    return shouldHideHeader;
  }

  public void setShouldHideHeader(boolean shouldHideHeader) {
    this.shouldHideHeader = shouldHideHeader;
  }

  public boolean isShouldHideSeparator() {
    return shouldHideSeparator;
  }

  public void setShouldHideSeparator(boolean shouldHideSeparator) {
    this.shouldHideSeparator = shouldHideSeparator;
  }

  public int getViewType() {
    return viewType;
  }

  // Cada opción registra el evento, comparte el estado del click con
  // PreHomeActivity y ejecuta el respectivo intent

  private void goToDelivery() {
    LogEventUtility.logEvent("Clicked Delivery");

    // The flag is set before the broadcast and before the activity starts, so a second quick tap
    // on any prehome option is ignored.
    PreHomeActivity.isOptionClicked = true;
    LocalBroadcastManager.getInstance(context).sendBroadcast(
        new Intent(ColmappPreferences.PREHOME_OPTION_CLICKED.getProperty()));

    // Without a default address the user goes to the address form marked with fromLogin and
    // hasNoDefaultAddress. Otherwise the user goes to MainActivity.
    if (AddressRepository.INSTANCE.getDefaultAddress() == null) {
      Intent intent = new Intent(context, AddEditAddressActivity.class);
      intent.putExtra("fromLogin", true);
      intent.putExtra("hasNoDefaultAddress", true);
      // With SINGLE_TOP, an instance already at the top of the stack is reused instead of a new
      // one being created.
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      UIUtility.startSubActivity((Activity) context, intent);
    } else {
      Intent intent = new Intent(context, MainActivity.class);
      intent.putExtra("fromLogin", true);
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // The store state is reset to all stores before MainActivity is started.
      ColmappActivity.setStoreState(new StoreState(StoreState.StoreStateEnum.ALL_STORES, null));
      UIUtility.startActivity((Activity) context, intent);
    }
  }

  private void goToCheckin() {
    LogEventUtility.logEvent("Clicked Checkin");

    // Check-in clears the shared flag instead of setting it, sends no broadcast, and shows a modal
    // over the current Activity.
    PreHomeActivity.isOptionClicked = false;
    new CheckinModal((Activity) context, R.layout.checkin_modal_pre_home).show();
  }

  private void goToBeerHoliday(final HomeMenu homeMenu) {
    LogEventUtility.logEvent("Clicked Beer Holiday");

    // Without a known location, an alert naming the item is shown and nothing else happens. The
    // flag is left unchanged on both paths.
    if (LocationUtility.getCurrentLocation() == null) {
      UIUtility.showAlertWithoutTheme(context, "No hay colmados disponibles para "
          + homeMenu.getName() + " en su ubicación", "Información");
    } else {
      LocalBroadcastManager.getInstance(context).sendBroadcast(
          new Intent(ColmappPreferences.PREHOME_OPTION_CLICKED.getProperty()));

      Intent intent = new Intent(context, BeerHolidayActivity.class);
      intent.putExtra("title", homeMenu.getName());
      UIUtility.startSubActivity((Activity) context, intent);
    }
  }

  private void goToBaseball() {

  }

  /**
   * The event is logged under the item's name. The item's URL and name are then passed to
   * GeneralWebView as the url and categoryName extras.
   */
  private void goToEvent(HomeMenu homeMenu) {
    LogEventUtility.logEventInPreHomeOption(homeMenu.getName());

    PreHomeActivity.isOptionClicked = true;

    LocalBroadcastManager.getInstance(context).sendBroadcast(
        new Intent(ColmappPreferences.PREHOME_OPTION_CLICKED.getProperty()));

    Intent intent = new Intent(context, GeneralWebView.class);
    intent.putExtra("url", homeMenu.getUrlWebView());
    intent.putExtra("categoryName", homeMenu.getName());

    UIUtility.startSubActivity((Activity) context, intent);
  }
}
