/*
 * Writes a Float as a stored FloatField and a FloatDocValuesField under one name. NumberConverter
 * reads the stored one back and sorts on the doc value, placing empties at negative or positive
 * float infinity.
 */
package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FloatField;
import org.apache.lucene.document.FloatDocValuesField;
import org.apache.lucene.search.SortField;

/**
 * Converter for Float properties.
 */
class FloatConverter extends NumberConverter<Float> {

   public FloatConverter() {
      super("float", Float.class, SortField.Type.FLOAT, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
   }

   @Override
   protected void writeImpl(Float value, String property, Document to) {
      String fieldName = getIndexField(property);
      to.add(new FloatField(fieldName, value, Field.Store.YES));
      to.add(new FloatDocValuesField(fieldName, value));
   }

}
