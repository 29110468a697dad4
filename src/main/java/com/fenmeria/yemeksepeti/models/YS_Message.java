/*
 * Maps an XML messages document of orders onto Java objects with the Simple XML framework. The
 * root holds order elements; each order carries its details as attributes plus product elements,
 * and each product may contain promotion and option elements. Every class implements Serializable,
 * so parsed orders can go through Java serialization. The pager page reads ordersArrayList per
 * order state and copies order fields into Intent extras.
 */
package com.fenmeria.yemeksepeti.models;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "messages")
public class YS_Message implements Serializable {

    /**
     * Inline means order elements sit directly under messages with no wrapper element.
     * required=false leaves this field null when no orders are present, so callers must allow for
     * null.
     */
    @ElementList(inline = true, required = false)
    public List<Orders> ordersArrayList;

    @Override
    public String toString() {

        StringBuilder promotions = new StringBuilder();
        StringBuilder options = new StringBuilder();
        StringBuilder products = new StringBuilder();

        // The loop is skipped when ordersArrayList is null.
        if (ordersArrayList != null)
        for (Orders order : ordersArrayList) {

            // Orders without products are skipped. For the rest, each product's non-null promotion
            // and option lists, and then the product list itself, are appended to the three
            // builders.
            if(order.productsArrayList!=null) {
                for (Orders.Products item : order.productsArrayList) {
                    if (item.promotionsArrayList != null) {

                        promotions.append(item.promotionsArrayList.toString());
                    }
                }


                for (Orders.Products item : order.productsArrayList) {
                    if (item.optionsArrayList != null) {

                        options.append(item.optionsArrayList.toString());
                    }
                }
                products.append(order.productsArrayList.toString());
            }
        }


        // The returned text contains only ordersArrayList, whose elements render through
        // Orders.toString and, nested inside that, Products.toString.
        return "YS_Message{" +
                "ordersArrayList=" + ordersArrayList +
                '}';
    }


    /**
     * Simple XML treats attributes as required by default, so an order element missing any
     * attribute other than state fails to parse.
     */
    @Root(name = "order")
    public static class Orders implements Serializable {

        @Attribute(name = "Id")
        public String Id;

        @Attribute(name = "MessageId")
        public String MessageId;

        @Attribute(name = "RestaurantName")
        public String RestaurantName;

        @Attribute(name = "RestaurantCatalog")
        public String RestaurantCatalog;

        @Attribute(name = "RestaurantCategory")
        public String RestaurantCategory;

        @Attribute(name = "CustomerName")
        public String CustomerName;

        @Attribute(name = "CustomerId")
        public String CustomerId;

        @Attribute(name = "CustomerType")
        public String CustomerType;

        @Attribute(name = "PaymentNote")
        public String PaymentNote;

        /**
         * Parsed as a double from the attribute text, so a non-numeric value fails
         * deserialization; other amounts such as ChangeInTotal stay raw strings.
         */
        @Attribute(name = "OrderTotal")
        public double OrderTotal;

        @Attribute(name = "CustomerPhone")
        public String CustomerPhone;


        @Attribute(name = "CustomerPhone2")
        public String CustomerPhone2;


        @Attribute(name = "PromoCode")
        public String PromoCode;

        @Attribute(name = "City")
        public String City;

        @Attribute(name = "Region")
        public String Region;

        @Attribute(name = "Organization")
        public String Organization;

        @Attribute(name = "Address")
        public String Address;

        @Attribute(name = "AddressDescription")
        public String AddressDescription;


        @Attribute(name = "PaymentMethodId")
        public String PaymentMethodId;


        @Attribute(name = "DeliveryTime")
        public String DeliveryTime;


        @Attribute(name = "ChangeInTotal")
        public String ChangeInTotal;

        @Attribute(name = "Currency")
        public String Currency;

        @Attribute(name = "OrderNote")
        public String OrderNote;

        /**
         * The only optional order attribute; it stays null when the element carries no state.
         */
        @Attribute(name = "state", required = false)
        public String state;


        /**
         * Product elements appear directly inside the order; an order with no products leaves this
         * list null, which YS_Message.toString checks for.
         */
        @ElementList(inline = true, required = false)
        public List<Products> productsArrayList;

        /**
         * Price, ListPrice and Quantity are kept as strings, so any arithmetic on them needs
         * parsing by the caller.
         */
        @Root(name = "product")
        public static class Products implements Serializable {
            /**
             * The XML attribute is lower-case id, unlike the capitalised Id on orders, options and
             * promotions.
             */
            @Attribute(name = "id", required = true)
            public String Id;

            @Attribute(name = "Name")
            public String Name;


            @Attribute(name = "Price")
            public String Price;


            @Attribute(name = "ListPrice")
            public String ListPrice;

            @Attribute(name = "Quantity")
            public String Quantity;


            @Attribute(name = "Options")
            public String Options;


            @Attribute(name = "OptionIds")
            public String OptionIds;


            @Attribute(name = "OrderIndex")
            public String OrderIndex;


            @Attribute(name = "ParentIndex")
            public String ParentIndex;

            @Attribute(name = "PromoParentIndex")
            public String PromoParentIndex;

            @Attribute(name = "ProductOptionId")
            public String ProductOptionId;

            /**
             * Promotion and option entries sit inline in the same product element; Simple XML
             * tells them apart by each entry class's root name, promotion or option.
             */
            @ElementList(inline = true, required = false)
            public List<Promotions> promotionsArrayList;

            @ElementList(inline = true, required = false)
            public List<Options> optionsArrayList;

            @Root(name = "option")
            public static class Options implements Serializable{
                @Attribute(name = "Id")
                public String Id;

                @Attribute(name = "Name")
                public String Name;
                @Attribute(name = "ProductOrderId")
                public String ProductOrderId;

                @Override
                public String toString() {
                    return "Options{" +
                            "Id='" + Id + '\'' +
                            ", Name='" + Name + '\'' +
                            ", ProductOrderId='" + ProductOrderId + '\'' +
                            '}';
                }
            }

            @Root(name = "promotion")
            public static class Promotions implements Serializable{
                @Attribute(name = "Id")
                public String Id;

                @Attribute(name = "DefinitionName")
                public String DefinitionName;

                @Attribute(name = "ProductOrderId")
                public String ProductOrderId;

                @Override
                public String toString() {
                    return "Promotions{" +
                            "Id='" + Id + '\'' +
                            ", DefinitionName='" + DefinitionName + '\'' +
                            ", ProductOrderId='" + ProductOrderId + '\'' +
                            '}';
                }
            }

            @Override
            public String toString() {
                return "Products{" +
                        "Id='" + Id + '\'' +
                        ", Name='" + Name + '\'' +
                        ", Price='" + Price + '\'' +
                        ", ListPrice='" + ListPrice + '\'' +
                        ", Quantity='" + Quantity + '\'' +
                        ", Options='" + Options + '\'' +
                        ", OptionIds='" + OptionIds + '\'' +
                        ", OrderIndex='" + OrderIndex + '\'' +
                        ", ParentIndex='" + ParentIndex + '\'' +
                        ", PromoParentIndex='" + PromoParentIndex + '\'' +
                        ", ProductOptionId='" + ProductOptionId + '\'' +
                        '}';
            }
        }

        /**
         * Prints the order's attributes and nests each product's text through Products.toString.
         */
        @Override
        public String toString() {
            return "Orders{" +
                    "  Id='" + Id + '\'' +
                    ", MessageId='" + MessageId + '\'' +
                    ", RestaurantName='" + RestaurantName + '\'' +
                    ", RestaurantCatalog='" + RestaurantCatalog + '\'' +
                    ", RestaurantCategory='" + RestaurantCategory + '\'' +

                    ", CustomerName='" + CustomerName + '\'' +
                    ", CustomerId='" + CustomerId + '\'' +
                    ", CustomerType='" + CustomerType + '\'' +

                    ", PaymentNote='" + PaymentNote + '\'' +
                    ", OrderTotal=" + OrderTotal +
                    ", CustomerPhone='" + CustomerPhone + '\'' +
                    ", CustomerPhone2='" + CustomerPhone2 + '\'' +

                    ", PromoCode='" + PromoCode + '\'' +
                    ", City='" + City + '\'' +
                    ", Region='" + Region + '\'' +
                    ", Organization='" + Organization + '\'' +
                    ", Address='" + Address + '\'' +
                    ", AddressDescription='" + AddressDescription + '\'' +
                    ", AddressId='" + null + '\'' +
                    ", PaymentMethodId='" + PaymentMethodId + '\'' +
                    ", DeliveryTime='" + DeliveryTime + '\'' +

                    ", ChangeInTotal='" + ChangeInTotal + '\'' +
                    ", Currency='" + Currency + '\'' +
                    ", OrderNote='" + OrderNote + '\'' +
                    ", State='" + state + '\'' +
                    ", productsArrayList=" + productsArrayList +
                    '}';
        }
    }
}
