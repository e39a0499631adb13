/*
 * Holds one listing's data as mutable fields that the constructor fills in a single call and that
 * getters and setters then expose individually. The class does no formatting or arithmetic. Floor,
 * square, address, cost, descriptions and image are kept as Strings, while id, user id, mHasNote,
 * mDiscount, mMeterPrice and mNovostroy are int.
 */
package ru.dorrarex.model;

public class Obvl {

    private static final String LOG_TAG = Obvl.class.getSimpleName();

    /**
     * mId is this object's own id, while mUserId comes from the userId argument. The class never
     * links either of them to a DorrarexUser.
     */
    private int mId;
    private String mFloor;
    private String mSquare;
    private String mAddress;
    /**
     * Cost, square and floor stay as the caller's Strings, so sorting or totals need parsing
     * outside this class. Empty or null values are stored unchanged.
     */
    private String mCost;
    private String mDescription;
    /**
     * The short and full descriptions are separate fields filled by separate arguments. Nothing
     * fills one from the other when it is missing.
     */
    private String mDescriptionFull;
    private String mImage;
    private String mBsaTypeName;
    private String mNedvType;
    private int mHasNote;
    private int mUserId;
    private int mDiscount;
    private int mMeterPrice;
    private int mNovostroy;

    /**
     * Arguments are assigned by position. description and descriptionFull are adjacent Strings, as
     * are bsaTypeName and nedvType, and the trailing hasNote, userId, discount, meterPrice and
     * novostroy are all int. Swapping any two of them compiles without error.
     */
    public Obvl(int id, String floor, String square, String address, String cost, String description, String descriptionFull, String image, String bsaTypeName, String nedvType, int hasNote, int userId, int discount, int meterPrice, int novostroy) {
        mId = id;
        mFloor = floor;
        mSquare = square;
        mAddress = address;
        mCost = cost;
        mDescription = description;
        mDescriptionFull = descriptionFull;
        mImage = image;
        mBsaTypeName = bsaTypeName;
        mNedvType = nedvType;
        mHasNote = hasNote;
        mUserId = userId;
        mDiscount = discount;
        mMeterPrice = meterPrice;
        mNovostroy = novostroy;
    }


    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getFloor() {
        return mFloor;
    }

    public void setFloor(String floor) {
        mFloor = floor;
    }

    public String getSquare() {
        return mSquare;
    }

    public void setSquare(String square) {
        mSquare = square;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getCost() {
        return mCost;
    }

    public void setCost(String cost) {
        mCost = cost;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescriptionFull() {
        return mDescriptionFull;
    }

    public void setDescriptionFull(String descriptionFull) {
        mDescriptionFull = descriptionFull;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getBsaTypeName() {
        return mBsaTypeName;
    }

    public void setBsaTypeName(String bsaTypeName) {
        mBsaTypeName = bsaTypeName;
    }

    public String getNedvType() {
        return mNedvType;
    }

    public void setNedvType(String nedvType) {
        mNedvType = nedvType;
    }

    public int getHasNote() {
        return mHasNote;
    }

    public void setHasNote(int hasNote) {
        mHasNote = hasNote;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getDiscount() {
        return mDiscount;
    }

    public void setDiscount(int discount) {
        mDiscount = discount;
    }

    public int getMeterPrice() {
        return mMeterPrice;
    }

    public void setMeterPrice(int meterPrice) {
        mMeterPrice = meterPrice;
    }

    public int getNovostroy() {
        return mNovostroy;
    }

    public void setNovostroy(int novostroy) {
        mNovostroy = novostroy;
    }
}
