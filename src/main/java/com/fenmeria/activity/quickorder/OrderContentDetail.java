package com.fenmeria.activity.quickorder;

import com.fenmeria.model.Meal;

import java.util.ArrayList;
import java.util.List;

/**
 * What was chosen with a cart line: per property group or menu item (ContentItem), the chosen
 * options and, for a menu, the chosen products.
 */
public class OrderContentDetail {

    private List<ContentItem> contentItems = new ArrayList<>();

    public OrderContentDetail() {
    }

    public List<ContentItem> getContentItems() {
        return contentItems;
    }

    public void setContentItems(List<ContentItem> contentItems) {
        this.contentItems = contentItems;
    }

    /** One property group of a meal, or one item of a menu, with what was chosen in it. */
    public static class ContentItem {

        private long itemId;
        private List<ContentOptions> contentOptions = new ArrayList<>();
        private List<ContentProducts> contentProducts = new ArrayList<>();

        public ContentItem() {
        }

        public List<ContentOptions> getContentOptions() {
            return contentOptions;
        }

        public List<ContentProducts> getContentProducts() {
            return contentProducts;
        }

        public long getItemId() {
            return itemId;
        }

        public void setContentOptions(List<ContentOptions> contentOptions) {
            this.contentOptions = contentOptions;
        }

        public void setContentProducts(List<ContentProducts> contentProducts) {
            this.contentProducts = contentProducts;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        /** A chosen option: its name, extra price and type, and the meal it belongs to. */
        public static class ContentOptions {

            private long mealId;
            private String propName;
            private double propPrice;
            private int propType;

            public ContentOptions() {
            }

            public long getMealId() {
                return mealId;
            }

            public String getPropName() {
                return propName;
            }

            public double getPropPrice() {
                return propPrice;
            }

            public int getPropType() {
                return propType;
            }

            public void setMealId(long mealId) {
                this.mealId = mealId;
            }

            public void setPropName(String propName) {
                this.propName = propName;
            }

            public void setPropPrice(double propPrice) {
                this.propPrice = propPrice;
            }

            public void setPropType(int propType) {
                this.propType = propType;
            }
        }

        /** A chosen product of a menu item with its extra price. */
        public static class ContentProducts {

            private Meal meal;
            private double extraPrice;

            public ContentProducts() {
            }

            public double getExtraPrice() {
                return extraPrice;
            }

            public Meal getMeal() {
                return meal;
            }

            public void setExtraPrice(double extraPrice) {
                this.extraPrice = extraPrice;
            }

            public void setMeal(Meal meal) {
                this.meal = meal;
            }
        }
    }
}
