/*
 * Writes a Map as one stored binary field holding its Java-serialized bytes and deserializes them
 * on read. Filters throw and sorts add no keys, so a map property can only be read back.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.BytesRef;

/**
 * Converter for Map properties. The map is only stored, in Java's serialized form, so its keys and
 * values must be serializable. It is not filtered or sorted on.
 */
class MapConverter extends AbstractTypeConverter<Map> {

   public MapConverter() {
      super("map", Map.class);
   }

   @Override
   protected void writeImpl(Map value, String property, Document to) throws PandoraException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Closing the stream in try-with-resources flushes its buffered data into bytes before
      // toByteArray runs below.
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
         out.writeObject(value);
      } catch (IOException ex) {
         // A key or value that is not Serializable raises NotSerializableException, which is an
         // IOException, and then no field is added.
         throw new PandoraException(String.format("Could not serialize the map of property %s.", property), ex);
      }
      to.add(new StoredField(getIndexField(property), bytes.toByteArray()));
   }

   @Override
   protected Map readImpl(IndexableField field) throws PandoraException {
      BytesRef bytes = field.binaryValue();
      // Reads only the slice of the BytesRef's array that starts at offset and runs for length
      // bytes.
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.bytes, bytes.offset, bytes.length))) {
         return (Map) in.readObject();
      } catch (IOException | ClassNotFoundException ex) {
         // ClassNotFoundException arises when a serialized class cannot be loaded where the index
         // is read.
         throw new PandoraException(String.format("Could not read the map of field %s.", field.name()), ex);
      }
   }

   @Override
   protected Query createFilterImpl(PandoraFilter.Simple parameters) {
      throw new UnsupportedOperationException("This type of filter is not supported: " + parameters);
   }

   @Override
   protected SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
      return new SortField[0];
   }

}
