/*
 * Plain public fields grouped into four places and one location. A caller fills in the values it
 * knows and leaves the rest at their initial "".
 */
package com.pelmevex.android.service.geo;

/**
 * Geo lookup data read by the %Continent.*%, %Country.*%, %City.*%, %StateProvince.*%,
 * %Location.*% and %TIME_ZONE% macros. Every part and value starts non-null (""), because the
 * macros are kept in a Hashtable.
 */
public class GeoInfo {

	public static class Place {
		public String name = "";
		public String isoCode = "";
		public String geoNameId = "";
	}

	public static class Location {
		public String longitude = "";
		public String latitude = "";
		public String metroCode = "";
		/**
		 * PelmeVexService.getGeoInfo fills this with the device's default zone ID, not one looked
		 * up from the coordinates.
		 */
		public String timeZone = "";
	}

	public Place continent = new Place();
	public Place country = new Place();
	public Place city = new Place();
	public Place stateProvince = new Place();
	public Location location = new Location();
}
