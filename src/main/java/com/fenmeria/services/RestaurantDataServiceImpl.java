/*
 * Reads and replaces the restaurant's one record in RESTAURANT_DATA, and keeps the market-place
 * flag as a setting through settingsDao. Every field getter calls getData, so each one runs its
 * own query and sees the latest stored row. update deletes all rows and inserts the new one inside
 * one transaction. It then queues an UPDATE for the cloud whose payload is read back through
 * getData when the operation runs, with the image bytes cleared.
 */
package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.SettingsDao;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.RestaurantData;

/**
 * The restaurant's own data: the one row of RESTAURANT_DATA (id 1). Before anything was stored
 * the getters see an empty record with that id.
 */
public final class RestaurantDataServiceImpl implements RestaurantDataService {

    /**
     * Id given to the record when nothing is stored yet, or when the caller passes an id of 0 or
     * less.
     */
    private static final int DATA_ID = 1;

    public SettingsDao settingsDao = new SettingsDaoImpl();

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    @Override
    public final RestaurantData getData() {
        // The record starts with id 1 and null fields, so an empty table yields this blank record
        // rather than null.
        RestaurantData data = new RestaurantData();
        data.setId(DATA_ID);
        // ORDER BY ID LIMIT 1 picks the lowest id if several rows exist; the column indexes below
        // follow this SELECT's order.
        try (Cursor cursor = AppData.dbHelper.getWritableDatabase().rawQuery("SELECT ID, NAME, ADRESS, PHONE_NUMBER, COUNTRY_CODE, "
                + "WHATSAPP, INSTAGRAM, WEB_SITE, WORKING_HOURS, MAIL, IMG_REST, IMG_WEB_LINK, BANNER, BANNER_WEB_LINK "
                + "FROM RESTAURANT_DATA ORDER BY ID LIMIT 1", null)) {
            if (cursor.moveToNext()) {
                data.setId(cursor.getInt(0));
                data.setName(cursor.getString(1));
                data.setAdress(cursor.getString(2));
                data.setPhoneNumber(cursor.getString(3));
                data.setCountryCode(cursor.getString(4));
                data.setWhatsapp(cursor.getString(5));
                data.setInstagram(cursor.getString(6));
                data.setWebSite(cursor.getString(7));
                data.setWorkinghours(cursor.getString(8));
                data.setMail(cursor.getString(9));
                data.setImgRest(cursor.getBlob(10));
                data.setImgWebLink(cursor.getString(11));
                data.setBanner(cursor.getBlob(12));
                data.setBannerWeblink(cursor.getString(13));
            }
        }
        return data;
    }

    @Override
    public final String getName() {
        return getData().getName();
    }

    @Override
    public final String getAdress() {
        return getData().getAdress();
    }

    @Override
    public final String getPhoneNumber() {
        return getData().getPhoneNumber();
    }

    @Override
    public final String getWebsite() {
        return getData().getWebSite();
    }

    @Override
    public final String getWorkingHours() {
        return getData().getWorkinghours();
    }

    @Override
    public final byte[] getimgRest() {
        return getData().getImgRest();
    }

    public final byte[] getBanner() {
        return getData().getBanner();
    }

    /** Whether the restaurant is shown in the online market place, kept as the openMarketPlace setting. */
    @Override
    public final boolean getOpenMarketPlace() {
        // Any stored value other than exactly "true", including none, reads as false;
        // setOpenMarketPlace writes String.valueOf, so true and false round-trip.
        return "true".equals(settingsDao.getValue("openMarketPlace"));
    }

    @Override
    public final void setOpenMarketPlace(boolean openMarketPlace) {
        settingsDao.insertOrUpdate("openMarketPlace", String.valueOf(openMarketPlace));
    }

    /** Replaces the stored record with this one. */
    @Override
    public final void update(RestaurantData data, String action) {
        // A non-positive id falls back to 1; for example, id 0 is stored and queued as 1.
        int id = data.getId() <= 0 ? DATA_ID : data.getId();
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("NAME", data.getName());
        values.put("ADRESS", data.getAdress());
        values.put("PHONE_NUMBER", data.getPhoneNumber());
        values.put("COUNTRY_CODE", data.getCountryCode());
        values.put("WHATSAPP", data.getWhatsapp());
        values.put("INSTAGRAM", data.getInstagram());
        values.put("WEB_SITE", data.getWebSite());
        values.put("WORKING_HOURS", data.getWorkinghours());
        values.put("MAIL", data.getMail());
        values.put("IMG_REST", data.getImgRest());
        values.put("IMG_WEB_LINK", data.getImgWebLink());
        values.put("BANNER", data.getBanner());
        values.put("BANNER_WEB_LINK", data.getBannerWeblink());
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        // Delete and insert share one transaction, so if insertOrThrow throws, the delete is
        // rolled back and the old record stays.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM RESTAURANT_DATA");
            db.insertOrThrow("RESTAURANT_DATA", null, values);
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; otherwise
            // both statements are undone.
            db.endTransaction();
        }
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.RESTAURANT_DATA.getDescription(), id,
                Constants.CloudOperationType.UPDATE, row -> {
                    // The payload is built from whatever is stored when the queued operation runs,
                    // not from the data argument.
                    RestaurantData sent = getData();
                    sent.setImgRest(null); // the pictures' bytes stay here: a cloud document holds no byte arrays
                    sent.setBanner(null);
                    return sent;
                });
    }
}
