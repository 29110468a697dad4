/*
 * Holds one product with its prices, category, stock levels, printer choice and online settings,
 * plus its property items, images and the location of its cloud image. Most members are plain
 * fields with getters and setters. A few give a second view of the same field: getMealTime and
 * getMeasurementUnit reuse prepareTime and unitTypeName, and getPrinter1 and getPrinter2 read
 * single bits of printerSelection, with their setters changing only that bit, so a write through
 * either name is seen through the other. The public critical field has no accessor, and no code
 * here sets it.
 */
package com.fenmeria.model;

import java.util.ArrayList;
import java.util.List;

/**
 * mealModel: a product of the MEAL table. PRICE is kept in hundredths in the table and as a plain
 * amount here; a null stockNumber means the stock is not tracked.
 */
public class Meal {

    /**
     * Bit masks used only by the printer1 and printer2 accessors; each picks one bit of
     * printerSelection, so the two flags are set and cleared independently.
     */
    private static final int CASH_PRINTER_BIT = 1;
    private static final int KITCHEN_PRINTER_BIT = 2;

    private long id;
    private String mealName;
    private double price;
    private long categoryId;
    private String categoryName;
    /**
     * Holds 1 or 0 when set through setEnabled(boolean); the int setter and the constructors store
     * any value as given.
     */
    private int enabled;
    private int printable;
    private String kitchenName;
    /**
     * An Integer rather than an int, so null can stand for a stock that is not tracked; unboxing
     * it into an int without a null check throws NullPointerException.
     */
    private Integer stockNumber;
    private String mealQr;
    private double purchasePrice;
    /**
     * Also an Integer that may be null, so comparing it with stockNumber needs a null check on
     * both.
     */
    private Integer criticalStockNumber;
    private String unitTypeName;
    private int printerSelection;
    private int stockAlert;
    private String description;
    private int online_enabled;
    private double discountPrice;
    private int prepareTime;
    private int type;
    /**
     * Starts as an empty list, while mealImagesList and imageInfo start as null, so after
     * construction only propertyItems can be iterated without a null check, unless a null list was
     * passed in.
     */
    private List<PropertyItem> propertyItems = new ArrayList<>();
    private List<MealImage> mealImagesList;
    private ImageInfo imageInfo;

    public Meal() {
    }

    /**
     * Leaves propertyItems as the empty list, mealImagesList and imageInfo null, and critical
     * false.
     */
    public Meal(long id, String mealName, double price, long categoryId, String categoryName, int enabled,
                int printable, String kitchenName, Integer stockNumber, String mealQr, double purchasePrice,
                Integer criticalStockNumber, String unitTypeName, int printerSelection, int stockAlert,
                String description, int online_enabled, double discountPrice, int prepareTime, int type) {
        this.id = id;
        this.mealName = mealName;
        this.price = price;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.enabled = enabled;
        this.printable = printable;
        this.kitchenName = kitchenName;
        this.stockNumber = stockNumber;
        this.mealQr = mealQr;
        this.purchasePrice = purchasePrice;
        this.criticalStockNumber = criticalStockNumber;
        this.unitTypeName = unitTypeName;
        this.printerSelection = printerSelection;
        this.stockAlert = stockAlert;
        this.description = description;
        this.online_enabled = online_enabled;
        this.discountPrice = discountPrice;
        this.prepareTime = prepareTime;
        this.type = type;
    }

    /**
     * Same as the twenty-argument constructor but keeps the given propertyItems list object in
     * place of the empty list; a null argument leaves propertyItems null.
     */
    public Meal(long id, String mealName, double price, long categoryId, String categoryName, int enabled,
                int printable, String kitchenName, Integer stockNumber, String mealQr, double purchasePrice,
                Integer criticalStockNumber, String unitTypeName, int printerSelection, int stockAlert,
                String description, int online_enabled, double discountPrice, int prepareTime, int type,
                List<PropertyItem> propertyItems) {
        this.id = id;
        this.mealName = mealName;
        this.price = price;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.enabled = enabled;
        this.printable = printable;
        this.kitchenName = kitchenName;
        this.stockNumber = stockNumber;
        this.mealQr = mealQr;
        this.purchasePrice = purchasePrice;
        this.criticalStockNumber = criticalStockNumber;
        this.unitTypeName = unitTypeName;
        this.printerSelection = printerSelection;
        this.stockAlert = stockAlert;
        this.description = description;
        this.online_enabled = online_enabled;
        this.discountPrice = discountPrice;
        this.prepareTime = prepareTime;
        this.type = type;
        this.propertyItems = propertyItems;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Integer getCriticalStockNumber() {
        return criticalStockNumber;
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

    public long getId() {
        return id;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public String getKitchenName() {
        return kitchenName;
    }

    public List<MealImage> getMealImagesList() {
        return mealImagesList;
    }

    public String getMealName() {
        return mealName;
    }

    public String getMealQr() {
        return mealQr;
    }

    public int getOnline_enabled() {
        return online_enabled;
    }

    public int getPrepareTime() {
        return prepareTime;
    }

    public double getPrice() {
        return price;
    }

    public int getPrintable() {
        return printable;
    }

    public int getPrinterSelection() {
        return printerSelection;
    }

    public List<PropertyItem> getPropertyItems() {
        return propertyItems;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    public int getStockAlert() {
        return stockAlert;
    }

    public Integer getStockNumber() {
        return stockNumber;
    }

    public int getType() {
        return type;
    }

    public String getUnitTypeName() {
        return unitTypeName;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCriticalStockNumber(Integer criticalStockNumber) {
        this.criticalStockNumber = criticalStockNumber;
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

    public void setId(long id) {
        this.id = id;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setKitchenName(String kitchenName) {
        this.kitchenName = kitchenName;
    }

    public void setMealImagesList(List<MealImage> mealImagesList) {
        this.mealImagesList = mealImagesList;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public void setMealQr(String mealQr) {
        this.mealQr = mealQr;
    }

    public void setOnline_enabled(int online_enabled) {
        this.online_enabled = online_enabled;
    }

    public void setPrepareTime(int prepareTime) {
        this.prepareTime = prepareTime;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrintable(int printable) {
        this.printable = printable;
    }

    public void setPrinterSelection(int printerSelection) {
        this.printerSelection = printerSelection;
    }

    public void setPropertyItems(List<PropertyItem> propertyItems) {
        this.propertyItems = propertyItems;
    }

    public void setPurchasePrice(double purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setStockAlert(int stockAlert) {
        this.stockAlert = stockAlert;
    }

    public void setStockNumber(Integer stockNumber) {
        this.stockNumber = stockNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnitTypeName(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }

    /**
     * Sets enabled to 1 for true and 0 for false.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled ? 1 : 0;
    }

    /**
     * The preparation time under the name the bulk meal editor uses.
     */
    public int getMealTime() {
        return prepareTime;
    }

    public void setMealTime(int mealTime) {
        this.prepareTime = mealTime;
    }

    /**
     * The unit type under the name the bulk meal editor uses.
     */
    public String getMeasurementUnit() {
        return unitTypeName;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.unitTypeName = measurementUnit;
    }

    /**
     * printerSelection is a bit set: 1 for the cash printer, 2 for the kitchen printer, 3 for both.
     * printer1 is the cash bit and printer2 the kitchen bit, each 1 when set and 0 when not.
     */
    public int getPrinter1() {
        // With printerSelection 3, 3 & 1 = 1, so this returns 1; with 2, 2 & 1 = 0, so it returns
        // 0.
        return (printerSelection & CASH_PRINTER_BIT) != 0 ? 1 : 0;
    }

    public void setPrinter1(int printer1) {
        // Any nonzero argument sets the cash bit and zero clears it, leaving every other bit as it
        // was. From 2, setPrinter1(1) gives 2 | 1 = 3; from 3, setPrinter1(0) gives 3 & ~1 = 2.
        printerSelection = printer1 != 0 ? printerSelection | CASH_PRINTER_BIT : printerSelection & ~CASH_PRINTER_BIT;
    }

    public int getPrinter2() {
        return (printerSelection & KITCHEN_PRINTER_BIT) != 0 ? 1 : 0;
    }

    public void setPrinter2(int printer2) {
        // Same scheme on the kitchen bit: from 1, setPrinter2(5) gives 1 | 2 = 3, and from 3,
        // setPrinter2(0) gives 3 & ~2 = 1.
        printerSelection = printer2 != 0 ? printerSelection | KITCHEN_PRINTER_BIT : printerSelection & ~KITCHEN_PRINTER_BIT;
    }

    /**
     * One image of a meal; position orders the images of a meal.
     */
    public static class MealImage {

        private long id;
        /**
         * Holds the id of the meal the image belongs to. A Meal's mealImagesList is set
         * separately, and nothing here checks that the two agree.
         */
        private long mealId;
        /**
         * The byte array is stored and returned as is, so changing the array a caller holds
         * changes this image's data.
         */
        private byte[] imgData;
        /**
         * Stored as given; nothing here checks it for range or for duplicates among a meal's
         * images.
         */
        private int position;

        public MealImage() {
        }

        public long getId() {
            return id;
        }

        public byte[] getImgData() {
            return imgData;
        }

        public long getMealId() {
            return mealId;
        }

        public int getPosition() {
            return position;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setImgData(byte[] imgData) {
            this.imgData = imgData;
        }

        public void setMealId(long mealId) {
            this.mealId = mealId;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /** Marked on the screen when the meal's stock is at or below its critical level. */
    public boolean critical;
}
