/*
 * Keeps a static registry of converters that map Java values to Lucene fields and back, and picks
 * one for a field name, an object or a class. Each lookup checks a cache first, then scans the
 * registered converters in registration order and returns the first whose isApplicable accepts the
 * input, caching that hit. With no match it logs a warning and returns null. getFilter and
 * getSortFields route through the class lookup, and the property-name checks keep names free of
 * the characters used to build field names.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TypeConverter {

   protected static final String SEPARATOR = "|";
   protected static final String TYPE_START = "[";
   protected static final String TYPE_END = "]";
   /**
    * Any field name containing this character is reported as unstored by isStored.
    */
   protected static final String NOT_STORED = "*";
   /**
    * A property name containing any of these as a substring, such as "a.b" or "x|y", is rejected
    * by isValidPropertyName.
    */
   protected static final String[] RESERVED = new String[] { ".", SEPARATOR, TYPE_START, TYPE_END, NOT_STORED };
   
   private static final Logger LOG = LoggerFactory.getLogger(TypeConverter.class);
   private static final List<TypeConverter> _converters = new ArrayList<>();
   /**
    * Holds hits from get(String) only; misses are not cached, so an unknown field is scanned again
    * on every call.
    */
   private static final Map<String, TypeConverter> _fieldCache = new HashMap<>();
   /**
    * Shared by get(Object), keyed by runtime class, and by get(Class), so a hit from either one
    * answers the other.
    */
   private static final Map<Class, TypeConverter> _classCache = new HashMap<>();

   public abstract String getType();
   public abstract Class getClassType();
   public abstract boolean isApplicable(Object obj);
   public abstract boolean isApplicable(Class type);
   public abstract boolean isApplicable(String field);
   public abstract String getProperty(String field);
   abstract String getIndexField(String property);
   public abstract void write(Object value, String property, Document to) throws PandoraException;
   public abstract Object read(List<IndexableField> fields) throws PandoraException;
   public abstract Object read(List<IndexableField> fields, String property) throws PandoraException;
   public abstract Query createFilter(PandoraFilter.Simple simple) throws PandoraException;
   public abstract SortField[] getSortFields(String property, boolean reverse, boolean emptyFirst);

   static {
      // Order matters here: lookups return the first applicable converter, so when several accept
      // an input, the one registered earlier wins.
      register(new StringConverter());
      register(new IntConverter());
      register(new LongConverter());
      register(new DoubleConverter());
      register(new FloatConverter());
      register(new DateConverter());
      register(new DateRangeConverter());
      register(new BooleanConverter());
      register(new GeographyConverter());
      register(new PairConverter());
      register(new GridPositionConverter());
      register(new ArtifactDataConverter());
      register(new BlobConverter());
      register(new MapConverter());
      register(new BigIntegerConverter());
   }

   //
   // Static methods
   //

   public static TypeConverter get(String field) {
      TypeConverter cc = _fieldCache.get(field);
      if (cc != null) {
         return cc;
      }

      for (TypeConverter c : _converters) {
         if (c.isApplicable(field)) {
            _fieldCache.put(field, c);
            return c;
         }
      }

      LOG.warn("Could not find a TypeConverter for field: {}", field);
      return null;
   }
   
   public static TypeConverter get(Object type) {
      // The argument must not be null, since its class is read before anything else.
      Class clazz = type.getClass();
      TypeConverter cc = _classCache.get(clazz);
      if (cc != null) {
         return cc;
      }

      for (TypeConverter c : _converters) {
         if (c.isApplicable(type)) {
            // Results for exactly Object and Object[] are not cached, so those classes are checked
            // against the converters on every call.
            if (clazz != Object.class && clazz != Object[].class) {
               _classCache.put(clazz, c);
            }
            return c;
         }
      }

      LOG.warn("Could not find a TypeConverter for object: {}", type);
      return null;
   }
   
   public static TypeConverter get(Class type) {
      TypeConverter cc = _classCache.get(type);
      if (cc != null) {
         return cc;
      }

      for (TypeConverter c : _converters) {
         if (c.isApplicable(type)) {
            if (type != Object.class && type != Object[].class) {
               _classCache.put(type, c);
            }
            return c;
         }
      }

      LOG.warn("Could not find a TypeConverter for type: {}", type);
      return null;
   }
   
   public static Query getFilter(Class fieldType, PandoraFilter.Simple filter) throws PandoraException {
      // When no converter handles the class, null is returned rather than an exception, so callers
      // must check the result.
      TypeConverter c = get(fieldType);
      if (c == null) {
         LOG.warn("Could not find a TypeConverter for field type: {} and filter: {}", fieldType, filter);
         return null;
      }
      
      return c.createFilter(filter);
   }

   public static SortField[] getSortFields(Class type, String field, boolean reverse, boolean emptyFirst) {
      TypeConverter c = get(type);
      if (c == null) {
         LOG.warn("Could not find a TypeConverter for field type: {}", field);
         return null;
      }

      return c.getSortFields(field, reverse, emptyFirst);
   }

   public static void register(TypeConverter converter) {
      // Duplicates, judged by equals, are skipped. A converter added later only receives inputs
      // that earlier ones reject, and it never replaces answers already cached.
      if (!_converters.contains(converter)) {
         LOG.info("Registering type converter: {}", converter);
         _converters.add(converter);
      }
   }

   public static boolean isStored(String field) {
      // A field whose name contains "*" anywhere, such as one carrying the string converter's
      // "*analyzed" suffix, counts as unstored.
      return !field.contains(NOT_STORED);
   }
   
   public static boolean isValidPropertyName(String property) {
      for (String res : RESERVED) {
         if (property.contains(res)) {
            return false;
         }
      }
      return true;
   }
   
   public static void assertValidPropertyName(String property) throws PandoraException {
      if (!isValidPropertyName(property)) {
         throw new PandoraException(String.format("Invalid property name %s. These characters are not allowed: %s", property, Arrays.toString(RESERVED)));
      }
   }
   
}
