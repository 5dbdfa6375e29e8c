/*
 * Holds one order as the app receives it from the backend and as it is passed between Android
 * components. Jackson fills it from JSON through the annotated fields and the private @JsonSetter
 * methods, which turn "1" flags into Boolean fields. fromJSON and fromFestivalJSON fill the same
 * fields from an org.json object instead; the festival path also marks the order with is_festival
 * "1". The Parcel constructor and writeToParcel move its fields across a Parcel in one fixed order
 * that both sides must share. equals and hashCode rest on entity_id alone, and clone returns a
 * shallow copy.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sendbird.android.GroupChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.norlario.colmapp.clean.data.models.order.CreditCardInfo;
import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * With ignoreUnknown, Jackson skips JSON keys that match no property instead of throwing, so the
 * server can add keys without breaking deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Parcelable, Cloneable {

    /**
     * Both fromJSON and fromFestivalJSON fill this from the "entity_id" key, so it normally holds
     * the same text as entity_id or festival_entity_id.
     */
    private String id;
    /**
     * The only field equals and hashCode look at; fromFestivalJSON leaves it unchanged.
     */
    private String entity_id;
    private String order_id;
    private String state;
    private String status;
    private String colmado_id;
    private String cambio_para;
    private String customer_id;
    private String grand_total;
    private String created_at;
    /**
     * Kept as an int; the Parcel carries it as decimal text, and both JSON parsers run the text
     * through Integer.parseInt.
     */
    private int created_at_unix;
    private String total_item_count;
    private String subtotal;
    private String increment_id;
    private String customer_email;
    private String devuelta;
    private String saved_order_name;
    private String is_order_saved;
    private String comment;
    private String order_address;
    private String colmado_name;
    private String colmado_address;
    private String colmado_phone;

    /**
     * Public and without accessors; in the shown code it is read only by the Parcel pair and
     * toString.
     */
    public String name;

    /**
     * Starts false and is carried through parcels, but neither JSON parser sets it, so a freshly
     * parsed order always has it false.
     */
    private boolean isDetailOpen = false;
    private String colmado_observations_pending;
    private String colmado_observations_sent;
    private String colmappEmail;

    /**
     * Jackson binds the "status_history" array here; fromJSON instead builds the list by hand and
     * stores it through setStatusHistory.
     */
    @JsonProperty("status_history")
    private List<OrderStatusHistory> status_history;

    @JsonProperty("disclaimer_messages")
    private DisclaimerMessages disclaimer_messages;

    private int days;
    private boolean needRefresh = false;
    private boolean isBenefit = false;
    /**
     * Filled by setResponsebyId with the questions whose ids were asked for; rating is a separate
     * list of the same type.
     */
    private List<FeedbackQuestion> response;
    private String colmado_lat;
    private String colmado_lng;

    private List<Product> products;
    private List<FeedbackQuestion> rating;
    private String colmappPhone;
    private String rewardpointsSpent;

    private String rewardpointsEarn;
    private boolean readingDetail = false;
    /**
     * Boxed so it can be null, which is its value until a setter runs; the is_checking and
     * is_baseball setters store true only for "1".
     */
    private Boolean isCheckin;
    private Boolean isBaseball;
    private boolean selected;
    @JsonProperty("enable_not_received")
    private String enable_not_received;
    private String rate;

    @JsonProperty("event_info")
    private HomeMenu eventInfo;

    @JsonProperty("cc_info")
    private CreditCardInfo creditCardInfo;

    /**
     * Set from the "is_tarjeta" key by two paths: the Jackson setter treats "1" as true, while
     * fromJSON uses Boolean.parseBoolean.
     */
    private boolean mPaymentMethodIsCard = false;

    /**
     * The festival fields start as empty strings rather than null, so they read as "" until
     * fromFestivalJSON or a setter fills them.
     */
    private String festival_entity_id = "";
    private String festival_customer_id = "";
    private String festival_bill_id = "";
    private String festival_customer_name = "";
    private String festival_shipping_address = "";
    private String festival_sector = "";
    private String festival_document = "";
    private String festival_document_type = "";

    private String festival_delegate = "";
    private String festival_confirmation_email = "";
    /**
     * fromFestivalJSON stores "creation_date" in created_at, so this field stays "" unless set
     * directly.
     */
    private String festival_create_at = "";
    private String festival_price = "";
    private String festival_ticket = "";
    private String festival_quantity = "";
    private String festival_total_amount = "";
    private String festival_delivery_cost = "";
    private String festival_delivery_option = "";
    private String festival_order_url = "";
    /**
     * "0" by default; fromFestivalJSON changes it to "1", which separates festival orders from
     * ones filled by fromJSON or Jackson.
     */
    private String is_festival = "0";
    /**
     * Starts as false rather than null; the is_retrasada setter overwrites it with true only for
     * the text "1".
     */
    private Boolean isDelayed = false;

    /**
     * Null until one of the setChatPreview overloads runs; the GroupChannel overload creates it on
     * first use.
     */
    private ChatPreview chatPreview = null;
    @JsonProperty("shipping_amount")
    private Double shippingAmount = null;
    private String discount_amount;

    /**
     * No-argument constructor used by Jackson and by code that fills the order through setters or
     * the from* methods.
     */
    public Order(){ }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; Parcel has no field names,
     * so adding, removing or reordering a field on one side shifts every later read.
     */
    protected Order(Parcel in) {
        id = in.readString();
        entity_id = in.readString();
        order_id = in.readString();
        state = in.readString();
        status = in.readString();
        colmado_id = in.readString();
        cambio_para = in.readString();
        customer_id = in.readString();
        grand_total = in.readString();
        created_at = in.readString();
        // The writer stores this int as String.valueOf, so it is read back as a string and parsed;
        // changing either side alone gives a NumberFormatException or mismatched reads.
        created_at_unix = Integer.parseInt(in.readString());
        total_item_count = in.readString();
        subtotal = in.readString();
        increment_id = in.readString();
        customer_email = in.readString();
        devuelta = in.readString();
        saved_order_name = in.readString();
        is_order_saved = in.readString();
        comment = in.readString();
        order_address = in.readString();
        colmado_name = in.readString();
        colmado_address = in.readString();
        // isBenefit sits between colmado_address and colmado_phone here and in writeToParcel, not
        // next to the other flags.
        isBenefit = in.readByte() != 0;
        colmado_phone = in.readString();
        name = in.readString();
        isDetailOpen = in.readByte() != 0;
        colmado_observations_pending = in.readString();
        colmado_observations_sent = in.readString();
        colmappEmail = in.readString();
        // Rebuilds the typed list written by writeTypedList, using the element type's CREATOR.
        status_history = in.createTypedArrayList(OrderStatusHistory.CREATOR);
        disclaimer_messages = in.readParcelable(DisclaimerMessages.class.getClassLoader());
        days = in.readInt();
        needRefresh = in.readByte() != 0;
        // readList adds elements to a list it is given instead of creating one, so the list is
        // allocated first; rating below does the same.
        response = new ArrayList<>();
        in.readList(response, FeedbackQuestion.class.getClassLoader());
        colmado_lat = in.readString();
        colmado_lng = in.readString();
        products = in.createTypedArrayList(Product.CREATOR);
        rating = new ArrayList<>();
        in.readList(rating, FeedbackQuestion.class.getClassLoader());
        colmappPhone = in.readString();
        rewardpointsSpent = in.readString();
        rewardpointsEarn = in.readString();
        readingDetail = in.readByte() != 0;
        // readValue keeps the null written by writeValue, which a readByte-based flag could not
        // do; isDelayed and shippingAmount rely on the same pair.
        isCheckin = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isBaseball = (Boolean) in.readValue(Boolean.class.getClassLoader());
        selected = in.readByte() != 0;
        mPaymentMethodIsCard = in.readByte() != 0;
        festival_entity_id = in.readString();
        festival_customer_id = in.readString();
        festival_bill_id = in.readString();
        festival_customer_name = in.readString();
        festival_shipping_address = in.readString();
        festival_sector = in.readString();
        festival_document = in.readString();
        festival_document_type = in.readString();
        festival_delegate = in.readString();
        festival_confirmation_email = in.readString();
        festival_create_at = in.readString();
        festival_price = in.readString();
        festival_ticket = in.readString();
        festival_quantity = in.readString();
        festival_total_amount = in.readString();
        festival_delivery_cost = in.readString();
        festival_delivery_option = in.readString();
        festival_order_url = in.readString();
        is_festival = in.readString();
        isDelayed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enable_not_received = in.readString();
        rate = in.readString();
        chatPreview = in.readParcelable(ChatPreview.class.getClassLoader());
        eventInfo = in.readParcelable(HomeMenu.class.getClassLoader());
        creditCardInfo = in.readParcelable(CreditCardInfo.class.getClassLoader());
        shippingAmount = (Double) in.readValue(Double.class.getClassLoader());
        discount_amount = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild Orders and Order arrays from a Parcel.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public DisclaimerMessages getDisclaimerMessages() { return disclaimer_messages; }

    public void setDisclaimerMessages(DisclaimerMessages disclaimer_messages) { this.disclaimer_messages = disclaimer_messages; }

    public Boolean isBaseball() { return isBaseball; }

    public void setBaseball(Boolean baseball) { isBaseball = baseball; }

    /**
     * Picks the questions whose ids appear in questionId, clears every answer's selection on them
     * and stores them as the response; a null questions or questionId list gives an empty
     * response, not null.
     */
    public void setResponsebyId(List<FeedbackQuestion> questions, List<Integer> questionId){
        List<FeedbackQuestion> matchedQuestions=new ArrayList<>();
        if (questions!=null) {
            for (FeedbackQuestion f : questions) {
                if ( questionId!=null) {
                    for (Integer id : questionId) {
                        // Compares the question's string id with the integer's decimal text,
                        // ignoring case. For example, with questions "3" and "5" and questionId
                        // [5], only question "5" is kept. Because the inner loop runs over every
                        // id, a question is added once for each matching id, so [5, 5] adds it
                        // twice.
                        if ((f.getId().equalsIgnoreCase(id.toString())))
                            matchedQuestions.add(f);
                    }
                }
            }
        }
        // The list holds the same FeedbackQuestion objects as questions, so clearing selections
        // here also changes the answers seen through the caller's list.
        Iterator<FeedbackQuestion> itr = matchedQuestions.iterator();
        while(itr.hasNext()){
            FeedbackQuestion question = itr.next();
            for(FeedbackAnswer a:question.getAnswers())
                a.setSelected(false);
        }
        // The previous response list is replaced, not merged with.
        this.setResponse(matchedQuestions);
    }

    @JsonIgnore
    public void setChatPreview(GroupChannel groupChannel){
        // An existing ChatPreview is updated in place, so any other values it holds survive and
        // anyone holding a reference to it sees the new name, count and URL.
        if(chatPreview == null){
            chatPreview = new ChatPreview();
        }
        chatPreview.setName(groupChannel.getName());
        chatPreview.setUnreadMessageCount(groupChannel.getUnreadMessageCount());
        chatPreview.setUrl(groupChannel.getUrl());
    }

    public void setChatPreview(ChatPreview chatPreview) {
        this.chatPreview = chatPreview;
    }

    public ChatPreview getChatPreview() {
        return chatPreview;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public List<FeedbackQuestion> getResponse() {
        return response;
    }

    public void setResponse(List<FeedbackQuestion> response){
        this.response = response;
    }

    public String getFestival_entity_id() { return festival_entity_id;  }

    public void setFestival_entity_id(String festival_entity_id) { this.festival_entity_id = festival_entity_id; }

    public String getFestival_customer_id() { return festival_customer_id;  }

    public void setFestival_customer_id(String festival_customer_id) { this.festival_customer_id = festival_customer_id; }

    public String getFestival_bill_id() { return festival_bill_id;  }

    public void setFestival_bill_id(String festival_bill_id) { this.festival_bill_id = festival_bill_id;  }

    public String getFestival_customer_name() { return festival_customer_name;  }

    public void setFestival_customer_name(String festival_customer_name) { this.festival_customer_name = festival_customer_name; }

    public String getFestival_shipping_address() { return festival_shipping_address;  }

    public void setFestival_shipping_address(String festival_shipping_address) { this.festival_shipping_address = festival_shipping_address; }

    public String getFestival_document() { return festival_document;  }

    public void setFestival_document(String festival_document) { this.festival_document = festival_document; }

    public String getFestival_delegate() { return festival_delegate;  }

    public void setFestival_delegate(String festival_delegate) { this.festival_delegate = festival_delegate; }

    public String getFestival_confirmation_email() { return festival_confirmation_email;  }

    public void setFestival_confirmation_email(String festival_confirmation_email) { this.festival_confirmation_email = festival_confirmation_email; }

    public String getFestival_create_at() { return festival_create_at;  }

    public void setFestival_create_at(String festival_create_at) { this.festival_create_at = festival_create_at; }

    public String getFestival_price() { return festival_price;  }

    public void setFestival_price(String festival_price) { this.festival_price = festival_price; }

    public String getFestival_ticket() { return festival_ticket;  }

    public void setFestival_ticket(String festival_ticket) { this.festival_ticket = festival_ticket; }

    public String getFestival_quantity() { return festival_quantity;  }

    public void setFestival_quantity(String festival_quantity) { this.festival_quantity = festival_quantity; }

    public String getFestival_total_amount() { return festival_total_amount;  }

    public void setFestival_total_amount(String festival_total_amount) { this.festival_total_amount = festival_total_amount; }

    public String getFestival_delivery_cost() { return festival_delivery_cost;  }

    public void setFestival_delivery_cost(String festival_delivery_cost) { this.festival_delivery_cost = festival_delivery_cost; }

    public String getFestival_delivery_option() { return festival_delivery_option;  }

    public void setFestival_delivery_option(String festival_delivery_option) { this.festival_delivery_option = festival_delivery_option; }

    public String getIs_festival() { return is_festival;  }

    public void setIs_festival(String is_festival) { this.is_festival = is_festival; }

    public Boolean getCheckin() {
        return isCheckin;
    }

    public void setCheckin(Boolean checkin) { isCheckin = checkin; }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColmado_lat() {
        return colmado_lat;
    }

    public void setColmado_lat(String colmado_lat) {
        this.colmado_lat = colmado_lat;
    }

    public String getColmado_lng() {
        return colmado_lng;
    }

    public void setColmado_lng(String colmado_lng) {
        this.colmado_lng = colmado_lng;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getColmado_id() {
        return colmado_id;
    }

    public void setColmado_id(String colmado_id) {
        this.colmado_id = colmado_id;
    }

    public String getCambio_para() {
        return cambio_para;
    }

    public void setCambio_para(String cambio_para) {
        this.cambio_para = cambio_para;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public void setGrand_total(String grand_total) {
        this.grand_total = grand_total;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getCreated_at_unix() { return created_at_unix; }

    public void setCreated_at_unix(int created_at_unix) {
        this.created_at_unix = created_at_unix;
    }

    public String getTotal_item_count() {
        return total_item_count;
    }

    public void setTotal_item_count(String total_item_count) {
        this.total_item_count = total_item_count;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getIncrement_id() {
        return increment_id;
    }

    public void setIncrement_id(String increment_id) {
        this.increment_id = increment_id;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public void setCustomer_email(String customer_email) {
        this.customer_email = customer_email;
    }

    public String getDevuelta() {
        return devuelta;
    }

    public void setDevuelta(String devuelta) {
        this.devuelta = devuelta;
    }

    public String getSaved_order_name() {
        return saved_order_name;
    }

    public void setSaved_order_name(String saved_order_name) {
        this.saved_order_name = saved_order_name;
    }

    public String getIs_order_saved() {
        return is_order_saved;
    }

    public void setIs_order_saved(String is_order_saved) {
        this.is_order_saved = is_order_saved;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOrder_address() {
        return order_address;
    }

    public void setOrder_address(String order_address) {
        this.order_address = order_address;
    }

    public String getColmado_name() {
        return colmado_name;
    }

    public void setColmado_name(String colmado_name) {
        this.colmado_name = colmado_name;
    }

    /**
     * Object.clone gives a shallow copy: strings are immutable, but the products, status history
     * and feedback lists and the nested objects are shared with the original, so changing them
     * through the copy changes the original.
     */
    @Override
    public Object clone(){
        Object o = null;
        try{
            // Order implements Cloneable, which is what lets super.clone copy it instead of
            // throwing.
            o = super.clone();
        }catch(CloneNotSupportedException e) {
            // If cloning fails, the exception is printed and sent to Crashlytics, and the method
            // returns the null it started with, so callers cannot assume a non-null result.
            System.out.println(" no se puede duplicar");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return o;
    }

    public boolean isDetailOpen() {
        return isDetailOpen;
    }

    public void setIsDetailOpen(boolean isDetailOpen) {
        this.isDetailOpen = isDetailOpen;
    }

    public String getColmado_observations_pending() {
        return colmado_observations_pending;
    }

    public void setColmado_observations_pending(String colmado_observations_pending) {
        this.colmado_observations_pending = colmado_observations_pending;
    }

    public String getColmado_observations_sent() {
        return colmado_observations_sent;
    }

    public void setColmado_observations_sent(String colmado_observations_sent) {
        this.colmado_observations_sent = colmado_observations_sent;
    }

    public String getColmappPhone() {
        return colmappPhone;
    }

    public void setColmappPhone(String colmappPhone) {
        this.colmappPhone = colmappPhone;
    }

    public String getColmappEmail() {
        return colmappEmail;
    }

    public void setColmappEmail(String colmappEmail) {
        this.colmappEmail = colmappEmail;
    }

    public String getRewardpointsSpent() {
        return rewardpointsSpent;
    }

    public void setRewardpointsSpent(String rewardpointsSpent) {
        this.rewardpointsSpent = rewardpointsSpent;
    }

    public String getRewardpointsEarn() {
        return rewardpointsEarn;
    }

    public void setRewardpointsEarn(String rewardpointsEarn) {
        this.rewardpointsEarn = rewardpointsEarn;
    }

    public Boolean getDelayed() {
        return isDelayed;
    }

    public void setDelayed(Boolean delayed) {
        isDelayed = delayed;
    }

    public String getEnableNotReceived() {
        return enable_not_received;
    }

    public void setEnableNotReceived(String enable_not_received) {
        this.enable_not_received = enable_not_received;
    }

    public CreditCardInfo getCreditCardInfo() {
        return creditCardInfo;
    }

    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }

    @JsonSetter("is_retrasada")
    private void setIsRetrasada(String isRetrasada) {
        setDelayed("1".equals(isRetrasada)); // Let's set it as a Boolean.
    }
    @JsonSetter("is_checking")
    private void setIsOrderCheckin(String isOrderCheckin){
        setCheckin("1".equals(isOrderCheckin));
    }
    @JsonSetter("is_baseball")
    private void setIsOrderBaseball(String isOrderBaseball) { setBaseball("1".equals(isOrderBaseball)); }
    public Double getShippingAmount() { return shippingAmount; }

    /**
     * Both this setter and the field carry the "shipping_amount" name, so Jackson treats them as
     * one property.
     */
    @JsonSetter("shipping_amount")
    public void setShippingAmount(Double shippingAmount) { this.shippingAmount = shippingAmount; }

    /**
     * Fills the order from an org.json object by hand, one setter per key, then rebuilds the
     * product list and status history; fields whose keys it does not read keep their earlier
     * values.
     */
    @Deprecated
    public void fromJSON(JSONObject data){
        // id and entity_id both come from the same "entity_id" key.
        setId(RestServiceHelper.getJsonString(data, "entity_id"));
        setEntity_id(RestServiceHelper.getJsonString(data, "entity_id"));
        setOrder_id(RestServiceHelper.getJsonString(data, "order_id"));
        setStatus(RestServiceHelper.getJsonString(data, "status"));
        setColmado_id(RestServiceHelper.getJsonString(data, "colmado_id"));
        setColmado_lat(RestServiceHelper.getJsonString(data, "colmado_lat"));
        setColmado_lng(RestServiceHelper.getJsonString(data, "colmado_lng"));
        setIncrement_id(RestServiceHelper.getJsonString(data, "increment_id"));
        setSubtotal(RestServiceHelper.getJsonString(data, "subtotal"));
        setGrand_total(RestServiceHelper.getJsonString(data, "grand_total"));
        setCreated_at(RestServiceHelper.getJsonString(data, "created_at"));
        // This parse is outside any try block: if the helper returns text that is not an integer,
        // the NumberFormatException leaves fromJSON and none of the later setters run.
        setCreated_at_unix(Integer.parseInt(RestServiceHelper.getJsonString(data, "created_at_unix")));
        setComment(RestServiceHelper.getJsonString(data, "comment"));
        setColmado_name(RestServiceHelper.getJsonString(data, "colmado_name"));
        setOrder_address(RestServiceHelper.getJsonString(data, "order_address"));
        setColmado_observations_pending(RestServiceHelper.getJsonString(data, "colmado_observations_pending"));
        setColmado_observations_sent(RestServiceHelper.getJsonString(data, "colmado_observations_sent"));
        setColmappPhone(RestServiceHelper.getJsonString(data, "colmapp_phone"));
        setColmappEmail(RestServiceHelper.getJsonString(data, "colmapp_email"));
        setRewardpointsEarn(RestServiceHelper.getJsonString(data, "rewardpoints_earn"));
        setRewardpointsSpent(RestServiceHelper.getJsonString(data, "rewardpoints_spent"));
        setEnableNotReceived(RestServiceHelper.getJsonString(data, "enable_not_received"));

        // The whole loop is inside one try, so if element 3 of 5 fails to parse, elements 1 and 2
        // are kept, the rest are skipped, and the partial list is still stored.
        List<Product> productList = new ArrayList<>();
        try{
            JSONArray jsonArray = data.getJSONArray("products");
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject obj = jsonArray.getJSONObject(i);

                Product product = new Product();
                product.setName(RestServiceHelper.getJsonString(obj, "name"));
                // price and qty are parsed from text; non-numeric text throws into the catch below
                // and ends the loop.
                product.setPrice(Double.parseDouble(RestServiceHelper.getJsonString(obj, "price")));
                product.setQty(Integer.parseInt(RestServiceHelper.getJsonString(obj, "qty")));
                product.setSku(RestServiceHelper.getJsonString(obj, "sku"));
                product.setEntityId(RestServiceHelper.getJsonString(obj, "entity_id"));

                productList.add(product);
            }
        }catch (Exception e){
            // Any failure, including a missing "products" key, is printed and ignored, so the
            // order ends up with a list that may be empty but is never null.
            e.printStackTrace();
        }
        setProducts(productList);

        // Boolean.parseBoolean gives true only for "true" in any case, so here "1" gives false,
        // while the Jackson setter setIsTarjeta treats "1" as true.
        setPaymentMethodIsCard(Boolean.parseBoolean(RestServiceHelper.getJsonString(data, "is_tarjeta")));

        // Built like the product list: the first failing entry stops the loop, earlier entries are
        // kept, and the list is stored even if it is empty.
        List<OrderStatusHistory> statusHistoryList = new ArrayList<>();
        try{
            JSONArray jsonArray = data.getJSONArray("status_history");
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject obj = jsonArray.getJSONObject(i);

                OrderStatusHistory orderStatusHistory = new OrderStatusHistory();
                orderStatusHistory.setEntity_id(RestServiceHelper.getJsonString(obj, "entity_id"));

                orderStatusHistory.setIs_customer_notified(RestServiceHelper.getJsonString(obj, "is_customer_notified"));
                orderStatusHistory.setIs_visible_on_front(RestServiceHelper.getJsonString(obj, "is_visible_on_front"));

                orderStatusHistory.setCreated_at(RestServiceHelper.getJsonString(obj, "created_at"));
                // The history entry's timestamp is parsed from text like the order's own; a bad
                // value ends the loop through the catch below.
                orderStatusHistory.setCreated_at_unix(Integer.parseInt(RestServiceHelper.getJsonString(obj, "created_at_unix")));
                orderStatusHistory.setStatus(RestServiceHelper.getJsonString(obj, "status"));

                statusHistoryList.add(orderStatusHistory);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        setStatusHistory(statusHistoryList);
    }

    public String getOrder_id() { return order_id;  }

    public void setOrder_id(String order_id) {  this.order_id = order_id;  }

    /**
     * Fills the festival-specific fields from an org.json festival record, copies its id, order id
     * and creation date into the shared fields, and marks the order as festival. Unlike fromJSON,
     * it does not touch entity_id, products or status history.
     */
    public void fromFestivalJSON(JSONObject data){
        setId(RestServiceHelper.getJsonString(data, "entity_id"));
        setOrder_id(RestServiceHelper.getJsonString(data, "order_id"));
        // The same "entity_id" value goes into both id and festival_entity_id.
        setFestival_entity_id(RestServiceHelper.getJsonString(data, "entity_id"));
        setFestival_customer_id(RestServiceHelper.getJsonString(data, "customer_id"));
        setFestival_bill_id(RestServiceHelper.getJsonString(data, "bill_id"));
        setFestival_customer_name(RestServiceHelper.getJsonString(data, "customer_name"));
        setFestival_shipping_address(RestServiceHelper.getJsonString(data, "shipping_address"));
        setFestival_sector(RestServiceHelper.getJsonString(data, "sector"));
        setFestival_document(RestServiceHelper.getJsonString(data, "document"));
        setFestival_order_url(RestServiceHelper.getJsonString(data, "order_url"));
        setFestival_document_type(RestServiceHelper.getJsonString(data, "document_type"));
        setFestival_delegate(RestServiceHelper.getJsonString(data, "delegate"));
        setFestival_confirmation_email(RestServiceHelper.getJsonString(data, "confirmation_email"));
        // The festival record names its date keys "creation_date" and "creation_date_unix"; they
        // land in the shared created_at fields so festival and regular orders can be read through
        // the same getters.
        setCreated_at(RestServiceHelper.getJsonString(data, "creation_date"));
        // This parse is not caught, so a non-numeric "creation_date_unix" throws and the fields
        // set after this line, including status and is_festival, stay unset.
        setCreated_at_unix(Integer.parseInt(RestServiceHelper.getJsonString(data, "creation_date_unix")));
        setFestival_price(RestServiceHelper.getJsonString(data, "price"));
        setFestival_ticket(RestServiceHelper.getJsonString(data, "ticket"));
        setFestival_quantity(RestServiceHelper.getJsonString(data, "qty"));
        setFestival_total_amount(RestServiceHelper.getJsonString(data, "total_amount"));
        setFestival_delivery_cost(RestServiceHelper.getJsonString(data, "delivery_cost"));
        setFestival_delivery_option(RestServiceHelper.getJsonString(data, "delivery_option"));
        // The status is fixed to "orden_recibida" rather than read from the data.
        setStatus("orden_recibida");
        // Set last, so is_festival reads "1" only if every step above finished without throwing.
        setIs_festival("1");
    }

    public boolean isReadingDetail() {
        return readingDetail;
    }

    public void setReadingDetail(boolean readingDetail) {
        this.readingDetail = readingDetail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFestival_sector() {return festival_sector;}

    public void setFestival_sector(String festival_sector) {this.festival_sector = festival_sector;    }

    public String getFestival_document_type() { return festival_document_type;   }

    public void setFestival_document_type(String festival_document_type) {
        this.festival_document_type = festival_document_type;
    }

    public String getFestival_order_url() { return festival_order_url;    }

    public void setFestival_order_url(String festival_order_url) { this.festival_order_url = festival_order_url; }

    /**
     * Jackson path for "is_tarjeta": only "1" sets the card flag to true.
     */
    @JsonSetter("is_tarjeta")
    private void setIsTarjeta(String isTarjeta) { setPaymentMethodIsCard("1".equals(isTarjeta));   }

    public List<FeedbackQuestion> getRating() {
        return rating;
    }

    public void setRating(List<FeedbackQuestion> rating) {
        this.rating = rating;
    }

    public boolean isPaymentMethodIsCard() {
        return mPaymentMethodIsCard;
    }

    public void setPaymentMethodIsCard(boolean paymentMethodIsCard) {
        this.mPaymentMethodIsCard = paymentMethodIsCard;
    }

    public List<OrderStatusHistory> getStatusHistory() {
        return status_history;
    }

    public void setStatusHistory(List<OrderStatusHistory> status_history) {
        this.status_history = status_history;
    }

    public String getColmado_phone() {
        return colmado_phone;
    }

    public void setColmado_phone(String colmado_phone) {
        this.colmado_phone = colmado_phone;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public HomeMenu getEventInfo() { return eventInfo; }

    public void setEventInfo(HomeMenu eventInfo) { this.eventInfo = eventInfo; }

    /**
     * Builds a debug string by plain concatenation; null fields print as "null", and lists and
     * nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "Order{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", entity_id='" + entity_id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", state='" + state + '\'' +
                ", status='" + status + '\'' +
                ", colmado_id='" + colmado_id + '\'' +
                ", cambio_para='" + cambio_para + '\'' +
                ", customer_id='" + customer_id + '\'' +
                ", grand_total='" + grand_total + '\'' +
                ", created_at='" + created_at + '\'' +
                ", created_at_unix=" + created_at_unix +
                ", total_item_count='" + total_item_count + '\'' +
                ", subtotal='" + subtotal + '\'' +
                ", increment_id='" + increment_id + '\'' +
                ", customer_email='" + customer_email + '\'' +
                ", devuelta='" + devuelta + '\'' +
                ", saved_order_name='" + saved_order_name + '\'' +
                ", is_order_saved='" + is_order_saved + '\'' +
                ", comment='" + comment + '\'' +
                ", order_address='" + order_address + '\'' +
                ", colmado_name='" + colmado_name + '\'' +
                ", colmado_address='" + colmado_address + '\'' +
                ", colmado_phone='" + colmado_phone + '\'' +
                ", isDetailOpen=" + isDetailOpen +
                ", colmado_observations_pending='" + colmado_observations_pending + '\'' +
                ", colmado_observations_sent='" + colmado_observations_sent + '\'' +
                ", colmappEmail='" + colmappEmail + '\'' +
                ", status_history=" + status_history +
                ", disclaimer_messages=" + disclaimer_messages +
                ", days=" + days +
                ", needRefresh=" + needRefresh +
                ", isBenefit=" + isBenefit +
                ", response=" + response +
                ", colmado_lat='" + colmado_lat + '\'' +
                ", colmado_lng='" + colmado_lng + '\'' +
                ", products=" + products +
                ", rating=" + rating +
                ", colmappPhone='" + colmappPhone + '\'' +
                ", rewardpointsSpent='" + rewardpointsSpent + '\'' +
                ", rewardpointsEarn='" + rewardpointsEarn + '\'' +
                ", readingDetail=" + readingDetail +
                ", isCheckin=" + isCheckin +
                ", isBaseball=" + isBaseball +
                ", selected=" + selected +
                ", enable_not_received='" + enable_not_received + '\'' +
                ", rate='" + rate + '\'' +
                ", eventInfo=" + eventInfo +
                ", creditCardInfo=" + creditCardInfo +
                ", mPaymentMethodIsCard=" + mPaymentMethodIsCard +
                ", festival_entity_id='" + festival_entity_id + '\'' +
                ", festival_customer_id='" + festival_customer_id + '\'' +
                ", festival_bill_id='" + festival_bill_id + '\'' +
                ", festival_customer_name='" + festival_customer_name + '\'' +
                ", festival_shipping_address='" + festival_shipping_address + '\'' +
                ", festival_sector='" + festival_sector + '\'' +
                ", festival_document='" + festival_document + '\'' +
                ", festival_document_type='" + festival_document_type + '\'' +
                ", festival_delegate='" + festival_delegate + '\'' +
                ", festival_confirmation_email='" + festival_confirmation_email + '\'' +
                ", festival_create_at='" + festival_create_at + '\'' +
                ", festival_price='" + festival_price + '\'' +
                ", festival_ticket='" + festival_ticket + '\'' +
                ", festival_quantity='" + festival_quantity + '\'' +
                ", festival_total_amount='" + festival_total_amount + '\'' +
                ", festival_delivery_cost='" + festival_delivery_cost + '\'' +
                ", festival_delivery_option='" + festival_delivery_option + '\'' +
                ", festival_order_url='" + festival_order_url + '\'' +
                ", is_festival='" + is_festival + '\'' +
                ", isDelayed=" + isDelayed +
                ", chatPreview=" + chatPreview +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; both methods must change
     * together, and the flags argument i is passed on to each nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(entity_id);
        parcel.writeString(order_id);
        parcel.writeString(state);
        parcel.writeString(status);
        parcel.writeString(colmado_id);
        parcel.writeString(cambio_para);
        parcel.writeString(customer_id);
        parcel.writeString(grand_total);
        parcel.writeString(created_at);
        // Written as text and read back with Integer.parseInt, so the int survives unchanged.
        parcel.writeString(String.valueOf(created_at_unix));
        parcel.writeString(total_item_count);
        parcel.writeString(subtotal);
        parcel.writeString(increment_id);
        parcel.writeString(customer_email);
        parcel.writeString(devuelta);
        parcel.writeString(saved_order_name);
        parcel.writeString(is_order_saved);
        parcel.writeString(comment);
        parcel.writeString(order_address);
        parcel.writeString(colmado_name);
        parcel.writeString(colmado_address);
        // Primitive booleans are written as one byte, 1 for true and 0 for false, and read back
        // with readByte() != 0.
        parcel.writeByte((byte) (isBenefit ? 1 : 0));
        parcel.writeString(colmado_phone);
        parcel.writeString(name);
        parcel.writeByte((byte) (isDetailOpen ? 1 : 0));
        parcel.writeString(colmado_observations_pending);
        parcel.writeString(colmado_observations_sent);
        parcel.writeString(colmappEmail);
        // writeTypedList pairs with createTypedArrayList in the constructor; each element writes
        // itself through its own writeToParcel.
        parcel.writeTypedList(status_history);
        parcel.writeParcelable(disclaimer_messages, i);
        parcel.writeInt(days);
        parcel.writeByte((byte) (needRefresh ? 1 : 0));
        // response and rating use writeList, which writes each element as a general value, whereas
        // products and status_history use the typed form; the reader must use the matching call.
        parcel.writeList(response);
        parcel.writeString(colmado_lat);
        parcel.writeString(colmado_lng);
        parcel.writeTypedList(products);
        parcel.writeList(rating);
        parcel.writeString(colmappPhone);
        parcel.writeString(rewardpointsSpent);
        parcel.writeString(rewardpointsEarn);
        parcel.writeByte((byte) (readingDetail ? 1 : 0));
        // writeValue is used for the boxed flags so a null isCheckin or isBaseball comes back as
        // null instead of turning into false.
        parcel.writeValue(isCheckin);
        parcel.writeValue(isBaseball);
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeByte((byte) (mPaymentMethodIsCard ? 1 : 0));
        parcel.writeString(festival_entity_id);
        parcel.writeString(festival_customer_id);
        parcel.writeString(festival_bill_id);
        parcel.writeString(festival_customer_name);
        parcel.writeString(festival_shipping_address);
        parcel.writeString(festival_sector);
        parcel.writeString(festival_document);
        parcel.writeString(festival_document_type);
        parcel.writeString(festival_delegate);
        parcel.writeString(festival_confirmation_email);
        parcel.writeString(festival_create_at);
        parcel.writeString(festival_price);
        parcel.writeString(festival_ticket);
        parcel.writeString(festival_quantity);
        parcel.writeString(festival_total_amount);
        parcel.writeString(festival_delivery_cost);
        parcel.writeString(festival_delivery_option);
        parcel.writeString(festival_order_url);
        parcel.writeString(is_festival);
        // isDelayed goes through writeValue as well, keeping null distinct from false.
        parcel.writeValue(isDelayed);
        parcel.writeString(enable_not_received);
        parcel.writeString(rate);
        parcel.writeParcelable(chatPreview, i);
        parcel.writeParcelable(eventInfo, i);
        parcel.writeParcelable(creditCardInfo, i);
        // The nullable Double is written with writeValue so an absent shipping amount stays null
        // after reading.
        parcel.writeValue(shippingAmount);
        parcel.writeString(discount_amount);
    }

    public boolean isBenefit() { return isBenefit; }

    public void setBenefit(boolean benefit) { isBenefit = benefit; }

    public String getColmado_address() { return colmado_address; }

    public void setColmado_address(String colmado_address) { this.colmado_address = colmado_address; }

    /**
     * Two orders are equal when their entity_id strings are equal or both null; all other fields
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an Order never equals an instance of a subclass.
        if (o == null || getClass() != o.getClass()) return false;
        Order order = (Order) o;
        // For example, orders with entity_id "42" and "42" are equal even if status or products
        // differ, and two orders with null entity_id are also equal.
        return entity_id != null ? entity_id.equals(order.entity_id) : order.entity_id == null;
    }

    /**
     * Matches equals by hashing entity_id alone, with 0 for null, so orders used as map keys or in
     * sets collapse on entity_id.
     */
    @Override
    public int hashCode() {
        return entity_id != null ? entity_id.hashCode() : 0;
    }

    public String getDiscount_amount() { return discount_amount; }

    public void setDiscount_amount(String discount_amount) { this.discount_amount = discount_amount; }
}
