/*
 * Holds one payment type's identifier, name, commerce name and description as plain strings, with
 * a toString for logging.
 */
package com.fenmeria.yemeksepeti.models;

@SuppressWarnings("unused")
public class YS_PaymentType {

    public String Id;
    public String Name;
    public String CommerceName;
    public String Description;

    @Override
    public String toString() {
        return "YSPaymentType{" +
                "Id='" + Id + '\'' +
                ", Name='" + Name + '\'' +
                ", CommerceName='" + CommerceName + '\'' +
                ", Description='" + Description + '\'' +
                '}';
    }
}
