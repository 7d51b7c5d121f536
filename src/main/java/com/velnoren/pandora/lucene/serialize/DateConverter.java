/*
 * Indexes a Date as its epoch milliseconds in a stored LongField and in a numeric doc value of the
 * same name. It reads the value back from the stored number and filters and sorts on the long.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;

/**
 * Converter for Date properties, indexed, sorted and stored as the time in milliseconds.
 */
class DateConverter extends AbstractTypeConverter<Date> {

   public DateConverter() {
      super("date", Date.class);
   }

   @Override
   protected void writeImpl(Date value, String property, Document to) {
      String fieldName = getIndexField(property);
      // Only the LongField is stored, so read finds it and not the doc value.
      to.add(new LongField(fieldName, value.getTime(), Field.Store.YES));
      to.add(new NumericDocValuesField(fieldName, value.getTime()));
   }

   @Override
   protected Date readImpl(IndexableField field) throws PandoraException {
      // The stored long is the exact millisecond count, so the Date read back equals the one
      // written.
      return new Date(field.numericValue().longValue());
   }

   @Override
   protected Query createFilterImpl(PandoraFilter.Simple parameters) throws PandoraException {
      // The filter's dates are converted to their time in milliseconds.
      return FilterHelper.createSimpleQuery(getIndexField(parameters.getProperty()), Long.class, parameters);
   }

   @Override
   protected SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
      // With reverse true and emptyFirst false, emptyFirst != reverse picks Long.MIN_VALUE for
      // documents with no date, and a descending sort puts those last.
      return new SortField[] { SortHelper.createNumericSortField(getIndexField(property), SortField.Type.LONG, Long.MIN_VALUE, Long.MAX_VALUE, reverse, emptyFirst) };
   }

}
