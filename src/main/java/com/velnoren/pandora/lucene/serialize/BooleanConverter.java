package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.index.IndexableField;

/**
 * Converter for Boolean properties, written as "true" or "false".
 */
class BooleanConverter extends AbstractTypeConverter<Boolean> {

   public BooleanConverter() {
      super("boolean", Boolean.class);
   }

   @Override
   protected Boolean readImpl(IndexableField field) {
      return Boolean.valueOf(field.stringValue());
   }

}
