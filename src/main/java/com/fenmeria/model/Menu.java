/*
 * Models a menu as a tree: the Menu holds its price, image and availability data plus a list of
 * Menu_Item selection steps, and each Menu_Item holds the Menu_Options and Menu_Products that can
 * be picked at that step. Child rows repeat menuId, and options and products also repeat
 * menuItemId, so each row carries the keys of its parents. Every class has a no-argument
 * constructor with getters and setters; beyond those, Menu adds the getId and getPrice aliases and
 * Menu_Item a shallow clone.
 */
package com.fenmeria.model;

import java.util.List;

/**
 * menuModel: a menu of the MENU table with its items, their options and their products. imgWebLink
 * is the address of the image once uploaded.
 */
public class Menu {

    private long menuId;
    private String menuName;
    private double menuPrice;
    private String description;
    /**
     * The getter and setter pass this array itself, not a copy, so a change made through either
     * side shows in the other.
     */
    private byte[] imgData;
    private int enabled;
    /**
     * Kept apart from enabled, so a menu can be on for one and off for the other; both are ints
     * with no range check.
     */
    private int online_enabled;
    private double discountPrice;
    private int prepare_time;
    /**
     * Links the menu to a category by id only; nothing here loads the category.
     */
    private long categoryId;
    private String unitTypeName;
    private String imgWebLink;
    private String imgType;
    private String imgLocalPath;
    private ImageInfo imageInfo;
    /**
     * Null until setMenuItemList is called, as the constructor creates no list; code that iterates
     * it must allow for that.
     */
    private List<Menu_Item> menuItemList;

    public Menu() {
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public int getEnabled() {
        return enabled;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public byte[] getImgData() {
        return imgData;
    }

    public String getImgLocalPath() {
        return imgLocalPath;
    }

    public String getImgType() {
        return imgType;
    }

    public String getImgWebLink() {
        return imgWebLink;
    }

    public long getMenuId() {
        return menuId;
    }

    public List<Menu_Item> getMenuItemList() {
        return menuItemList;
    }

    public String getMenuName() {
        return menuName;
    }

    public double getMenuPrice() {
        return menuPrice;
    }

    public int getOnline_enabled() {
        return online_enabled;
    }

    public int getPrepare_time() {
        return prepare_time;
    }

    public String getUnitTypeName() {
        return unitTypeName;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setImgData(byte[] imgData) {
        this.imgData = imgData;
    }

    public void setImgLocalPath(String imgLocalPath) {
        this.imgLocalPath = imgLocalPath;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public void setImgWebLink(String imgWebLink) {
        this.imgWebLink = imgWebLink;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public void setMenuItemList(List<Menu_Item> menuItemList) {
        this.menuItemList = menuItemList;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setMenuPrice(double menuPrice) {
        this.menuPrice = menuPrice;
    }

    public void setOnline_enabled(int online_enabled) {
        this.online_enabled = online_enabled;
    }

    public void setPrepare_time(int prepare_time) {
        this.prepare_time = prepare_time;
    }

    public void setUnitTypeName(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }

    /**
     * The menu's id, the same as getMenuId().
     */
    public long getId() {
        // Reads the same field as getMenuId, so setMenuId changes both results.
        return menuId;
    }

    /**
     * The menu's price, the same as getMenuPrice().
     */
    public double getPrice() {
        return menuPrice;
    }

    /**
     * One selection step of a menu: a row of MENU_ITEM. type is a Constants.MenuItemType code;
     * connectedItemPos is the position of the item this one belongs to, or -1.
     */
    public static class Menu_Item implements Cloneable {

        private long menuItemId;
        /**
         * Repeats the parent Menu's id; the item holds no reference to the Menu object itself.
         */
        private long menuId;
        private String name;
        private int type;
        /**
         * Place of this step within the menu; connectedItemPos refers to another item by this
         * value, not by menuItemId.
         */
        private int position;
        /**
         * Paired with minSelection as the selection limits of the step; the bean itself does not
         * check that minSelection is at most maxSelection.
         */
        private int maxSelection;
        private int minSelection;
        /**
         * With items at positions 1, 2 and 3, an item at 3 whose connectedItemPos is 2 belongs
         * under the item at position 2.
         */
        private int connectedItemPos;
        /**
         * Both lists are null until set, so a consumer must test for null as well as for an empty
         * list.
         */
        private List<Menu_Options> menuOptionsList;
        private List<Menu_Products> menuProductsList;

        public Menu_Item() {
        }

        public int getConnectedItemPos() {
            return connectedItemPos;
        }

        public int getMaxSelection() {
            return maxSelection;
        }

        public long getMenuId() {
            return menuId;
        }

        public long getMenuItemId() {
            return menuItemId;
        }

        public List<Menu_Options> getMenuOptionsList() {
            return menuOptionsList;
        }

        public List<Menu_Products> getMenuProductsList() {
            return menuProductsList;
        }

        public int getMinSelection() {
            return minSelection;
        }

        public String getName() {
            return name;
        }

        public int getPosition() {
            return position;
        }

        public int getType() {
            return type;
        }

        public void setConnectedItemPos(int connectedItemPos) {
            this.connectedItemPos = connectedItemPos;
        }

        public void setMaxSelection(int maxSelection) {
            this.maxSelection = maxSelection;
        }

        public void setMenuId(long menuId) {
            this.menuId = menuId;
        }

        public void setMenuItemId(long menuItemId) {
            this.menuItemId = menuItemId;
        }

        public void setMenuOptionsList(List<Menu_Options> menuOptionsList) {
            this.menuOptionsList = menuOptionsList;
        }

        public void setMenuProductsList(List<Menu_Products> menuProductsList) {
            this.menuProductsList = menuProductsList;
        }

        public void setMinSelection(int minSelection) {
            this.minSelection = minSelection;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * A shallow copy: the option and product lists are shared with this item.
         */
        @Override
        public Menu_Item clone() throws CloneNotSupportedException {
            // Object.clone copies every field, so ids, name, type and selection limits become
            // independent values in the copy; as Menu_Item implements Cloneable, super.clone does
            // not throw the declared CloneNotSupportedException, and the cast holds because it
            // returns an object of the runtime class.
            return (Menu_Item) super.clone();
        }

        /**
         * One option of a menu item: a row of MENU_OPTIONS. extraPrice is in hundredths.
         */
        public static class Menu_Options {

            /**
             * Own key of the option row; menuId and menuItemId repeat the parent keys.
             */
            private long menuOptionId;
            private long menuId;
            private long menuItemId;
            private String name;
            /**
             * 75 stands for 0.75.
             */
            private double extraPrice;
            private int type;

            public Menu_Options() {
            }

            public double getExtraPrice() {
                return extraPrice;
            }

            public long getMenuId() {
                return menuId;
            }

            public long getMenuItemId() {
                return menuItemId;
            }

            public long getMenuOptionId() {
                return menuOptionId;
            }

            public String getName() {
                return name;
            }

            public int getType() {
                return type;
            }

            public void setExtraPrice(double extraPrice) {
                this.extraPrice = extraPrice;
            }

            public void setMenuId(long menuId) {
                this.menuId = menuId;
            }

            public void setMenuItemId(long menuItemId) {
                this.menuItemId = menuItemId;
            }

            public void setMenuOptionId(long menuOptionId) {
                this.menuOptionId = menuOptionId;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        /**
         * One meal offered by a menu item: a row of MENU_PRODUCTS. extraPrice is in hundredths.
         */
        public static class Menu_Products {

            private long menuProductId;
            private long menuId;
            private long menuItemId;
            /**
             * The meal this product offers, by id; the other three ids place the row under its
             * menu and item.
             */
            private long mealId;
            /**
             * 200 stands for 2.00.
             */
            private double extraPrice;

            public Menu_Products() {
            }

            /**
             * Parameters run menuProductId, menuItemId, menuId, mealId, unlike the field order,
             * where menuId comes before menuItemId; swapping the two middle longs compiles and
             * files the row under the wrong parent.
             */
            public Menu_Products(long menuProductId, long menuItemId, long menuId, long mealId, double extraPrice) {
                this.menuProductId = menuProductId;
                this.menuItemId = menuItemId;
                this.menuId = menuId;
                this.mealId = mealId;
                this.extraPrice = extraPrice;
            }

            public double getExtraPrice() {
                return extraPrice;
            }

            public long getMealId() {
                return mealId;
            }

            public long getMenuId() {
                return menuId;
            }

            public long getMenuItemId() {
                return menuItemId;
            }

            public long getMenuProductId() {
                return menuProductId;
            }

            public void setExtraPrice(double extraPrice) {
                this.extraPrice = extraPrice;
            }

            public void setMealId(long mealId) {
                this.mealId = mealId;
            }

            public void setMenuId(long menuId) {
                this.menuId = menuId;
            }

            public void setMenuItemId(long menuItemId) {
                this.menuItemId = menuItemId;
            }

            public void setMenuProductId(long menuProductId) {
                this.menuProductId = menuProductId;
            }
        }
    }
}
