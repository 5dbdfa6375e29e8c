/*
 * Binds one BenefitsProduct to a row: its name, a thousands-grouped price with a points suffix,
 * the quantity held in BenefitShoppingCart, a Glide-loaded image, and minus, plus and delete
 * buttons that call the presenter. The two row layouts contain different views, so every view
 * reference is nullable and each write goes through a safe call.
 */
package net.norlario.colmapp.clean.features.benefit

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.BenefitShoppingCart
import net.norlario.colmapp.model.entities.BenefitsProduct
import net.norlario.colmapp.utils.ColmappPreferences
import java.text.DecimalFormat

class BenefitProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    // Not every item layout contains all of these views
    private val productName: TextView? = itemView.findViewById(R.id.productName)
    private val productPrice: TextView? = itemView.findViewById(R.id.productPrice)
    private val minusBtn: ImageView? = itemView.findViewById(R.id.minusButton)
    private val plusBtn: ImageView? = itemView.findViewById(R.id.plusButton)
    private val delete: ImageView? = itemView.findViewById(R.id.deleteBtn)
    private val productImage: ImageView? = itemView.findViewById(R.id.productImage)
    private val productQty: TextView? = itemView.findViewById(R.id.productQuantity)

    fun bindElement(product: BenefitsProduct,
                    context: Context,
                    presenter: BenefitContract.Presenter<BenefitContract.View>,
                    position: Int
    ) {
        // Hidden first; the listener below makes it visible again once Glide finishes, whether the
        // load succeeded or failed.
        productImage?.visibility = View.INVISIBLE
        productName?.text = product.name
        if (product.imagex400 != null && product.imagex400!!.isNotEmpty()) {
            val requestOptions = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            productImage?.let {
                Glide.with(context)
                        .load(product.imagex400)
                        .apply(requestOptions)
                        .listener(object: RequestListener<Drawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean) : Boolean {
                                it.visibility = View.VISIBLE
                                // Returning false lets Glide carry on as usual, applying any error
                                // placeholder to the target.
                                return false
                            }
                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean) : Boolean {
                                it.visibility = View.VISIBLE
                                return false
                            }
                        })
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(it)
            }
        }else {
            // With no image URL, any request still pending for this recycled view is cancelled, so
            // a late result cannot land on the wrong product.
            productImage?.let { Glide.with(context).clear(it) }
            productImage?.setImageResource(R.color.colorTransparent)
        }

        // Groups thousands with the default locale's separator; for example, a price of 12500
        // becomes 12,500 in an English locale before the suffix is appended.
        val formatter = DecimalFormat("#,###")
        productPrice?.text = formatter.format(product.price) + ColmappPreferences.POINTS_SUFFIX.getProperty()
        productQty?.text = BenefitShoppingCart.getQuantity(product).toString()

        // Listeners are set again on every bind so each one captures the product now shown in this
        // row, not one bound earlier. The presenter then asks the view to refresh.
        minusBtn?.setOnClickListener {
            presenter.decreaseProductFromCart(product)
        }

        delete?.setOnClickListener {
            presenter.deleteProductFromCart(product)
        }

        plusBtn?.setOnClickListener {
            presenter.addProductToCart(product)
        }
    }
}
