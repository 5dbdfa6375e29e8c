/*
 * Turns the benefit-category response from BenefitRepository into a success flag and a message.
 * When the response has no error body, it also stores the returned categories through
 * BenefitUtility and rebuilds both ProductHelper promotion lists from the "events" subcategories.
 * Callers only see Output. The category data reaches the rest of the app through those shared
 * helpers, which change as a side effect of each fetch that returns data.
 */
package net.norlario.colmapp.clean.usecases.benefits

import android.content.Context

import io.reactivex.Single

import net.norlario.colmapp.clean.data.source.repositories.BenefitRepository
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.dto.BenefitResponse
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.benefits.BenefitUtility
import net.norlario.colmapp.utils.product.ProductHelper

class BenefitInteractor {

    var repository: BenefitRepository
    var context: Context

    /**
     * Default wiring reads the application context from ColmappApplication when the object is
     * constructed.
     */
    constructor() {
        this.repository = BenefitRepository
        this.context = ColmappApplication.application.applicationContext
    }

    constructor(repository: BenefitRepository, context: Context) {
        this.repository = repository
        this.context = context
    }

    data class Output(var isSuccess: Boolean, var message: String)

    fun fetchBenefitCategories(): Single<Output> {
        return repository.fetchBenefitCategories().flatMap {
            val output = Output(
                    it.body()?.data?.isLoaded ?: false,
                    it.body()?.message ?: ""
            )
            // An error body takes priority: the message is replaced by the parsed error message,
            // or by empty text, and no categories are stored. isSuccess keeps the value computed
            // from the body, which is false when the body or its data is missing.
            if (it.errorBody() != null) {
                output.message = Utility.parseError(it.errorBody()?.string())?.message ?: ""
            } else {
                it.body()?.data?.let { benefitResponse->
                    processLegacyBenefit(
                        benefitResponse
                    )
                }
            }
            Single.just(output)
        }
    }

    @Deprecated(message = "We are going to replace this with fetchBenefitCategories.")
    private fun processLegacyBenefit(benefitResponse: BenefitResponse) {
        BenefitUtility.setBenefitCategories(benefitResponse.categories)
        BenefitUtility.setBenefitCalled(true)

        // Both lists are cleared before refilling so that repeated fetches do not pile up old
        // entries. Every category whose identifier is "events" appends its subcategories.
        ProductHelper.getPromotionsAndBanners().clear()
        ProductHelper.getCheckinPromotionsAndBanners().clear()
        // Subcategories of the "events" category are shown as promotion banners
        for (item in benefitResponse.categories) {
            if ("events" == item.identifier) {
                ProductHelper.getPromotionsAndBanners().addAll(item?.subcategories ?: listOf())
                ProductHelper.getCheckinPromotionsAndBanners().addAll(item?.subcategories ?: listOf())
            }
        }
    }

}
