/*
 * Immutable value pairing a merchant id with a wallet id, moved between Android components through
 * Parcel and duplicated through the CopyUtils property-map routines. Equality and hashing use both
 * ids, so instances can act as map keys or be compared against raw id strings.
 */
package com.fenretix.sdk.wepay.kernel.biz.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyUtils;
import com.fenretix.utils.extentions.StringX;

import java.util.Map;
import java.util.Objects;

public class WalletPairBO implements Parcelable, Copy<WalletPairBO> {

    /**
     * Shared placeholder pair whose two ids both come from StringX.empty().
     */
    public static final WalletPairBO NULLABLE = new WalletPairBO(StringX.empty(), StringX.empty());

    public static final Creator<WalletPairBO> CREATOR = new Creator<WalletPairBO>() {
        @Override
        public WalletPairBO createFromParcel(Parcel parcel) {
            return new WalletPairBO(parcel);
        }

        @Override
        public WalletPairBO[] newArray(int i) {
            return new WalletPairBO[i];
        }
    };

    /**
     * Marked transient, so Java serialization skips both ids; Parcel transport writes them
     * explicitly instead.
     */
    private final transient String merchantId;

    private final transient String walletId;

    /**
     * Reads fields in the same order writeToParcel writes them, merchantId then walletId; changing
     * the order on only one side would swap the ids.
     */
    public WalletPairBO(android.os.Parcel parcel) {
        this.merchantId = parcel.readString();
        this.walletId   = parcel.readString();
    }

    public WalletPairBO(String merchantId, String walletId) {
        this.merchantId = merchantId;
        this.walletId   = walletId;
    }

    /**
     * Flattens bo into a property map and delegates to copy(Map); any exception is printed and
     * null is returned, so callers must check for null.
     */
    @Override
    public WalletPairBO copy(WalletPairBO bo) {
        try {
            return copy(CopyUtils.toProperties(bo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public WalletPairBO copy(Map<String, ?> properties) {
        try {

            String[] whenNullableFieldNames = {"walletId", "merchantId"};

            return CopyUtils.copy(this, properties, whenNullableFieldNames);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WalletPairBO that = (WalletPairBO) o;
        return Objects.equals(walletId, that.walletId) && Objects.equals(merchantId, that.merchantId);
    }

    /**
     * Builds a temporary pair and compares field by field through equals(Object), so null ids
     * match null ids.
     */
    public boolean equals(String merchantId, String walletId) {
        return equals(new WalletPairBO(merchantId, walletId));
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getWalletId() {
        return walletId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(walletId, merchantId);
    }

    @Override
    public String toString() {
        return "WalletPair{" +
                "walletId='" + walletId + '\'' +
                ", merchantId='" + merchantId + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeString(merchantId);
        parcel.writeString(walletId);
    }

}
