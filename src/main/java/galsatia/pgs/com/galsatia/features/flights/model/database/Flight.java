/*
 * Holds one flight both as a row of an ORMLite table and as an object that can travel in an
 * Android Parcel or through Java serialization. A Flight is built from a FlightJson network object
 * plus the Itinerary it belongs to, from a Parcel through CREATOR, or empty through the
 * no-argument constructor that ORMLite uses when it reads rows back. The JSON constructor turns
 * absent boxed numbers into 0 and multiplies the scheduled and estimated times by 1000.
 * writeToParcel and the Parcel constructor depend on one shared field order, and equals and
 * hashCode cover the same full set of fields.
 */
package galsatia.pgs.com.galsatia.features.flights.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.components.network.model.flights.FlightJson;
import galsatia.pgs.com.galsatia.model.Itinerary;

/**
 * With no tableName given, ORMLite derives the table name from the class name.
 */
@DatabaseTable
public class Flight implements Serializable, Parcelable {

    /**
     * Primary key copied from the JSON id rather than generated, because the annotation uses id =
     * true and not generatedId, so it must be set before the row is created. It is public, so
     * callers may also assign it directly, unlike the other fields.
     */
    @DatabaseField(id = true, columnName = "_id")
    public Integer id;

    @DatabaseField
    private String status;

    @DatabaseField
    private String referenceNumber;

    @DatabaseField
    private String airlineCode;

    @DatabaseField
    private String flightNumber;

    @DatabaseField
    private String airlineName;

    /**
     * Not filled by the JSON constructor; it is set only through setMapAssetId or restored from a
     * Parcel, so a Flight freshly built from JSON has null here.
     */
    @DatabaseField (columnName = "asset_id")
    private Integer mapAssetId;

    @DatabaseField
    private String mapUrl;

    @DatabaseField
    private String departureAirportCode;

    @DatabaseField
    private String departureAirportName;

    @DatabaseField
    private String departureCityName;

    /**
     * Holds the JSON value multiplied by 1000, or 0 when the JSON gave no value or had no
     * departure block.
     */
    @DatabaseField
    private long departureScheduledTimestamp;

    @DatabaseField
    private long departureEstimatedTimestamp;

    /**
     * Kept as a nullable Double and copied without scaling, so null means the JSON had no offset
     * or no departure block.
     */
    @DatabaseField
    private Double departureAirportTimeOffset;

    @DatabaseField
    private String departureTerminal;

    @DatabaseField
    private String departureGate;

    @DatabaseField
    private String arrivalAirportCode;

    @DatabaseField
    private String arrivalAirportName;

    @DatabaseField
    private String arrivalCityName;

    /**
     * Same rule as the departure times: the JSON value multiplied by 1000, or 0 when absent.
     */
    @DatabaseField
    private long arrivalScheduledTimestamp;

    @DatabaseField
    private long arrivalEstimatedTimestamp;

    @DatabaseField
    private Double arrivalAirportTimeOffset;

    @DatabaseField
    private String arrivalTerminal;

    @DatabaseField
    private String arrivalGate;

    /**
     * Because foreign = true, only the itinerary's id is stored in the itinerary_id column; a
     * Flight read back from the database holds an Itinerary with only that id filled unless it is
     * refreshed, since no auto-refresh is requested.
     */
    @DatabaseField(foreign = true, columnName = "itinerary_id")
    private Itinerary itinerary;

    /**
     * Nullable; a missing value stays null in the database and survives the Parcel round trip
     * through writeValue.
     */
    @DatabaseField (columnName = "daily_id")
    private Long dailyId;

    /**
     * 0 when the JSON gave no value; unlike the departure and arrival times it is stored as
     * received, without multiplying by 1000.
     */
    @DatabaseField
    private long lastUpdate;

    /**
     * Also stored unscaled; stays 0 both when the map block is absent and when it has no
     * last-update value.
     */
    @DatabaseField
    private long mapLastUpdate;

    /**
     * Android rebuilds Flights from a Parcel through this field, which the Parcelable contract
     * requires to be public, static and named CREATOR.
     */
    public static final Creator<Flight> CREATOR = new Creator<Flight>() {
        @Override
        public Flight createFromParcel(Parcel in) {
            return new Flight(in);
        }

        @Override
        public Flight[] newArray(int size) {
            // Returns an array of nulls of the requested length for the caller to fill.
            return new Flight[size];
        }
    };

    public String getDepartureTerminal() {
        return departureTerminal;
    }

    /**
     * Used by ORMLite, which creates the object and then sets fields by reflection; until then
     * references are null and longs are 0.
     */
    public Flight() {
    }

    /**
     * Joins airline code and flight number with a hyphen, e.g. "AB" and "123" give "AB-123"; a
     * null part appears as the text "null".
     */
    public String getFlightCode() {
        return airlineCode + "-" + flightNumber;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public Integer getId() {
        return id;
    }

    public Integer getMapAssetId() {
        return mapAssetId;
    }

    public long getMapLastUpdate() {
        return mapLastUpdate;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Only writer of mapAssetId besides the Parcel constructor; the new value reaches the database
     * only when the Flight is saved again.
     */
    public void setMapAssetId(Integer mapAssetId) {
        this.mapAssetId = mapAssetId;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public String getArrivalAirportCode() {
        return arrivalAirportCode;
    }

    public String getArrivalAirportName() {
        return arrivalAirportName;
    }

    public Double getArrivalAirportTimeOffset() {
        return arrivalAirportTimeOffset;
    }

    public String getArrivalCityName() {
        return arrivalCityName;
    }

    public long getArrivalEstimatedTimestamp() {
        return arrivalEstimatedTimestamp;
    }

    public String getArrivalGate() {
        return arrivalGate;
    }

    public long getArrivalScheduledTimestamp() {
        return arrivalScheduledTimestamp;
    }

    public String getArrivalTerminal() {
        return arrivalTerminal;
    }

    public String getDepartureAirportCode() {
        return departureAirportCode;
    }

    public String getDepartureAirportName() {
        return departureAirportName;
    }

    public Double getDepartureAirportTimeOffset() {
        return departureAirportTimeOffset;
    }

    public String getDepartureCityName() {
        return departureCityName;
    }

    public long getDepartureEstimatedTimestamp() {
        return departureEstimatedTimestamp;
    }

    public String getDepartureGate() {
        return departureGate;
    }

    public long getDepartureScheduledTimestamp() {
        return departureScheduledTimestamp;
    }

    /**
     * Copies a network FlightJson into a new row tied to the given itinerary. Each nested block
     * (map, departure, arrival) is read only when present, so a missing block leaves its Strings
     * and Doubles null and its longs 0 instead of throwing.
     */
    public Flight(FlightJson flightJson, Itinerary itinerary) {
        this.itinerary = itinerary;
        this.id = flightJson.getId();
        // The getter returns a boxed value, and unboxing null would throw NullPointerException, so
        // null becomes 0.
        if (flightJson.getLastUpdate() != null) {
            this.lastUpdate = flightJson.getLastUpdate();
        } else {
            this.lastUpdate = 0;
        }
        this.status = flightJson.getStatus();
        this.referenceNumber = flightJson.getReferenceNumber();
        this.airlineCode = flightJson.getAirlineCode();
        this.flightNumber = flightJson.getFlightNumber();
        this.airlineName = flightJson.getAirlineName();
        // With no map block, mapUrl stays null and mapLastUpdate keeps its default 0.
        if (flightJson.getMap() != null) {
            this.mapUrl = flightJson.getMap().getUrl();
            if (flightJson.getMap().getLastUpdate() != null) {
                this.mapLastUpdate = flightJson.getMap().getLastUpdate();
            } else {
                this.mapLastUpdate = 0;
            }
        }
        if (flightJson.getDeparture() != null) {
            this.departureAirportCode = flightJson.getDeparture().getAirportCode();
            this.departureAirportName = flightJson.getDeparture().getAirportName();
            this.departureCityName = flightJson.getDeparture().getCityName();
            // Multiplied by 1000L so the product is computed as a long: a value of 1500000000
            // becomes 1500000000000, which an int multiplication would overflow.
            if (flightJson.getDeparture().getScheduledTimestamp() != null) {
                this.departureScheduledTimestamp =
                        flightJson.getDeparture().getScheduledTimestamp()*1000L;
            } else {
                this.departureScheduledTimestamp = 0;
            }
            // Same null-to-0 and multiply-by-1000 rule for the estimated time.
            if (flightJson.getDeparture().getEstimatedTimestamp() != null) {
                this.departureEstimatedTimestamp =
                        flightJson.getDeparture().getEstimatedTimestamp()*1000L;
            } else {
                this.departureEstimatedTimestamp = 0;
            }
            this.departureAirportTimeOffset = flightJson.getDeparture().getAirportTimeOffset();
            this.departureGate = flightJson.getDeparture().getGate();
            this.departureTerminal = flightJson.getDeparture().getTerminal();
        }
        // The arrival block mirrors the departure block field for field, with the same null checks
        // and scaling.
        if (flightJson.getArrival() != null) {
            this.arrivalAirportCode = flightJson.getArrival().getAirportCode();
            this.arrivalAirportName = flightJson.getArrival().getAirportName();
            this.arrivalCityName = flightJson.getArrival().getCityName();
            if (flightJson.getArrival().getScheduledTimestamp() != null) {
                this.arrivalScheduledTimestamp =
                        flightJson.getArrival().getScheduledTimestamp()*1000L;
            } else {
                this.arrivalScheduledTimestamp = 0;
            }
            if (flightJson.getArrival().getEstimatedTimestamp() != null) {
                this.arrivalEstimatedTimestamp =
                        flightJson.getArrival().getEstimatedTimestamp()*1000L;
            } else {
                this.arrivalEstimatedTimestamp = 0;
            }
            this.arrivalAirportTimeOffset = flightJson.getArrival().getAirportTimeOffset();
            this.arrivalGate = flightJson.getArrival().getGate();
            this.arrivalTerminal = flightJson.getArrival().getTerminal();
        }
        // dailyId is copied as-is and may stay null; mapAssetId is not touched here.
        this.dailyId = flightJson.getDailyId();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so a changed or missing step in either method shifts every later value into the wrong
     * field.
     */
    public Flight(Parcel in) {
        // readValue pairs with writeValue, which records a type tag, so a null id survives the
        // round trip, which a plain int read could not represent.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        lastUpdate = in.readLong();
        status = in.readString();
        referenceNumber = in.readString();
        airlineCode = in.readString();
        flightNumber = in.readString();
        airlineName = in.readString();
        mapLastUpdate = in.readLong();
        mapUrl = in.readString();
        departureAirportCode = in.readString();
        departureAirportName = in.readString();
        departureCityName = in.readString();
        departureScheduledTimestamp = in.readLong();
        departureEstimatedTimestamp = in.readLong();
        // Read with readValue because the offset is a nullable Double; readDouble could not
        // restore null.
        departureAirportTimeOffset = (Double) in.readValue(Double.class.getClassLoader());
        departureTerminal = in.readString();
        departureGate = in.readString();
        arrivalAirportCode = in.readString();
        arrivalAirportName = in.readString();
        arrivalCityName = in.readString();
        arrivalScheduledTimestamp = in.readLong();
        arrivalEstimatedTimestamp = in.readLong();
        arrivalAirportTimeOffset = (Double) in.readValue(Double.class.getClassLoader());
        arrivalTerminal = in.readString();
        arrivalGate = in.readString();
        // The Itinerary is rebuilt through Java deserialization, so the new Flight holds its own
        // Itinerary instance rather than a shared one.
        itinerary = (Itinerary) in.readSerializable();
        dailyId = (Long) in.readValue(Long.class.getClassLoader());
        mapAssetId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed fields that may be null use writeValue; Strings use writeString, which also
        // accepts null, and the primitive longs use writeLong.
        dest.writeValue(id);
        dest.writeLong(lastUpdate);
        dest.writeString(status);
        dest.writeString(referenceNumber);
        dest.writeString(airlineCode);
        dest.writeString(flightNumber);
        dest.writeString(airlineName);
        dest.writeLong(mapLastUpdate);
        dest.writeString(mapUrl);
        dest.writeString(departureAirportCode);
        dest.writeString(departureAirportName);
        dest.writeString(departureCityName);
        dest.writeLong(departureScheduledTimestamp);
        dest.writeLong(departureEstimatedTimestamp);
        dest.writeValue(departureAirportTimeOffset);
        dest.writeString(departureTerminal);
        dest.writeString(departureGate);
        dest.writeString(arrivalAirportCode);
        dest.writeString(arrivalAirportName);
        dest.writeString(arrivalCityName);
        dest.writeLong(arrivalScheduledTimestamp);
        dest.writeLong(arrivalEstimatedTimestamp);
        dest.writeValue(arrivalAirportTimeOffset);
        dest.writeString(arrivalTerminal);
        dest.writeString(arrivalGate);
        // writeSerializable writes the whole Itinerary object graph, so anything Itinerary refers
        // to must be serializable as well.
        dest.writeSerializable(itinerary);
        dest.writeValue(dailyId);
        // mapAssetId comes last here and last in the Parcel constructor; any new field must be
        // added at the same position in both.
        dest.writeValue(mapAssetId);
    }

    @Override
    public String toString() {
        // Includes the itinerary's own toString output, so the text grows with that object.
        return "Flight{" +
                "id=" + id +
                ", lastUpdate=" + lastUpdate +
                ", status='" + status + '\'' +
                ", referenceNumber='" + referenceNumber + '\'' +
                ", airlineCode='" + airlineCode + '\'' +
                ", flightNumber='" + flightNumber + '\'' +
                ", airlineName='" + airlineName + '\'' +
                ", mapLastUpdate=" + mapLastUpdate +
                ", mapUrl='" + mapUrl + '\'' +
                ", departureAirportCode='" + departureAirportCode + '\'' +
                ", departureAirportName='" + departureAirportName + '\'' +
                ", departureCityName='" + departureCityName + '\'' +
                ", departureScheduledTimestamp=" + departureScheduledTimestamp +
                ", departureEstimatedTimestamp=" + departureEstimatedTimestamp +
                ", departureAirportTimeOffset=" + departureAirportTimeOffset +
                ", departureTerminal='" + departureTerminal + '\'' +
                ", departureGate='" + departureGate + '\'' +
                ", arrivalAirportCode='" + arrivalAirportCode + '\'' +
                ", arrivalAirportName='" + arrivalAirportName + '\'' +
                ", arrivalCityName='" + arrivalCityName + '\'' +
                ", arrivalScheduledTimestamp=" + arrivalScheduledTimestamp +
                ", arrivalEstimatedTimestamp=" + arrivalEstimatedTimestamp +
                ", arrivalAirportTimeOffset=" + arrivalAirportTimeOffset +
                ", arrivalTerminal='" + arrivalTerminal + '\'' +
                ", arrivalGate='" + arrivalGate + '\'' +
                ", itinerary=" + itinerary +
                ", dailyId=" + dailyId +
                ", mapAssetId=" + mapAssetId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass is never equal to a plain Flight.
        if (o == null || getClass() != o.getClass()) return false;

        Flight flight = (Flight) o;

        // Every field takes part, including lastUpdate and mapLastUpdate, so two copies of the
        // same flight id with different update times are not equal.
        if (lastUpdate != flight.lastUpdate) return false;
        if (mapLastUpdate != flight.mapLastUpdate) return false;
        if (departureScheduledTimestamp != flight.departureScheduledTimestamp) return false;
        if (departureEstimatedTimestamp != flight.departureEstimatedTimestamp) return false;
        if (arrivalScheduledTimestamp != flight.arrivalScheduledTimestamp) return false;
        if (arrivalEstimatedTimestamp != flight.arrivalEstimatedTimestamp) return false;
        // Null-safe comparison: fields match when both are null or when equals holds.
        if (id != null ? !id.equals(flight.id) : flight.id != null) return false;
        if (status != null ? !status.equals(flight.status) : flight.status != null) return false;
        if (referenceNumber != null ? !referenceNumber.equals(flight.referenceNumber) : flight.referenceNumber != null)
            return false;
        if (airlineCode != null ? !airlineCode.equals(flight.airlineCode) : flight.airlineCode != null)
            return false;
        if (flightNumber != null ? !flightNumber.equals(flight.flightNumber) : flight.flightNumber != null)
            return false;
        if (airlineName != null ? !airlineName.equals(flight.airlineName) : flight.airlineName != null)
            return false;
        if (mapUrl != null ? !mapUrl.equals(flight.mapUrl) : flight.mapUrl != null) return false;
        if (departureAirportCode != null ? !departureAirportCode.equals(flight.departureAirportCode) : flight.departureAirportCode != null)
            return false;
        if (departureAirportName != null ? !departureAirportName.equals(flight.departureAirportName) : flight.departureAirportName != null)
            return false;
        if (departureCityName != null ? !departureCityName.equals(flight.departureCityName) : flight.departureCityName != null)
            return false;
        if (departureAirportTimeOffset != null ? !departureAirportTimeOffset.equals(flight.departureAirportTimeOffset) : flight.departureAirportTimeOffset != null)
            return false;
        if (departureTerminal != null ? !departureTerminal.equals(flight.departureTerminal) : flight.departureTerminal != null)
            return false;
        if (departureGate != null ? !departureGate.equals(flight.departureGate) : flight.departureGate != null)
            return false;
        if (arrivalAirportCode != null ? !arrivalAirportCode.equals(flight.arrivalAirportCode) : flight.arrivalAirportCode != null)
            return false;
        if (arrivalAirportName != null ? !arrivalAirportName.equals(flight.arrivalAirportName) : flight.arrivalAirportName != null)
            return false;
        if (arrivalCityName != null ? !arrivalCityName.equals(flight.arrivalCityName) : flight.arrivalCityName != null)
            return false;
        if (arrivalAirportTimeOffset != null ? !arrivalAirportTimeOffset.equals(flight.arrivalAirportTimeOffset) : flight.arrivalAirportTimeOffset != null)
            return false;
        if (arrivalTerminal != null ? !arrivalTerminal.equals(flight.arrivalTerminal) : flight.arrivalTerminal != null)
            return false;
        if (arrivalGate != null ? !arrivalGate.equals(flight.arrivalGate) : flight.arrivalGate != null)
            return false;
        // Compares through Itinerary.equals, so the outcome depends on how that class defines
        // equality.
        if (itinerary != null ? !itinerary.equals(flight.itinerary) : flight.itinerary != null)
            return false;
        if (mapAssetId != null ? !mapAssetId.equals(flight.mapAssetId) : flight.mapAssetId != null)
            return false;
        return dailyId != null ? dailyId.equals(flight.dailyId) : flight.dailyId == null;

    }

    /**
     * Combines the same fields as equals with the usual multiply-by-31 scheme, so Flights that are
     * equal always get equal hashes.
     */
    @Override
    public int hashCode() {
        // A null reference field contributes 0.
        int result = id != null ? id.hashCode() : 0;
        // Folds a long into an int by XOR of its high and low halves; e.g. 5000000000
        // (0x12A05F200) gives 0x1 ^ 0x2A05F200 = 0x2A05F201.
        result = 31 * result + (int) (lastUpdate ^ (lastUpdate >>> 32));
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (referenceNumber != null ? referenceNumber.hashCode() : 0);
        result = 31 * result + (airlineCode != null ? airlineCode.hashCode() : 0);
        result = 31 * result + (flightNumber != null ? flightNumber.hashCode() : 0);
        result = 31 * result + (airlineName != null ? airlineName.hashCode() : 0);
        result = 31 * result + (int) (mapLastUpdate ^ (mapLastUpdate >>> 32));
        result = 31 * result + (mapUrl != null ? mapUrl.hashCode() : 0);
        result = 31 * result + (departureAirportCode != null ? departureAirportCode.hashCode() : 0);
        result = 31 * result + (departureAirportName != null ? departureAirportName.hashCode() : 0);
        result = 31 * result + (departureCityName != null ? departureCityName.hashCode() : 0);
        result = 31 * result + (int) (departureScheduledTimestamp ^ (departureScheduledTimestamp >>> 32));
        result = 31 * result + (int) (departureEstimatedTimestamp ^ (departureEstimatedTimestamp >>> 32));
        result = 31 * result + (departureAirportTimeOffset != null ? departureAirportTimeOffset.hashCode() : 0);
        result = 31 * result + (departureTerminal != null ? departureTerminal.hashCode() : 0);
        result = 31 * result + (departureGate != null ? departureGate.hashCode() : 0);
        result = 31 * result + (arrivalAirportCode != null ? arrivalAirportCode.hashCode() : 0);
        result = 31 * result + (arrivalAirportName != null ? arrivalAirportName.hashCode() : 0);
        result = 31 * result + (arrivalCityName != null ? arrivalCityName.hashCode() : 0);
        result = 31 * result + (int) (arrivalScheduledTimestamp ^ (arrivalScheduledTimestamp >>> 32));
        result = 31 * result + (int) (arrivalEstimatedTimestamp ^ (arrivalEstimatedTimestamp >>> 32));
        result = 31 * result + (arrivalAirportTimeOffset != null ? arrivalAirportTimeOffset.hashCode() : 0);
        result = 31 * result + (arrivalTerminal != null ? arrivalTerminal.hashCode() : 0);
        result = 31 * result + (arrivalGate != null ? arrivalGate.hashCode() : 0);
        // Uses Itinerary.hashCode, which must agree with Itinerary.equals for this method to stay
        // consistent with equals above.
        result = 31 * result + (itinerary != null ? itinerary.hashCode() : 0);
        result = 31 * result + (dailyId != null ? dailyId.hashCode() : 0);
        result = 31 * result + (mapAssetId != null ? mapAssetId.hashCode() : 0);
        // Overflow in the multiply-and-add steps wraps around in int arithmetic without error.
        return result;
    }
}
