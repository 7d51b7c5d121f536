package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;

/**
 * Base of the converters for numbers. Each writes a stored numeric field and a numeric doc value
 * of the same name, which sorting and the empty and not-empty filters read.
 */
abstract class NumberConverter<T extends Number> extends AbstractTypeConverter<T> {

   private final SortField.Type _sortType;
   private final T _lowest;
   private final T _highest;

   protected NumberConverter(String type, Class<T> classType, SortField.Type sortType, T lowest, T highest) {
      super(type, classType);
      _sortType = sortType;
      _lowest = lowest;
      _highest = highest;
   }

   @Override
   protected T readImpl(IndexableField field) throws PandoraException {
      return getClassType().cast(field.numericValue());
   }

   @Override
   protected Query createFilterImpl(PandoraFilter.Simple parameters) throws PandoraException {
      // Filter values are converted to the class type, so "5" works as well as 5.
      return FilterHelper.createSimpleQuery(getIndexField(parameters.getProperty()), getClassType(), parameters);
   }

   @Override
   protected SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
      return new SortField[] { SortHelper.createNumericSortField(getIndexField(property), _sortType, _lowest, _highest, reverse, emptyFirst) };
   }

}
