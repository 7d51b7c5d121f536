/*
 * Holds a latitude and longitude and converts them to and from their comma-joined text, so valueOf
 * of toString rebuilds the same point.
 */
package com.velnoren.pandora;

/**
 * A point on the earth. Its text form is "latitude,longitude".
 */
public class Geography {

   private final double _latitude;
   private final double _longitude;

   public Geography(double latitude, double longitude) {
      _latitude = latitude;
      _longitude = longitude;
   }

   public double getLatitude() {
      return _latitude;
   }

   public double getLongitude() {
      return _longitude;
   }

   public static Geography valueOf(String text) {
      // Text with no comma throws ArrayIndexOutOfBoundsException, and any parts after the second
      // are ignored.
      String[] parts = text.split(",");
      return new Geography(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
   }

   @Override
   public String toString() {
      return _latitude + "," + _longitude;
   }

}
