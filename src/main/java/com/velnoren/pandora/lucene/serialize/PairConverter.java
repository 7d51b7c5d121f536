package com.velnoren.pandora.lucene.serialize;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.lucene.index.IndexableField;

/**
 * Converter for Pair properties, written in Pair's text form "(left,right)". Read gives back a
 * Pair of the two texts, split at the first comma.
 */
class PairConverter extends AbstractTypeConverter<Pair> {

   public PairConverter() {
      super("pair", Pair.class);
   }

   @Override
   protected Pair readImpl(IndexableField field) {
      String text = field.stringValue();
      int comma = text.indexOf(',');
      return Pair.of(text.substring(1, comma), text.substring(comma + 1, text.length() - 1));
   }

}
