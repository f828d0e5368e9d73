/*
 * Carries a plan record made of an int type, a title and twelve strings. The fields are set and
 * read through plain getters and setters, and the record moves between Android components as a
 * Parcel. No method checks or transforms any value; the class only stores fields and copies them
 * to and from a Parcel. The Parcel constructor and writeToParcel must list the fields in the same
 * order.
 */
package com.drasatro.lottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PostPlanEntity implements Parcelable {




    /**
     * Defaults to 0 when no setter or parcel supplies it; no range is checked.
     */
    private int type;
    private String qs;
    private String bs;
    private String ss;
    private String gs;
    private String q;
    private String b;
    private String s;
    private String g;

    public String getQm() {
        return qm;
    }

    public String getQs() {
        return qs;
    }

    public String getBm() {
        return bm;
    }

    public String getBs() {
        return bs;
    }

    public String getGm() {
        return gm;
    }

    public String getGs() {
        return gs;
    }

    public String getSm() {
        return sm;
    }

    public void setQm(String qm) {
        this.qm = qm;
    }

    public void setQs(String qs) {
        this.qs = qs;
    }

    public void setBm(String bm) {
        this.bm = bm;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    public void setGm(String gm) {
        this.gm = gm;
    }

    public void setGs(String gs) {
        this.gs = gs;
    }

    public String getSs() {
        return ss;
    }

    public String getS() {
        return s;
    }

    public String getG() {
        return g;
    }

    public String getQ() {
        return q;
    }

    public String getB() {
        return b;
    }

    /**
     * These fields are declared after the accessors that use them. Declaration order has no effect
     * on parcelling, which follows writeToParcel alone.
     */
    private String qm;
    private String bm;
    private String sm;
    private String gm;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves every string null and type at 0 until setters run.
     */
    public PostPlanEntity() {
    }



    public void setQ(String q) {
        this.q = q;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setS(String s) {
        this.s = s;
    }

    public void setG(String g) {
        this.g = g;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final Parcelable.Creator<PostPlanEntity> CREATOR
            = new Parcelable.Creator<PostPlanEntity>() {

        @Override
        public PostPlanEntity createFromParcel(Parcel source) {
            return new PostPlanEntity(source);
        }

        @Override
        public PostPlanEntity[] newArray(int size) {
            return new PostPlanEntity[size];
        }
    };

    /**
     * Reads type, title, then q, b, s, g, then qm, qs, bm, bs, sm, ss, gm, gs. This must match
     * writeToParcel step for step, since a Parcel has no field names and a single misplaced read
     * shifts every later string.
     */
    protected PostPlanEntity(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.q = in.readString();
        this.b = in.readString();
        this.s = in.readString();
        this.g = in.readString();
        this.qm = in.readString();
        this.qs = in.readString();
        this.bm = in.readString();
        this.bs = in.readString();
        this.sm = in.readString();
        this.ss = in.readString();
        this.gm = in.readString();
        this.gs = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added to the class but not written here keeps only its default after a parcel round
     * trip. It must also be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.q);
        dest.writeString(this.b);
        dest.writeString(this.s);
        dest.writeString(this.g);
        dest.writeString(this.qm);
        dest.writeString(this.qs);
        dest.writeString(this.bm);
        dest.writeString(this.bs);
        dest.writeString(this.sm);
        dest.writeString(this.ss);
        dest.writeString(this.gm);
        dest.writeString(this.gs);

    }
}
