/*
 * Caches server-supplied screens in SQLite and keeps city and chat history for the app. Banner
 * lists, service provider card lists and home item lists are each stored as one parent row in a
 * list table plus child rows that point to it through list_id. The three list save methods replace
 * the matching parent inside a transaction, and the three list reads left-join the two tables,
 * building the parent from the first row and one child per row. City names are kept both as a full
 * list and as a recently used table ordered by update time, and chat messages are stored and paged
 * five at a time for the current user. Each method that touches the database does so under one
 * static lock and opens and closes its own handle through DBHelper inside it.
 */
package com.callator.smart360.model.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.database.DBHelper;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.view.talk.HistoryPkg;

import java.util.ArrayList;

/**
 * Instances hold nothing besides their helper, so several may exist; because the lock is static,
 * calls made through different instances still run one at a time.
 */
public class ServiceDatabaseDao {
    /**
     * Shared by every instance; each database path holds it for the whole open, query and close
     * sequence, so one call's close never lands in the middle of another call's work.
     */
    private static Object mLock = new Object();

    /**
     * Created along with the DAO from the application object in Smart360Application.instance;
     * every method below gets its database from this helper and closes it before returning.
     */
    private DBHelper mDbHelper = new DBHelper(Smart360Application.instance);

    /**
     * Passes a null address, which selects the query filtered by user id alone, so any banner list
     * stored for that user matches.
     */
    public ServiceBannerListPkg getBannerListWithUser(int userId) {
        return getBannerList(userId, null);
    }

    /**
     * Returns null when no list row matches, otherwise a parent with its banners. The left join
     * gives one cursor row per stored banner, each repeating the parent columns; a parent with no
     * banners still yields one row whose banner columns are null.
     */
    public ServiceBannerListPkg getBannerList(int userId, String address) {
        synchronized (mLock) {
            ServiceBannerListPkg serviceBannerListPkg = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // A non-null address narrows the match to that user's list for that address;
                // otherwise the user id alone decides.
                if (address != null) {
                    c = db.rawQuery("select list._id list_id ,list.userId userId ,list.address address,list.isParse isParse,list.version version,pkg.imgUrl imgUrl,pkg.url url,pkg.sort sort from  banner_list_pkg_table list left join banner_pkg_table pkg on list._id=pkg.list_id where list.userId=? and list.address=?", new String[]{"" + userId, "" + address});
                } else {
                    c = db.rawQuery("select list._id list_id ,list.userId userId ,list.address address,list.isParse isParse,list.version version,pkg.imgUrl imgUrl,pkg.url url,pkg.sort sort from  banner_list_pkg_table list left join banner_pkg_table pkg on list._id=pkg.list_id where list.userId=?", new String[]{"" + userId});
                }
                if (c != null) {
                    int i = 0;
                    ServiceBannerPkg serviceBannerPkg;
                    while (c.moveToNext()) {
                        // Only the first row creates the parent and reads its columns; later rows
                        // repeat the same parent values when one list row matches. If the
                        // user-only query matches several list rows, the parent fields come from
                        // the first and the banners of all of them end up in one list.
                        if (i == 0) {
                            serviceBannerListPkg = new ServiceBannerListPkg();
                            ArrayList<ServiceBannerPkg> data = new ArrayList<ServiceBannerPkg>();
                            serviceBannerListPkg.setData(data);
                            serviceBannerListPkg.setAddress(c.getString(c.getColumnIndex("address")));
                            serviceBannerListPkg.setUserId(c.getInt(c.getColumnIndex("userId")));
                            serviceBannerListPkg.setIsParse(c.getInt(c.getColumnIndex("isParse")));
                            serviceBannerListPkg.setVersion(c.getInt(c.getColumnIndex("version")));
                        }
                        // A child is built for every row, including the null-filled row of a
                        // banner-less parent, where getString yields null and getInt yields 0.
                        serviceBannerPkg = new ServiceBannerPkg();
                        serviceBannerPkg.setImgUrl(c.getString(c.getColumnIndex("imgUrl")));
                        serviceBannerPkg.setSort(c.getInt(c.getColumnIndex("sort")));
                        serviceBannerPkg.setUrl(c.getString(c.getColumnIndex("url")));
                        serviceBannerListPkg.getData().add(serviceBannerPkg);
                        i++;
                    }
                    c.close();
                }
            } catch (Exception e) {
                // Any failure is printed and the method goes on to return whatever was built so
                // far, which may be null.
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Removes the placeholder that a banner-less parent produces. Example: a list row with
            // no banners gives one cursor row, so data holds one entry with a null imgUrl; data is
            // set to null while the parent with its version and isParse is still returned. A lone
            // real banner whose imgUrl is empty is dropped the same way.
            if (serviceBannerListPkg != null
                    && serviceBannerListPkg.getData() != null
                    && serviceBannerListPkg.getData().size() == 1) {
                ServiceBannerPkg itm = serviceBannerListPkg.getData().get(0);
                if (TextUtils.isEmpty(itm.getImgUrl())) {
                    serviceBannerListPkg.setData(null);
                }
            }
            return serviceBannerListPkg;
        }
    }

    /**
     * Replaces the cached banner list for userId with the given one; a null list is ignored.
     * getIsParse must not return null, since it is unboxed outside the try block and would throw
     * to the caller.
     */
    public void saveBannerList(ServiceBannerListPkg serviceBannerListPkg, int userId) {
        synchronized (mLock) {
            if (serviceBannerListPkg != null) {
                // An isParse of 0 skips the write entirely and leaves the existing cache as it
                // was.
                if (serviceBannerListPkg.getIsParse().intValue() != 0) {
                    SQLiteDatabase db = null;
                    try {
                        db = mDbHelper.getWritableDatabase();
                        // Delete, parent insert and banner inserts commit together; if any step
                        // throws, setTransactionSuccessful is never reached and endTransaction in
                        // the finally block rolls all of them back, so the previous cache
                        // survives.
                        db.beginTransaction();
                        // Removes this user's parent rows first so a later read finds only the new
                        // one.
                        db.delete("banner_list_pkg_table", "userId=?", new String[]{userId + ""});
                        ContentValues values = new ContentValues();
                        values.put("userId", userId);
                        values.put("isParse", serviceBannerListPkg.getIsParse());
                        values.put("version", serviceBannerListPkg.getVersion());
                        // The new row id links each banner to this parent through list_id, the
                        // column the read joins on.
                        long id = db.insert("banner_list_pkg_table", null, values);
                        ArrayList<ServiceBannerPkg> data = serviceBannerListPkg.getData();
                        // A null or empty banner list still leaves the parent row written, which
                        // reads back as a parent with null data through the placeholder removal in
                        // getBannerList.
                        if (data != null && !data.isEmpty()) {
                            for (int i = 0; i < data.size(); i++) {
                                ServiceBannerPkg itm = data.get(i);
                                values = new ContentValues();
                                values.put("imgUrl", itm.getImgUrl());
                                values.put("url", itm.getUrl());
                                values.put("sort", itm.getSort());
                                values.put("list_id", id);
                                db.insert("banner_pkg_table", null, values);
                            }
                        }
                        // Marks the work for commit; the endTransaction call in the finally block
                        // then commits it.
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null) {
                            try {
                                db.endTransaction();
                                db.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes a null user id, selecting the query that matches on address and provider id only.
     */
    public ServiceProviderCardListPkg getServiceDetailListWithAddressAndServiceProvider(String address, int serviceProviderId) {
        return getServiceDetailList(null, address, serviceProviderId);
    }

    /**
     * Reads the cached cards of one service provider for an address, or null when no list row
     * matches. Cards come back in pkg._id order, which is the order saveServiceDetailList inserted
     * them and so the order of the saved list.
     */
    public ServiceProviderCardListPkg getServiceDetailList(Integer userId, String address, int serviceProviderId) {
        synchronized (mLock) {
            ServiceProviderCardListPkg serviceProviderCardListPkg = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // The user id adds a filter only when given; address and provider id always
                // filter.
                if (userId != null) {
                    c = db.rawQuery("select list._id list_id ,list.userId userId ,list.address address,list.serviceProviderId serviceProviderId,list.serviceProviderName serviceProviderName,list.isData isData,list.isParse isParse,list.version listversion,pkg.cardId cardId,pkg.version cardversion,pkg.cardName cardName,pkg.contentDesc contentDesc,pkg.icon icon,pkg.priceDesc priceDesc,pkg.sort sort from  service_detail_list_pkg_table list left join service_detail_pkg_table pkg on list._id=pkg.list_id where list.userId=? and list.address=? and list.serviceProviderId=? order by pkg._id ", new String[]{"" + userId, "" + address, "" + serviceProviderId});
                } else {
                    c = db.rawQuery("select list._id list_id ,list.userId userId ,list.address address,list.serviceProviderId serviceProviderId,list.serviceProviderName serviceProviderName,list.isData isData,list.isParse isParse,list.version listversion,pkg.cardId cardId,pkg.version cardversion,pkg.cardName cardName,pkg.contentDesc contentDesc,pkg.icon icon,pkg.priceDesc priceDesc,pkg.sort sort from  service_detail_list_pkg_table list left join service_detail_pkg_table pkg on list._id=pkg.list_id where list.address=? and list.serviceProviderId=? order by pkg._id ", new String[]{"" + address, "" + serviceProviderId});
                }
                if (c != null) {
                    int i = 0;
                    while (c.moveToNext()) {
                        // Both tables have a version column, so the query aliases them as
                        // listversion and cardversion and the parent and each card read their own.
                        if (i == 0) {
                            serviceProviderCardListPkg = new ServiceProviderCardListPkg();
                            ArrayList<ServiceProviderCardPkg> data = new ArrayList<ServiceProviderCardPkg>();
                            serviceProviderCardListPkg.setData(data);
                            serviceProviderCardListPkg.setAddress(c.getString(c.getColumnIndex("address")));
                            serviceProviderCardListPkg.setUserId(c.getInt(c.getColumnIndex("userId")));
                            serviceProviderCardListPkg.setIsParse(c.getInt(c.getColumnIndex("isParse")));
                            serviceProviderCardListPkg.setVersion(c.getInt(c.getColumnIndex("listversion")));
                            serviceProviderCardListPkg.setIsData(c.getInt(c.getColumnIndex("isData")));
                            serviceProviderCardListPkg.setServiceProviderId(c.getInt(c.getColumnIndex("serviceProviderId")));
                            serviceProviderCardListPkg.setServiceProviderName(c.getString(c.getColumnIndex("serviceProviderName")));
                        }
                        // As in the banner read, a provider with no cards still yields one row of
                        // null card columns and so one blank card here.
                        ServiceProviderCardPkg serviceProviderCardPkg = new ServiceProviderCardPkg();
                        serviceProviderCardPkg.setCardId(c.getString(c.getColumnIndex("cardId")));
                        serviceProviderCardPkg.setSort(c.getInt(c.getColumnIndex("sort")));
                        serviceProviderCardPkg.setCardName(c.getString(c.getColumnIndex("cardName")));
                        serviceProviderCardPkg.setContentDesc(c.getString(c.getColumnIndex("contentDesc")));
                        serviceProviderCardPkg.setIcon(c.getString(c.getColumnIndex("icon")));
                        serviceProviderCardPkg.setPriceDesc(c.getString(c.getColumnIndex("priceDesc")));
                        serviceProviderCardPkg.setVersion(c.getInt(c.getColumnIndex("cardversion")));
                        serviceProviderCardListPkg.getData().add(serviceProviderCardPkg);
                        i++;
                    }
                    c.close();
                }
            } catch (Exception e) {
                // Failures are printed and the partly built result, possibly null, is still
                // returned below.
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Drops that blank card: a single entry with an empty cardName sets data to null, as
            // for a saved provider whose card list was empty.
            if (serviceProviderCardListPkg != null
                    && serviceProviderCardListPkg.getData() != null
                    && serviceProviderCardListPkg.getData().size() == 1) {
                ServiceProviderCardPkg itm = serviceProviderCardListPkg.getData().get(0);
                if (TextUtils.isEmpty(itm.getCardName())) {
                    serviceProviderCardListPkg.setData(null);
                }
            }
            return serviceProviderCardListPkg;
        }
    }

    /**
     * Replaces the cached card list stored under the address and provider id pair. getIsParse must
     * be non-null because it is unboxed, and an isParse of 0 writes nothing.
     */
    public void saveServiceDetailList(ServiceProviderCardListPkg serviceProviderList, String address, int serviceProviderId) {
        synchronized (mLock) {
            if (serviceProviderList != null) {
                if (serviceProviderList.getIsParse().intValue() != 0) {
                    SQLiteDatabase db = null;
                    try {
                        db = mDbHelper.getWritableDatabase();
                        // As in saveBannerList, the delete and all inserts form one transaction
                        // and roll back together on any exception.
                        db.beginTransaction();
                        // Only the entry for this pair is removed, so lists for other addresses or
                        // providers stay cached side by side.
                        db.delete("service_detail_list_pkg_table", "address=? and serviceProviderId=? ", new String[]{address, serviceProviderId + ""});
                        ContentValues values = new ContentValues();
                        values.put("address", address);
                        values.put("isData", serviceProviderList.getIsData());
                        values.put("isParse", serviceProviderList.getIsParse());
                        values.put("version", serviceProviderList.getVersion());
                        values.put("serviceProviderId", serviceProviderId);
                        values.put("serviceProviderName", serviceProviderList.getServiceProviderName());
                        // Each card points at this new parent row through list_id.
                        long id = db.insert("service_detail_list_pkg_table", null, values);
                        ArrayList<ServiceProviderCardPkg> data = serviceProviderList.getData();
                        if (data != null && !data.isEmpty()) {
                            for (int i = 0; i < data.size(); i++) {
                                ServiceProviderCardPkg itm = data.get(i);
                                values = new ContentValues();
                                values.put("cardId", itm.getCardId());
                                values.put("cardName", itm.getCardName());
                                values.put("contentDesc", itm.getContentDesc());
                                values.put("icon", itm.getIcon());
                                values.put("priceDesc", itm.getPriceDesc());
                                values.put("sort", itm.getSort());
                                values.put("version", itm.getVersion());
                                values.put("list_id", id);
                                db.insert("service_detail_pkg_table", null, values);
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null) {
                            try {
                                db.endTransaction();
                                db.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both arguments null take the unfiltered query, returning whatever home list is stored.
     */
    public ServiceMainItemListPkg getHomeItemListWithoutCondition() {
        return getHomeItemList(null, null);
    }


    public ServiceMainItemListPkg getHomeItemList(Integer userId, String address) {
        synchronized (mLock) {
            ServiceMainItemListPkg serviceMainItemListPkg = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // Both must be non-null for the filtered query; if only one is given the
                // unfiltered query runs. Example: getHomeItemList(5, null) reads every stored list
                // row, the same as getHomeItemListWithoutCondition.
                if (userId != null && address != null) {
                    c = db.rawQuery("select list._id list_id ,list.userId userId ," +
                            "list.address address,list.isParse isParse," +
                            "list.version version," +
                            "pkg.serviceProviderId serviceProviderId ," +
                            "pkg.serviceProviderName serviceProviderName," +
                            "pkg.style style,pkg.bigIcon bigIcon,pkg.lowerLeftIcon lowerLeftIcon," +
                            "pkg.lowerRightIcon lowerRightIcon," +
                            "pkg.upperLeftIcon upperLeftIcon," +
                            "pkg.upperRightIcon upperRightIcon," +
                            "pkg.replenishText replenishText," +
                            "pkg.sort sort " +
                            "from  main_item_pkg_list_table list " +
                            "left join main_item_pkg_table pkg on list._id=pkg.list_id " +
                            "where list.userId=? and list.address=?", new String[]{"" + userId, "" + address});
                } else {
                    c = db.rawQuery("select list._id list_id ,list.userId userId ," +
                            "list.address address,list.isParse isParse," +
                            "list.version version," +
                            "pkg.serviceProviderId serviceProviderId ," +
                            "pkg.serviceProviderName serviceProviderName," +
                            "pkg.style style,pkg.bigIcon bigIcon,pkg.lowerLeftIcon lowerLeftIcon," +
                            "pkg.lowerRightIcon lowerRightIcon," +
                            "pkg.upperLeftIcon upperLeftIcon," +
                            "pkg.upperRightIcon upperRightIcon," +
                            "pkg.replenishText replenishText," +
                            "pkg.sort sort " +
                            "from  main_item_pkg_list_table list " +
                            "left join main_item_pkg_table pkg on list._id=pkg.list_id", null);
                }
                if (c != null) {
                    int i = 0;
                    while (c.moveToNext()) {
                        // Parent values come from the first row; items are taken from every row.
                        if (i == 0) {
                            serviceMainItemListPkg = new ServiceMainItemListPkg();
                            ArrayList<ServiceMainItemPkg> data = new ArrayList<ServiceMainItemPkg>();
                            serviceMainItemListPkg.setData(data);
                            serviceMainItemListPkg.setAddress(c.getString(c.getColumnIndex("address")));
                            serviceMainItemListPkg.setUserId(c.getInt(c.getColumnIndex("userId")));
                            serviceMainItemListPkg.setIsParse(c.getInt(c.getColumnIndex("isParse")));
                            serviceMainItemListPkg.setVersion(c.getInt(c.getColumnIndex("version")));
                        }

                        // One item per row, including a single null-filled item when the parent
                        // has no items.
                        ServiceMainItemPkg serviceMainItemPkg = new ServiceMainItemPkg();
                        serviceMainItemPkg.setServiceProviderId(c.getInt(c.getColumnIndex("serviceProviderId")));
                        serviceMainItemPkg.setServiceProviderName(c.getString(c.getColumnIndex("serviceProviderName")));
                        serviceMainItemPkg.setStyle(c.getString(c.getColumnIndex("style")));
                        serviceMainItemPkg.setBigIcon(c.getString(c.getColumnIndex("bigIcon")));
                        serviceMainItemPkg.setLowerLeftIcon(c.getString(c.getColumnIndex("lowerLeftIcon")));
                        serviceMainItemPkg.setLowerRightIcon(c.getString(c.getColumnIndex("lowerRightIcon")));
                        serviceMainItemPkg.setUpperLeftIcon(c.getString(c.getColumnIndex("upperLeftIcon")));
                        serviceMainItemPkg.setUpperRightIcon(c.getString(c.getColumnIndex("upperRightIcon")));
                        serviceMainItemPkg.setReplenishText(c.getString(c.getColumnIndex("replenishText")));
                        serviceMainItemPkg.setSort(c.getInt(c.getColumnIndex("sort")));
                        serviceMainItemListPkg.getData().add(serviceMainItemPkg);
                        i++;
                    }
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Same placeholder removal, keyed on an empty serviceProviderName when exactly one
            // item is present.
            if (serviceMainItemListPkg != null
                    && serviceMainItemListPkg.getData() != null
                    && serviceMainItemListPkg.getData().size() == 1) {
                ServiceMainItemPkg itm = serviceMainItemListPkg.getData().get(0);
                if (TextUtils.isEmpty(itm.getServiceProviderName())) {
                    serviceMainItemListPkg.setData(null);
                }
            }
            return serviceMainItemListPkg;
        }
    }

    /**
     * Replaces the cached home list; getIsParse must be non-null, and an isParse of 0 keeps the
     * current cache.
     */
    public void saveHomeItemList(ServiceMainItemListPkg serviceMainItemListPkg) {
        synchronized (mLock) {
            if (serviceMainItemListPkg != null) {
                if (serviceMainItemListPkg.getIsParse().intValue() != 0) {
                    SQLiteDatabase db = null;
                    try {
                        db = mDbHelper.getWritableDatabase();
                        db.beginTransaction();
                        // Deletes every parent row, so at most one home list is kept at a time
                        // whatever the user or address.
                        db.delete("main_item_pkg_list_table", null, null);
                        ContentValues values = new ContentValues();
                        // The parent row gets only isParse and version; items link to it through
                        // the returned id, all within the same transaction.
                        values.put("isParse", serviceMainItemListPkg.getIsParse());
                        values.put("version", serviceMainItemListPkg.getVersion());
                        long id = db.insert("main_item_pkg_list_table", null, values);
                        ArrayList<ServiceMainItemPkg> data = serviceMainItemListPkg.getData();
                        if (data != null && !data.isEmpty()) {
                            for (int i = 0; i < data.size(); i++) {
                                ServiceMainItemPkg itm = data.get(i);
                                values = new ContentValues();
                                values.put("serviceProviderId", itm.getServiceProviderId());
                                values.put("serviceProviderName", itm.getServiceProviderName());
                                values.put("style", itm.getStyle());
                                values.put("bigIcon", itm.getBigIcon());
                                values.put("lowerLeftIcon", itm.getLowerLeftIcon());
                                values.put("lowerRightIcon", itm.getLowerRightIcon());
                                values.put("upperLeftIcon", itm.getUpperLeftIcon());
                                values.put("upperRightIcon", itm.getUpperRightIcon());
                                values.put("replenishText", itm.getReplenishText());
                                values.put("sort", itm.getSort());
                                values.put("list_id", id);
                                db.insert("main_item_pkg_table", null, values);
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null) {
                            try {
                                db.endTransaction();
                                db.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records that a city was used: an existing name gets its updateTime set to now, a new name is
     * inserted with that time. getHistoryCities orders by this time, so the latest call moves the
     * city to the front. A null name does nothing.
     */
    public void insertOrUpdateCity(String cityName) {
        if (cityName != null) {
            synchronized (mLock) {
                SQLiteDatabase db = null;
                //查询这个城市是否存在
                try {
                    db = mDbHelper.getWritableDatabase();
                    // The lookup and the write are separate statements without a transaction;
                    // holding the lock keeps other calls of this class from writing in between.
                    Cursor c = db.query("history_city_table", null, "cityName=?", new String[]{cityName}, null, null, null);
                    boolean isExist = false;
                    if (c != null) {
                        if (c.moveToNext()) {
                            // Only the first matching row is checked, and its stored name is
                            // compared exactly with the argument.
                            isExist = cityName.equals(c.getString(c.getColumnIndex("cityName")));
                        }
                        c.close();
                    }
                    ContentValues values = new ContentValues();
                    // Milliseconds since the epoch; larger values sort first in getHistoryCities.
                    values.put("updateTime", System.currentTimeMillis());
                    if (isExist) {
                        db.update("history_city_table", values, "cityName=?", new String[]{cityName});
                    } else {
                        values.put("cityName", cityName);
                        db.insert("history_city_table", null, values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        try {
                            db.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends every city in one transaction; nothing is deleted first, so existing rows stay. A
     * null or empty list returns without opening the database.
     */
    public void saveAllCity(ArrayList<City> cities) {
        if (cities != null && !cities.isEmpty()) {
            synchronized (mLock) {
                SQLiteDatabase db = null;
                try {
                    db = mDbHelper.getWritableDatabase();
                    db.beginTransaction();
                    for (int i = 0; i < cities.size(); i++) {
                        City city = cities.get(i);
                        ContentValues values = new ContentValues();
                        values.put("cityName", city.getCityName());
                        values.put("citySpelling", city.getCitySpelling());
                        // A null identify is stored as the string "0".
                        values.put("identify", city.getIdentify() == null ? "0" : city.getIdentify());
                        db.insert("all_city_table", null, values);
                    }
                    // All inserts commit together, or none do when one throws.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        try {
                            db.endTransaction();
                            db.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads every stored city with name, spelling and identify, in the order the query returns
     * them. Returns null instead of an empty list when no row exists or the read fails, so callers
     * must check for null.
     */
    public ArrayList<City> getAllCities() {
        synchronized (mLock) {
            ArrayList<City> cities = new ArrayList<City>();
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = mDbHelper.getReadableDatabase();
                c = db.query("all_city_table", null, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String cityName = c.getString(c.getColumnIndex("cityName"));
                        String citySpelling = c.getString(c.getColumnIndex("citySpelling"));
                        String identify = c.getString(c.getColumnIndex("identify"));
                        City city = new City(cityName, citySpelling, identify);
                        cities.add(city);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cursor and database are closed in the finally block so they are released after
                // an exception too.
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                    }
                }
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (cities.isEmpty()) {
                cities = null;
            }
            return cities;
        }
    }

    /**
     * Returns up to five cities most recently passed to insertOrUpdateCity, newest first, with
     * only cityName set. Unlike getAllCities, an empty result is an empty list, not null.
     */
    public ArrayList<City> getHistoryCities() {
        synchronized (mLock) {
            ArrayList<City> cities = new ArrayList<City>();
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // "0,5" is an offset of 0 and a limit of 5.
                c = db.query("history_city_table", null, null, null, null, null, "updateTime desc", "0,5");
                if (c != null) {
                    while (c.moveToNext()) {
                        String cityName = c.getString(c.getColumnIndex("cityName"));
                        City city = new City();
                        city.setCityName(cityName);
                        cities.add(city);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                    }
                }
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
            return cities;
        }
    }

    /**
     * Appends one chat message for the user currently held by UserEntity; a null message is only
     * logged. The single insert runs in a transaction, and the success log line is written only
     * after setTransactionSuccessful.
     */
    public void saveTalkHistory(HistoryPkg mHistory) {
        if (mHistory == null) {
            Log.i("__POST_MAN__", "history == null");
        } else {
            synchronized (mLock) {
                SQLiteDatabase db = null;
                try {
                    db = mDbHelper.getWritableDatabase();
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("uuid", mHistory.getId());
                    values.put("time", mHistory.getTime());
                    values.put("content", mHistory.getContent());
                    values.put("direction", mHistory.getDirection());
                    values.put("type", mHistory.getType());
                    values.put("status", mHistory.getStatus());
                    values.put("pkgcontent", mHistory.getPkgContent());
                    // This user id is what getTalkHistory filters on, so messages saved under one
                    // user are not returned for another.
                    values.put("userid", UserEntity.getInstance().getUserId());
                    db.insert("talk_history", null, values);
                    db.setTransactionSuccessful();
                    Log.i("__POST_MAN__", "history_Successful");

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("__POST_MAN__", "history_Exception");
                } finally {
                    if (db != null) {
                        try {
                            db.endTransaction();
                            db.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Pages backwards through the current user's messages, five at a time, newest first. time is
     * an exclusive upper bound: 0 starts from the newest message, a positive value continues below
     * it, and a negative value runs no query and yields an empty list.
     */
    public ArrayList<HistoryPkg> getTalkHistory(long time) {
        synchronized (mLock) {
            ArrayList<HistoryPkg> history = new ArrayList<HistoryPkg>();
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                // Example: with messages at times 1 to 10, time 0 returns 10, 9, 8, 7, 6; passing
                // 6, the oldest time received, returns 5, 4, 3, 2, 1; passing 1 then returns
                // nothing.
                db = mDbHelper.getReadableDatabase();
                //查询最近5条的历史记录
                if (time > 0)
                    c = db.query("talk_history", null, "userid = ? AND time < ?", new String[]{UserEntity.getInstance().getUserId() + "", time + ""}, null, null, "time desc", "0,5");
                else if (time == 0)
                    c = db.query("talk_history", null, "userid = ?", new String[]{UserEntity.getInstance().getUserId() + ""}, null, null, "time desc", "0,5");
                // Each row becomes a HistoryPkg with the fields saveTalkHistory wrote; the stored
                // user id is not copied back.
                if (c != null) {
                    HistoryPkg item;
                    while (c.moveToNext()) {
                        item = new HistoryPkg();
                        item.setId(c.getString(c.getColumnIndex("uuid")));
                        item.setContent(c.getString(c.getColumnIndex("content")));
                        item.setTime(c.getLong(c.getColumnIndex("time")));
                        item.setDirection(c.getInt(c.getColumnIndex("direction")));
                        item.setStatus(c.getInt(c.getColumnIndex("status")));
                        item.setType(c.getInt(c.getColumnIndex("type")));
                        item.setPkgContent(c.getString(c.getColumnIndex("pkgcontent")));
                        history.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                    }
                }
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
            return history;
        }
    }

    /**
     * Changes fields of one stored message found by uuid. Each field is optional: content and
     * pkgContent are written only when non-empty and status only when zero or greater, so null, ""
     * or a negative status leaves that column as it was. Example: updateTalkHistory(id, null, 2,
     * "") changes only the status, to 2.
     */
    public void updateTalkHistory(String uuid, String content, int status, String pkgContent) {
        synchronized (mLock) {
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getWritableDatabase();
                // The query result is only checked for null; the update runs on the uuid either
                // way and simply affects no row when the uuid is unknown.
                Cursor c = db.query("talk_history", null, "uuid=?", new String[]{uuid}, null, null, null);
                if (c != null) {
                    ContentValues values = new ContentValues();
                    if (content != null && !content.equals(""))
                        values.put("content", content);
                    if (pkgContent != null && !pkgContent.equals(""))
                        values.put("pkgcontent", pkgContent);
                    if (status >= 0)
                        values.put("status", status);
                    db.update("talk_history", values, "uuid=?", new String[]{uuid});
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
