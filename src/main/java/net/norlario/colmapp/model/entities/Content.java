/*
 * Target for Jackson binding of a combined content response. Each field is filled from the key in
 * its @JsonProperty, and nested objects and lists are bound into their own entity types. A key
 * absent from the response leaves its field null. The getters and setters only pass values
 * through.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Entity for all content sent back with the request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Content {

    /**
     * Key strings must match the response exactly: a field can be renamed freely, but its
     * annotation value cannot.
     */
    @JsonProperty("settings")
    private List<SettingsContent> settings;

    @JsonProperty("home_menu")
    private List<HomeMenu> homeMenu;

    @JsonProperty("label_prehome")
    private LabelPreHome labelPreHome;

    /**
     * Bound from the key exactly as spelled here, so changing that spelling would stop this list
     * from filling.
     */
    @JsonProperty("preguntas_beerholyday")
    private List<BeerHolidayQuestion> beerHolidayQuestions;

    /**
     * The string fields here are stored as received, with no parsing or checking.
     */
    @JsonProperty("download_link")
    private String downloadLink;

    @JsonProperty("get_customer_invitation_code")
    private String customerInvitationCode;

    @JsonProperty("html_value")
    private String htmlValue;

    @JsonProperty("beerholiday_store_image_url")
    private String beerHolidayStoreImageUrl;

    /**
     * Bound as a nested object; null means the key was missing or held JSON null.
     */
    @JsonProperty("current_colmapp_versions")
    private ColmappVersion currentColmappVersion;

    /**
     * Each element is bound as a PaymentMethod. A missing key leaves null, not an empty list, so
     * callers must handle both.
     */
    @JsonProperty("default_payment_methods")
    private List<PaymentMethod> defaultPaymentMethods;

    public List<HomeMenu> getHomeMenu() {
        return homeMenu;
    }

    public void setHomeMenu(List<HomeMenu> homeMenu) {
        this.homeMenu = homeMenu;
    }

    public LabelPreHome getLabelPreHome() {
        return labelPreHome;
    }

    public void setLabelPreHome(LabelPreHome labelPreHome) {
        this.labelPreHome = labelPreHome;
    }

    public List<BeerHolidayQuestion> getBeerHolidayQuestions() {
        return beerHolidayQuestions;
    }

    public void setBeerHolidayQuestions(List<BeerHolidayQuestion> beerHolidayQuestions) {
        this.beerHolidayQuestions = beerHolidayQuestions;
    }

    public List<SettingsContent> getSettings() {
        return settings;
    }

    public void setSettings(List<SettingsContent> settings) {
        this.settings = settings;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getCustomerInvitationCode() {
        return customerInvitationCode;
    }

    public void setCustomerInvitationCode(String customerInvitationCode) {
        this.customerInvitationCode = customerInvitationCode;
    }

    public String getHtmlValue() {
        return htmlValue;
    }

    public void setHtmlValue(String htmlValue) {
        this.htmlValue = htmlValue;
    }

    public String getBeerHolidayStoreImageUrl() {
        return beerHolidayStoreImageUrl;
    }

    public void setBeerHolidayStoreImageUrl(String beerHolidayStoreImageUrl) {
        this.beerHolidayStoreImageUrl = beerHolidayStoreImageUrl;
    }

    public ColmappVersion getCurrentColmappVersion() {
        return currentColmappVersion;
    }

    public void setCurrentColmappVersion(ColmappVersion currentColmappVersion) {
        this.currentColmappVersion = currentColmappVersion;
    }

    public List<PaymentMethod> getDefaultPaymentMethods() {
        return defaultPaymentMethods;
    }

    public void setDefaultPaymentMethods(List<PaymentMethod> defaultPaymentMethods) {
        this.defaultPaymentMethods = defaultPaymentMethods;
    }
}
