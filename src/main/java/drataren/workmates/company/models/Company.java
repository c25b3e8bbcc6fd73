/*
 * Plain data holder that describes a company by name and location, where a location pairs an
 * address with a latitude and longitude.
 */
package drataren.workmates.company.models;

public class Company {

    public String name;
    public CompanyLocation location;

    public Company(String name, CompanyLocation location) {
        this.name = name;
        this.location = location;
    }

    public static final class CompanyLocation {
        public String address;
        public CompanyGeoCoordinates geoCoordinates;

        public CompanyLocation(String address, CompanyGeoCoordinates geoCoordinates) {
            this.address = address;
            this.geoCoordinates = geoCoordinates;
        }
    }

    public static final class CompanyGeoCoordinates {
        /**
         * Single-precision floats keep about seven significant digits, so for a latitude near 50
         * the gap between neighbouring values is roughly 0.000004 degrees.
         */
        public float latitude;
        public float longitude;

        public CompanyGeoCoordinates(float latitude, float longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
