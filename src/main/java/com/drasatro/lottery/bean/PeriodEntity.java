/*
 * Holds one draw period's record (period, draw date, win number, prize number, remark and an int
 * status) and passes it between Android components as a Parcel. The format and spaced methods
 * build display text from the stored number strings without changing them. When a string is null
 * or too short they return it unchanged. The spaced methods also return it unchanged when it
 * contains the character 奖.
 */
package com.drasatro.lottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.drasatro.common.utils.StringUtils;

public class PeriodEntity implements Parcelable {
    private String period;
    private String drawDate;
    private String winNumber;
    private String prizeNumber;
    private String remark;
    private int status;

    public PeriodEntity() {
    }

    public void readFromParcel(Parcel src) {
        this.period = src.readString();
        this.drawDate = src.readString();
        this.winNumber = src.readString();
        this.prizeNumber = src.readString();
        this.remark = src.readString();
        this.status = src.readInt();
    }
    public static final Parcelable.Creator<PeriodEntity> CREATOR
            = new Parcelable.Creator<PeriodEntity>() {

        @Override
        public PeriodEntity createFromParcel(Parcel source) {
            return new PeriodEntity(source);
        }

        @Override
        public PeriodEntity[] newArray(int size) {
            return new PeriodEntity[size];
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes, as readFromParcel also does.
     */
    protected PeriodEntity(Parcel in) {
        this.period = in.readString();
        this.drawDate = in.readString();
        this.winNumber = in.readString();
        this.prizeNumber = in.readString();
        this.remark = in.readString();
        this.status = in.readInt();
    }

    public void setPrizeNumber(String prizeNumber) {
        this.prizeNumber = prizeNumber;
    }

    public void setPeriod(String period) {
        this.period = period;

    }

    public String getPrizeNumber() {
        return prizeNumber;
    }
    /**
     *
     * @return String
     * @description 在第6位与第7位数字之间添加一个+号并返回
     */
    public String formatPrizeNumber(){
     // Example: "1234567" becomes "123456+7" and "12345678" becomes "123456+78". A null value or
     // one shorter than seven characters is returned as is.
     if(prizeNumber!=null && prizeNumber.length()>=7){
         StringBuilder sb = new StringBuilder();
         sb.append(prizeNumber.substring(0,6)).append("+").append(prizeNumber.substring(6));
          return  sb.toString();
     }

        return prizeNumber;
    }

    public void setWinNumber(String winNumber) {
        this.winNumber = winNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDrawDate(String drawDate) {
        this.drawDate = drawDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPeriod() {
        return period;
    }

    public String getWinNumber() {
        return winNumber;
    }

    public String getDrawDate() {
        return drawDate;
    }

    public int getStatus() {
        return status;
    }

    /**
     * @return String
     * @description 在第6位与第7位数字之间添加一个+号并返回
     */
    public String formatWinNumber() {
        // Same rule as formatPrizeNumber, applied to winNumber. A six-character value such as
        // "123456" comes back with no plus sign.
        if (winNumber != null && winNumber.length() >= 7) {
            StringBuilder sb = new StringBuilder();
            sb.append(winNumber.substring(0, 6)).append("+").append(winNumber.substring(6));
            return sb.toString();
        }

        return winNumber;
    }


    /**
     * 获取前几位之间以空格分隔的中奖号码
     */
    public String getSpacedWinNumber() {
        // Unlike the format methods, five- and six-character values qualify here. A space follows
        // each of the first six characters only, so "1234567" gives "1 2 3 4 5 6 7", "12345678"
        // gives "1 2 3 4 5 6 78", and "12345" gives "1 2 3 4 5 " with a trailing space.
        if (winNumber != null && winNumber.length() >= 5&&!isUnprized(winNumber)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, n = winNumber.length(); i < n; i++) {
                sb.append(winNumber.charAt(i));
                if (i < 6) {
                    sb.append(" ");
                }
            }

            return sb.toString();
        }
        return winNumber;
    }

    /**
     * 获取前几位之间以空格分隔的奖号码
     */
    public String getSpacedPrizeNumber() {
        // Same spacing rule as getSpacedWinNumber, applied to prizeNumber. Text containing 奖 is
        // returned unchanged instead of being spaced out.
        if (prizeNumber != null && prizeNumber.length() >= 5&&!isUnprized(prizeNumber)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, n = prizeNumber.length(); i < n; i++) {
                sb.append(prizeNumber.charAt(i));
                if (i < 6) {
                    sb.append(" ");
                }
            }

            return sb.toString();
        }
        return prizeNumber;
    }

    public String getRemark() {
        return remark;
    }
    /**
     * True when StringUtils.isEmpty reports the number empty or it contains 奖. The spaced getters
     * then return the raw value.
     */
    private boolean isUnprized(String number){
        return StringUtils.isEmpty(number)|| number.contains("奖");
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Order is period, drawDate, winNumber, prizeNumber, remark, then status. Any field added
        // to the class must be written here and read at the same position in both readers, or it
        // is lost in a round trip.
        dest.writeString(this.period);
        dest.writeString(this.drawDate);
        dest.writeString(this.winNumber);
        dest.writeString(this.prizeNumber);
        dest.writeString(this.remark);
        dest.writeInt(this.status);

    }
}
