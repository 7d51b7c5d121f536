/*
 * Indexes a GridPosition through the base converter's text fields and rebuilds it on read from the
 * stored "row,column" text.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.GridPosition;

import org.apache.lucene.index.IndexableField;

/**
 * Converter for GridPosition properties, written in their text form.
 */
class GridPositionConverter extends AbstractTypeConverter<GridPosition> {

   public GridPositionConverter() {
      // Sort keys are text, so "10,0" sorts before "2,0".
      super("gridposition", GridPosition.class);
   }

   @Override
   protected GridPosition readImpl(IndexableField field) {
      return GridPosition.valueOf(field.stringValue());
   }

}
