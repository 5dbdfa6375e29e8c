/*
 * Gathers home screen data for the presenter: a merged list of slides built from in-memory
 * repositories, the current event session, and a label message fetched from a remote service.
 * Slide lists are built synchronously on every call. The label message comes back as a Single, so
 * network failures reach whoever subscribes.
 */
package net.norlario.colmapp.clean.features.home

import io.reactivex.Single

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.models.banner.BannerSlideable
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.remote.LabelMessageService
import net.norlario.colmapp.clean.data.source.repositories.BenefitRepository
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.utils.product.ProductHelper

class HomeInteractor : BaseInteractor() {

    private var labelMessageService = LabelMessageService().api

    fun getPromotionsAndBanners(): List<BannerSlideable> {
        return this.getPromotionsAndBanners(false)
    }

    fun getCheckinPromotionsAndBanners(): List<BannerSlideable> {
        return this.getPromotionsAndBanners(true)
    }

    /**
     * The result is ordered as repository banners, then event subcategories, then ProductHelper
     * promotions; for example, 2 banners, 1 event subcategory and 3 promotions give 6 slides in
     * that order.
     */
    private fun getPromotionsAndBanners(isCheckin: Boolean): List<BannerSlideable> {
        val benefitCategories = BenefitRepository.benefitCategories
        // Subcategories of the "events" benefit categories are shown as slides
        val eventSubcategories = benefitCategories?.filter {
            it.identifier == "events"
        }?.flatMap { it.subcategories ?: listOf() }?.toList() ?: listOf()
        val bannersAndEvents = ProductsRepository.banners.plus<BannerSlideable>(eventSubcategories)
        val promotionsAndBanners = ProductHelper.getPromotionsAndBanners()
        return bannersAndEvents.plus(promotionsAndBanners)
    }

    /**
     * A response that is not successful and a missing message both map to an empty string, which
     * the presenter skips.
     */
    fun getPersistentMessage(): Single<String> {
        return this.labelMessageService.getLabelMessage()
                .flatMap { response ->
                    if (response.isSuccessful()) {
                        val message: String? = response.body()?.message
                        return@flatMap Single.just(message ?: "")
                    } else {
                        return@flatMap Single.just("")
                    }
                }
    }

    val eventSession: EventSession?
        get() = EventSessionRepository.eventSession
}
