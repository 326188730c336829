/*
 * Holds one album's data on top of the SDK Album and fills it in place from org.json objects that
 * come in several different response shapes. parseAlbumMNew unwraps a data object and hands each
 * section to parseAlbum, parseAlbumDetail, parseAlbumUserInfo, parseAlbumComments, parseAlbumRec,
 * parseTracks, parseAlbumPageNewContents and parseRedPack. Smaller shapes are read by
 * parseFeedAlbum, parseOrderPrice and parseSimpleAlbum, and the static parseTrainingCamp builds a
 * new instance. All of these write into the same fields, so the order of calls decides which value
 * survives when two sections carry the same key. Derived getters such as getSpannablePrice,
 * getValidCover, isTrainingCampAlbum and canShowOriginalTag read whatever the parsers left behind.
 */
package com.ximalaya.ting.android.openplatform.model;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.downloadservice.DownloadedAlbum;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.IntroVideo;
import com.ximalaya.ting.android.opensdk.model.album.LastUpTrack;
import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are mutable and every parser writes into this object, so one album can be filled by
 * several parse calls in a row. Each call overwrites only the fields it touches, unless a parser
 * sets a field unconditionally with a default.
 */
public class AlbumM extends Album {
    /**
     * Version stamp for Java serialization of this class; changing it makes data written with the
     * old value unreadable.
     */
    private static final long serialVersionUID = 775089848080857416L;

    private String subTitle;
    /**
     * These four start as empty strings rather than null, so getters return "" until a parser or
     * setter replaces them. parseAlbum sets categoryName and category from optString, which also
     * yields "" when the key is absent.
     */
    private String avatarPath = "";
    private String categoryName = "";
    private String category = "";
    private String introRich = "";
    private int status;
    private boolean isRecommended = false;
    private String contentType;
    private String recommendation;

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    private int pageId;
    private int totalTrackCount;
    private int pageSize;
    private String customTitle;
    private int priceTypeEnum;
    private boolean isCompleted;
    private int boughtCount;
    private int updateCount;
    private int commentsCounts;
    private boolean isExclusive;
    private Advertis ad;
    private boolean isAuthorizedMember;
    private int zoneId;
    /**
     * Gson maps this field from the key isFollowed. The manual path, parseAlbumUserInfo, sets it
     * from the same key with false as the default.
     */
    @SerializedName("isFollowed")
    private boolean isFollowed;
    private String author;

    private String materialType;

    private long uid;

    private int officialType;
    private int verify_type;
    private int shareSupportType;
    private boolean isV;

    private String albumCoverUrl290;
    private double albumDiscountedPrice;
    private double albumPrice;
    private boolean autoStart;
    private double balanceAmount;
    private String buttonText;
    private boolean canBuy;
    private int canBuyCount;
    private int commentStatusId;
    private CommonTrackList<TrackM> commonTrackList;
    private String coverOrigin;
    private String coverPathHighClear;
    private String coverWebLarge;
    private String description;
    private double discountedPrice;
    private String displayVipPrice;
    private double dooolyVipPrice;
    private int firstTrackId;
    private String footnote;
    private boolean hasGetFavoriteStatus = false;
    private boolean hasGroupInfo;
    private String highLightTitle;
    private String highLightTitle2;
    private boolean ifShowBubble;
    private boolean isAd = false;
    private boolean isAlbumRefunding;
    private boolean isFavorite;
    /**
     * Gson reads this field from the key listen. parseAlbum also reads listen by hand, but only
     * when the key is present, so an earlier value survives a response without it.
     */
    @SerializedName("listen")
    private boolean isListened;
    private boolean isPublic;
    private boolean isRecordDesc;
    private boolean isSearchModuleItemClicked;
    private boolean isSelected;
    private boolean isVerified;
    private boolean isVip;
    private boolean isVipFree;
    private long itemId;
    private String key;
    private String lastUptrackAt;
    private int lastUptrackAtHour;
    private String mValidDisplayDiscountedPrice;
    private String memberDiscountPrice;
    private String memberDispalyDiscountPrice;
    private String memberDisplayPrice;
    private String memberPrice;
    private String merchantOrderNo;
    private long openStart;
    private long periodId;
    private long playTrackId;
    private double price;
    private int priceTypeId;
    private String priceUnit;
    /**
     * Gson accepts either recReason or recommendReason for this field. parseAlbum copies the same
     * preference by hand: recReason first, then recommendReason.
     */
    @SerializedName(alternate = "recommendReason", value = "recReason")
    private String recReason;
    private long refundId;
    private int refundStatusId;
    private long saleEnd;
    private int serialState;
    private int serializeStatus;
    private long specialId;
    private String subscriptionItemId;
    private String subscriptionProductId;
    private String timeTag;
    private int type;
    private String user_source;
    private double vipPrice;

    /**
     * Leaves every field at its declared default. convertAd and parseTrainingCamp start from this,
     * and callers can then run any parse method on the result.
     */
    public AlbumM() {
    }

    /**
     * Parses the string as one album object through parseAlbum. Malformed JSON, or a JSONException
     * thrown partway through parseAlbum (for example a non-integer vipFreeType), is caught and
     * printed. The object then keeps whatever fields were set before the failure.
     */
    public AlbumM(String json) {
        try {
            parseAlbum(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public boolean isCanBuy() {
        return canBuy;
    }

    public void setCanBuy(boolean canBuy) {
        this.canBuy = canBuy;
    }

    public long getSaleEnd() {
        return saleEnd;
    }

    public void setSaleEnd(long saleEnd) {
        this.saleEnd = saleEnd;
    }

    public long getOpenStart() {
        return openStart;
    }

    public void setOpenStart(long openStart) {
        this.openStart = openStart;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getCoverPathHighClear() {
        return coverPathHighClear;
    }

    public void setCoverPathHighClear(String coverPathHighClear) {
        this.coverPathHighClear = coverPathHighClear;
    }

    public String getSubscriptionItemId() {
        return subscriptionItemId;
    }

    public void setSubscriptionItemId(String subscriptionItemId) {
        this.subscriptionItemId = subscriptionItemId;
    }

    public String getSubscriptionProductId() {
        return subscriptionProductId;
    }

    public void setSubscriptionProductId(String subscriptionProductId) {
        this.subscriptionProductId = subscriptionProductId;
    }

    public boolean isSearchModuleItemClicked() {
        return isSearchModuleItemClicked;
    }

    public void setSearchModuleItemClicked(boolean searchModuleItemClicked) {
        isSearchModuleItemClicked = searchModuleItemClicked;
    }

    public String getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
    }

    /**
     * Wraps an ad as an album so it can sit in an album list. It sets both the Advertis reference
     * and the isAd flag through the two setAd overloads. Null input gives null rather than an
     * empty album.
     */
    public static AlbumM convertAd(Advertis advertis) {
        if (advertis == null) {
            return null;
        }
        AlbumM album = new AlbumM();
        album.setAd(advertis);
        album.setAd(true);
        return album;
    }

    /**
     * Reverse of convertAd: returns the attached Advertis, or null for a null album or for an
     * album that never had an ad set.
     */
    public static Advertis toAd(AlbumM album) {
        if (album == null) {
            return null;
        }
        return album.getAd();
    }

    public double getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(double vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getDisplayVipPrice() {
        return displayVipPrice;
    }

    public void setDisplayVipPrice(String displayVipPrice) {
        this.displayVipPrice = displayVipPrice;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public boolean isVipFree() {
        return isVipFree;
    }

    public void setVipFree(boolean vipFree) {
        isVipFree = vipFree;
    }

    public int getFirstTrackId() {
        return firstTrackId;
    }

    public void setFirstTrackId(int firstTrackId) {
        this.firstTrackId = firstTrackId;
    }

    public boolean isHasGroupInfo() {
        return hasGroupInfo;
    }

    public void setHasGroupInfo(boolean hasGroupInfo) {
        this.hasGroupInfo = hasGroupInfo;
    }

    public long getRefundId() {
        return refundId;
    }

    public void setRefundId(long refundId) {
        this.refundId = refundId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getMerchantOrderNo() {
        return merchantOrderNo;
    }

    public void setMerchantOrderNo(String merchantOrderNo) {
        this.merchantOrderNo = merchantOrderNo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRefundStatusId() {
        return refundStatusId;
    }

    public void setRefundStatusId(int refundStatusId) {
        this.refundStatusId = refundStatusId;
    }

    public int getCommentStatusId() {
        return commentStatusId;
    }

    public void setCommentStatusId(int commentStatusId) {
        this.commentStatusId = commentStatusId;
    }

    public int getPriceTypeId() {
        return priceTypeId;
    }

    public void setPriceTypeId(int priceTypeId) {
        this.priceTypeId = priceTypeId;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getMemberDisplayPrice() {
        return memberDisplayPrice;
    }

    public void setMemberDisplayPrice(String memberDisplayPrice) {
        this.memberDisplayPrice = memberDisplayPrice;
    }

    public boolean isAlbumRefunding() {
        return isAlbumRefunding;
    }

    public void setAlbumRefunding(boolean albumRefunding) {
        isAlbumRefunding = albumRefunding;
    }

    public String getMemberDispalyDiscountPrice() {
        return memberDispalyDiscountPrice;
    }

    public void setMemberDispalyDiscountPrice(String memberDispalyDiscountPrice) {
        this.memberDispalyDiscountPrice = memberDispalyDiscountPrice;
    }

    public String getHighLightTitle2() {
        return highLightTitle2;
    }

    public void setHighLightTitle2(String highLightTitle2) {
        this.highLightTitle2 = highLightTitle2;
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(String memberPrice) {
        this.memberPrice = memberPrice;
    }

    public String getMemberDiscountPrice() {
        return memberDiscountPrice;
    }

    public void setMemberDiscountPrice(String memberDiscountPrice) {
        this.memberDiscountPrice = memberDiscountPrice;
    }

    public int getTotalTrackCount() {
        return totalTrackCount;
    }

    public void setTotalTrackCount(int totalTrackCount) {
        this.totalTrackCount = totalTrackCount;
    }

    public int getPriceTypeEnum() {
        return priceTypeEnum;
    }

    public void setPriceTypeEnum(int priceTypeEnum) {
        this.priceTypeEnum = priceTypeEnum;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public int getBoughtCount() {
        return boughtCount;
    }

    public void setBoughtCount(int boughtCount) {
        this.boughtCount = boughtCount;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getCommentsCounts() {
        return commentsCounts;
    }

    public void setCommentsCounts(int commentsCounts) {
        this.commentsCounts = commentsCounts;
    }

    public boolean isExclusive() {
        return isExclusive;
    }

    public void setIsExclusive(boolean isExclusive) {
        this.isExclusive = isExclusive;
    }

    public boolean isAuthorizedMember() {
        return isAuthorizedMember;
    }

    public void setAuthorizedMember(boolean authorizedMember) {
        isAuthorizedMember = authorizedMember;
    }

    public CommonTrackList<TrackM> getCommonTrackList() {
        return commonTrackList;
    }

    public void setCommonTrackList(CommonTrackList<TrackM> commonTrackList) {
        this.commonTrackList = commonTrackList;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isRecordDesc() {
        return isRecordDesc;
    }

    public void setRecordDesc(boolean recordDesc) {
        isRecordDesc = recordDesc;
    }

    public String getHighLightTitle() {
        return highLightTitle;
    }

    public void setHighLightTitle(String highLightTitle) {
        this.highLightTitle = highLightTitle;
    }

    /**
     * Builds commonTrackList from a paged track object with totalCount, maxPageId, pageId,
     * pageSize and list keys. It also copies totalCount into the include-track count and stores
     * pageId and pageSize on the album. The boolean argument is not read. Any exception is printed
     * and swallowed.
     */
    public void parseTracks(JSONObject jsonObject, boolean flag) {
        if (jsonObject == null) {
            return;
        }
        try {
            // A fresh list replaces any earlier one before parsing starts. If parsing fails later,
            // commonTrackList still holds the counts and params set so far, but no tracks.
            commonTrackList = new CommonTrackList<>();
            commonTrackList.setTotalCount(jsonObject.optInt("totalCount"));
            setIncludeTrackCount(commonTrackList.getTotalCount());
            commonTrackList.setTotalPage(jsonObject.optInt("maxPageId"));
            setPageId(jsonObject.optInt("pageId"));
            setPageSize(jsonObject.optInt("pageSize"));
            // The params map carries paging state as strings. For example, maxPageId 5 and pageId
            // 2 give total_page "5" and page "2". Missing keys become "0" because optInt returns
            // 0.
            Map<String, String> params = new HashMap<>();
            params.put("total_page", String.valueOf(commonTrackList.getTotalPage()));
            params.put("page", String.valueOf(jsonObject.optInt("pageId")));
            commonTrackList.setParams(params);
            List<TrackM> tracks = new ArrayList<>();
            JSONArray items = jsonObject.optJSONArray("list");
            // Each element is turned back into JSON text and handed to the TrackM string
            // constructor. A non-object element gives null from optJSONObject, and the resulting
            // exception is caught below, so setTracks is never reached for that call.
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    tracks.add(new TrackM(items.optJSONObject(i).toString()));
                }
            }
            commonTrackList.setTracks(tracks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a JSONArray into a typed list by casting each element to clazz. It returns null for
     * a null array. It also returns null, not a partial list, if any element fails to cast, after
     * logging the error.
     */
    private <T> List<T> parseJsonArray(JSONArray items, Class<T> clazz) {
        if (items == null) {
            return null;
        }
        try {
            List<T> result = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                Object item = items.get(i);
                // Primitives.wrap turns a primitive class such as int.class into its wrapper, so
                // numbers can be cast. A String.class target with a number element, or
                // JSONObject.NULL, throws ClassCastException and voids the whole result.
                result.add(Primitives.wrap(clazz).cast(item));
            }
            return result;
        } catch (JSONException e) {
            Logger.log(e);
        } catch (ClassCastException e) {
            Logger.log(e);
        }
        return null;
    }

    /**
     * Builds a stand-alone CommonTrackList from a paged track object without touching this album's
     * own fields. It returns null for null input and for any exception during parsing, so callers
     * get either a complete list or nothing.
     */
    public CommonTrackList parseTracksIndependent(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CommonTrackList<TrackM> trackList;
        try {
            trackList = new CommonTrackList<>();
            trackList.setTotalCount(jsonObject.optInt("totalCount"));
            trackList.setTotalPage(jsonObject.optInt("maxPageId"));
            // Params are attached only when pageSize exists. The default of 20 applies only if
            // pageSize is present but not numeric. For example, pageSize 30 gives count "30", and
            // no pageSize key means no params map at all.
            if (jsonObject.has("pageSize")) {
                Map<String, String> params = new HashMap<>();
                params.put("count", String.valueOf(jsonObject.optInt("pageSize", 20)));
                trackList.setParams(params);
            }
            List<TrackM> tracks = new ArrayList<>();
            JSONArray items = jsonObject.optJSONArray("list");
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    tracks.add(new TrackM(items.optJSONObject(i).toString()));
                }
            }
            trackList.setTracks(tracks);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return trackList;
    }

    /**
     * Fills the basic fields from a feed item whose keys carry an album prefix (albumId,
     * albumCover, and so on). It returns this so calls can be chained, or null for null input, in
     * which case nothing is changed.
     */
    public AlbumM parseFeedAlbum(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        setCoverUrlSmall(jsonObject.optString("albumCover"));
        setId(jsonObject.optLong("albumId"));
        setFavorite(jsonObject.optBoolean("albumIsSubscribe"));
        setPlayCount(jsonObject.optLong("albumPlayCount"));
        setAlbumTitle(jsonObject.optString("albumTitle"));
        setUid(jsonObject.optLong("albumUid"));
        return this;
    }

    /**
     * Reads order-page pricing into the double fields. Each amount defaults to 0 when missing or
     * non-numeric, so an absent price reads as free rather than as NaN. It returns this for
     * chaining, or null for null input.
     */
    public AlbumM parseOrderPrice(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        setId(jsonObject.optLong("albumId"));
        setAlbumTitle(jsonObject.optString("albumTitle"));
        setCanBuyCount(jsonObject.optInt("canBuyCount"));
        setPrice(jsonObject.optDouble("price", 0));
        setDiscountedPrice(jsonObject.optDouble("discountedPrice", 0));
        setAlbumPrice(jsonObject.optDouble("albumPrice", 0));
        setAlbumDiscountedPrice(jsonObject.optDouble("albumDiscountedPrice", 0));
        setBalanceAmount(jsonObject.optDouble("balanceAmount", 0));
        return this;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public double getDooolyVipPrice() {
        return dooolyVipPrice;
    }

    public void setDooolyVipPrice(double dooolyVipPrice) {
        this.dooolyVipPrice = dooolyVipPrice;
    }

    public int getCanBuyCount() {
        return canBuyCount;
    }

    public void setCanBuyCount(int canBuyCount) {
        this.canBuyCount = canBuyCount;
    }

    public double getAlbumPrice() {
        return albumPrice;
    }

    public void setAlbumPrice(double albumPrice) {
        this.albumPrice = albumPrice;
    }

    public double getAlbumDiscountedPrice() {
        return albumDiscountedPrice;
    }

    public void setAlbumDiscountedPrice(double albumDiscountedPrice) {
        this.albumDiscountedPrice = albumDiscountedPrice;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public boolean isIfShowBubble() {
        return ifShowBubble;
    }

    public void setIfShowBubble(boolean ifShowBubble) {
        this.ifShowBubble = ifShowBubble;
    }

    public String getAlbumCoverUrl290() {
        return albumCoverUrl290;
    }

    public void setAlbumCoverUrl290(String albumCoverUrl290) {
        this.albumCoverUrl290 = albumCoverUrl290;
    }

    public int getSerialState() {
        return serialState;
    }

    public void setSerialState(int serialState) {
        this.serialState = serialState;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isV() {
        return isV;
    }

    public void setIsV(boolean isV) {
        this.isV = isV;
    }

    public boolean isListened() {
        return isListened;
    }

    public void setListened(boolean listened) {
        isListened = listened;
    }

    public String getLastUptrackAt() {
        return lastUptrackAt;
    }

    public void setLastUptrackAt(String lastUptrackAt) {
        this.lastUptrackAt = lastUptrackAt;
    }

    public int getLastUptrackAtHour() {
        return lastUptrackAtHour;
    }

    public void setLastUptrackAtHour(int lastUptrackAtHour) {
        this.lastUptrackAtHour = lastUptrackAtHour;
    }

    public int getOfficialType() {
        return officialType;
    }

    public void setOfficialType(int officialType) {
        this.officialType = officialType;
    }

    public String getUser_source() {
        return user_source;
    }

    public void setUser_source(String user_source) {
        this.user_source = user_source;
    }

    public int getVerify_type() {
        return verify_type;
    }

    public void setVerify_type(int verify_type) {
        this.verify_type = verify_type;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCoverOrigin() {
        return coverOrigin;
    }

    public void setCoverOrigin(String coverOrigin) {
        this.coverOrigin = coverOrigin;
    }

    public String getCoverWebLarge() {
        return coverWebLarge;
    }

    public void setCoverWebLarge(String coverWebLarge) {
        this.coverWebLarge = coverWebLarge;
    }

    public String getIntroRich() {
        return introRich;
    }

    public void setIntroRich(String introRich) {
        this.introRich = introRich;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSpecialId() {
        return specialId;
    }

    public void setSpecialId(long specialId) {
        this.specialId = specialId;
    }

    public String getFootnote() {
        return footnote;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public boolean isHasGetFavoriteStatus() {
        return hasGetFavoriteStatus;
    }

    public void setHasGetFavoriteStatus(boolean hasGetFavoriteStatus) {
        this.hasGetFavoriteStatus = hasGetFavoriteStatus;
    }

    public Advertis getAd() {
        return ad;
    }

    public void setAd(Advertis ad) {
        this.ad = ad;
    }

    public long getPlayTrackId() {
        return playTrackId;
    }

    public void setPlayTrackId(long playTrackId) {
        this.playTrackId = playTrackId;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public String getRecReason() {
        return recReason;
    }

    public void setRecReason(String recReason) {
        this.recReason = recReason;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    @Override
    public String getAlbumTitle() {
        return super.getAlbumTitle();
    }

    @Override
    public String getCoverUrlSmall() {
        return super.getCoverUrlSmall();
    }

    @Override
    public String getCoverUrlLarge() {
        return super.getCoverUrlLarge();
    }

    @Override
    public String getAlbumIntro() {
        return super.getAlbumIntro();
    }

    @Override
    public String getCoverUrlMiddle() {
        return super.getCoverUrlMiddle();
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    private List<String> albumIntroduces;

    private boolean authorized;

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public List<String> getAlbumIntroduces() {
        return albumIntroduces;
    }

    public void setAlbumIntroduces(List<String> albumIntroduces) {
        this.albumIntroduces = albumIntroduces;
    }

    /**
     * Read-only from outside; only parseAlbum sets it, from the key tracksIsAllPurchased.
     */
    public boolean isTracksAllPurchased() {
        return isTracksAllPurchased;
    }

    private boolean isTracksAllPurchased;

    public String getViewTab() {
        return viewTab;
    }

    public void setViewTab(String viewTab) {
        this.viewTab = viewTab;
    }

    /**
     * Gson fills this from the key viewTag, while parseAlbumMNew reads the key viewTab by hand.
     * The two paths use different JSON names for the same field.
     */
    @SerializedName("viewTag")
    private String viewTab;

    /**
     * Gson maps the key score here. parseAlbum reads score first and falls back to commentScore.
     */
    @SerializedName("score")
    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public AlbumComments getAlbumComments() {
        return albumComments;
    }

    public void setAlbumComments(AlbumComments albumComments) {
        this.albumComments = albumComments;
    }

    private AlbumComments albumComments;

    private String anouncerIntro;

    public String getAnouncerIntro() {
        return anouncerIntro;
    }

    public void setAnouncerIntro(String anouncerIntro) {
        this.anouncerIntro = anouncerIntro;
    }

    public String getRecTrack() {
        return recTrack;
    }

    public void setRecTrack(String recTrack) {
        this.recTrack = recTrack;
    }

    public AlbumRecommends getAlbumRecommends() {
        return albumRecommends;
    }

    public void setAlbumRecommends(AlbumRecommends albumRecommends) {
        this.albumRecommends = albumRecommends;
    }

    private AlbumRecommends albumRecommends;

    private String recTrack;

    /**
     * Created lazily by getExtras, so code that calls getExtras never sees null. setExtras can
     * replace it, and passing null makes the next getExtras create a new empty map.
     */
    private Map<String, Object> extras;

    public boolean isCommented() {
        return isCommented;
    }

    public void setCommented(boolean commented) {
        isCommented = commented;
    }

    private boolean isCommented;

    private boolean hasRecs;

    public String getDisplayDiscountedPrice() {
        return displayDiscountedPrice;
    }

    public void setDisplayDiscountedPrice(String displayDiscountedPrice) {
        this.displayDiscountedPrice = displayDiscountedPrice;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    private String displayDiscountedPrice;
    private String displayPrice;

    public int getRefundSupportType() {
        return refundSupportType;
    }

    public void setRefundSupportType(int refundSupportType) {
        this.refundSupportType = refundSupportType;
    }

    //退款支持类型
    @SerializedName(value = "refund_support_type", alternate = {"refundSupportType"})
    private int refundSupportType;

    /**
     * Replaced wholesale on each parseAlbumPageNewContents call; null until that method runs with
     * a non-null object.
     */
    private AlbumPageNewContents albumPageNewContents;

    public AlbumPageNewContents getAlbumPageNewContents() {
        return albumPageNewContents;
    }

    public void setAlbumPageNewContents(AlbumPageNewContents albumPageNewContents) {
        this.albumPageNewContents = albumPageNewContents;
    }

    //气泡广告
    private BubbleAd bubbleAd;

    public BubbleAd getBubbleAd() {
        return bubbleAd;
    }

    public void setBubbleAd(BubbleAd bubbleAd) {
        this.bubbleAd = bubbleAd;
    }

    //item广告位
    private ItemAds itemAds;

    public ItemAds getItemAds() {
        return itemAds;
    }

    public void setItemAds(ItemAds itemAds) {
        this.itemAds = itemAds;
    }

    //详情页优惠券展示
    private boolean hasVoucher;

    public boolean isHasVoucher() {
        return hasVoucher;
    }

    public void setHasVoucher(boolean hasVoucher) {
        this.hasVoucher = hasVoucher;
    }

    //购买按钮文案展示
    private String displayText;
    private String subDisplayText;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getSubDisplayText() {
        return subDisplayText;
    }

    public void setSubDisplayText(String subDisplayText) {
        this.subDisplayText = subDisplayText;
    }

    //类似 专辑预窗口中的 封面大图
    private String coverLargePop;

    public String getCoverLargePop() {
        return coverLargePop;
    }

    public void setCoverLargePop(String coverLargePop) {
        this.coverLargePop = coverLargePop;
    }

    private boolean showFeedButton;

    public boolean isShowFeedButton() {
        return showFeedButton;
    }

    public void setShowFeedButton(boolean showFeedButton) {
        this.showFeedButton = showFeedButton;
    }

    private boolean isShowRecommendTag;

    public boolean isShowRecommendTag() {
        return isShowRecommendTag;
    }

    public void setShowRecommendTag(boolean showRecommendTag) {
        isShowRecommendTag = showRecommendTag;
    }

    private boolean isRecommend;

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    private String giftAlbum;

    public String getGiftAlbum() {
        return giftAlbum;
    }

    public void setGiftAlbum(String giftAlbum) {
        this.giftAlbum = giftAlbum;
    }

    private boolean showCommentAlert;
    private String commentAlertMsg;

    public boolean isShowCommentAlert() {
        return showCommentAlert;
    }

    public void setShowCommentAlert(boolean showCommentAlert) {
        this.showCommentAlert = showCommentAlert;
    }

    public String getCommentAlertMsg() {
        return commentAlertMsg;
    }

    public void setCommentAlertMsg(String commentAlertMsg) {
        this.commentAlertMsg = commentAlertMsg;
    }

    //关联红包相关
    private boolean hasRedPack;

    public boolean isHasRedPack() {
        return hasRedPack;
    }

    public void setHasRedPack(boolean hasRedPack) {
        this.hasRedPack = hasRedPack;
    }

    //关联的红包数量
    private int redPackCount;

    public int getRedPackCount() {
        return redPackCount;
    }

    public void setRedPackCount(int redPackCount) {
        this.redPackCount = redPackCount;
    }

    public String getShortIntroRich() {
        return shortIntroRich;
    }

    public void setShortIntroRich(String shortIntroRich) {
        this.shortIntroRich = shortIntroRich;
    }

    //专辑简介
    private String shortIntroRich;

    public DownloadedAlbum getDownLoadedAlbum() {
        return downLoadedAlbum;
    }

    public void setDownLoadedAlbum(DownloadedAlbum downLoadedAlbum) {
        this.downLoadedAlbum = downLoadedAlbum;
    }

    private DownloadedAlbum downLoadedAlbum;

    public HistoryModel getHistoryModel() {
        return historyModel;
    }

    public void setHistoryModel(HistoryModel historyModel) {
        this.historyModel = historyModel;
    }

    private HistoryModel historyModel;

    private String producerName;

    public String getProducerName() {
        return producerName;
    }

    /**
     * Parses the full album-page response. Nothing happens unless the root has a data object, and
     * each section inside data is read only when its key exists. Section parsers run in a fixed
     * order, so later ones overwrite shared fields: detail replaces intro and tags from album, and
     * the data-level list replaces the tracks section. A JSONException anywhere is printed and
     * stops reading the remaining keys, leaving earlier sections applied.
     */
    public void parseAlbumMNew(JSONObject response) {
        if (response == null) {
            return;
        }
        if (response.has("data")) {
            try {
                // The parameter is reassigned to the inner data object, so every key below is
                // looked up inside data, not at the root. If data is not an object, getJSONObject
                // throws and nothing is parsed.
                response = response.getJSONObject("data");
                if (response.has("viewTab")) {
                    setViewTab(response.optString("viewTab", ""));
                }
                // The album section goes first so the sections after it can override what it set.
                // For example, parseAlbumDetail rewrites intro and tags, and subscribeStatus later
                // rewrites isFavorite.
                if (response.has("album")) {
                    parseAlbum(response.optJSONObject("album"));
                }
                if (response.has("detail")) {
                    parseAlbumDetail(response.optJSONObject("detail"));
                }
                if (response.has("user")) {
                    parseAlbumUserInfo(response.optJSONObject("user"));
                }
                if (response.has("comments")) {
                    parseAlbumComments(response.optJSONObject("comments"));
                }
                if (response.has("recs")) {
                    parseAlbumRec(response.optJSONObject("recs"));
                }
                // A nested tracks object builds commonTrackList, along with pageId and pageSize.
                if (response.has("tracks")) {
                    parseTracks(response.optJSONObject("tracks"), false);
                }
                if (response.has("channelId")) {
                    setChannelId(response.optLong("channelId"));
                }

                // When data itself carries a list, it is parsed as the paged track object. Because
                // this runs after the tracks branch, it replaces commonTrackList and the page
                // fields if both keys are present.
                if (response.has("list")) {
                    parseTracks(response, false);
                }

                if (response.has("albumPageNewContents")) {
                    parseAlbumPageNewContents(response.optJSONObject("albumPageNewContents"));
                }
                if (response.has("redPack")) {
                    parseRedPack(response.optJSONObject("redPack"));
                }
                // These two are set unconditionally. A response without them resets showFeedButton
                // to false and giftAlbum to "", discarding values set earlier.
                setShowFeedButton(response.optBoolean("showFeedButton"));
                setGiftAlbum(response.optString("giftAlbum"));
                if (response.has("recAlbumsPanelTitle")) {
                    setRecAlbumsPanelTitle(response.optString("recAlbumsPanelTitle"));
                }

                if (response.has("hasGroupInfo")) {
                    setHasGroupInfo(response.optBoolean("hasGroupInfo"));
                }
                if (response.has("isShowCommunity")) {
                    // getBoolean accepts a boolean or the text true or false. Any other value
                    // throws JSONException; the catch at the end of this method handles it, so the
                    // keys after this one are not read.
                    this.isShowCommunity = response.getBoolean("isShowCommunity");
                }
                if (response.has("isAlbumRefunding")) {
                    setAlbumRefunding(response.optBoolean("isAlbumRefunding"));
                }
                if (response.has("isOfflineHidden")) {
                    setOfflineHidden(response.optBoolean("isOfflineHidden"));
                }

                if (response.has("bubbleAd")) {
                    setBubbleAd(new BubbleAd().initBubbleAd(response.optJSONObject("bubbleAd")));
                }

                if (response.has("itemAds")) {
                    setItemAds(new ItemAds().initItemAds(response.optJSONArray("itemAds")));
                }
                if (response.has("hasVoucher")) {
                    setHasVoucher(response.optBoolean("hasVoucher"));
                }
                // Only subscriptionCount is taken from the login user block, and it goes into the
                // lazily created extras map as an Integer rather than into a field.
                if (response.has("loginUser")) {
                    JSONObject loginUserJsonObject = response.optJSONObject("loginUser");
                    if (loginUserJsonObject.has("subscriptionCount")) {
                        getExtras().put("subscriptionCount", loginUserJsonObject.optInt("subscriptionCount"));
                    }
                }
                //subscribeStatus 与 isFavorite 含义相同
                if (response.has("subscribeStatus")) {
                    setFavorite(response.optBoolean("subscribeStatus"));
                }
                if (response.has("activities")) {
                    // These sections are kept as raw JSON text. When the value is an object or an
                    // array, optString returns its serialized form, which consumers must parse
                    // again themselves.
                    couponActivities = response.optString("activities");
                }
                if (response.has("availablePromotions")) {
                    availablePromotions = response.optString("availablePromotions");
                }
                if (response.has("anchorOtherAlbums")) {
                    anchorOtherAlbumsJson = response.optString("anchorOtherAlbums");
                }
                if (response.has("albumSets")) {
                    albumSeries = response.optString("albumSets");
                }
                if (response.has("trackDownloadPopupVipResourceInfo")) {
                    vipPriorListenDownloadPopupRes = response.optString("trackDownloadPopupVipResourceInfo");
                }

                if (response.has("anchorStoreInfo")) {
                    // The section is turned into text with optString and then mapped to
                    // AnchorStoreInfo by Gson.
                    setAnchorStoreInfo(new Gson().fromJson(response.optString("anchorStoreInfo"), AnchorStoreInfo.class));
                }

                if (response.has("isPrivateListen")) {
                    isPrivateListen = response.optBoolean("isPrivateListen");
                }

                // Each listener keeps only nickname, uid and smallLogo, each copied only when
                // present. The list is created on the first entry and appended to, so an existing
                // list from an earlier parse is extended rather than replaced.
                if (response.has("albumFriendListeners")) {
                    JSONArray albums = response.optJSONArray("albumFriendListeners");
                    for (int i = 0; i < albums.length(); i++) {
                        JSONObject j = albums.optJSONObject(i);
                        Anchor friendM = new Anchor();
                        if (j.has("nickname"))
                            friendM.setNickName(j.optString("nickname"));
                        if (j.has("uid"))
                            friendM.setUid(j.optLong("uid"));
                        if (j.has("smallLogo"))
                            friendM.setLogo(j.optString("smallLogo"));
                        if (albumFriendListeners == null) {
                            albumFriendListeners = new ArrayList<>();
                        }
                        albumFriendListeners.add(friendM);
                    }
                }
            }  catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getIsOpenGiftSwitch() {
        return isOpenGiftSwitch;
    }

    public void setIsOpenGiftSwitch(boolean isOpenGiftSwitch) {
        this.isOpenGiftSwitch = isOpenGiftSwitch;
    }

    private boolean isOpenGiftSwitch;

    public void setVipFreeType(int vipFreeType) {
        this.vipFreeType = vipFreeType;
    }

    /**
     * Maps one album object onto this instance. It accepts many alternative key spellings and, in
     * each chain, takes the first key present. Some fields are set unconditionally with defaults,
     * so a sparse object resets them; others change only when their key exists. The method
     * propagates JSONException from the strict getInt and getBoolean calls and from reading tags,
     * leaving fields set before the failure in place. A null object is ignored.
     */
    public void parseAlbum(JSONObject response) throws JSONException {
        if (response == null)
            return;
        // The id comes from albumId, or from id when albumId is missing. With neither key, the
        // previous id is kept.
        if (response.has("albumId")) {
            setId(response.optLong("albumId"));
        } else if (response.has("id")) {
            setId(response.optLong("id"));
        }

        if (response.has("album_intro")) {
            setAlbumIntro(response.optString("album_intro", ""));
        } else if (response.has("intro")) {
            setAlbumIntro(response.optString("intro", ""));
        }

        // The custom title chain prefers custom_title, then customSubTitle, then customTitle. Only
        // custom_title gets an explicit "" default; the others rely on optString, which also
        // returns "" for non-string nulls.
        if (response.has("custom_title")) {
            setCustomTitle(response.optString("custom_title", ""));
        } else if (response.has("customSubTitle")) {
            setCustomTitle(response.optString("customSubTitle"));
        } else if (response.has("customTitle")) {
            setCustomTitle(response.optString("customTitle"));
        }

        if (response.has("salePoint")) {
            setSalePoint(response.optString("salePoint"));
        }

        if (response.has("salePointPopup")) {
            setSalePointPopup(response.optString("salePointPopup"));
        }

        if (response.has("isOpenGiftSwitch")) {
            isOpenGiftSwitch = response.optBoolean("isOpenGiftSwitch", false);
        }

        // Cover fields are written unconditionally. A response without them resets
        // albumCoverUrl290, coverOrigin and coverWebLarge to "", and the large cover to the
        // coverLarge value or "".
        setAlbumCoverUrl290(response.optString("albumCoverUrl290", ""));
        setCoverOrigin(response.optString("coverOrigin", ""));
        setCoverWebLarge(response.optString("coverWebLarge", ""));
        if (response.has("cover_url_large")) {
            setCoverUrlLarge(response.optString("cover_url_large", ""));
        } else {
            setCoverUrlLarge(response.optString("coverLarge", ""));
        }


        if (response.has("type")) {
            setType(response.optInt("type"));
        }
        if (response.has("albumType")) {
            setAlbumType(response.optInt("albumType"));
        }
        if (response.has("firstTrackId")) {
            setFirstTrackId(response.optInt("firstTrackId"));
        }
        // The middle cover takes the first present key among coverMiddle, cover_path,
        // cover_url_middle, pic and cover. With none of them, the earlier middle cover is kept.
        if (response.has("coverMiddle")) {
            setCoverUrlMiddle(response.optString("coverMiddle", ""));
        } else if (response.has("cover_path")) {
            setCoverUrlMiddle(response.optString("cover_path"));
        } else if (response.has("cover_url_middle")) {
            setCoverUrlMiddle(response.optString("cover_url_middle", ""));
        } else if (response.has("pic")) {
            setCoverUrlMiddle(response.optString("pic"));
        } else if (response.has("cover")) {
            setCoverUrlMiddle(response.optString("cover"));
        }

        if (response.has("coverSmall")) {
            setCoverUrlSmall(response.optString("coverSmall", ""));
        } else if (response.has("coverPathSmall")) {
            setCoverUrlSmall(response.optString("coverPathSmall", ""));
        } else if (response.has("coverPath")) {
            setCoverUrlSmall(response.optString("coverPath", ""));
        }
        // The title falls back to title, so a response without any title key sets it to "". The
        // key name, checked near the end of this method, can still replace it.
        if (response.has("album_title")) {
            setAlbumTitle(response.optString("album_title", ""));
        } else if (response.has("albumTitle")) {
            setAlbumTitle(response.optString("albumTitle", ""));
        } else {
            setAlbumTitle(response.optString("title", ""));
        }
        // tags is read with optString. If tags is an array, the album tags receive the array's
        // JSON text, while the categoryTag logic further down takes its first element.
        if (response.has("album_tags")) {
            setAlbumTags(response.optString("album_tags", ""));
        } else {
            setAlbumTags(response.optString("tags", ""));
        }
        // Repeats the intro fallback from the top. Without album_intro, intro is re-read with a ""
        // default, so the intro is set on every call even when neither key exists.
        if (!response.has("album_intro")) {
            setAlbumIntro(response.optString("intro", ""));
        }

        // categoryName and categoryId are set unconditionally here and then conditionally again
        // further down. For example, an object with only category_id 7 ends with categoryId 7,
        // because optInt first writes 0 and the later chain overwrites it.
        setCategoryName(response.optString("categoryName"));
        setCategory(response.optString("category"));
        setCategoryId(response.optInt("categoryId"));
        // The track count takes the first present key among tracks, trackCounts,
        // include_track_count, tracksCount and tracksCounts.
        if (response.has("tracks")) {
            setIncludeTrackCount(response.optInt("tracks"));
        } else if (response.has("trackCounts")) {
            setIncludeTrackCount(response.optInt("trackCounts"));
        } else if (response.has("include_track_count")) {
            setIncludeTrackCount(response.optInt("include_track_count"));
        } else if (response.has("tracksCount")) {
            setIncludeTrackCount(response.optInt("tracksCount"));
        } else if (response.has("tracksCounts")) {
            setIncludeTrackCount(response.optInt("tracksCounts"));
        }
        // The top-level recSrc and recTrack are written first with "" defaults. A recInfo object,
        // when present, overrides both, including with "" when recInfo lacks them.
        setBasedRelativeAlbumId(response.optLong("basedRelativeAlbumId"));
        setRecommentSrc(response.optString("recSrc", ""));
        setRecTrack(response.optString("recTrack", ""));
        if (response.has("recInfo")) {
            JSONObject recInfo = response.optJSONObject("recInfo");
            if (recInfo != null) {
                setRecommentSrc(recInfo.optString("recSrc", ""));
                setRecTrack(recInfo.optString("recTrack", ""));
            }
        }
        if (response.has("is_recommend")) {
            setRecommend(response.optBoolean("is_recommend"));
        } else if (response.has("isRecommend")) {
            setRecommend(response.optBoolean("isRecommend"));
        }
        // Set unconditionally, so a missing key turns the recommend tag off.
        setShowRecommendTag(response.optBoolean("is_show_recommend_tag"));
        // The play count takes the first present key among seven spellings. The playCount key,
        // checked later, overrides whichever one was chosen here.
        if (response.has("playTimes")) {
            setPlayCount(response.optLong("playTimes"));
        } else if (response.has("playsCounts")) {
            setPlayCount(response.optLong("playsCounts"));
        } else if (response.has("play")) {
            setPlayCount(response.optLong("play"));
        } else if (response.has("play_count")) {
            setPlayCount(response.optLong("play_count"));
        } else if (response.has("count")) {
            setPlayCount(response.optLong("count"));
        } else if (response.has("playsCount")) {
            setPlayCount(response.optLong("playsCount"));
        } else if (response.has("playCounts")) {
            setPlayCount(response.optLong("playCounts"));
        }
        setKey(response.optString("key", ""));
        setContentType(response.optString("contentType", ""));
        if (response.has("subtitle")) {
            setSubTitle(response.optString("subtitle", ""));
        } else if (response.has("trackTitle")) {
            setSubTitle(response.optString("trackTitle", ""));
        } else if (response.has("description")) {
            setSubTitle(response.optString("description", ""));
        } else if (response.has("albumSubTitle")) {
            setSubTitle(response.optString("albumSubTitle", ""));
        }
        setSpecialId(response.optLong("specialId"));

        // lastUptrackAt is read as a long for the LastUpTrack object here and as a string for the
        // lastUptrackAt field further down, so both forms come from the same key.
        LastUpTrack lastUpTrack = new LastUpTrack();
        lastUpTrack.setTrackId(response.optLong("lastUptrackId"));
        lastUpTrack.setUpdatedAt(response.optLong("lastUptrackAt"));
        lastUpTrack.setTrackTitle(response.optString("lastUptrackTitle"));
        setLastUptrack(lastUpTrack);
        setLastUptrackTitle(response.optString("lastUptrackTitle"));
        // Missing isRecordDesc counts as true. Missing updatedAt and createdAt become -1 rather
        // than 0, which tells an absent time apart from the epoch.
        setRecordDesc(response.optBoolean("isRecordDesc", true));
        setUpdatedAt(response.optLong("updatedAt", -1));
        setCreatedAt(response.optLong("createdAt", -1));
        // Search results carry a trackDocs array of short track entries that are parsed into the
        // base album's track list.
        if (response.has("trackDocs")) {
            parseSearchRecommendAlbum(response);
        }
        if (response.has("listen")) {
            setListened(response.optBoolean("listen"));
        }
        if (response.has("is_finished")) {
            setIsFinished(response.optInt("is_finished"));
        } else if (response.has("isFinished")) {
            setIsFinished(response.optInt("isFinished"));
        }
        // finished is a separate boolean from the is_finished and isFinished integer. It is always
        // written, so an absent key sets it to false.
        setIsCompleted(response.optBoolean("finished"));
        if (response.has("serialState")) {
            setSerialState(response.optInt("serialState"));
        } else if (response.has("serializeStatus")) {
            setSerialState(response.optInt("serializeStatus"));
        }
        if (response.has("categoryId")) {
            setCategoryId(response.optInt("categoryId"));
        } else if (response.has("category_id")) {
            setCategoryId(response.optInt("category_id"));
        }
        // Written unconditionally, so a missing isFavorite sets false. subscribeStatus, checked
        // later in this method, overrides it when present.
        this.isFavorite = response.optBoolean("isFavorite");
        setStatus(response.optInt("status"));
        if (response.has("categoryName")) {
            setCategoryName(response.optString("categoryName"));
        } else if (response.has("category_title")) {
            setCategoryName(response.optString("category_title"));
        }
        setIntroRich(response.optString("introRich"));
        this.isVerified = response.optBoolean("isVerified");
        setShareCount(response.optString("shares"));
        setFootnote(response.optString("footnote"));
        // A new Announcer replaces any earlier one on each call. Its id defaults to -1, while the
        // album's own uid field, set from the same key below, defaults to 0.
        Announcer announcer = new Announcer();
        announcer.setNickname(response.optString("nickname", ""));
        announcer.setAnnouncerId(response.optLong("uid", -1));
        // The avatar takes the first present key among avatar, logoPicMiddle and logoSmall;
        // otherwise the new announcer has no avatar set.
        if (response.has("avatar")) {
            announcer.setAvatarUrl(response.optString("avatar", ""));
        } else if (response.has("logoPicMiddle")) {
            announcer.setAvatarUrl(response.optString("logoPicMiddle", ""));
        } else if (response.has("logoSmall")) {
            announcer.setAvatarUrl(response.optString("logoSmall"));
        }
        setAnnouncer(announcer);
        if (response.has("avatarPath")) {
            setAvatarPath(response.optString("avatarPath"));
        }

        // Direct field writes with defaults. Each of these is reset when its key is missing,
        // including lastUptrackAt, which becomes "".
        this.isPublic = response.optBoolean("isPublic");
        this.uid = response.optLong("uid");
        this.autoStart = response.optBoolean("autoStart", false);
        this.zoneId = response.optInt("zoneId");
        this.lastUptrackAt = response.optString("lastUptrackAt");
        this.isV = response.optBoolean("is_v");
        this.lastUptrackAtHour = response.optInt("last_uptrack_at_hour");
        this.officialType = response.optInt("officialType");
        this.user_source = response.optString("user_source");
        this.verify_type = response.optInt("verify_type");
        if (response.has("recReason")) {
            this.recReason = response.optString("recReason");
        } else if(response.has("recommendReason")){
            this.recReason = response.optString("recommendReason");
        }

        this.playTrackId = response.optLong("playTrackId");
        this.boughtCount = response.optInt("boughtCount");
        // The count is read from updatedCount, not updateCount.
        this.updateCount = response.optInt("updatedCount");
        this.isExclusive = response.optBoolean("exclusive");

        if (response.has("commentsCounts")) {
            setCommentsCounts(response.optInt("commentsCounts"));
        } else if (response.has("commentsCount")) {
            setCommentsCounts(response.optInt("commentsCount"));
        } else if (response.has("count_comment")) {
            setCommentsCounts(response.optInt("count_comment"));
        } else if (response.has("comments_count")) {
            setCommentsCounts(response.optInt("comments_count"));
        }

        // is_paid is preferred; otherwise isPaid is used, and when both are absent the album is
        // marked unpaid.
        if (response.has("is_paid")) {
            setIsPaid(response.optBoolean("is_paid", false));
        } else {
            setIsPaid(response.optBoolean("isPaid", false));
        }
        if (response.has("priceTypeEnum")) {
            setPriceTypeEnum(response.optInt("priceTypeEnum", 0));
        } else {
            setPriceTypeEnum(response.optInt("price_type_enum", 0));
        }
        // Missing ifShowBubble counts as true. isAuthorizedMember is always its negation; for
        // example, ifShowBubble false marks the album as an authorized member.
        setIfShowBubble(response.optBoolean("ifShowBubble", true));
        setAuthorizedMember(!isIfShowBubble());

        // Missing price becomes -1, which tells "no price given" apart from 0. The discounted and
        // album prices below default to 0 instead.
        this.price = response.optDouble("price", -1);
        if (response.has("discounted_price")) {
            this.discountedPrice = response.optDouble("discounted_price", 0);
        } else {
            this.discountedPrice = (response.optDouble("discountedPrice", 0));
        }

        // dooolyVipPrice changes only when present; the other price fields are rewritten on every
        // call.
        if (response.has("dooolyVipPrice")) {
            this.dooolyVipPrice = response.optDouble("dooolyVipPrice", 0);
        }

        if (response.has("album_price")) {
            this.albumPrice = response.optDouble("album_price", 0);
        } else {
            this.albumPrice = response.optDouble("albumPrice", 0);
        }
        if (response.has("album_discounted_price")) {
            this.albumDiscountedPrice = response.optDouble("album_discounted_price", 0);
        } else {
            this.albumDiscountedPrice = response.optDouble("albumDiscountedPrice", 0);
        }

        if (response.has("score")) {
            this.score = response.optDouble("score", 0);
        } else if (response.has("commentScore")) {
            this.score = response.optDouble("commentScore", 0);
        }

        setAuthor(response.optString("author", ""));
        setAuthorized(response.optBoolean("isAuthorized"));
        setCommented(response.optBoolean("isCommented"));

        if (response.has("price_type_id")) {
            setPriceTypeId(response.optInt("price_type_id"));
        } else {
            setPriceTypeId(response.optInt("priceTypeId"));
        }
        // Set unconditionally to 0 when missing; a price_types object below may override it.
        setTotalTrackCount(response.optInt("totalTrackCount"));

        if (response.has("price_unit_per_album")) {
            setPriceUnit(response.optString("price_unit_per_album"));
        } else {
            setPriceUnit(response.optString("priceUnit"));
        }

        if (response.has("display_price_with_unit")) {
            setDisplayPrice(response.optString("display_price_with_unit"));
        } else {
            setDisplayPrice(response.optString("displayPrice"));
        }
        if (response.has("display_discounted_price_with_unit")) {
            setDisplayDiscountedPrice(response.optString("display_discounted_price_with_unit"));
        } else {
            setDisplayDiscountedPrice(response.optString("displayDiscountedPrice"));
        }

        setPlayTrackId(response.optLong("playTrackId"));
        setCoverLargePop(response.optString("coverLargePop"));

        // A price_types object overrides price, discountedPrice, priceUnit, priceTypeId and
        // totalTrackCount set above. Its optDouble calls have no default, so a missing price or
        // discounted_price inside it becomes NaN, not 0.
        if (response.has("price_types")) {
            JSONObject priceTypes = response.optJSONObject("price_types");
            if (priceTypes != null) {
                setFreeTrackCount(priceTypes.optInt("free_track_count"));
                setPriceUnit(priceTypes.optString("price_unit"));
                setPriceTypeId(priceTypes.optInt("price_type_id"));
                setPrice(priceTypes.optDouble("price"));
                setTotalTrackCount(priceTypes.optInt("total_track_count"));
                setDescription(priceTypes.optString("description"));
                setFreeTrackIds(priceTypes.optString("free_track_ids"));
                setDiscountedPrice(priceTypes.optDouble("discounted_price"));

            }
        }
        setShowFeedButton(response.optBoolean("showFeedButton"));
        setShowCommentAlert(response.optBoolean("showCommentAlert"));
        setCommentAlertMsg(response.optString("commentAlertMsg"));
        if (response.has("activityTag")) {
            setActivityTag(response.optString("activityTag"));
        } else if (response.has("activityLabel")) {
            setActivityTag(response.optString("activityLabel"));
        }

        // subscribesCounts is preferred over subscribeCount, and either missing value gives 0.
        if (response.has("subscribesCounts")) {
            setSubscribeCount(response.optLong("subscribesCounts", 0));
        } else {
            setSubscribeCount(response.optLong("subscribeCount", 0));
        }

        if (response.has("isDraft")) {
            isDraft = response.optBoolean("isDraft");
        }
        if (response.has("unReadAlbumCommentCount")) {
            setUnReadAlbumCommentCount(response.optInt("unReadAlbumCommentCount", 0));
        }
        //能分享且可听
        if (response.has("canShareAndStealListen")) {
            setCanShareAndStealListen(response.optBoolean("canShareAndStealListen"));
        }

        if (response.has("isSupportCoupon")) {
            setSupportCoupon(response.optBoolean("isSupportCoupon"));
        }

        if(response.has("hasWiretapped")){
            setHasWiretapped(response.optBoolean("hasWiretapped"));
        }

        // cps
        if (response.has("cpsProductCommission")) {
            setCpsProductCommission(response.optDouble("cpsProductCommission"));
        }
        if (response.has("isCpsProductExist")) {
            setCpsProductExist(response.optBoolean("isCpsProductExist"));
        }
        if (response.has("cpsPromotionRate")) {
            setCpsPromotionRate(response.optDouble("cpsPromotionRate"));
        }

        if (response.has("merchantOrderNo")) {
            setMerchantOrderNo(response.optString("merchantOrderNo"));
        }

        if (response.has("refundId")) {
            setRefundId(response.optLong("refundId"));
        }

        if (response.has("refundStatusId")) {
            setRefundStatusId(response.optInt("refundStatusId"));
        }

        if (response.has("commentStatusId")) {
            setCommentStatusId(response.optInt("commentStatusId"));
        }
        if (response.has("refundSupportType")) {
            setRefundSupportType(response.optInt("refundSupportType"));
        } else if (response.has("refund_support_type")) {
            setRefundSupportType(response.optInt("refund_support_type"));
        }

        if (response.has("infoType")) {
            setInfoType(response.optString("infoType"));
        }

        // categoryTag comes from categoryTag, or else from the first element of a tags array.
        // getString(0) throws JSONException if that element is JSON null, and the exception leaves
        // this method.
        if(response.has("categoryTag")) {
            setCategoryTag(response.optString("categoryTag"));
        }else if (response.has("tags")) {
            JSONArray items = response.optJSONArray("tags");
            if (items != null && items.length() > 0) {
                setCategoryTag(items.getString(0));
            }
        }
        setColumnType(response.optInt("columnType"));
        setVipPrice(response.optDouble("vipPrice", 0));
        setDisplayVipPrice(response.optString("displayVipPrice"));
        setVip(response.optBoolean("isVip"));
        setVipFree(response.optBoolean("isVipFree"));
        setBuyForGift(response.optBoolean("isBuyForGift"));
        setHasRecs(response.optBoolean("hasRecs"));
        if (response.has("isNoCopyright")) {
            setNoCopyright(response.optBoolean("isNoCopyright"));
        }
        setOutline(response.optString("outline", ""));
        setNextUpdateDes(response.optString("nextUpdateDes", ""));
        if(response.has("highLightTitle2")) {
            setHighLightTitle2(response.optString("highLightTitle2", ""));
        }
        if(response.has("highLightTitle")) {
            setHighLightTitle(response.optString("highLightTitle", ""));
        }

        // When present, name replaces the title chosen by the album_title/albumTitle/title chain
        // above.
        if(response.has("name")){
            setAlbumTitle(response.optString("name", ""));
        }
        if(response.has("materialType")){
            setMaterialType(response.optString("materialType", ""));
        }
        // Overrides the earlier play count chain. The -1 default applies only when playCount
        // exists but is not numeric.
        if(response.has("playCount")){
            setPlayCount(response.optLong("playCount", -1));
        }
        if(response.has("roomId")){
            setRoomId(response.optLong("roomId", -1));
        }
        // Runs after the categoryTag logic, so a categoryName key replaces the categoryTag value
        // with the category name.
        if(response.has("categoryName")){
            setCategoryTag(response.optString("categoryName", ""));
        }
        if(response.has("trackId")){
            setTrackId(response.optLong("trackId", 0));
        }
        setShareSupportType(response.optInt("shareSupportType"));
        if(response.has("vipFreeType")) {
            // getInt throws JSONException when the value is not numeric. The exception leaves
            // parseAlbum, and the fields after this line keep their old values.
            vipFreeType = response.getInt("vipFreeType");
        }
        if (response.has("originalStatus")) {
            setOriginalStatus(response.optInt("originalStatus"));
        }
        if (response.has("isOfficialPublish")) {
            // getBoolean throws for values other than a boolean or the text true or false. When
            // contractStatus is present, the next line overrides this value anyway.
            setOfficialPublish(response.getBoolean("isOfficialPublish"));
        }

        // contractStatus 为 1 时视为官方发布
        if (response.has("contractStatus")) {
            // For example, isOfficialPublish true with contractStatus 2 ends as false, because
            // this line runs last.
            setOfficialPublish(response.optInt("contractStatus") == 1);
        }
        // 是否是视频专辑
        if (response.has("isVideo")) {
            setVideo(response.getBoolean("isVideo"));
        }

        // Stored in the intro field, separate from the base album intro set from the same key near
        // the top.
        if(response.has("intro")){
            intro = response.optString("intro");
        }
        if(response.has("isAutoBuy")){
            isAutoBuy = response.optBoolean("isAutoBuy");
        }
        if(response.has("realLink")){
            setRealLink(response.optString("realLink"));
        }

        // Overrides the unconditional isFavorite read above, so a response with subscribeStatus
        // false clears the favorite even if isFavorite was true.
        if(response.has("subscribeStatus")){
            setFavorite(response.optBoolean("subscribeStatus"));
        }
        if(response.has("isFollowing")){
            setFollowing(response.optBoolean("isFollowing"));
        }
        if(response.has("albumIntroduces")){
            // If any element is not a string, parseJsonArray returns null and the introduce list
            // becomes null.
            setAlbumIntroduces(parseJsonArray(response.optJSONArray("albumIntroduces"), String.class));
        }
        if(response.has("subscriptionItemId")){
            setSubscriptionItemId(response.optString("subscriptionItemId"));
        }
        if(response.has("subscriptionProductId")){
            setSubscriptionProductId(response.optString("subscriptionProductId"));
        }
        if(response.has("coverPathHighClear")){
            setCoverPathHighClear(response.optString("coverPathHighClear"));
        }
        if (response.has("ageLevel")) {
            setAgeLevel(response.optInt("ageLevel"));
        }
        // The vipFirstStatus value is stored in vipPriorListenStatus.
        if (response.has("vipFirstStatus")) {
            vipPriorListenStatus = response.optInt("vipFirstStatus");
        }

        // An empty or non-array campTags sets trainingCampTags to null instead of an empty list.
        if (response.has("campTags")) {
            setTrainingCampTags(response.optJSONArray("campTags"));
        }

        // Only the first group id is kept; optLong gives 0 if that element is not numeric.
        if(response.has("campGroups")){
            JSONArray items = response.optJSONArray("campGroups");
            if (items != null && items.length() > 0) {
                this.campGroupId = items.optLong(0);
            }
        }
        if (response.has("preferredType")) {
            setPreferredType(response.optInt("preferredType"));
        }
        // Each video element is handed as JSON text to the IntroVideo string constructor. An empty
        // array leaves the earlier video list untouched.
        if (response.has("introVideos")) {
            JSONArray items = response.optJSONArray("introVideos");
            if (items != null && items.length() > 0) {
                List<IntroVideo> videos = new ArrayList<>(items.length());
                for (int i = 0; i < items.length(); i++) {
                    videos.add(new IntroVideo(items.optJSONObject(i).toString()));
                }
                setIntroVideos(videos);
            }
        }

        // This is the same listener handling as in parseAlbumMNew: it keeps nickname, uid and
        // smallLogo when present and appends to the lazily created list.
        if (response.has("albumFriendListeners")) {
            JSONArray albums = response.optJSONArray("albumFriendListeners");
            for (int i = 0; i < albums.length(); i++) {
                JSONObject j = albums.optJSONObject(i);
                Anchor friendM = new Anchor();
                if (j.has("nickname"))
                    friendM.setNickName(j.optString("nickname"));
                if (j.has("uid"))
                    friendM.setUid(j.optLong("uid"));
                if (j.has("smallLogo"))
                    friendM.setLogo(j.optString("smallLogo"));
                if (albumFriendListeners == null) {
                    albumFriendListeners = new ArrayList<>();
                }
                albumFriendListeners.add(friendM);
            }
        }

        if(response.has("producerName")){
            producerName = response.optString("producerName");
        }

        if(response.has("tracksIsAllPurchased")){
            isTracksAllPurchased = response.optBoolean("tracksIsAllPurchased");
        }

        if(response.has("financialStatus")){
            setFinancialStatus(response.optInt("financialStatus"));
        }

        if(response.has("headerCoverPath")){
            headerCoverPath = response.optString("headerCoverPath");
        }
    }

    /**
     * Set only by parseAlbum from headerCoverPath and exposed through a getter alone; null until
     * that key has been seen.
     */
    private String headerCoverPath;

    /**
     * Applies the detail section of the album page. intro and tags are written unconditionally
     * with "" defaults, so a detail object without them blanks values from parseAlbum. introRich
     * prefers introRich and falls back to richIntro, which gives "" when both are missing.
     */
    public void parseAlbumDetail(JSONObject response) throws JSONException {
        if (response == null)
            return;
        if (response.has("albumId")) {
            setId(response.optLong("albumId"));
        }
        setAlbumIntro(response.optString("intro", ""));
        if (response.has("introRich")) {
            setIntroRich(response.optString("introRich"));
        } else {
            setIntroRich(response.optString("richIntro"));
        }
        if (response.has("shortIntroRich")) {
            setShortIntroRich(response.optString("shortIntroRich"));
        }
        setAlbumTags(response.optString("tags", ""));

        //介绍视频
        if (response.has("introVideos")) {
            JSONArray items = response.optJSONArray("introVideos");
            if (items != null && items.length() > 0) {
                List<IntroVideo> videos = new ArrayList<>(items.length());
                for (int i = 0; i< items.length(); i++) {
                    videos.add(new IntroVideo(items.optJSONObject(i).toString()));
                }
                setIntroVideos(videos);
            }
        }
    }

    /**
     * Builds a new Announcer from the user section and replaces the current one. Missing numbers
     * become -1, so absent follower counts and grades can be told apart from zero. The announcer
     * intro prefers personalSignature and falls back to personDescribe. Live status and room id
     * change only when present.
     */
    public void parseAlbumUserInfo(JSONObject response) throws JSONException {
        if (response == null)
            return;
        Announcer announcer = new Announcer();
        announcer.setNickname(response.optString("nickname", ""));
        announcer.setAnnouncerId(response.optLong("uid", -1));
        announcer.setFollowerCount(response.optInt("followers", -1));
        announcer.setVerified(response.optBoolean("isVerified", false));
        announcer.setAvatarUrl(response.optString("smallLogo", ""));
        announcer.setAnchorGrade(response.optInt("anchorGrade", -1));
        announcer.setVerifyType(response.optInt("verifyType", -1));
        announcer.setVLogoType(response.optInt("vLogoType", -1));
        setAnnouncer(announcer);
        setFollowed(response.optBoolean("isFollowed", false));
        if (response.has("personalSignature")) {
            setAnouncerIntro(response.optString("personalSignature", ""));
        } else {
            setAnouncerIntro(response.optString("personDescribe", ""));
        }

        if (response.has("liveStatus")) {
            setLiveStatus(response.optInt("liveStatus"));
        }

        if (response.has("liveRoomId")) {
            setLiveRoomId(response.optLong("liveRoomId"));
        }
    }

    /**
     * Null input keeps the current comments; otherwise the whole section is handed to the
     * AlbumComments constructor and replaces the old object.
     */
    public void parseAlbumComments(JSONObject response) throws JSONException {
        if (response == null)
            return;
        AlbumComments comments = new AlbumComments(response);
        setAlbumComments(comments);
    }

    /**
     * Unlike parseAlbumComments, null input clears the recommendations by setting null.
     */
    public void parseAlbumRec(JSONObject response) throws JSONException {
        if (response != null) {
            AlbumRecommends recommends = new AlbumRecommends(response);
            setAlbumRecommends(recommends);
        } else {
            setAlbumRecommends(null);
        }
    }

    public boolean isChasing() {
        return isChasing;
    }

    public void setChasing(boolean chasing) {
        isChasing = chasing;
    }

    private boolean isChasing;

    public boolean isHasWiretapped() {
        return hasWiretapped;
    }

    public void setHasWiretapped(boolean hasWiretapped) {
        this.hasWiretapped = hasWiretapped;
    }

    private boolean hasWiretapped;

    /**
     * Builds a new AlbumPageNewContents from the page-contents section. Most text fields are
     * copied with optString, so absent ones become "". Nested track sections are parsed with
     * parsePageListTracks and parseTracksIndependent, which leave null for absent sections. It
     * also touches album-level state: pageId and pageSize come from newContents, and otherPayAlbum
     * replaces the album recommendations.
     */
    public void parseAlbumPageNewContents(JSONObject response) throws JSONException {
        if (response == null)
            return;
        albumPageNewContents = new AlbumPageNewContents();

        // A missing array, or one with a non-string entry, leaves the logo list null.
        albumPageNewContents.setListenedUserLogos(parseJsonArray(response.optJSONArray("listenedUserLogos"), String.class));

        albumPageNewContents.setPageListTracks(parsePageListTracks(response.optJSONObject("tracks")));
        albumPageNewContents.setSuitable(response.optString("suitable"));
        albumPageNewContents.setAchieve(response.optString("achieve"));
        albumPageNewContents.setBuyNotes(response.optString("buyNotes"));
        albumPageNewContents.setOther_title(response.optString("other_title"));
        albumPageNewContents.setOther_content(response.optString("other_content"));
        albumPageNewContents.setIntroRich(response.optString("introRich"));
        albumPageNewContents.setPersonalDescription(response.optString("personalDescription"));
        // parseTracksIndependent returns null for a missing freeTracks object, so the free track
        // list is null rather than empty.
        albumPageNewContents.setFreeTrackList(parseTracksIndependent(response.optJSONObject("freeTracks")));
        JSONObject newContentsJson = response.optJSONObject("newContents");
        // The page position of the new-contents list is stored on the album itself, overwriting
        // any values from the tracks section. Without newContents they stay as they were.
        if (newContentsJson != null) {
            setPageId(newContentsJson.optInt("pageId"));
            setPageSize(newContentsJson.optInt("pageSize"));
        }
        albumPageNewContents.setNewContents(parseTracksIndependent(newContentsJson));
        albumPageNewContents.setDetailCoverPath(response.optString("detailCoverPath"));
        albumPageNewContents.setIndustryRecommend(response.optString("industryRecommend"));
        albumPageNewContents.setStaff(response.optString("staff"));
        albumPageNewContents.setCampServiceIntro(response.optString("campServiceIntro"));
        if (response.has("comments")) {
            AlbumComments comments = new AlbumComments(response.optJSONObject("comments"));
            albumPageNewContents.setHotComments(comments);
        }
        // otherPayAlbum goes through parseAlbumRec, replacing the album-level recommendations set
        // from any recs section.
        if (response.has("otherPayAlbum")) {
            parseAlbumRec(response.optJSONObject("otherPayAlbum"));
        }
        if(response.has("trailerTracks")){
            albumPageNewContents.setTrailerTracks(parseTracksIndependent(response.optJSONObject("trailerTracks")));
        }

    }

    /**
     * Reads a paged track object whose keys vary. totalPage comes from maxPageId or totalPage, the
     * page number from pageId or pageNo, and the items from result or list. Returns null for null
     * input.
     */
    private PageList<Track> parsePageListTracks(JSONObject tracksJson) {
        if (tracksJson == null) {
            return null;
        }

        PageList<Track> TrackInfoList = new PageList<Track>();
        JSONArray infos;
        TrackInfoList.setPageSize(tracksJson.optInt("pageSize"));
        if (tracksJson.has("maxPageId")) {
            TrackInfoList.setTotalPage(tracksJson.optInt("maxPageId"));
        } else if (tracksJson.has("totalPage")) {
            TrackInfoList.setTotalPage(tracksJson.optInt("totalPage"));
        }
        TrackInfoList.setTotalCount(tracksJson.optInt("totalCount"));
        // For example, an object with pageNo 3 and no pageId gives page 3; with neither key the
        // page number becomes 0.
        TrackInfoList.setPageNo(tracksJson.optInt((tracksJson.has("pageId") ? "pageId" : "pageNo")));

        // If neither array key exists, or the value is not an array, setResult is never called.
        if ((infos = tracksJson.optJSONArray((tracksJson.has("result") ? "result" : "list"))) != null) {
            String info;
            ArrayList<Track> histories = new ArrayList<Track>();
            for (int i = 0; i < infos.length(); i++) {
                // optString returns each element's JSON text. Empty entries are skipped, and an
                // entry that TrackM cannot parse is printed and skipped, so the result may hold
                // fewer tracks than the array.
                if (!TextUtils.isEmpty((info = infos.optString(i)))) {
                    try {
                        histories.add(new TrackM(info));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            TrackInfoList.setResult(histories);
        }

        return TrackInfoList;
    }

    /**
     * Fills a compact album summary and writes most fields unconditionally. Missing booleans
     * become false, missing ids 0, and created/updated times -1. The include-track count defaults
     * to -1 when tracks is absent.
     */
    public void parseSimpleAlbum(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        setAuthorized(jsonObject.optBoolean("isAuthorized"));
        setId(jsonObject.optLong("albumId"));
        setUid(jsonObject.optLong("uid"));
        setIsPaid(jsonObject.optBoolean("isPaid"));
        setPriceTypeId(jsonObject.optInt("priceTypeId"));
        setAlbumTitle(jsonObject.optString("title"));
        if (jsonObject.has("priceTypeEnum")) {
            setPriceTypeEnum(jsonObject.optInt("priceTypeEnum", 0));
        } else {
            setPriceTypeEnum(jsonObject.optInt("price_type_enum", 0));
        }
        setCoverUrlSmall(jsonObject.optString("coverSmall"));
        setCoverUrlMiddle(jsonObject.optString("coverMiddle"));
        setCoverUrlLarge(jsonObject.optString("coverLarge"));
        setIncludeTrackCount(jsonObject.optLong("tracks", -1));
        setFavorite(jsonObject.optBoolean("isFavorite"));
        setCreatedAt(jsonObject.optLong("createdAt", -1));
        setUpdatedAt(jsonObject.optLong("updatedAt", -1));
        setLastUptrackAt(jsonObject.optString("lastUptrackAt"));
        setPlayCount(jsonObject.optLong("playTimes"));
        // ifShowBubble defaults to true, and isAuthorizedMember is set to its negation a few lines
        // below, as in parseAlbum.
        setIfShowBubble(jsonObject.optBoolean("ifShowBubble", true));

        if (jsonObject.has("serialState")) {
            setSerialState(jsonObject.optInt("serialState"));
        } else if (jsonObject.has("serializeStatus")) {
            setSerialState(jsonObject.optInt("serializeStatus"));
        }

        // Written unconditionally here, whereas parseAlbum changes isNoCopyright only when the key
        // exists.
        setNoCopyright(jsonObject.optBoolean("isNoCopyright"));
        this.isAuthorizedMember = !ifShowBubble;
        setLastUptrackTitle(jsonObject.optString("lastUptrackTitle"));
        if (jsonObject.has("tagList")) {
            setAlbumTags(jsonObject.optString("tagList"));
        }

        if (jsonObject.has("customSubTitle")) {
            setCustomTitle(jsonObject.optString("customSubTitle"));
        }

        if (jsonObject.has("intro")) {
            setIntro(jsonObject.optString("intro"));
        }
        if (jsonObject.has("introRich")) {
            setIntroRich(jsonObject.optString("introRich"));
        }
        setGoToAlbumPresalePageVersion(jsonObject.optInt("goToAlbumPresalePageVersion", 0));

        if (jsonObject.has("ageLevel")) {
            setAgeLevel(jsonObject.optInt("ageLevel"));
        }
    }

    /**
     * Both values are written even when missing, as false and 0, so an empty red pack object
     * clears earlier values.
     */
    public void parseRedPack(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        setHasRedPack(jsonObject.optBoolean("hasRedPack"));
        setRedPackCount(jsonObject.optInt("redPackCount"));
    }

    public int getUnReadAlbumCommentCount() {
        return unReadAlbumCommentCount;
    }

    public void setUnReadAlbumCommentCount(int unReadAlbumCommentCount) {
        this.unReadAlbumCommentCount = unReadAlbumCommentCount;
    }

    private int unReadAlbumCommentCount;

    public boolean isCanShareAndStealListen() {
        return canShareAndStealListen;
    }

    public void setCanShareAndStealListen(boolean canShareAndStealListen) {
        this.canShareAndStealListen = canShareAndStealListen;
    }

    private boolean canShareAndStealListen;

    public boolean isSupportCoupon() {
        return isSupportCoupon;
    }

    public void setSupportCoupon(boolean supportCoupon) {
        isSupportCoupon = supportCoupon;
    }

    private boolean isSupportCoupon;

    public String getRecAlbumsPanelTitle() {
        return recAlbumsPanelTitle;
    }

    public void setRecAlbumsPanelTitle(String recAlbumsPanelTitle) {
        this.recAlbumsPanelTitle = recAlbumsPanelTitle;
    }

    // 推荐听title
    private String recAlbumsPanelTitle;

    public String getActivityTag() {
        return activityTag;
    }

    public void setActivityTag(String activityTag) {
        this.activityTag = activityTag;
    }

    private String activityTag;

    public boolean isCpsProductExist() {
        return isCpsProductExist;
    }

    public void setCpsProductExist(boolean cpsProductExist) {
        isCpsProductExist = cpsProductExist;
    }

    public double getCpsPromotionRate() {
        return cpsPromotionRate;
    }

    public void setCpsPromotionRate(double cpsPromotionRate) {
        this.cpsPromotionRate = cpsPromotionRate;
    }

    public double getCpsProductCommission() {
        return cpsProductCommission;
    }

    public void setCpsProductCommission(double cpsProductCommission) {
        this.cpsProductCommission = cpsProductCommission;
    }

    private boolean isCpsProductExist;
    private double cpsPromotionRate;
    private double cpsProductCommission;

    /**
     * Turns the trackDocs of a search result into lightweight tracks on the base album. Only
     * entries with both id and title are kept; duration, is_paid and is_free are copied when
     * present.
     */
    private void parseSearchRecommendAlbum(JSONObject response) throws JSONException {

        // optString returns the array's JSON text when trackDocs is an array, and the plain string
        // when it holds encoded JSON. Either form is parsed again into a JSONArray; text that is
        // not a JSON array throws JSONException.
        String totalTRackJson = response.optString("trackDocs");
        if (!TextUtils.isEmpty(totalTRackJson)) {
            JSONArray jsonArray = new JSONArray(totalTRackJson);
            List<Track> trackList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws JSONException for a non-object element, and the exception
                // leaves parseAlbum through its throws clause.
                JSONObject trackObject = jsonArray.getJSONObject(i);
                if (trackObject != null && trackObject.has("id") && trackObject.has("title")) {
                    Track track = new TrackM();
                    track.setDataId(trackObject.optInt("id"));
                    track.setTrackTitle(trackObject.optString("title"));
                    if (trackObject.has("duration")) {
                        track.setDuration(trackObject.optInt("duration"));
                    }
                    if (trackObject.has("is_paid")) {
                        track.setPaid(trackObject.optBoolean("is_paid"));
                    }
                    if (trackObject.has("is_free")) {
                        track.setFree(trackObject.optBoolean("is_free"));
                    }
                    trackList.add(track);
                }
            }
            setTracks(trackList);
        }
    }

    public boolean getIsDraft() {
        return isDraft;
    }

    public void setIsDraft(boolean draft) {
        isDraft = draft;
    }

    @SerializedName("isDraft")
    private boolean isDraft;

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    private String infoType;

    public int getIndexOfList() {
        return indexOfList;
    }

    public void setIndexOfList(int indexOfList) {
        this.indexOfList = indexOfList;
    }

    private int indexOfList;//在列表中的索引位置


    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    //时光轴内容定义
    private String timeline;

    public int getColumnType() {
        return columnType;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }


    private int columnType;

    private boolean isBuyForGift;

    public boolean isBuyForGift() {
        return isBuyForGift;
    }

    public void setBuyForGift(boolean buyForGift) {
        isBuyForGift = buyForGift;
    }

    /**
     * Cache for getSpannablePrice. transient keeps it out of Java serialization and Gson output,
     * so a copy rebuilt from either has null here and recomputes on first use.
     */
    private transient SpannableString mSpannablePriceStr;//价格

    /**
     * 获得格式化后的价格
     */
    public SpannableString getSpannablePrice() {
        // The first result is kept and returned on every later call, so the text reflects
        // discountedPrice and priceUnit as they were at that first call.
        if (mSpannablePriceStr != null) {
            return mSpannablePriceStr;
        }

        String firstParStr;
        String secondParStr;
        // 价格低于0.01时显示为空
        if (discountedPrice < 0.01) {
            mSpannablePriceStr = new SpannableString("");
        } else {
            // For example, discountedPrice 12.0 with priceUnit pts becomes "12.0", then "12", and
            // the text "12 pts". The number and its trailing space (indices 0 to 3) get a 14dp
            // size and a fixed color; the unit (3 to 6) gets 10dp. A value of 12.5 keeps its
            // decimal and gives "12.5 pts".
            String priceStr = String.valueOf(discountedPrice);
            if (priceStr.endsWith(".0")) {
                priceStr = priceStr.substring(0, priceStr.length() - 2);
            }

            firstParStr = priceStr + " ";
            secondParStr = priceUnit;
            mSpannablePriceStr = new SpannableString(firstParStr + secondParStr);
            // The last argument of AbsoluteSizeSpan set to true means the size is in
            // density-independent pixels. SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either
            // edge does not take on the style.
            mSpannablePriceStr.setSpan(new AbsoluteSizeSpan(14, true), 0,
                    firstParStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannablePriceStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4612")), 0,
                    firstParStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannablePriceStr.setSpan(new AbsoluteSizeSpan(10, true), firstParStr.length(),
                    mSpannablePriceStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mSpannablePriceStr;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    private int liveStatus;

    public long getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(long liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    private long liveRoomId;

    public boolean isHasRecs() {
        return hasRecs;
    }

    public void setHasRecs(boolean hasRecs) {
        this.hasRecs = hasRecs;
    }

    public boolean isOfflineHidden() {
        return isOfflineHidden;
    }

    public void setOfflineHidden(boolean offlineHidden) {
        isOfflineHidden = offlineHidden;
    }

    private boolean isOfflineHidden;

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    public void setCategoryTag(String categoryTag) {
        this.categoryTag = categoryTag;
    }

    public String getCategoryTag() {
        return categoryTag;
    }

    private String categoryTag;

    public boolean isNoCopyright() {
        return isNoCopyright;
    }

    public void setNoCopyright(boolean noCopyright) {
        isNoCopyright = noCopyright;
    }

    private boolean isNoCopyright;

    public String getOutline() {
        return outline;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    private String outline;

    public String getNextUpdateDes() {
        return nextUpdateDes;
    }

    public void setNextUpdateDes(String nextUpdateDes) {
        this.nextUpdateDes = nextUpdateDes;
    }

    private String nextUpdateDes; //最近更新提示

    public boolean isCurrentAdStatue() {
        return currentAdStatue;
    }

    public void setCurrentAdStatue(boolean currentAdStatue) {
        this.currentAdStatue = currentAdStatue;
    }

    private boolean currentAdStatue;

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    /**
     * Returns the largest non-empty cover, trying large, then middle, then small. It returns ""
     * rather than null when all three are empty.
     */
    @Override
    public String getValidCover() {
        if(!TextUtils.isEmpty(getCoverUrlLarge())){
            return getCoverUrlLarge();
        }
        if(!TextUtils.isEmpty(getCoverUrlMiddle())){
            return getCoverUrlMiddle();
        }
        if(!TextUtils.isEmpty(getCoverUrlSmall())){
            return getCoverUrlSmall();
        }
        return "";
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    private long trackId;
    private long roomId;

    public String getLastUptrackTitle() {
        return lastUptrackTitle;
    }

    public void setLastUptrackTitle(String lastUptrackTitle) {
        this.lastUptrackTitle = lastUptrackTitle;
    }

    private String lastUptrackTitle;

    public int getShareSupportType() {
        return shareSupportType;
    }

    public void setShareSupportType(int shareSupportType) {
        this.shareSupportType = shareSupportType;
    }

    public boolean isShowCommunity() {
        return isShowCommunity;
    }

    private boolean isShowCommunity;

    /**
     * Creates an ArrayMap on first use, so parseAlbumMNew can put subscriptionCount here without a
     * null check.
     */
    public Map<String, Object> getExtras() {
        if (extras == null) {
            extras = new ArrayMap<>();
        }
        return extras;
    }

    public int getVipFreeType() {
        return vipFreeType;
    }

    private int vipFreeType;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    private String intro = "";


    public boolean isAutoBuy() {
        return isAutoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        isAutoBuy = autoBuy;
    }

    private boolean isAutoBuy;

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    private long channelId;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    //营销文案
    private String salePoint;


    public String getSalePoint() {
        return salePoint;
    }

    public void setSalePoint(String salePoint) {
        this.salePoint = salePoint;
    }

    private String salePointPopup;

    public String getSalePointPopup() {
        return salePointPopup;
    }

    public void setSalePointPopup(String salePointPopup) {
        this.salePointPopup = salePointPopup;
    }

    private int goToAlbumPresalePageVersion;
    private boolean isFollowing;

    public int getGoToAlbumPresalePageVersion() {
        return goToAlbumPresalePageVersion;
    }

    public void setGoToAlbumPresalePageVersion(int goToAlbumPresalePageVersion) {
        this.goToAlbumPresalePageVersion = goToAlbumPresalePageVersion;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public int getOriginalStatus() {
        return originalStatus;
    }

    public void setOriginalStatus(int originalStatus) {
        this.originalStatus = originalStatus;
    }

    /**
     * Only the value 1 counts as original; any other status, including the default 0, does not.
     */
    public boolean isOriginal() {
        return originalStatus == 1;
    }

    /**
     * Both conditions must hold: the config switch and an original status of 1.
     */
    public boolean canShowOriginalTag() {
        return allowShowOriginalTag() && isOriginal();
    }

    /**
     * Reads the boolean under group tob and key original from the configuration center, passing
     * true as the third argument. The method is static, so it does not depend on any album.
     */
    public static boolean allowShowOriginalTag() {
        return ConfigureCenter.getInstance().getBool("tob", "original", true);
    }

    private int originalStatus;

    public boolean isOfficialPublish() {
        return isOfficialPublish;
    }

    public void setOfficialPublish(boolean officialPublish) {
        isOfficialPublish = officialPublish;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    private boolean isOfficialPublish;
    private boolean isVideo;

    public String getCouponActivities() {
        return couponActivities;
    }

    //优惠券活动
    private String couponActivities;

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    private int albumType;

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public List<String> trainingCampTags;

    /**
     * Copies each element's string form into a new list. A null or empty array sets the field to
     * null, so readers must handle null as well as a filled list.
     */
    private void setTrainingCampTags(JSONArray campTags) {
        if (campTags == null || campTags.length() <= 0) {
            trainingCampTags = null;
            return;
        }
        trainingCampTags = new ArrayList<>(campTags.length());
        for (int i = 0; i < campTags.length(); i++) {
            trainingCampTags.add(campTags.optString(i));
        }
    }

    private long campGroupId; //训练营GroupId

    public long getCampGroupId() {
        return campGroupId;
    }

    public void setCampGroupId(long campGroupId) {
        this.campGroupId = campGroupId;
    }

    public AnchorStoreInfo getAnchorStoreInfo() {
        return anchorStoreInfo;
    }

    public void setAnchorStoreInfo(AnchorStoreInfo anchorStoreInfo) {
        this.anchorStoreInfo = anchorStoreInfo;
    }

    public boolean isPrivateListen() {
        return isPrivateListen;
    }

    public void setPrivateListen(boolean privateListen) {
        isPrivateListen = privateListen;
    }

    private AnchorStoreInfo anchorStoreInfo;

    private boolean isPrivateListen;

    //可用的促销活动
    public String availablePromotions;
    //主播其他专辑
    public String anchorOtherAlbumsJson;
    //专辑集合
    public String albumSeries;
    //vip抢先听下载提示
    public String vipPriorListenDownloadPopupRes;
    //vip抢先听状态
    public int vipPriorListenStatus;

    public int getPreferredType() {
        return preferredType;
    }

    public void setPreferredType(int preferredType) {
        this.preferredType = preferredType;
    }

    /**
     * preferred type 1-推荐
     */
    private int preferredType;

    /**
     * Only a preferredType of exactly 1 makes the album preferred.
     */
    public boolean isPreferred(){
        return preferredType == 1;
    }

    /**
     * Builds a new album from a training-camp JSON string. It returns null for a null or empty
     * string and throws for malformed JSON. Fields missing from the object take optX defaults: 0,
     * false, "" and NaN for price.
     */
    public static AlbumM parseTrainingCamp(String objStr) throws Exception{
        if(TextUtils.isEmpty(objStr)){
            return null;
        }
        AlbumM album = new AlbumM();

        JSONObject jsonObject = new JSONObject(objStr);

        album.setId(jsonObject.optLong("albumId"));
        album.setAlbumTitle(jsonObject.optString("title"));
        album.setSubTitle(jsonObject.optString("customSubTitle"));

        album.setStatus(jsonObject.optInt("status"));
        album.setIntroRich(jsonObject.optString("richIntro"));
        album.setBuyNotes(jsonObject.optString("buyNotes"));
        album.setCreatedAt(jsonObject.optLong("createdAt"));
        album.setUpdatedAt(jsonObject.optLong("updatedAt"));
        album.setIsFinished(jsonObject.optInt("isFinish"));
        // The time is kept as the decimal text of a long. For example, 1500 becomes "1500", and a
        // missing key becomes "0".
        album.setLastUptrackAt(Long.toString(jsonObject.optLong("lastUptrackAt")));

        // These purchase fields are written directly without setters. commentsCounts here comes
        // from commentNum rather than from the keys parseAlbum uses.
        album.coverPathHighClear = jsonObject.optString("coverPathHighClear");
        album.buttonText = jsonObject.optString("buttonText");
        album.openStart =  jsonObject.optLong("openStart");
        album.saleEnd =  jsonObject.optLong("saleEnd");
        album.price= jsonObject.optDouble("price");
        album.priceUnit =jsonObject.optString("priceUnit");
        album.canBuy = jsonObject.optBoolean("canBuy");
        album.itemId = jsonObject.optLong("itemId");
        album.periodId =jsonObject.optLong("periodId");
        album.commentsCounts = jsonObject.optInt("commentNum");
        album.isPublic = jsonObject.optBoolean("isPublic");

        album.shareSupportType = jsonObject.optInt("shareSupportType");
        return album;
    }

    /**
     * An album counts as a training camp when its type is 3 or its presale page version is 2.
     * parseAlbum sets type, and parseSimpleAlbum sets the presale version.
     */
    public boolean isTrainingCampAlbum() {
        return type == 3 || goToAlbumPresalePageVersion == 2 ;
    }


    /**
     * Returns the stored list itself, not a copy. It is null until a parser adds a listener or a
     * setter supplies a list.
     */
    public List<Anchor> getAlbumFriendListeners() {
        return albumFriendListeners;
    }

    public void setAlbumFriendListeners(List<Anchor> albumFriendListeners) {
        this.albumFriendListeners = albumFriendListeners;
    }

    /**
     * 听友数据
     */
    private List<Anchor> albumFriendListeners;

    public int getFinancialStatus() {
        return financialStatus;
    }

    public void setFinancialStatus(int financialStatus) {
        this.financialStatus = financialStatus;
    }

    /**
     * 财务状态
     */
    private int financialStatus;

    /**
     * Returns null until parseAlbum has read headerCoverPath; there is no setter.
     */
    public String getHeaderCoverPath() {
        return headerCoverPath;
    }
}
