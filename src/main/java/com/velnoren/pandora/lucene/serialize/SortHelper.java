package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.BytesRef;

/**
 * Static factories for the doc values that sorting reads and for the sort fields over them.
 * Documents without a doc value for the field are the empties.
 */
public class SortHelper {

   /**
    * Protected so the class is used through its static methods, not as an instance.
    */
   protected SortHelper() {
   }

   public static SortedDocValuesField createStringDocValueField(String field, String value) {
      return new SortedDocValuesField(field, new BytesRef(value));
   }

   public static SortField createStringSortField(String field, boolean reverse, boolean emptyFirst) {
      SortField sort = new SortField(field, SortField.Type.STRING, reverse);
      // The missing value is placed in ascending order, and reverse turns it around with the rest.
      sort.setMissingValue(emptyFirst != reverse ? SortField.STRING_FIRST : SortField.STRING_LAST);
      return sort;
   }

   /**
    * Empties take the lowest or the highest value of the type, so they tie with a value that is
    * already at that end.
    */
   public static SortField createNumericSortField(String field, SortField.Type type, Object lowest, Object highest, boolean reverse, boolean emptyFirst) {
      SortField sort = new SortField(field, type, reverse);
      sort.setMissingValue(emptyFirst != reverse ? lowest : highest);
      return sort;
   }

}
