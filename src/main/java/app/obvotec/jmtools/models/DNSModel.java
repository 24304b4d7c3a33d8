/*
 * Holds a named pair of DNS servers and carries it between components in a Parcel. The Parcel
 * constructor reads the three strings in the same order that writeToParcel writes them: name,
 * primary, then secondary. That order must match on both sides, or the fields swap. There are no
 * setters, so values come only from a Parcel or from field-filling deserialisation.
 */
package app.obvotec.jmtools.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A DNS preset: its name and the two servers DNSService hands to the VPN tunnel. Read by Gson
 * from the presets file, passed to DNSService as a Parcelable and stored there as JSON.
 */
public class DNSModel implements Parcelable {
    private String name;
    private String primaryDns;
    private String secondaryDns;

    protected DNSModel(Parcel in) {
        name = in.readString();
        primaryDns = in.readString();
        secondaryDns = in.readString();
    }

    /**
     * CREATOR is the entry the platform uses to rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<DNSModel> CREATOR = new Creator<DNSModel>() {
        @Override
        public DNSModel createFromParcel(Parcel in) {
            return new DNSModel(in);
        }

        @Override
        public DNSModel[] newArray(int size) {
            return new DNSModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPrimaryDns() {
        return primaryDns;
    }

    public String getSecondaryDns() {
        return secondaryDns;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(primaryDns);
        dest.writeString(secondaryDns);
    }
}
