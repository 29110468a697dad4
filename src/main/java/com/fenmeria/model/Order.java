/*
 * Models one order as a tree of beans: Order holds header data, an optional Discount and Tax, and
 * lists of OrderItem lines, Payment rows and EditHistory entries, and each OrderItem holds its
 * chosen OrderItemOption and OrderItemProduct rows. Child rows repeat orderId, and the children of
 * an item also repeat orderItemId, so each row carries the keys of its parents. Each child type
 * has a builder that collects values by name and passes them to the all-argument constructor in
 * build(); a value never set keeps its Java default of 0 or null. Payment.getPaymentType and
 * EditHistory.getDetail turn stored codes into display text, the first via AppData.paymentTypeList
 * and string resources, the second via Constants.OrderDetailCode and Constants.OrderDetail.
 */
package com.fenmeria.model;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;

import java.util.Date;
import java.util.List;

/**
 * An order: one row of ORDERS with its items (ORDER_ITEM, ORDER_ITEM_OPTION, ORDER_ITEM_PRODUCT),
 * payments (ORDER_PAYMENT), edit history (ORDER_EDIT_HISTORY), discount and tax. The same object
 * is written to and read from the cloud, so the order and each of its parts keep a no-argument
 * constructor with getters and setters.
 */
public class Order {

    private long id;
    private long userHistoryId;
    private Date created;
    private Date completed;
    private String localIPAddress;
    private String orderNote;
    private int orderState;
    /**
     * Stored as given; nothing here recomputes it from the lines, discount or tax, so code that
     * changes those must set it again.
     */
    private double totalAmount;
    private int orderType;
    private int personCount;
    /**
     * Refers to a MealTableHistory row by its historyId, so the order keeps the table name and
     * order type it was taken under.
     */
    private long tableHistoryId;
    /**
     * Order-level value held apart from each OrderItem.profit; the bean does not sum the lines
     * into it.
     */
    private double profit;
    /**
     * Independent of created and completed; none of the three Date fields is checked, so any of
     * them may be null.
     */
    private Date deliveryTime;
    /**
     * Discount and tax may both be null: the no-argument constructor leaves them unset, and no
     * getter supplies a default object.
     */
    private Discount discount;
    private Tax tax;
    /**
     * The three lists are stored and returned as the same instances, not copied, so adding to a
     * returned list changes the order.
     */
    private List<Payment> paymentList;
    private List<EditHistory> editHistoryList;
    private List<OrderItem> orderItemList;
    /**
     * Held as the Constants.Action type itself, while EditHistory.actionId stores a
     * Constants.Action code as an int.
     */
    private Constants.Action action;

    public Order() {
    }

    /**
     * Arguments follow the field order; neighbours of the same type, such as id and userHistoryId,
     * created and completed, or orderType and personCount, compile when swapped.
     */
    public Order(long id, long userHistoryId, Date created, Date completed, String localIPAddress, String orderNote,
                 int orderState, double totalAmount, int orderType, int personCount, long tableHistoryId, double profit,
                 Date deliveryTime, Discount discount, Tax tax, List<Payment> paymentList,
                 List<EditHistory> editHistoryList, List<OrderItem> orderItemList, Constants.Action action) {
        this.id = id;
        this.userHistoryId = userHistoryId;
        this.created = created;
        this.completed = completed;
        this.localIPAddress = localIPAddress;
        this.orderNote = orderNote;
        this.orderState = orderState;
        this.totalAmount = totalAmount;
        this.orderType = orderType;
        this.personCount = personCount;
        this.tableHistoryId = tableHistoryId;
        this.profit = profit;
        this.deliveryTime = deliveryTime;
        this.discount = discount;
        this.tax = tax;
        this.paymentList = paymentList;
        this.editHistoryList = editHistoryList;
        this.orderItemList = orderItemList;
        this.action = action;
    }

    public Constants.Action getAction() {
        return action;
    }

    public Date getCompleted() {
        return completed;
    }

    public Date getCreated() {
        return created;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public Discount getDiscount() {
        return discount;
    }

    public List<EditHistory> getEditHistoryList() {
        return editHistoryList;
    }

    public long getId() {
        return id;
    }

    public String getLocalIPAddress() {
        return localIPAddress;
    }

    /**
     * The order number used to sort orders by number: the order id as an int.
     */
    public int getNewOrderNo() {
        // The cast keeps only the low 32 bits, so ids up to 2147483647 come back unchanged, while
        // 2147483648 turns into -2147483648 and would sort before small numbers in an ascending
        // sort.
        return (int) id;
    }

    public List<OrderItem> getOrderItemList() {
        return orderItemList;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public int getOrderState() {
        return orderState;
    }

    public int getOrderType() {
        return orderType;
    }

    public List<Payment> getPaymentList() {
        return paymentList;
    }

    public int getPersonCount() {
        return personCount;
    }

    public double getProfit() {
        return profit;
    }

    public long getTableHistoryId() {
        return tableHistoryId;
    }

    public Tax getTax() {
        return tax;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public long getUserHistoryId() {
        return userHistoryId;
    }

    public void setAction(Constants.Action action) {
        this.action = action;
    }

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public void setEditHistoryList(List<EditHistory> editHistoryList) {
        this.editHistoryList = editHistoryList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocalIPAddress(String localIPAddress) {
        this.localIPAddress = localIPAddress;
    }

    public void setOrderItemList(List<OrderItem> orderItemList) {
        this.orderItemList = orderItemList;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPaymentList(List<Payment> paymentList) {
        this.paymentList = paymentList;
    }

    public void setPersonCount(int personCount) {
        this.personCount = personCount;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public void setTableHistoryId(long tableHistoryId) {
        this.tableHistoryId = tableHistoryId;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setUserHistoryId(long userHistoryId) {
        this.userHistoryId = userHistoryId;
    }

    /**
     * One line of an order: a meal (type 1) or a menu (type 0), with quantities in thousandths.
     * orderItemId is the line's own ORDER_ITEM id; itemId and itemHistoryId name the meal or menu.
     */
    public static class OrderItem {

        private long orderId;
        /**
         * Together with orderId this keys the line; OrderItemOption and OrderItemProduct copy both
         * values to point back here.
         */
        private long orderItemId;
        private long itemId;
        /**
         * 1000 is one unit and 2500 is two and a half.
         */
        private int quantity;
        private Date completed;
        private int printable;
        private String productOrigin;
        private int ikram;
        private int zayi;
        /**
         * Place of the line within its order; options and products carry their own position within
         * the line.
         */
        private int position;
        private double profit;
        private int paidQuantity;
        private int readyQuantity;
        /**
         * itemId refers to a meal or a menu depending on this value, so reading itemId or
         * itemHistoryId without checking type can look up the wrong kind.
         */
        private int type;
        private long itemHistoryId;
        private List<OrderItemOption> orderItemOptionList;
        /**
         * Meaningful for a menu line (type 0), since an OrderItemProduct is a meal chosen inside a
         * menu line.
         */
        private List<OrderItemProduct> orderItemProductList;

        public OrderItem() {
        }

        /**
         * Seventeen positional arguments with long runs of ints and of longs; OrderItemBuilder
         * avoids misplaced values by naming each one.
         */
        public OrderItem(long orderId, long orderItemId, long itemId, int quantity, Date completed, int printable,
                         String productOrigin, int ikram, int zayi, int position, double profit, int paidQuantity,
                         int readyQuantity, int type, long itemHistoryId, List<OrderItemOption> orderItemOptionList,
                         List<OrderItemProduct> orderItemProductList) {
            this.orderId = orderId;
            this.orderItemId = orderItemId;
            this.itemId = itemId;
            this.quantity = quantity;
            this.completed = completed;
            this.printable = printable;
            this.productOrigin = productOrigin;
            this.ikram = ikram;
            this.zayi = zayi;
            this.position = position;
            this.profit = profit;
            this.paidQuantity = paidQuantity;
            this.readyQuantity = readyQuantity;
            this.type = type;
            this.itemHistoryId = itemHistoryId;
            this.orderItemOptionList = orderItemOptionList;
            this.orderItemProductList = orderItemProductList;
        }

        public Date getCompleted() {
            return completed;
        }

        public int getIkram() {
            return ikram;
        }

        public long getItemHistoryId() {
            return itemHistoryId;
        }

        public long getItemId() {
            return itemId;
        }

        public long getOrderId() {
            return orderId;
        }

        public long getOrderItemId() {
            return orderItemId;
        }

        public List<OrderItemOption> getOrderItemOptionList() {
            return orderItemOptionList;
        }

        public List<OrderItemProduct> getOrderItemProductList() {
            return orderItemProductList;
        }

        public int getPaidQuantity() {
            return paidQuantity;
        }

        public int getPosition() {
            return position;
        }

        public int getPrintable() {
            return printable;
        }

        public String getProductOrigin() {
            return productOrigin;
        }

        public double getProfit() {
            return profit;
        }

        public int getQuantity() {
            return quantity;
        }

        public int getReadyQuantity() {
            return readyQuantity;
        }

        public int getType() {
            return type;
        }

        public int getZayi() {
            return zayi;
        }

        public void setCompleted(Date completed) {
            this.completed = completed;
        }

        public void setIkram(int ikram) {
            this.ikram = ikram;
        }

        public void setItemHistoryId(long itemHistoryId) {
            this.itemHistoryId = itemHistoryId;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public void setOrderItemId(long orderItemId) {
            this.orderItemId = orderItemId;
        }

        public void setOrderItemOptionList(List<OrderItemOption> orderItemOptionList) {
            this.orderItemOptionList = orderItemOptionList;
        }

        public void setOrderItemProductList(List<OrderItemProduct> orderItemProductList) {
            this.orderItemProductList = orderItemProductList;
        }

        public void setPaidQuantity(int paidQuantity) {
            this.paidQuantity = paidQuantity;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setPrintable(int printable) {
            this.printable = printable;
        }

        public void setProductOrigin(String productOrigin) {
            this.productOrigin = productOrigin;
        }

        public void setProfit(double profit) {
            this.profit = profit;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setReadyQuantity(int readyQuantity) {
            this.readyQuantity = readyQuantity;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setZayi(int zayi) {
            this.zayi = zayi;
        }

        /**
         * A chosen option of an order line: one row of ORDER_ITEM_OPTION. An id of -1 marks an
         * option that has no stored row yet.
         */
        public static class OrderItemOption {

            /**
             * A new object, or one built without calling id(), holds 0 here, not -1, so the no-row
             * marker must be set explicitly.
             */
            private long id;
            private long orderId;
            private long orderItemId;
            private String propName;
            private int propQuantity;
            /**
             * An int flag kept beside propPrice; this class does not apply it to the price.
             */
            private int priceable;
            private double propPrice;
            private int position;
            private int propType;
            private long propItemId;
            /**
             * A copy of the group name stored with the row, not looked up from propItemId.
             */
            private String propItemName;

            public OrderItemOption() {
            }

            /**
             * Eleven positional arguments; propQuantity and priceable, and also position and
             * propType, are adjacent ints, so a swap compiles unnoticed.
             */
            public OrderItemOption(long id, long orderId, long orderItemId, String propName, int propQuantity,
                                   int priceable, double propPrice, int position, int propType, long propItemId,
                                   String propItemName) {
                this.id = id;
                this.orderId = orderId;
                this.orderItemId = orderItemId;
                this.propName = propName;
                this.propQuantity = propQuantity;
                this.priceable = priceable;
                this.propPrice = propPrice;
                this.position = position;
                this.propType = propType;
                this.propItemId = propItemId;
                this.propItemName = propItemName;
            }

            public long getId() {
                return id;
            }

            public long getOrderId() {
                return orderId;
            }

            public long getOrderItemId() {
                return orderItemId;
            }

            public int getPosition() {
                return position;
            }

            public int getPriceable() {
                return priceable;
            }

            public long getPropItemId() {
                return propItemId;
            }

            public String getPropItemName() {
                return propItemName;
            }

            public String getPropName() {
                return propName;
            }

            public double getPropPrice() {
                return propPrice;
            }

            public int getPropQuantity() {
                return propQuantity;
            }

            public int getPropType() {
                return propType;
            }

            public void setId(long id) {
                this.id = id;
            }

            public void setOrderId(long orderId) {
                this.orderId = orderId;
            }

            public void setOrderItemId(long orderItemId) {
                this.orderItemId = orderItemId;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public void setPriceable(int priceable) {
                this.priceable = priceable;
            }

            public void setPropItemId(long propItemId) {
                this.propItemId = propItemId;
            }

            public void setPropItemName(String propItemName) {
                this.propItemName = propItemName;
            }

            public void setPropName(String propName) {
                this.propName = propName;
            }

            public void setPropPrice(double propPrice) {
                this.propPrice = propPrice;
            }

            public void setPropQuantity(int propQuantity) {
                this.propQuantity = propQuantity;
            }

            public void setPropType(int propType) {
                this.propType = propType;
            }
        }

        /**
         * A meal chosen inside a menu line: one row of ORDER_ITEM_PRODUCT. An id of -1 marks a
         * product that has no stored row yet.
         */
        public static class OrderItemProduct {

            /**
             * As with OrderItemOption, a fresh or builder-made object holds 0 here until -1 or a
             * stored id is set.
             */
            private long id;
            private long orderId;
            private long orderItemId;
            private long mealId;
            private int position;
            private int propType;
            private long propItemId;
            private double extraPrice;
            /**
             * mealId names the live meal and mealHistoryId its frozen copy; the two are set
             * independently and nothing here keeps them consistent.
             */
            private long mealHistoryId;
            private String propItemName;

            public OrderItemProduct() {
            }

            /**
             * id, orderId, orderItemId and mealId are four longs in a row, so a swap among them
             * still compiles.
             */
            public OrderItemProduct(long id, long orderId, long orderItemId, long mealId, int position, int propType,
                                    long propItemId, double extraPrice, long mealHistoryId, String propItemName) {
                this.id = id;
                this.orderId = orderId;
                this.orderItemId = orderItemId;
                this.mealId = mealId;
                this.position = position;
                this.propType = propType;
                this.propItemId = propItemId;
                this.extraPrice = extraPrice;
                this.mealHistoryId = mealHistoryId;
                this.propItemName = propItemName;
            }

            public double getExtraPrice() {
                return extraPrice;
            }

            public long getId() {
                return id;
            }

            public long getMealHistoryId() {
                return mealHistoryId;
            }

            public long getMealId() {
                return mealId;
            }

            public long getOrderId() {
                return orderId;
            }

            public long getOrderItemId() {
                return orderItemId;
            }

            public int getPosition() {
                return position;
            }

            public long getPropItemId() {
                return propItemId;
            }

            public String getPropItemName() {
                return propItemName;
            }

            public int getPropType() {
                return propType;
            }

            public void setExtraPrice(double extraPrice) {
                this.extraPrice = extraPrice;
            }

            public void setId(long id) {
                this.id = id;
            }

            public void setMealHistoryId(long mealHistoryId) {
                this.mealHistoryId = mealHistoryId;
            }

            public void setMealId(long mealId) {
                this.mealId = mealId;
            }

            public void setOrderId(long orderId) {
                this.orderId = orderId;
            }

            public void setOrderItemId(long orderItemId) {
                this.orderItemId = orderItemId;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public void setPropItemId(long propItemId) {
                this.propItemId = propItemId;
            }

            public void setPropItemName(String propItemName) {
                this.propItemName = propItemName;
            }

            public void setPropType(int propType) {
                this.propType = propType;
            }
        }

        /**
         * Collects OrderItemOption values through chained setters and passes them to the
         * eleven-argument constructor; a setter not called leaves 0 or null, including id, which
         * then is not the -1 marker.
         */
        public static class OrderItemOptionBuilder {

            private long id;
            private long orderId;
            private long orderItemId;
            private String propName;
            private int propQuantity;
            private int priceable;
            private double propPrice;
            private int position;
            private int propType;
            private long propItemId;
            private String propItemName;

            /**
             * Each call makes a new object from the current values, so one builder can yield
             * several options that differ only in the fields changed between calls.
             */
            public OrderItemOption build() {
                return new OrderItemOption(id, orderId, orderItemId, propName, propQuantity, priceable, propPrice,
                        position, propType, propItemId, propItemName);
            }

            public OrderItemOptionBuilder id(long id) {
                this.id = id;
                return this;
            }

            public OrderItemOptionBuilder orderId(long orderId) {
                this.orderId = orderId;
                return this;
            }

            public OrderItemOptionBuilder orderItemId(long orderItemId) {
                this.orderItemId = orderItemId;
                return this;
            }

            public OrderItemOptionBuilder position(int position) {
                this.position = position;
                return this;
            }

            public OrderItemOptionBuilder priceable(int priceable) {
                this.priceable = priceable;
                return this;
            }

            public OrderItemOptionBuilder propItemId(long propItemId) {
                this.propItemId = propItemId;
                return this;
            }

            public OrderItemOptionBuilder propItemName(String propItemName) {
                this.propItemName = propItemName;
                return this;
            }

            public OrderItemOptionBuilder propName(String propName) {
                this.propName = propName;
                return this;
            }

            public OrderItemOptionBuilder propPrice(double propPrice) {
                this.propPrice = propPrice;
                return this;
            }

            public OrderItemOptionBuilder propQuantity(int propQuantity) {
                this.propQuantity = propQuantity;
                return this;
            }

            public OrderItemOptionBuilder propType(int propType) {
                this.propType = propType;
                return this;
            }
        }

        /**
         * Same pattern for OrderItemProduct: fields never set stay 0 or null in the built object.
         */
        public static class OrderItemProductBuilder {

            private long id;
            private long orderId;
            private long orderItemId;
            private long mealId;
            private int position;
            private int propType;
            private long propItemId;
            private double extraPrice;
            private long mealHistoryId;
            private String propItemName;

            public OrderItemProduct build() {
                return new OrderItemProduct(id, orderId, orderItemId, mealId, position, propType, propItemId,
                        extraPrice, mealHistoryId, propItemName);
            }

            public OrderItemProductBuilder extraPrice(double extraPrice) {
                this.extraPrice = extraPrice;
                return this;
            }

            public OrderItemProductBuilder id(long id) {
                this.id = id;
                return this;
            }

            /**
             * Set it together with mealId; build() does not derive one from the other.
             */
            public OrderItemProductBuilder mealHistoryId(long mealHistoryId) {
                this.mealHistoryId = mealHistoryId;
                return this;
            }

            public OrderItemProductBuilder mealId(long mealId) {
                this.mealId = mealId;
                return this;
            }

            public OrderItemProductBuilder orderId(long orderId) {
                this.orderId = orderId;
                return this;
            }

            public OrderItemProductBuilder orderItemId(long orderItemId) {
                this.orderItemId = orderItemId;
                return this;
            }

            public OrderItemProductBuilder position(int position) {
                this.position = position;
                return this;
            }

            public OrderItemProductBuilder propItemId(long propItemId) {
                this.propItemId = propItemId;
                return this;
            }

            public OrderItemProductBuilder propItemName(String propItemName) {
                this.propItemName = propItemName;
                return this;
            }

            public OrderItemProductBuilder propType(int propType) {
                this.propType = propType;
                return this;
            }
        }

        /**
         * The item builder with one more setter, id(orderId, orderItemId), which sets the pair
         * that keys an order line.
         */
        public static class OrderItemBuilder extends Order.OrderItemBuilder {

            /**
             * Both inherited setters return Order.OrderItemBuilder, so in a chain this method must
             * come first; after any inherited call the static type no longer offers id(long,
             * long).
             */
            public OrderItemBuilder id(long orderId, long orderItemId) {
                orderId(orderId);
                orderItemId(orderItemId);
                return this;
            }
        }
    }

    /**
     * A payment on an order: one row of ORDER_PAYMENT. paymentTypeCode is a
     * Constants.PaymentTypeCode code or the id of a Payment_Type. An id of -1 marks a payment that
     * has no stored row yet.
     */
    public static class Payment {

        /**
         * PaymentBuilder leaves this at 0 unless id(-1) is called, so a new payment needs it set
         * to carry the marker.
         */
        private long id;
        private long orderId;
        /**
         * One long serves two code spaces, the fixed Constants.PaymentTypeCode values and
         * Payment_Type ids; a Payment_Type whose id equals a fixed code is read as the fixed type
         * by getPaymentType.
         */
        private long paymentTypeCode;
        private double amount;
        private String userName;

        public Payment() {
        }

        /**
         * id, orderId and paymentTypeCode are three longs in a row, so argument order matters and
         * a swap compiles.
         */
        public Payment(long id, long orderId, long paymentTypeCode, double amount, String userName) {
            this.id = id;
            this.orderId = orderId;
            this.paymentTypeCode = paymentTypeCode;
            this.amount = amount;
            this.userName = userName;
        }

        public double getAmount() {
            return amount;
        }

        public long getId() {
            return id;
        }

        public long getOrderId() {
            return orderId;
        }

        /**
         * The name shown for the payment type: the cash or credit card text for those codes,
         * otherwise the name of the entry of AppData.paymentTypeList whose id is the code, or null
         * when there is none.
         */
        public String getPaymentType() {
            // The two fixed types take their text from the Android string resources, so the name
            // follows the app's language.
            if (paymentTypeCode == Constants.PaymentTypeCode.CASH.getCode()) {
                return LoginActivity.getStringResources().getString(R.string.Cash);
            }
            if (paymentTypeCode == Constants.PaymentTypeCode.CREDIT_CARD.getCode()) {
                return LoginActivity.getStringResources().getString(R.string.Credit_Card);
            }
            // A null list is skipped rather than treated as an error, ending in the null return
            // below.
            if (AppData.paymentTypeList != null) {
                // Linear scan; with duplicate ids the first match in list order is returned.
                for (Payment_Type paymentType : AppData.paymentTypeList) {
                    if (paymentType.getId() == paymentTypeCode) {
                        return paymentType.getName();
                    }
                }
            }
            // Reached when the list is null or holds no entry with this id; code that prints the
            // name must handle null.
            return null;
        }

        public long getPaymentTypeCode() {
            return paymentTypeCode;
        }

        public String getUserName() {
            return userName;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public void setPaymentTypeCode(long paymentTypeCode) {
            this.paymentTypeCode = paymentTypeCode;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * The discount of an order (DISCOUNT_* columns of ORDERS).
     */
    public static class Discount {

        private String reference;
        /**
         * Amount and percentage are independent fields: 10 percent of 50.00 is 5.00, but a caller
         * that sets one must set the other itself.
         */
        private double amount;
        private double percentage;

        public Discount() {
        }

        public Discount(String reference, double amount, double percentage) {
            this.reference = reference;
            this.amount = amount;
            this.percentage = percentage;
        }

        public double getAmount() {
            return amount;
        }

        public double getPercentage() {
            return percentage;
        }

        public String getReference() {
            return reference;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setPercentage(double percentage) {
            this.percentage = percentage;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }
    }

    /**
     * The sale tax applied to an order (TAX_* columns of ORDERS).
     */
    public static class Tax {

        private String taxName;
        /**
         * As with Discount, nothing derives amount from percentage: with percentage 8 and a base
         * of 25.00 a caller would store 2.00 itself.
         */
        private double amount;
        private double percentage;

        public Tax() {
        }

        public Tax(String taxName, double amount, double percentage) {
            this.taxName = taxName;
            this.amount = amount;
            this.percentage = percentage;
        }

        public double getAmount() {
            return amount;
        }

        public double getPercentage() {
            return percentage;
        }

        public String getTaxName() {
            return taxName;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setPercentage(double percentage) {
            this.percentage = percentage;
        }

        public void setTaxName(String taxName) {
            this.taxName = taxName;
        }
    }

    /**
     * One entry of an order's edit history: one row of ORDER_EDIT_HISTORY. actionId is a
     * Constants.Action code and detailCode a Constants.OrderDetailCode code. An id of -1 marks an
     * entry that has no stored row yet.
     */
    public static class EditHistory {

        private long id;
        private long orderId;
        private long userHistoryId;
        private int actionId;
        private int detailCode;
        private Date completed;

        public EditHistory() {
        }

        /**
         * The three leading longs, and actionId with detailCode, are adjacent values of one type,
         * so a swap compiles unnoticed.
         */
        public EditHistory(long id, long orderId, long userHistoryId, int actionId, int detailCode, Date completed) {
            this.id = id;
            this.orderId = orderId;
            this.userHistoryId = userHistoryId;
            this.actionId = actionId;
            this.detailCode = detailCode;
            this.completed = completed;
        }

        public int getActionId() {
            return actionId;
        }

        public Date getCompleted() {
            return completed;
        }

        /**
         * The text of the entry: the description of the Constants.OrderDetail named like the
         * Constants.OrderDetailCode whose code is detailCode, or null when no code matches.
         */
        public String getDetail() {
            // Linear pass over all codes; the first constant whose code equals detailCode wins, so
            // duplicate codes resolve by declaration order.
            for (Constants.OrderDetailCode orderDetailCode : Constants.OrderDetailCode.values()) {
                if (orderDetailCode.getCode() == detailCode) {
                    // Crosses from one Constants type to the other by constant name, so each
                    // OrderDetailCode name must also exist in Constants.OrderDetail for this
                    // lookup to succeed.
                    return Constants.OrderDetail.valueOf(orderDetailCode.name()).getDescription();
                }
            }
            // Reached when detailCode matches no code, which includes a new entry whose detailCode
            // is still 0 if no constant has code 0.
            return null;
        }

        public int getDetailCode() {
            return detailCode;
        }

        public long getId() {
            return id;
        }

        public long getOrderId() {
            return orderId;
        }

        public long getUserHistoryId() {
            return userHistoryId;
        }

        public void setActionId(int actionId) {
            this.actionId = actionId;
        }

        public void setCompleted(Date completed) {
            this.completed = completed;
        }

        public void setDetailCode(int detailCode) {
            this.detailCode = detailCode;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public void setUserHistoryId(long userHistoryId) {
            this.userHistoryId = userHistoryId;
        }
    }

    /**
     * Collects the seventeen OrderItem values by name and passes them to its constructor in
     * build(); the two lists are handed over as the same instances, so lists passed in are shared
     * with the built item.
     */
    public static class OrderItemBuilder {

        private long orderId;
        private long orderItemId;
        private long itemId;
        private int quantity;
        private Date completed;
        private int printable;
        private String productOrigin;
        private int ikram;
        private int zayi;
        private int position;
        private double profit;
        private int paidQuantity;
        private int readyQuantity;
        private int type;
        private long itemHistoryId;
        private List<OrderItem.OrderItemOption> orderItemOptionList;
        private List<OrderItem.OrderItemProduct> orderItemProductList;

        /**
         * Every call builds a new OrderItem from the current values, but each result gets the same
         * option and product list instances.
         */
        public OrderItem build() {
            return new OrderItem(orderId, orderItemId, itemId, quantity, completed, printable, productOrigin, ikram,
                    zayi, position, profit, paidQuantity, readyQuantity, type, itemHistoryId, orderItemOptionList,
                    orderItemProductList);
        }

        public OrderItemBuilder completed(Date completed) {
            this.completed = completed;
            return this;
        }

        /**
         * Sets the line's own id, the same as orderItemId.
         */
        public OrderItemBuilder id(long id) {
            // Whichever of id and orderItemId runs last decides the value.
            this.orderItemId = id;
            return this;
        }

        public OrderItemBuilder ikram(int ikram) {
            this.ikram = ikram;
            return this;
        }

        public OrderItemBuilder itemHistoryId(long itemHistoryId) {
            this.itemHistoryId = itemHistoryId;
            return this;
        }

        public OrderItemBuilder itemId(long itemId) {
            this.itemId = itemId;
            return this;
        }

        public OrderItemBuilder orderId(long orderId) {
            this.orderId = orderId;
            return this;
        }

        public OrderItemBuilder orderItemId(long orderItemId) {
            this.orderItemId = orderItemId;
            return this;
        }

        public OrderItemBuilder orderItemOptionList(List<OrderItem.OrderItemOption> orderItemOptionList) {
            this.orderItemOptionList = orderItemOptionList;
            return this;
        }

        public OrderItemBuilder orderItemProductList(List<OrderItem.OrderItemProduct> orderItemProductList) {
            this.orderItemProductList = orderItemProductList;
            return this;
        }

        public OrderItemBuilder paidQuantity(int paidQuantity) {
            this.paidQuantity = paidQuantity;
            return this;
        }

        public OrderItemBuilder position(int position) {
            this.position = position;
            return this;
        }

        public OrderItemBuilder printable(int printable) {
            this.printable = printable;
            return this;
        }

        public OrderItemBuilder productOrigin(String productOrigin) {
            this.productOrigin = productOrigin;
            return this;
        }

        public OrderItemBuilder profit(double profit) {
            this.profit = profit;
            return this;
        }

        /**
         * Takes thousandths like the field, so quantity(1) means one thousandth of a unit; pass
         * 1000 for one unit.
         */
        public OrderItemBuilder quantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public OrderItemBuilder readyQuantity(int readyQuantity) {
            this.readyQuantity = readyQuantity;
            return this;
        }

        /**
         * Leaving type unset gives 0, which the OrderItem scheme reads as a menu line, not a meal.
         */
        public OrderItemBuilder type(int type) {
            this.type = type;
            return this;
        }

        public OrderItemBuilder zayi(int zayi) {
            this.zayi = zayi;
            return this;
        }
    }

    /**
     * Builds a Payment; paymentTypeCode has two overloads, a raw long for Payment_Type ids and a
     * Constants.PaymentTypeCode for the fixed types.
     */
    public static class PaymentBuilder {

        private long id;
        private long orderId;
        private long paymentTypeCode;
        private double amount;
        private String userName;

        public PaymentBuilder amount(double amount) {
            this.amount = amount;
            return this;
        }

        public Payment build() {
            return new Payment(id, orderId, paymentTypeCode, amount, userName);
        }

        public PaymentBuilder id(long id) {
            this.id = id;
            return this;
        }

        public PaymentBuilder orderId(long orderId) {
            this.orderId = orderId;
            return this;
        }

        public PaymentBuilder paymentTypeCode(long paymentTypeCode) {
            this.paymentTypeCode = paymentTypeCode;
            return this;
        }

        /**
         * Takes the code of the given payment type.
         */
        public PaymentBuilder paymentTypeCode(Constants.PaymentTypeCode paymentTypeCode) {
            // Passing null throws NullPointerException here, as getCode is called on the argument.
            this.paymentTypeCode = paymentTypeCode.getCode();
            return this;
        }

        public PaymentBuilder userName(String userName) {
            this.userName = userName;
            return this;
        }
    }

    /**
     * An unset reference stays null and unset numbers stay 0, so build() with nothing set gives a
     * Discount of 0 amount and 0 percent.
     */
    public static class DiscountBuilder {

        private String reference;
        private double amount;
        private double percentage;

        public DiscountBuilder amount(double amount) {
            this.amount = amount;
            return this;
        }

        public Discount build() {
            return new Discount(reference, amount, percentage);
        }

        public DiscountBuilder percentage(double percentage) {
            this.percentage = percentage;
            return this;
        }

        public DiscountBuilder reference(String reference) {
            this.reference = reference;
            return this;
        }
    }

    /**
     * Same shape as DiscountBuilder, with taxName in place of reference.
     */
    public static class TaxBuilder {

        private String taxName;
        private double amount;
        private double percentage;

        public TaxBuilder amount(double amount) {
            this.amount = amount;
            return this;
        }

        public Tax build() {
            return new Tax(taxName, amount, percentage);
        }

        public TaxBuilder percentage(double percentage) {
            this.percentage = percentage;
            return this;
        }

        public TaxBuilder taxName(String taxName) {
            this.taxName = taxName;
            return this;
        }
    }

    /**
     * Builds an EditHistory; completed is passed through as the given Date instance, and an unset
     * id stays 0 rather than the -1 marker.
     */
    public static class EditHistoryBuilder {

        private long id;
        private long orderId;
        private long userHistoryId;
        private int actionId;
        private int detailCode;
        private Date completed;

        public EditHistoryBuilder actionId(int actionId) {
            this.actionId = actionId;
            return this;
        }

        public EditHistory build() {
            return new EditHistory(id, orderId, userHistoryId, actionId, detailCode, completed);
        }

        public EditHistoryBuilder completed(Date completed) {
            this.completed = completed;
            return this;
        }

        /**
         * Takes a Constants.OrderDetailCode code as an int; a value with no matching constant
         * makes getDetail return null.
         */
        public EditHistoryBuilder detailCode(int detailCode) {
            this.detailCode = detailCode;
            return this;
        }

        public EditHistoryBuilder id(long id) {
            this.id = id;
            return this;
        }

        public EditHistoryBuilder orderId(long orderId) {
            this.orderId = orderId;
            return this;
        }

        public EditHistoryBuilder userHistoryId(long userHistoryId) {
            this.userHistoryId = userHistoryId;
            return this;
        }
    }
}
