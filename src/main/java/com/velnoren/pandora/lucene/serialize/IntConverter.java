/*
 * Writes an Integer as a stored IntField and a NumericDocValuesField under one name.
 * NumberConverter reads the stored one back and sorts on the doc value as INT, with empties at
 * Integer.MIN_VALUE or MAX_VALUE.
 */
package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.search.SortField;

/**
 * Converter for Integer properties.
 */
class IntConverter extends NumberConverter<Integer> {

   public IntConverter() {
      super("int", Integer.class, SortField.Type.INT, Integer.MIN_VALUE, Integer.MAX_VALUE);
   }

   @Override
   protected void writeImpl(Integer value, String property, Document to) {
      String fieldName = getIndexField(property);
      to.add(new IntField(fieldName, value, Field.Store.YES));
      to.add(new NumericDocValuesField(fieldName, value));
   }

}
