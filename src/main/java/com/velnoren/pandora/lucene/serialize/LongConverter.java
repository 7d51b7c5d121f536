/*
 * Writes a Long as a stored LongField and a NumericDocValuesField under one name. NumberConverter
 * reads the stored one back and sorts on the doc value, with empties at Long.MIN_VALUE or
 * MAX_VALUE.
 */
package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.search.SortField;

/**
 * Converter for Long properties.
 */
class LongConverter extends NumberConverter<Long> {

   public LongConverter() {
      super("long", Long.class, SortField.Type.LONG, Long.MIN_VALUE, Long.MAX_VALUE);
   }

   @Override
   protected void writeImpl(Long value, String property, Document to) {
      String fieldName = getIndexField(property);
      to.add(new LongField(fieldName, value, Field.Store.YES));
      to.add(new NumericDocValuesField(fieldName, value));
   }

}
