/*
 * Feeds a list of BenefitsProduct into a RecyclerView. It inflates one of two row layouts
 * depending on fromCart and gives each row the presenter so its buttons can change the cart.
 */
package net.norlario.colmapp.clean.features.benefit

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.BenefitsProduct

/**
 * benefitProducts is read on every count and bind, so after reassigning it the caller must notify
 * the adapter before rows change.
 */
class BenefitProductAdapter (private val context: Context, var benefitProducts: List<BenefitsProduct>,
                             var presenter: BenefitContract.Presenter<BenefitContract.View>,
                             private val fromCart: Boolean = false): RecyclerView.Adapter<BenefitProductViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitProductViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = if (fromCart) {
            inflater.inflate(R.layout.benefit_product_list_item, parent, false)
        } else {
            inflater.inflate(R.layout.benefits_product_list_item, parent, false)
        }
        return BenefitProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: BenefitProductViewHolder, position: Int) {
        val product = benefitProducts[position]
        holder.bindElement(product, context, presenter, position)
    }

    override fun getItemCount(): Int {
        return benefitProducts.size
    }
}
