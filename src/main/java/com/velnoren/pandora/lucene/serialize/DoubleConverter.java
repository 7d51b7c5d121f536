/*
 * Writes a Double as a stored DoubleField and a DoubleDocValuesField under one name.
 * NumberConverter reads the stored one back and sorts on the doc value, placing empties at
 * negative or positive infinity, where they tie with infinite values.
 */
package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.DoubleField;
import org.apache.lucene.document.DoubleDocValuesField;
import org.apache.lucene.search.SortField;

/**
 * Converter for Double properties.
 */
class DoubleConverter extends NumberConverter<Double> {

   public DoubleConverter() {
      super("double", Double.class, SortField.Type.DOUBLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
   }

   @Override
   protected void writeImpl(Double value, String property, Document to) {
      String fieldName = getIndexField(property);
      to.add(new DoubleField(fieldName, value, Field.Store.YES));
      to.add(new DoubleDocValuesField(fieldName, value));
   }

}
