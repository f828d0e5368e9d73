/*
 * Holds an image's url and etag plus two display flags. It moves them between Android components
 * as a Parcel or through Java serialization, and can export url and etag as a JSON string. The
 * Parcel constructor and readFromParcel read the fields in the order writeToParcel writes them:
 * url, etag, checked, showFromBottom. Changing that order in one place but not the others shifts
 * every later field into the wrong member.
 */
package com.drasatro.lottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OSSImageAttrBean implements Serializable,Parcelable{


    /**
     * url
     */
    public String url;
    /**
     * etag
     */
    public String etag;

    /**
     * Carried through parcels but left out of toJson.
     */
    public boolean checked = false;
    /** Tall images (strip charts) are shown aligned to their bottom, where the latest rows are. */
    public boolean showFromBottom = false;

    public OSSImageAttrBean(String url, String etag) {

        this.url = url;
        this.etag = etag;

    }

    public OSSImageAttrBean() {
    }

    protected OSSImageAttrBean(Parcel in) {

        this.url = in.readString();
        this.etag =in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        this.checked = in.readByte() != 0;
        this.showFromBottom = in.readByte() != 0;
    }

    /**
     * Refills an existing instance using the same read order as the Parcel constructor, so a
     * parcel from writeToParcel can be read either way.
     */
    public void readFromParcel(Parcel src) {
        this.url = src.readString();
        this.etag = src.readString();
        this.checked = src.readByte() != 0;
        this.showFromBottom = src.readByte() != 0;
    }
    public static final Parcelable.Creator<OSSImageAttrBean> CREATOR
            = new Parcelable.Creator<OSSImageAttrBean>() {

        @Override
        public OSSImageAttrBean createFromParcel(Parcel source) {
            return new OSSImageAttrBean(source);
        }

        @Override
        public OSSImageAttrBean[] newArray(int size) {
            return new OSSImageAttrBean[size];
        }


    };

    private static final long serialVersionUID = 1620401106317997390L;






    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Only url and etag are exported; checked and showFromBottom are dropped. JSONObject.put with
     * a null value removes the key, so a null url or etag is simply absent from the output.
     */
    public String toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url",url);
            jsonObject.put("etag",etag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  jsonObject.toString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.etag);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showFromBottom ? (byte) 1 : (byte) 0);
    }
}
