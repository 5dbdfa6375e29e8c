/*
 * Reads product, promotion and banner lists from ProductsRepository and BenefitRepository,
 * choosing the check-in or regular set by an isCheckIn flag, and runs name and key searches
 * through SearchHelper. The two search methods share a snapshot held in products and productsMap,
 * filled lazily from whichever list the first search picks. Later searches keep that snapshot even
 * if isCheckIn changes, unless setSearchData is called again. With includeSuggestions set, a
 * search uses the full current list instead of the snapshot.
 */
package net.norlario.colmapp.clean.features.products

import io.reactivex.Single
import net.norlario.colmapp.clean.data.models.banner.BannerSlideable
import net.norlario.colmapp.clean.data.source.repositories.BenefitRepository
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.usecases.search.SearchHelper
import net.norlario.colmapp.model.dto.BannersResponse
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.product.ProductArrayList
import net.norlario.colmapp.utils.product.ProductHelper
import retrofit2.Response

class ProductsInteractor {

    /**
     * Keyed by product name; duplicate names keep the last product, and a null name is a valid
     * key.
     */
    private var productsMap: Map<String?, Product> = HashMap()
    private var products: List<Product>? = null

    fun setSearchData(products: List<Product>) {
        this.products = products
        this.productsMap = products.associateBy({it.name}, {it})
    }

    fun getAll(isCheckIn: Boolean = false): List<Product> {
       return if(isCheckIn) {
            ProductsRepository.productsCheckin
        } else {
            ProductsRepository.products
       }
    }

    fun getPromotions(isCheckIn: Boolean = false): List<BannerSlideable> {
        return if(isCheckIn) {
            ProductsRepository.promotionsCheckin
        } else {
            ProductsRepository.promotions
        }
    }

    /**
     * Rebuilds the category dictionary before each lookup and returns null when the category has
     * no entry. The regular branch sorts the repository's own list in place by productLimit,
     * highest first, so later readers of that list see the sorted order.
     */
    fun getByCategory(categoryId: Int, isCheckIn: Boolean = false): List<Product>? {
        if(isCheckIn) {
            ProductsRepository.updateCheckinDictionaryProducts()
            return ProductsRepository.checkinProductsByCategory[categoryId]
        } else {
            ProductsRepository.updateDictionaryProducts()
            return ProductsRepository.productsByCategory[categoryId]?.apply {
                if(size > 1) {
                    sortByDescending { it.productLimit }
                }
            }
        }
    }

    fun searchByEntityKey(key: String, isCheckIn: Boolean = false, includeSuggestions: Boolean = false): List<Product> {
        val currentAllList: List<Product> = if(isCheckIn) ProductsRepository.productsCheckin else ProductsRepository.products
        // Refills whenever the map is empty, so an empty snapshot is reloaded here, while
        // searchByEntityName refills only when no snapshot exists at all.
        if(productsMap.isEmpty()){
            setSearchData(currentAllList)
        }
        val searchList: List<Product> = if(includeSuggestions) currentAllList else products ?: emptyList()
        return SearchHelper(searchList).searchProductEntityByKey(key, includeSuggestions).filterNotNull()
    }

    fun searchByEntityName(productName: String, isCheckIn: Boolean = false, includeSuggestions: Boolean = false): List<Product> {
        val currentAllList: ProductArrayList = if(isCheckIn) ProductsRepository.productsCheckin else ProductsRepository.products
        if(products == null) {
            setSearchData(currentAllList)
        }
        val searchList = if(includeSuggestions) currentAllList else products ?: emptyList()
        return SearchHelper(searchList).searchProductsByName(productName, includeSuggestions)
    }

    fun getEventBanners(isCheckIn: Boolean): List<BannerSlideable> {
        // A null benefitCategories yields no event entries; the result order is repository
        // banners, then event subcategories, then promotions.
        val eventSubcategories = BenefitRepository.benefitCategories?.filter { benefit ->
            benefit.identifier == "events"
        }?.mapNotNull { events ->
            events.subcategories
        }?.flatten() ?: emptyList()

        val eventList = ProductsRepository.banners + eventSubcategories
        val promoList = if(isCheckIn) {
            ProductHelper.getCheckinPromotionsAndBanners()
        } else {
            ProductHelper.getPromotionsAndBanners()
        }
        return eventList + promoList
    }

    fun fetchEventBanners(eventName: String): Single<Response<BaseResponse<BannersResponse>>> = ProductsRepository.fetchEventProductBanners(eventName)

}
