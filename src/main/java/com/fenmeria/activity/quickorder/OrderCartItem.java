/*
 * Holds one cart line as plain public fields, mirrored by getters and setters, so it can be read
 * and changed either way. No setter checks or adjusts another field. The copy constructor gives a
 * line whose numbers and note change independently, while the product and content detail objects
 * stay shared with the original.
 */
package com.fenmeria.activity.quickorder;

/**
 * One line of the order cart. Quantities are in units (the order items store thousandths):
 * quantity is the whole line, mainquantity the part that is neither ikram (free) nor zayi (waste),
 * and paid and ready quantities are parts of it. Prices are per unit (unit...) and per line (total...).
 */
public class OrderCartItem {

    /**
     * Cast to Meal or Menu according to its type, as OrderProductAdapter does.
     */
    public OrderProduct orderProduct;
    /**
     * Shared by copies: changing its content items through a copy changes them for the original
     * line too.
     */
    public OrderContentDetail orderContentDetail;
    public int position;
    /**
     * The ikram and zayi listeners cap their sum at this value, e.g. 3 allows ikram 1 with zayi 2
     * but not 2 with 2.
     */
    public double quantity;
    public double mainquantity;
    public double paidquantity;
    public double readyquantity;
    public double ikramquantity;
    public double zayiquantity;
    public double totalquantity;
    public double unitPrice;
    public double unitdiscountPrice;
    public double unitoptionPrice;
    public double totalPrice;
    public double totaldiscountPrice;
    public String productNote;

    /**
     * Leaves every number at 0 and the product, detail and note null; callers fill them through
     * the fields or setters.
     */
    public OrderCartItem() {
    }

    /** A copy of other; the product and the content detail are shared, not copied. */
    public OrderCartItem(OrderCartItem other) {
        // Only the reference is copied, so both lines point to the same OrderProduct.
        this.orderProduct = other.orderProduct;
        this.orderContentDetail = other.orderContentDetail;
        this.position = other.position;
        this.quantity = other.quantity;
        this.mainquantity = other.mainquantity;
        this.paidquantity = other.paidquantity;
        this.readyquantity = other.readyquantity;
        this.ikramquantity = other.ikramquantity;
        this.zayiquantity = other.zayiquantity;
        this.totalquantity = other.totalquantity;
        this.unitPrice = other.unitPrice;
        this.unitdiscountPrice = other.unitdiscountPrice;
        this.unitoptionPrice = other.unitoptionPrice;
        this.totalPrice = other.totalPrice;
        this.totaldiscountPrice = other.totaldiscountPrice;
        // A String cannot be changed, so sharing the note between copies is harmless.
        this.productNote = other.productNote;
    }

    public double getIkramquantity() {
        return ikramquantity;
    }

    public double getMainquantity() {
        return mainquantity;
    }

    public OrderContentDetail getOrderContentDetail() {
        return orderContentDetail;
    }

    public OrderProduct getOrderProduct() {
        return orderProduct;
    }

    public double getPaidquantity() {
        return paidquantity;
    }

    public int getPosition() {
        return position;
    }

    public String getProductNote() {
        return productNote;
    }

    /**
     * Read as the upper bound for ikram plus zayi by IkramZayiConfirmClickListener and
     * IkramZayiIncreaseClickListener.
     */
    public double getQuantity() {
        return quantity;
    }

    public double getReadyquantity() {
        return readyquantity;
    }

    public double getTotaldiscountPrice() {
        return totaldiscountPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getTotalquantity() {
        return totalquantity;
    }

    public double getUnitdiscountPrice() {
        return unitdiscountPrice;
    }

    public double getUnitoptionPrice() {
        return unitoptionPrice;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public double getZayiquantity() {
        return zayiquantity;
    }

    /**
     * Does not update mainquantity or check against quantity; a caller changing ikram or zayi must
     * keep the other quantities in step itself.
     */
    public void setIkramquantity(double ikramquantity) {
        this.ikramquantity = ikramquantity;
    }

    public void setMainquantity(double mainquantity) {
        this.mainquantity = mainquantity;
    }

    public void setOrderContentDetail(OrderContentDetail orderContentDetail) {
        this.orderContentDetail = orderContentDetail;
    }

    public void setOrderProduct(OrderProduct orderProduct) {
        this.orderProduct = orderProduct;
    }

    public void setPaidquantity(double paidquantity) {
        this.paidquantity = paidquantity;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProductNote(String productNote) {
        this.productNote = productNote;
    }

    /**
     * Accepts any value, even one below the current ikram plus zayi; nothing here refuses it or
     * recomputes mainquantity.
     */
    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setReadyquantity(double readyquantity) {
        this.readyquantity = readyquantity;
    }

    public void setTotaldiscountPrice(double totaldiscountPrice) {
        this.totaldiscountPrice = totaldiscountPrice;
    }

    /**
     * Stored as given; it is not derived from unitPrice and quantity here, so the caller keeps the
     * two consistent.
     */
    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setTotalquantity(double totalquantity) {
        this.totalquantity = totalquantity;
    }

    public void setUnitdiscountPrice(double unitdiscountPrice) {
        this.unitdiscountPrice = unitdiscountPrice;
    }

    public void setUnitoptionPrice(double unitoptionPrice) {
        this.unitoptionPrice = unitoptionPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setZayiquantity(double zayiquantity) {
        this.zayiquantity = zayiquantity;
    }
}
