package com.velnoren.pandora;

import java.time.Instant;
import java.util.Date;

/**
 * A span of time from a start to an end. Its text form is the two instants in ISO-8601 joined by
 * "/", as in 2026-01-01T00:00:00Z/2026-02-01T00:00:00Z.
 */
public class DateRange {

   private final Date _start;
   private final Date _end;

   public DateRange(Date start, Date end) {
      _start = start;
      _end = end;
   }

   public Date getStart() {
      return _start;
   }

   public Date getEnd() {
      return _end;
   }

   public static DateRange valueOf(String text) {
      String[] parts = text.split("/");
      return new DateRange(Date.from(Instant.parse(parts[0])), Date.from(Instant.parse(parts[1])));
   }

   @Override
   public String toString() {
      return _start.toInstant() + "/" + _end.toInstant();
   }

}
