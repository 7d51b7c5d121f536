package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.DateRange;

import org.apache.lucene.index.IndexableField;

/**
 * Converter for DateRange properties, written in their text form, which sorts by start.
 */
class DateRangeConverter extends AbstractTypeConverter<DateRange> {

   public DateRangeConverter() {
      super("daterange", DateRange.class);
   }

   @Override
   protected DateRange readImpl(IndexableField field) {
      return DateRange.valueOf(field.stringValue());
   }

}
