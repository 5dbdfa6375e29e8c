/*
 * Static pass-through facade over the shared BenefitRepository instance. Each method forwards its
 * arguments to one repository method and returns that result unchanged. The class therefore keeps
 * no state of its own, and every value read or written here lives in the repository. Getter and
 * setter pairs call the matching repository getter and setter, so nothing is cached or transformed
 * on the way through.
 */
package net.norlario.colmapp.utils.benefits;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.norlario.colmapp.clean.data.source.repositories.BenefitRepository;
import net.norlario.colmapp.model.entities.Benefit;
import net.norlario.colmapp.model.entities.BenefitCategory;
import net.norlario.colmapp.model.entities.BenefitsProduct;
import net.norlario.colmapp.model.entities.Colmado;
import net.norlario.colmapp.model.entities.Order;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.model.entities.Raffle;

/**
 * Marked deprecated. Each operation here is a single call on BenefitRepository.INSTANCE, which
 * callers can make directly.
 */
@Deprecated
public class BenefitUtility {

    public static final String BEER_HOLIDAY_BENEFIT_ID = "beer-holiday";

    /**
     * The result may be null, as the annotation declares, so callers must check it before use.
     */
    @Nullable
    public static Order getBenefitOrderByID(String entityId) {
        return BenefitRepository.INSTANCE.getBenefitOrderById(entityId);
    }

    /**
     * Arguments reach updateRaffleById in the same order: the raffle first, then its integer id.
     */
    public static void UpdateRaffleById(Raffle raffle, int raffleId) {
        BenefitRepository.INSTANCE.updateRaffleById(raffle, raffleId);
    }

    public static Raffle getRafflebyId(int raffleId) {
        return BenefitRepository.INSTANCE.getRaffleById(raffleId);
    }

    public static List<Benefit> getBeneficios() {
        return BenefitRepository.INSTANCE.getBenefits();
    }

    public static void setBeneficios(List<Benefit> beneficios) {
        BenefitRepository.INSTANCE.setBenefits(beneficios);
    }

    public static boolean isBenefitCalled() {
        return BenefitRepository.INSTANCE.getBenefitCalled();
    }

    public static void setBenefitCalled(boolean benefitCalled) {
        BenefitRepository.INSTANCE.setBenefitCalled(benefitCalled);
    }

    public static Map<String, List<Product>> getBeneficiosPerCategory() {
        return BenefitRepository.INSTANCE.getBenefitsPerCategory();
    }

    /**
     * Accepts only a HashMap, while the matching getter returns the wider Map type. A caller
     * holding another Map implementation must copy it into a HashMap first.
     */
    public static void setBeneficiosPerCategory(HashMap<String, List<Product>> beneficiosPerCategory) {
        BenefitRepository.INSTANCE.setBenefitsPerCategory(beneficiosPerCategory);
    }

    public static List<BenefitCategory> getBenefitCategories() {
        return BenefitRepository.INSTANCE.getBenefitCategories();
    }

    public static void setBenefitCategories(List<BenefitCategory> benefitCategories) {
        BenefitRepository.INSTANCE.setBenefitCategories(benefitCategories);
    }

    /**
     * The Colmado accessors forward to the repository's store methods: getBenefitStores,
     * setBenefitStores, getDefaultStore and setDefaultStore.
     */
    public static List<Colmado> getColmadosBenefit() {
        return BenefitRepository.INSTANCE.getBenefitStores();
    }

    public static void setColmadosBenefit(List<Colmado> list) {
        BenefitRepository.INSTANCE.setBenefitStores(list);
    }

    public static Colmado getDefaultColmado() {
        return BenefitRepository.INSTANCE.getDefaultStore();
    }

    public static void setDefaultColmado(Colmado mDefaultColmado) {
        BenefitRepository.INSTANCE.setDefaultStore(mDefaultColmado);
    }

    public static List<Raffle> getRaffleList() {
        return BenefitRepository.INSTANCE.getRaffleList();
    }

    public static void setRaffleList(List<Raffle> raffleList) {
        BenefitRepository.INSTANCE.setRaffleList(raffleList);
    }

    public static List<Order> getValidOrders() {
        return BenefitRepository.INSTANCE.getValidOrders();
    }

    public static void setValidOrders(List<Order> validOrders) {
        BenefitRepository.INSTANCE.setValidOrders(validOrders);
    }

    public static Raffle getCurrentRaffle() {
        return BenefitRepository.INSTANCE.getCurrentRaffle();
    }

    public static void setCurrentRaffle(Raffle currentRaffle) {
        BenefitRepository.INSTANCE.setCurrentRaffle(currentRaffle);
    }

    /**
     * Forwards to the repository's partaking-orders list, which holds integer values rather than
     * Order objects.
     */
    public static List<Integer> getOrdersParticipate() {
        return BenefitRepository.INSTANCE.getPartakingOrders();
    }

    public static void setOrdersParticipate(List<Integer> ordersParticipate) {
        BenefitRepository.INSTANCE.setPartakingOrders(ordersParticipate);
    }

    public static List<BenefitsProduct> getBenefitsProducts() {
        return BenefitRepository.INSTANCE.getBenefitProducts();
    }

    public static void setBenefitsProducts(List<BenefitsProduct> benefitsProducts) {
        BenefitRepository.INSTANCE.setBenefitProducts(benefitsProducts);
    }

    /**
     * Like isBenefitCalled, this only relays a boolean kept by the repository. No check or reset
     * happens here.
     */
    public static boolean isOrdersCalled() {
        return BenefitRepository.INSTANCE.getOrdersCalled();
    }

    public static void setOrdersCalled(boolean ordersCalled) {
        BenefitRepository.INSTANCE.setOrdersCalled(ordersCalled);
    }
}
