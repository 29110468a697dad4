/*
 * Holds one order record read from JSON by Gson. Each @SerializedName field takes the JSON key
 * with the same text. The nested static classes mirror the nested JSON objects: client, courier,
 * line items with their two-level option tree, restaurant, payment text and cancel reason. Gson
 * fills the private fields by reflection, so there are no setters or constructors, and callers
 * read most values through getters. Keys missing from the JSON leave object fields null, numbers 0
 * and booleans false, so callers must null-check every nested object and list. Every type
 * implements Serializable so the whole tree can pass through Java serialization.
 */
package com.fenmeria.getir.orders;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Status, schedule, delivery and payment codes stay the raw ints sent, with no mapping to meanings
 * here. Every date stays the raw JSON string, unparsed.
 */
public class GetirFootOrdersUnapprovedRes implements Serializable {

    /**
     * Gson matches the annotation string against the JSON key, not the field name. Renaming the
     * Java field is harmless, but editing the string stops that key from being read.
     */
    @SerializedName("id")
    private String id;

    /**
     * Left at 0 when the key is absent, which cannot be told apart from an explicit 0 in the JSON.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("isScheduled")
    private boolean isScheduled;

    @SerializedName("confirmationId")
    private String confirmationId;

    /**
     * Declared as Client, so Gson builds the nested class below from the "client" object. A JSON
     * null or missing key leaves this null.
     */
    @SerializedName("client")
    private Client client;

    @SerializedName("courier")
    private Courier courier;

    /**
     * Gson builds this as an ArrayList when the key holds an array. A missing key or JSON null
     * leaves it null, not empty, so check for null before iterating.
     */
    @SerializedName("products")
    private List<Products> products;

    @SerializedName("clientNote")
    private String clientNote;

    /**
     * totalPrice and totalDiscountedPrice are kept exactly as sent. Nothing here computes one from
     * the other or sums the product lines into them.
     */
    @SerializedName("totalPrice")
    private double totalPrice;

    @SerializedName("totalDiscountedPrice")
    private double totalDiscountedPrice;

    /**
     * This and the other date fields below keep the text as sent. No format is assumed or checked,
     * and any date not sent stays null.
     */
    @SerializedName("checkoutDate")
    private String checkoutDate;

    @SerializedName("scheduledDate")
    private String scheduledDate;

    @SerializedName("verifyDate")
    private String verifyDate;

    @SerializedName("scheduleVerifiedDate")
    private String scheduleVerifiedDate;

    @SerializedName("prepareDate")
    private String prepareDate;

    @SerializedName("handoverDate")
    private String handoverDate;

    @SerializedName("reachDate")
    private String reachDate;

    @SerializedName("deliverDate")
    private String deliverDate;

    /**
     * Raw code as sent, 0 when the key is absent.
     */
    @SerializedName("deliveryType")
    private int deliveryType;

    @SerializedName("isEcoFriendly")
    private boolean isEcoFriendly;

    @SerializedName("doNotKnock")
    private boolean doNotKnock;

    /**
     * courier, restaurant, cancelNote and cancelReason have no getters in this class, so outside
     * code sees them only through toString.
     */
    @SerializedName("restaurant")
    private Restaurant restaurant;

    /**
     * The numeric code and the localized text in paymentMethodText come from separate keys and are
     * not checked against each other.
     */
    @SerializedName("paymentMethod")
    private int paymentMethod;

    @SerializedName("paymentMethodText")
    private PaymentMethodText paymentMethodText;

    @SerializedName("cancelNote")
    private String cancelNote;

    @SerializedName("cancelReason")
    private CancelReason cancelReason;


    public String getCheckoutDate() {
        return checkoutDate;
    }

    public Client getClient() {
        return client;
    }

    public String getClientNote() {
        return clientNote;
    }

    public String getConfirmationId() {
        return confirmationId;
    }

    public String getDeliverDate() {
        return deliverDate;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public String getHandoverDate() {
        return handoverDate;
    }

    public String getId() {
        return id;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public PaymentMethodText getPaymentMethodText() {
        return paymentMethodText;
    }

    public String getPrepareDate() {
        return prepareDate;
    }

    /**
     * Returns the field's own list, not a copy, so a caller that adds or removes items changes
     * this order.
     */
    public List<Products> getProducts() {
        return products;
    }

    public String getReachDate() {
        return reachDate;
    }

    public String getScheduleVerifiedDate() {
        return scheduleVerifiedDate;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public int getStatus() {
        return status;
    }

    public double getTotalDiscountedPrice() {
        return totalDiscountedPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getVerifyDate() {
        return verifyDate;
    }

    /**
     * Each boolean getter returns false when its key was absent from the JSON.
     */
    public boolean isDoNotKnock() {
        return doNotKnock;
    }

    public boolean isEcoFriendly() {
        return isEcoFriendly;
    }

    public boolean isScheduled() {
        return isScheduled;
    }

    @Override
    public String toString() {
        // Builds a one-line dump by string concatenation. Null fields print as the word null, text
        // fields are wrapped in single quotes while numbers and nested objects are not, and nested
        // objects and lists add their own toString output.
        return "GetirFootOrdersUnapprovedRes{" +
                "id='" + id + '\'' +
                ", status=" + status +
                ", isScheduled=" + isScheduled +
                ", confirmationId='" + confirmationId + '\'' +
                ", client=" + client +
                ", courier=" + courier +
                ", products=" + products +
                ", clientNote='" + clientNote + '\'' +
                ", totalPrice=" + totalPrice +
                ", totalDiscountedPrice=" + totalDiscountedPrice +
                ", checkoutDate='" + checkoutDate + '\'' +
                ", scheduledDate='" + scheduledDate + '\'' +
                ", verifyDate='" + verifyDate + '\'' +
                ", scheduleVerifiedDate='" + scheduleVerifiedDate + '\'' +
                ", prepareDate='" + prepareDate + '\'' +
                ", handoverDate='" + handoverDate + '\'' +
                ", reachDate='" + reachDate + '\'' +
                ", deliverDate='" + deliverDate + '\'' +
                ", deliveryType=" + deliveryType +
                ", isEcoFriendly=" + isEcoFriendly +
                ", doNotKnock=" + doNotKnock +
                ", restaurant=" + restaurant +
                ", paymentMethod=" + paymentMethod +
                ", paymentMethodText=" + paymentMethodText +
                ", cancelNote='" + cancelNote + '\'' +
                ", cancelReason=" + cancelReason +
                '}';
    }

    /**
     * Static, so Gson can create it without an enclosing order instance. It holds the customer's
     * identity, phone numbers, coordinates and delivery address.
     */
    public static class Client implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        /**
         * Resolves to Client.Location, a separate class from Courier.Location even though both
         * carry lat and lon.
         */
        @SerializedName("location")
        private Location location;

        /**
         * The three phone fields map three separate keys. None is derived from another, and any
         * may be null.
         */
        @SerializedName("contactPhoneNumber")
        private String contactPhoneNumber;

        @SerializedName("clientPhoneNumber")
        private String clientPhoneNumber;

        @SerializedName("clientUnmaskedPhoneNumber")
        private String clientUnmaskedPhoneNumber;

        @SerializedName("deliveryAddress")
        private DeliveryAddress deliveryAddress;


        public String getClientPhoneNumber() {
            return clientPhoneNumber;
        }

        public String getClientUnmaskedPhoneNumber() {
            return clientUnmaskedPhoneNumber;
        }

        public String getContactPhoneNumber() {
            return contactPhoneNumber;
        }

        public DeliveryAddress getDeliveryAddress() {
            return deliveryAddress;
        }

        public String getId() {
            return id;
        }

        public Location getLocation() {
            return location;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // Unlike the order's toString, this prints id without surrounding quotes.
            return "Client{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", location=" + location +
                    ", clientPhoneNumber='" + clientPhoneNumber + '\'' +
                    ", clientUnmaskedPhoneNumber='" + clientUnmaskedPhoneNumber + '\'' +
                    ", contactPhoneNumber='" + contactPhoneNumber + '\'' +
                    ", deliveryAddress=" + deliveryAddress +
                    '}';
        }

        /**
         * Coordinates are held as text, so they keep the exact characters Gson hands over and must
         * be parsed before any arithmetic.
         */
        public static class Location implements Serializable {
            @SerializedName("lat")
            private String lat;

            @SerializedName("lon")
            private String lon;

            public String getLat() {
                return lat;
            }

            public String getLon() {
                return lon;
            }

            @Override
            public String toString() {
                return "Location{" +
                        "lat=" + lat +
                        ", lon=" + lon +
                        '}';
            }
        }

        /**
         * The address parts are all strings, so values with letters or leading zeros survive as
         * sent. id has a field but no getter.
         */
        public static class DeliveryAddress implements Serializable {
            @SerializedName("id")
            private String id;

            @SerializedName("address")
            private String address;

            @SerializedName("aptNo")
            private String aptNo;

            @SerializedName("floor")
            private String floor;

            @SerializedName("doorNo")
            private String doorNo;

            @SerializedName("description")
            private String description;

            public String getAddress() {
                return address;
            }

            public String getAptNo() {
                return aptNo;
            }

            public String getDescription() {
                return description;
            }

            public String getDoorNo() {
                return doorNo;
            }

            public String getFloor() {
                return floor;
            }


            @Override
            public String toString() {
                return "DeliveryAddress{" +
                        "id='" + id + '\'' +
                        ", address='" + address + '\'' +
                        ", aptNo='" + aptNo + '\'' +
                        ", floor='" + floor + '\'' +
                        ", doorNo='" + doorNo + '\'' +
                        ", description='" + description + '\'' +
                        '}';

            }
        }

    }

    /**
     * Holds the courier's own status int, separate from the order status, and has no getters, so
     * its values are reachable only through toString.
     */
    public static class Courier implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("status")
        private int status;

        @SerializedName("name")
        private String name;

        @SerializedName("location")
        private Location location;



        @Override
        public String toString() {
            return "Courier{" +
                    "id='" + id + '\'' +
                    ", status=" + status +
                    ", name='" + name + '\'' +
                    ", location=" + location +
                    '}';
        }

        /**
         * A distinct class from Client.Location with the same two keys but no getters.
         */
        public static class Location implements Serializable {
            @SerializedName("lat")
            private String lat;

            @SerializedName("lon")
            private String lon;

            @Override
            public String toString() {
                return "Location{" +
                        "lat=" + lat +
                        ", lon=" + lon +
                        '}';
            }
        }
    }

    /**
     * One line of the order. Unit, option and total amounts are all read from JSON, and nothing
     * here multiplies by count or adds option prices, so they stay whatever the sender computed.
     */
    public static class Products implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("imageURL")
        private String imageURL;

        @SerializedName("wideImageURL")
        private String wideImageURL;

        @SerializedName("count")
        private int count;

        /**
         * product and chainProduct are plain id strings, not nested objects.
         */
        @SerializedName("product")
        private String product;

        @SerializedName("chainProduct")
        private String chainProduct;

        /**
         * Resolves to Products.Name. The other Name classes nested deeper are different types.
         */
        @SerializedName("name")
        private Name name;

        /**
         * The per-product amounts below are double, as the order totals are, so a price with a
         * fraction such as 12.5 reads as it is.
         */
        @SerializedName("price")
        private double price;

        @SerializedName("optionPrice")
        private double optionPrice;

        /**
         * Read as sent, not computed: a price of 10.0 and optionPrice of 2.5 give 12.5 here only
         * if the JSON itself says 12.5.
         */
        @SerializedName("priceWithOption")
        private double priceWithOption;

        @SerializedName("totalPrice")
        private double totalPrice;

        @SerializedName("totalOptionPrice")
        private double totalOptionPrice;

        @SerializedName("totalPriceWithOption")
        private double totalPriceWithOption;

        /**
         * Top of the option tree: OptionCategories, then Options, then OptionCategories2, then
         * Options2. It stops there, and Gson ignores any JSON keys with no matching field, so
         * deeper levels are dropped.
         */
        @SerializedName("optionCategories")
        private List<OptionCategories> optionCategories;

        /**
         * No getter exists for this in Products, though DisplayInfo's own fields are public.
         */
        @SerializedName("displayInfo")
        private DisplayInfo displayInfo;

        @SerializedName("note")
        private String note;

        public String getChainProduct() {
            return chainProduct;
        }

        public int getCount() {
            return count;
        }

        public String getId() {
            return id;
        }

        public Name getName() {
            return name;
        }

        public String getNote() {
            return note;
        }

        public List<OptionCategories> getOptionCategories() {
            return optionCategories;
        }

        public double getOptionPrice() {
            return optionPrice;
        }

        public double getPrice() {
            return price;
        }

        public double getPriceWithOption() {
            return priceWithOption;
        }

        public String getProduct() {
            return product;
        }

        public double getTotalOptionPrice() {
            return totalOptionPrice;
        }

        public double getTotalPrice() {
            return totalPrice;
        }

        public double getTotalPriceWithOption() {
            return totalPriceWithOption;
        }


        @Override
        public String toString() {
            return "Products{" +
                    "id='" + id + '\'' +
                    ", imageURL='" + imageURL + '\'' +
                    ", wideImageURL='" + wideImageURL + '\'' +
                    ", count=" + count +
                    ", product='" + product + '\'' +
                    ", chainProduct='" + chainProduct + '\'' +
                    ", name=" + name +
                    ", price=" + price +
                    ", optionPrice=" + optionPrice +
                    ", priceWithOption=" + priceWithOption +
                    ", totalPrice=" + totalPrice +
                    ", totalOptionPrice=" + totalOptionPrice +
                    ", totalPriceWithOption=" + totalPriceWithOption +
                    ", optionCategories=" + optionCategories +
                    ", displayInfo=" + displayInfo +
                    ", note='" + note + '\'' +
                    '}';
        }

        /**
         * Only getTr is exposed, so en reaches callers only through toString. Each nested class
         * named Name is a separate type with the same two keys. Java resolves the bare name Name
         * to the nearest enclosing one, so each getName returns a different type, and they cannot
         * be assigned to one another.
         */
        public static class Name implements Serializable {
            @SerializedName("tr")
            private String tr;

            @SerializedName("en")
            private String en;

            public String getTr() {
                return tr;
            }

            @Override
            public String toString() {
                return "Name{" +
                        "tr='" + tr + '\'' +
                        ", en='" + en + '\'' +
                        '}';
            }
        }

        /**
         * One option group of a product, holding its category id, name and chosen options.
         */
        public static class OptionCategories implements Serializable {
            @SerializedName("optionCategory")
            private String optionCategory;

            @SerializedName("name")
            private Name name;

            /**
             * Null, not empty, when the key is missing.
             */
            @SerializedName("options")
            private List<Options> options;

            public Name getName() {
                return name;
            }

            public String getOptionCategory() {
                return optionCategory;
            }

            public List<Options> getOptions() {
                return options;
            }

            /**
             * One chosen option in a group. It carries a price and may open a second level of
             * groups.
             */
            public static class Options implements Serializable {
                /**
                 * Typed with the second-level class, not OptionCategories, so this level cannot
                 * nest back into the first.
                 */
                @SerializedName("optionCategories")
                private List<OptionCategories2> optionCategories;

                @SerializedName("option")
                private String option;

                @SerializedName("name")
                private Name name;

                @SerializedName("price")
                private double price;

                /**
                 * No getter exists for product.
                 */
                @SerializedName("product")
                private String product;

                public Name getName() {
                    return name;
                }

                public String getOption() {
                    return option;
                }

                public List<OptionCategories2> getOptionCategories() {
                    return optionCategories;
                }

                public double getPrice() {
                    return price;
                }

                /**
                 * Second-level group with the same keys as OptionCategories. Its options are
                 * Options2, which hold no further categories.
                 */
                public static class OptionCategories2 implements Serializable {

                    @SerializedName("optionCategory")
                    private String optionCategory;

                    @SerializedName("name")
                    private Name name;

                    @SerializedName("options")
                    private List<Options2> options;

                    public Name getName() {
                        return name;
                    }

                    public String getOptionCategory() {
                        return optionCategory;
                    }

                    public List<Options2> getOptions() {
                        return options;
                    }

                    /**
                     * Leaf of the option tree. It has only option, name and price, so any nested
                     * categories in the JSON at this depth are not read.
                     */
                    public static class Options2 implements Serializable {
                        @SerializedName("option")
                        private String option;

                        @SerializedName("name")
                        private Name name;

                        @SerializedName("price")
                        private double price;

                        public Name getName() {
                            return name;
                        }

                        public String getOption() {
                            return option;
                        }

                        public double getPrice() {
                            return price;
                        }

                        /**
                         * Options2.Name, the type returned by Options2.getName.
                         */
                        public static class Name implements Serializable {

                            @SerializedName("tr")
                            private String tr;

                            @SerializedName("en")
                            private String en;

                            public String getTr() {
                                return tr;
                            }

                            @Override
                            public String toString() {
                                return "Name{" +
                                        "tr='" + tr + '\'' +
                                        ", en='" + en + '\'' +
                                        '}';
                            }
                        }

                    }

                    /**
                     * OptionCategories2.Name, the type returned by OptionCategories2.getName.
                     */
                    public static class Name implements Serializable {
                        @SerializedName("tr")
                        private String tr;

                        @SerializedName("en")
                        private String en;

                        public String getTr() {
                            return tr;
                        }

                        @Override
                        public String toString() {
                            return "Name{" +
                                    "tr='" + tr + '\'' +
                                    ", en='" + en + '\'' +
                                    '}';
                        }
                    }
                }

                /**
                 * Options.Name, the type returned by Options.getName.
                 */
                public static class Name implements Serializable
                {
                    @SerializedName("tr")
                    private String tr;

                    @SerializedName("en")
                    private String en;

                    public String getTr() {
                        return tr;
                    }

                    @Override
                    public String toString() {
                        return "Name{" +
                                "tr='" + tr + '\'' +
                                ", en='" + en + '\'' +
                                '}';
                    }
                }
            }

            /**
             * OptionCategories.Name, the type returned by OptionCategories.getName.
             */
            public static class Name implements Serializable {
                @SerializedName("tr")
                private String tr;

                @SerializedName("en")
                private String en;

                public String getTr() {
                    return tr;
                }

                @Override
                public String toString() {
                    return "Name{" +
                            "tr='" + tr + '\'' +
                            ", en='" + en + '\'' +
                            '}';
                }
            }
        }

        /**
         * Its fields are public and have no getters, so callers read title and options directly
         * and may also overwrite them.
         */
        public static class DisplayInfo implements Serializable
        {
            @SerializedName("title")
            public Title title;

            @SerializedName("options")
            public Options options;

            @Override
            public String toString() {
                return "DisplayInfo{" +
                        "title=" + title +
                        ", options=" + options +
                        '}';
            }

            /**
             * Lists of display strings per language, with no getters.
             */
            public static class Options implements Serializable
            {
                /**
                 * The tr and en lists are read independently. Nothing checks that they match in
                 * length or order.
                 */
                @SerializedName("tr")
                private List<String> tr;

                @SerializedName("en")
                private List<String> en;

                @Override
                public String toString() {
                    return "Options{" +
                            "tr=" + tr +
                            ", en=" + en +
                            '}';
                }
            }

            /**
             * A single title string per language.
             */
            public static class Title implements Serializable
            {
                @SerializedName("tr")
                private String tr;

                @SerializedName("en")
                private String en;

                @Override
                public String toString() {
                    return "Title{" +
                            "tr='" + tr + '\'' +
                            ", en='" + en + '\'' +
                            '}';
                }
            }

        }
    }

    /**
     * Carries only the restaurant id, with no getter.
     */
    public static class Restaurant implements Serializable {
        @SerializedName("id")
        private String id;

        @Override
        public String toString() {
            return "Restaurant{" +
                    "id='" + id + '\'' +
                    '}';
        }
    }

    /**
     * Display text for the payment method in two languages. Only tr has a getter.
     */
    public static class PaymentMethodText implements Serializable {
        @SerializedName("tr")
        private String tr;

        @SerializedName("en")
        private String en;

        public String getTr()
        {
            return tr;
        }

        @Override
        public String toString() {
            // Prints en before tr, the reverse of the field order.
            return "PaymentMethodText{" +
                    "en='" + en + '\'' +
                    ", tr='" + tr + '\'' +
                    '}';
        }

    }

    /**
     * The readable reason sits three levels down, at messages, then name, then tr or en. None of
     * these classes has getters, and a missing level leaves the next reference null.
     */
    public static class CancelReason implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("messages")
        private Messages messages;

        public static class Messages implements Serializable {
            @SerializedName("name")
            private Name name;

            /**
             * CancelReason.Messages.Name, yet another separate type from the Name classes under
             * Products.
             */
            public static class Name implements Serializable {
                @SerializedName("tr")
                private String tr;

                @SerializedName("en")
                private String en;

                @Override
                public String toString() {
                    return "Name{" +
                            "tr='" + tr + '\'' +
                            ", en='" + en + '\'' +
                            '}';
                }
            }
        }
    }
}
