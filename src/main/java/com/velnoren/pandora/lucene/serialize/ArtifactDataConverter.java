/*
 * Indexes ArtifactData through the base converter's text fields and rebuilds it on read by
 * splitting the stored "type:id" text at its first colon.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.ArtifactData;

import org.apache.lucene.index.IndexableField;

/**
 * Converter for ArtifactData properties, written in their text form.
 */
class ArtifactDataConverter extends AbstractTypeConverter<ArtifactData> {

   public ArtifactDataConverter() {
      super("artifactdata", ArtifactData.class);
   }

   @Override
   protected ArtifactData readImpl(IndexableField field) {
      return ArtifactData.valueOf(field.stringValue());
   }

}
