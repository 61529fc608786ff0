/*
 * ORMLite row of the devices table that is also Parcelable, so a whole device can travel in a
 * Bundle, as the doorbell screen sends it to its detail page. Ten fields are stored as columns;
 * btype and bname have no annotation, so they are not stored but do go through the parcel. No
 * column is marked as id. The parcel constructor and writeToParcel must handle all twelve fields
 * in the same order.
 */
package com.dalravex.assistance_core.dbbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 网关的设备：name 为网关上的设备名，inside_id 为设备编号，spatial_name 为所在区域的 name。
 * btype/bname 为状态上报带回的绑定开关信息，不入库。
 */
@DatabaseTable(tableName = "devices")
public class DevicesEntity implements Parcelable {

    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = "gateway_uuid")
    private String gateway_uuid;
    @DatabaseField(columnName = "inside_id")
    private String inside_id;
    /**
     * The doorbell list screen selects devices by this value together with the current gateway ID.
     */
    @DatabaseField(columnName = "haid")
    private String haid;
    @DatabaseField(columnName = "spatial_name")
    private String spatial_name;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "label")
    private String label;
    @DatabaseField(columnName = "extfield")
    private String extfield;
    @DatabaseField(columnName = "custom_icon")
    private String custom_icon;
    @DatabaseField(columnName = "subtype")
    private String subtype;
    /**
     * Without a DatabaseField annotation ORMLite skips these two, so rows read from the database
     * have them null.
     */
    private String btype;
    private String bname;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public DevicesEntity() {
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them; a field added or moved in one
     * method must change in the other at the same spot.
     */
    protected DevicesEntity(Parcel in) {
        uuid = in.readString();
        gateway_uuid = in.readString();
        inside_id = in.readString();
        haid = in.readString();
        spatial_name = in.readString();
        name = in.readString();
        label = in.readString();
        extfield = in.readString();
        custom_icon = in.readString();
        subtype = in.readString();
        btype = in.readString();
        bname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a string, nulls included, in the order the parcel constructor
        // reads them.
        dest.writeString(uuid);
        dest.writeString(gateway_uuid);
        dest.writeString(inside_id);
        dest.writeString(haid);
        dest.writeString(spatial_name);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(extfield);
        dest.writeString(custom_icon);
        dest.writeString(subtype);
        dest.writeString(btype);
        dest.writeString(bname);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild the object from a parcel.
     */
    public static final Creator<DevicesEntity> CREATOR = new Creator<DevicesEntity>() {
        @Override
        public DevicesEntity createFromParcel(Parcel in) {
            return new DevicesEntity(in);
        }

        @Override
        public DevicesEntity[] newArray(int size) {
            return new DevicesEntity[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGateway_uuid() {
        return gateway_uuid;
    }

    public void setGateway_uuid(String gateway_uuid) {
        this.gateway_uuid = gateway_uuid;
    }

    /**
     * Sent to the doorbell detail screen as "devicesID".
     */
    public String getInside_id() {
        return inside_id;
    }

    public void setInside_id(String inside_id) {
        this.inside_id = inside_id;
    }

    public String getHaid() {
        return haid;
    }

    public void setHaid(String haid) {
        this.haid = haid;
    }

    public String getSpatial_name() {
        return spatial_name;
    }

    public void setSpatial_name(String spatial_name) {
        this.spatial_name = spatial_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getExtfield() {
        return extfield;
    }

    public void setExtfield(String extfield) {
        this.extfield = extfield;
    }

    public String getCustom_icon() {
        return custom_icon;
    }

    public void setCustom_icon(String custom_icon) {
        this.custom_icon = custom_icon;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getBtype() {
        return btype;
    }

    public void setBtype(String btype) {
        this.btype = btype;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }
}
