package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.Geography;

import org.apache.lucene.index.IndexableField;

/**
 * Converter for Geography properties, written in their text form.
 */
class GeographyConverter extends AbstractTypeConverter<Geography> {

   public GeographyConverter() {
      super("geography", Geography.class);
   }

   @Override
   protected Geography readImpl(IndexableField field) {
      return Geography.valueOf(field.stringValue());
   }

}
