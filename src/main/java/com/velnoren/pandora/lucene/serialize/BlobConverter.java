/*
 * Keeps byte arrays as one stored binary field per property, so they can be read back, while any
 * filter throws and a sort on them adds no sort keys.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraFilter;

import java.util.Arrays;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.BytesRef;

/**
 * Converter for byte[] properties. The bytes are only stored: they are not filtered or sorted on.
 */
class BlobConverter extends AbstractTypeConverter<byte[]> {

   public BlobConverter() {
      super("blob", byte[].class);
   }

   @Override
   protected void writeImpl(byte[] value, String property, Document to) {
      to.add(new StoredField(getIndexField(property), value));
   }

   @Override
   protected byte[] readImpl(IndexableField field) {
      BytesRef bytes = field.binaryValue();
      // The BytesRef may be a slice of a larger array, so only length bytes from offset are copied
      // into a new array.
      return Arrays.copyOfRange(bytes.bytes, bytes.offset, bytes.offset + bytes.length);
   }

   @Override
   protected Query createFilterImpl(PandoraFilter.Simple parameters) {
      throw new UnsupportedOperationException("This type of filter is not supported: " + parameters);
   }

   @Override
   protected SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
      // An empty array contributes nothing to a Sort built from it.
      return new SortField[0];
   }

}
