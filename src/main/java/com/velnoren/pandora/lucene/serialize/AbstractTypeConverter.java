/*
 * Gives each value class one write, read, filter and sort path over a Lucene field named from the
 * property and the type. The public methods do the common work and hand off to the protected Impl
 * hooks. Subclasses override those hooks to use other fields or to refuse filters and sorts. By
 * default one field name carries an unstored key term, a sorted doc value and the stored text, and
 * read picks the stored one.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.BytesRef;

/**
 * Base of the converters for one class of values. A property's index field is the property name
 * followed by the type between TYPE_START and TYPE_END, as in "title[string]", and any other field
 * of the property starts with it. By default a value is written in its text form: a lower-cased
 * exact-match key and sort value, and the stored text.
 */
abstract class AbstractTypeConverter<T> extends TypeConverter {

   /**
    * The type name that fills the marker in every field name this converter writes or claims.
    */
   private final String _type;
   private final Class<T> _classType;

   protected AbstractTypeConverter(String type, Class<T> classType) {
      _type = type;
      _classType = classType;
   }

   protected abstract T readImpl(IndexableField field) throws PandoraException;

   protected void writeImpl(T value, String property, Document to) throws PandoraException {
      String fieldName = getIndexField(property);
      // Example: "Marie Curie" on property "name" gives the key "marie curie" for terms and
      // sorting, while "Marie Curie" is stored for read.
      String text = value.toString();
      String keyword = text.toLowerCase();
      to.add(new StringField(fieldName, keyword, Field.Store.NO));
      to.add(SortHelper.createStringDocValueField(fieldName, keyword));
      to.add(new StoredField(fieldName, text));
   }

   protected Query createFilterImpl(PandoraFilter.Simple parameters) throws PandoraException {
      return FilterHelper.createSimpleQuery(getIndexField(parameters.getProperty()), String.class, parameters);
   }

   protected SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
      return new SortField[] { SortHelper.createStringSortField(getIndexField(property), reverse, emptyFirst) };
   }

   /**
    * When true, a Contains whose value is an array becomes one terms query over createFilterTerm of
    * each element.
    */
   protected boolean isFilterTermsSupported() {
      return false;
   }

   /**
    * Used only by the array Contains path in createFilter; the default term is the value's
    * toString.
    */
   protected BytesRef createFilterTerm(T value) {
      return new BytesRef(value.toString());
   }

   @Override
   public String getType() {
      return _type;
   }

   @Override
   public Class<T> getClassType() {
      return _classType;
   }

   @Override
   public boolean isApplicable(Object obj) {
      return _classType.isInstance(obj);
   }

   @Override
   public boolean isApplicable(Class type) {
      return _classType.isAssignableFrom(type);
   }

   @Override
   public boolean isApplicable(String field) {
      // Matches when the marker appears anywhere in the name, so "born[int]" belongs to the
      // converter whose type is "int".
      return field.contains(TYPE_START + _type + TYPE_END);
   }

   @Override
   public String getProperty(String field) {
      // Cuts at the first TYPE_START, so "born[int]" gives "born"; a name without it throws
      // StringIndexOutOfBoundsException.
      return field.substring(0, field.indexOf(TYPE_START));
   }

   @Override
   String getIndexField(String property) {
      return property + TYPE_START + _type + TYPE_END;
   }

   @Override
   public void write(Object value, String property, Document to) throws PandoraException {
      assertValidPropertyName(property);
      // The cast throws ClassCastException for a value of another class, before any field is
      // added.
      writeImpl(_classType.cast(value), property, to);
   }

   /**
    * Reads the first stored field, or gives null when there is none.
    */
   @Override
   public Object read(List<IndexableField> fields) throws PandoraException {
      for (IndexableField field : fields) {
         // The default write and the numeric writes add unstored fields beside the stored one, and
         // this check skips them; when there are several stored values, only the first is read.
         if (field.fieldType().stored()) {
            return readImpl(field);
         }
      }
      return null;
   }

   @Override
   public Object read(List<IndexableField> fields, String property) throws PandoraException {
      // Only fields with exactly this index field name count, so the same property written under
      // another type is ignored.
      String fieldName = getIndexField(property);
      List<IndexableField> propertyFields = new ArrayList<>();
      for (IndexableField field : fields) {
         if (field.name().equals(fieldName)) {
            propertyFields.add(field);
         }
      }
      return read(propertyFields);
   }

   @Override
   public Query createFilter(PandoraFilter.Simple simple) throws PandoraException {
      Object value = simple.getValueAsObject();
      // All four conditions are needed; otherwise, even for an array, the whole filter goes to
      // createFilterImpl.
      if (simple instanceof PandoraFilter.Contains && value != null && value.getClass().isArray() && isFilterTermsSupported()) {
         String field = getIndexField(simple.getProperty());
         List<Term> terms = new ArrayList<>();
         for (int i = 0; i < Array.getLength(value); ++i) {
            // Each element is cast to the class type, so a wrong element throws
            // ClassCastException; an empty array yields an empty term list.
            terms.add(new Term(field, createFilterTerm(_classType.cast(Array.get(value, i)))));
         }
         return FilterHelper.createTermsQuery(terms);
      }
      return createFilterImpl(simple);
   }

   @Override
   public SortField[] getSortFields(String property, boolean reverse, boolean emptyFirst) {
      return getSortFieldsImpl(property, reverse, emptyFirst);
   }

}
