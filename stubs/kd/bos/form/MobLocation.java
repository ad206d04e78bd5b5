// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form;

/** Where the phone is, as its location service reports it. */
public class MobLocation {
    private final Float longitude;
    private final Float latitude;
    private final String addressdetail;
    private final String cityId;
    private final String district;

    public MobLocation(Float longitude, Float latitude, String addressdetail, String cityId, String district) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.addressdetail = addressdetail;
        this.cityId = cityId;
        this.district = district;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDistrict() {
        return district;
    }

    public Float getLongitude() {
        return longitude;
    }

    public Float getLatitude() {
        return latitude;
    }

    public String getAddressdetail() {
        return addressdetail;
    }
}
