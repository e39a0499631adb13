/*
 * Holds one user's account data as plain mutable fields. The constructor fills all thirty-one
 * fields in one call, and each field then has its own getter and setter. Nothing is computed,
 * checked or converted, so every value keeps the form the caller supplied: some fields are int,
 * others are String.
 */
package ru.dorrarex.model;

public class DorrarexUser {

    private static final String LOG_TAG = DorrarexUser.class.getSimpleName();

    /**
     * Three counters are int: mAdsNumUser, mFiltersNum and, at the end of the list,
     * mAdsFavorNumValid. The class never updates them itself; they change only through the
     * constructor or their setters.
     */
    private int mAdsNumUser;
    private int mFiltersNum;
    private String mUserAdsContacts;
    private int mUserAdsShowSite;
    private String mUserAddress;
    private String mUserEmail;
    /**
     * mAgencyId and mUserAgencyId are separate fields with separate constructor parameters and
     * accessors. Setting one never changes the other, so code that needs them to agree must set
     * both.
     */
    private int mAgencyId;
    private String mUserHideSpecial;
    private String mUserAgencyLink;
    private int mUserId;
    /**
     * Money is held as a String, so any arithmetic needs parsing by the caller. The same holds for
     * mUserRatingNgr, mUserRating and mUserPriority.
     */
    private String mUserMoney;
    private String mUserImage;
    private String mUserRatingNgr;
    private String mUserText;
    private int mUserType;
    /**
     * The class never interprets the int values in mUserAdsShowSite, mUserAdsAutoAdd,
     * mUserShowEmail and mUserHideBanners. mUserHideSpecial, by contrast, is a String, so it
     * cannot be handled the same way as those int fields.
     */
    private int mUserAdsAutoAdd;
    private String mAgencyTitle;
    private int mUserShowEmail;
    private int mUserAgencyId;
    /**
     * The registration time is stored exactly as given, with no parsing or format check.
     */
    private String mUserRegistrationTime;
    private int mUserHideBanners;
    private String mUserHideSpecialComment;
    private String mUserIcq;
    private String mUserRating;
    /**
     * mUserName, like mUserEmail, is a plain String with no trimming or case handling, so
     * comparisons made elsewhere see exactly what was stored.
     */
    private String mUserName;
    private String mUserPriority;
    private String mUserNew;
    private String mUserOrganization;
    private String mUserPhone;
    private String mUserIndexShow;
    private int mAdsFavorNumValid;


    /**
     * Parameters are assigned strictly by position, and long runs share a type. For example,
     * user_hide_special_comment through user_index_show are nine Strings in a row, and
     * user_show_email and user_agency_id are adjacent ints. Swapping two such arguments still
     * compiles, and the values silently land in the wrong fields. Null strings and zero ints are
     * stored as given.
     */
    public DorrarexUser(int ads_num_user, int filters_num, String user_ads_contacts, int user_ads_show_site, String user_address, String user_email, int agency_id, String user_hide_special, String user_agency_link, int user_id, String user_money, String user_image, String user_rating_ngr, String user_text, int user_type, int user_ads_auto_add, String agency_title, int user_show_email, int user_agency_id, String user_registration_time, int user_hide_banners, String user_hide_special_comment, String user_icq, String user_rating, String user_name, String user_priority, String user_new, String user_organization, String user_phone, String user_index_show, int ads_favor_num_valid) {
        mAdsNumUser = ads_num_user;
        mFiltersNum = filters_num;
        mUserAdsContacts = user_ads_contacts;
        mUserAdsShowSite = user_ads_show_site;
        mUserAddress = user_address;
        mUserEmail = user_email;
        mAgencyId = agency_id;
        mUserHideSpecial = user_hide_special;
        mUserAgencyLink = user_agency_link;
        mUserId = user_id;
        mUserMoney = user_money;
        mUserImage = user_image;
        mUserRatingNgr = user_rating_ngr;
        mUserText = user_text;
        mUserType = user_type;
        mUserAdsAutoAdd = user_ads_auto_add;
        mAgencyTitle = agency_title;
        mUserShowEmail = user_show_email;
        mUserAgencyId = user_agency_id;
        mUserRegistrationTime = user_registration_time;
        mUserHideBanners = user_hide_banners;
        mUserHideSpecialComment = user_hide_special_comment;
        mUserIcq = user_icq;
        mUserRating = user_rating;
        mUserName = user_name;
        mUserPriority = user_priority;
        mUserNew = user_new;
        mUserOrganization = user_organization;
        mUserPhone = user_phone;
        mUserIndexShow = user_index_show;
        mAdsFavorNumValid = ads_favor_num_valid;
    }

    /**
     * Each getter returns the field as stored. A String getter returns null if null was passed in,
     * since no default is substituted.
     */
    public int getAdsNumUser() {
        return mAdsNumUser;
    }

    /**
     * Setters overwrite without validation, so negative or zero counts are accepted unchanged.
     */
    public void setAdsNumUser(int ads_num_user) {
        mAdsNumUser = ads_num_user;
    }

    public int getFiltersNum() {
        return mFiltersNum;
    }

    public void setFiltersNum(int filters_num) {
        mFiltersNum = filters_num;
    }

    public String getUserAdsContacts() {
        return mUserAdsContacts;
    }

    public void setUserAdsContacts(String user_ads_contacts) {
        mUserAdsContacts = user_ads_contacts;
    }

    public int getUserAdsShowSite() {
        return mUserAdsShowSite;
    }

    public void setUserAdsShowSite(int user_ads_show_site) {
        mUserAdsShowSite = user_ads_show_site;
    }

    public String getUserAddress() {
        return mUserAddress;
    }

    public void setUserAddress(String user_Address) {
        mUserAddress = user_Address;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String user_Email) {
        mUserEmail = user_Email;
    }

    public int getAgencyId() {
        return mAgencyId;
    }

    public void setAgencyId(int agency_id) {
        mAgencyId = agency_id;
    }

    public String getUserHideSpecial() {
        return mUserHideSpecial;
    }

    public void setUserHideSpecial(String user_hide_special) {
        mUserHideSpecial = user_hide_special;
    }

    public String getUserAgencyLink() {
        return mUserAgencyLink;
    }

    public void setUserAgencyLink(String user_agency_link) {
        mUserAgencyLink = user_agency_link;
    }

    public int getUserId() {
        return mUserId;
    }

    /**
     * mUserId is an ordinary mutable field. Any other code holding this same instance sees the new
     * id at once, with no copy made and no notification sent.
     */
    public void setUserId(int user_id) {
        mUserId = user_id;
    }

    public String getUserMoney() {
        return mUserMoney;
    }

    public void setUserMoney(String user_money) {
        mUserMoney = user_money;
    }

    public String getUserImage() {
        return mUserImage;
    }

    public void setUserImage(String user_image) {
        mUserImage = user_image;
    }

    public String getUserRatingNgr() {
        return mUserRatingNgr;
    }

    public void setUserRatingNgr(String user_rating_ngr) {
        mUserRatingNgr = user_rating_ngr;
    }

    public String getUserText() {
        return mUserText;
    }

    public void setUserText(String user_text) {
        mUserText = user_text;
    }

    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int user_type) {
        mUserType = user_type;
    }

    public int getUserAdsAutoAdd() {
        return mUserAdsAutoAdd;
    }

    public void setUserAdsAutoAdd(int user_ads_auto_add) {
        mUserAdsAutoAdd = user_ads_auto_add;
    }

    public String getAgencyTitle() {
        return mAgencyTitle;
    }

    public void setAgencyTitle(String agency_title) {
        mAgencyTitle = agency_title;
    }

    public int getUserShowEmail() {
        return mUserShowEmail;
    }

    public void setUserShowEmail(int user_show_email) {
        mUserShowEmail = user_show_email;
    }

    public int getUserAgencyId() {
        return mUserAgencyId;
    }

    public void setUserAgencyId(int user_agency_id) {
        mUserAgencyId = user_agency_id;
    }

    public String getUserRegistrationTime() {
        return mUserRegistrationTime;
    }

    public void setUserRegistrationTime(String user_registration_time) {
        mUserRegistrationTime = user_registration_time;
    }

    public int getUserHideBanners() {
        return mUserHideBanners;
    }

    public void setUserHideBanners(int user_hide_banners) {
        mUserHideBanners = user_hide_banners;
    }

    public String getUserHideSpecialComment() {
        return mUserHideSpecialComment;
    }

    public void setUserHideSpecialComment(String user_hide_special_comment) {
        mUserHideSpecialComment = user_hide_special_comment;
    }

    public String getUserIcq() {
        return mUserIcq;
    }

    public void setUserIcq(String user_icq) {
        mUserIcq = user_icq;
    }

    public String getUserRating() {
        return mUserRating;
    }

    public void setUserRating(String user_rating) {
        mUserRating = user_rating;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String user_Name) {
        mUserName = user_Name;
    }

    public String getUserPriority() {
        return mUserPriority;
    }

    public void setUserPriority(String user_Priority) {
        mUserPriority = user_Priority;
    }

    public String getUserNew() {
        return mUserNew;
    }

    public void setUserNew(String user_New) {
        mUserNew = user_New;
    }

    public String getUserOrganization() {
        return mUserOrganization;
    }

    public void setUserOrganization(String user_organization) {
        mUserOrganization = user_organization;
    }

    public String getUserPhone() {
        return mUserPhone;
    }

    public void setUserPhone(String user_phone) {
        mUserPhone = user_phone;
    }

    public String getUserIndexShow() {
        return mUserIndexShow;
    }

    public void setUserIndexShow(String user_index_show) {
        mUserIndexShow = user_index_show;
    }

    /**
     * The class keeps this count separate from mAdsNumUser and never derives either one from the
     * other.
     */
    public int getAdsFavorNumValid() {
        return mAdsFavorNumValid;
    }

    public void setAdsFavorNumValid(int ads_favor_num_valid) {
        mAdsFavorNumValid = ads_favor_num_valid;
    }
}
