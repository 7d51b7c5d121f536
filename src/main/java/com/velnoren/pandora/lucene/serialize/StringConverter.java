/*
 * Maps a String property onto four Lucene fields and back, and turns filters on that property into
 * queries. Writing puts a lowercased, length-limited keyword in the exact-match field, the same
 * keyword as sort doc values, the original text as a stored field, and the text again in a
 * separate tokenized field. Exact filters query the keyword field, Like filters query the
 * tokenized one, and reads return the stored original.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.lucene.PandoraConstants;

import java.lang.reflect.Array;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.BytesRef;

class StringConverter extends AbstractTypeConverter<String> {

   /**
    * Its "*" is TypeConverter's NOT_STORED mark, so TypeConverter.isStored reports any analyzed
    * field name built from it as unstored.
    */
   protected static final String ANALYZED_COLUMN = "*analyzed";

   /**
    * Built on first use by getAnalyzedFieldType and then shared by every analyzed field this
    * converter writes.
    */
   private FieldType _analyzedType;
   
   /**
    * Create a new converter for Strings.
    */
   
   public StringConverter() {
      super("string", String.class);
   }
   
   @Override
   protected void writeImpl(String value, String property, Document to) {
      String fieldName = getIndexField(property);
      
      // Indexing field set so search results are normalized to lower case, but values are stored with case intact
      String keyword = limit(value).toLowerCase();
      // The keyword is cut to the exact-match limit before lowercasing: if the limit were 5,
      // "Hello World" would be indexed as "hello". This is why createFilterImpl rejects longer
      // exact-match parameters.
      StringField indexField = new StringField(fieldName, keyword, Field.Store.NO);
      to.add(indexField);

      // Sorting is also done on a normalized field so that sort order is case-insensitive
      to.add(SortHelper.createStringDocValueField(fieldName, keyword));
      
      // Store original case
      StoredField storeField = new StoredField(fieldName, value);
      // The stored copy keeps full length and case, and it is what readImpl returns.
      to.add(storeField);

      // Create case intact tokenized field
      Field analyzedField = new Field(getAnalyzedField(property), value, getAnalyzedFieldType());
      // The analyzed field's name is the index field plus the separator and "*analyzed", so its
      // tokens stay apart from the exact keyword terms.
      to.add(analyzedField);
   }

   @Override
   protected String readImpl(IndexableField field) throws PandoraException {
      return field.stringValue();
   }

   private String getAnalyzedField(String property) {
      StringBuilder builder = new StringBuilder(getIndexField(property));
      builder.append(SEPARATOR);
      builder.append(ANALYZED_COLUMN);
      return builder.toString();
   }

   private FieldType getAnalyzedFieldType() {
      if (_analyzedType == null) {
         _analyzedType = new FieldType();
         _analyzedType.setStored(false);
         _analyzedType.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
         _analyzedType.setTokenized(true);
         _analyzedType.setStoreTermVectors(true);
         _analyzedType.setStoreTermVectorPositions(true);
         _analyzedType.setStoreTermVectorOffsets(true);
         // Freezing makes Lucene reject later setter calls, so the shared type cannot change after
         // the first field has used it.
         _analyzedType.freeze();
      }
      return _analyzedType;
   }

   @Override
   public SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
      // Sorting reads the keyword doc values, so the order ignores case and only the first
      // limit-many characters count.
      return new SortField[] { SortHelper.createStringSortField(getIndexField(property), reverse, emptyFirst) };
   }

   @Override
   protected Query createFilterImpl(PandoraFilter.Simple parameters) throws PandoraException {
      if (parameters instanceof PandoraFilter.Like) {
         String field =  getAnalyzedField(parameters.getProperty());
         PandoraFilter.Like<String> params = (PandoraFilter.Like<String>)parameters;
         return FilterHelper.createLikeQuery(field, params.getValue());
      }
      else {
         String field = getIndexField(parameters.getProperty());
         // Checked before querying because the indexed keyword is truncated, so an exact value
         // longer than the limit could never match.
         checkLimit(parameters, "Strings");
         return FilterHelper.createSimpleQuery(field, getClassType(), parameters);
      }
   }
   
   @Override
   protected boolean isFilterTermsSupported() {
      return true;
   }
   
   @Override
   protected BytesRef createFilterTerm(String value) {
      // Lowercased to match the keyword terms that writeImpl indexes.
      return new BytesRef(value.toLowerCase());
   }
   
   /**
    * A null value passes. An array, including a primitive one read through reflection, fails on
    * its first element over the limit, and the exception names the given type.
    */
   static void checkLimit(PandoraFilter.Simple parameters, String type) throws PandoraException {
      boolean valid = true;
      Object value = parameters.getValueAsObject();
      if (value != null) {
         if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); ++i) {
               Object o = Array.get(value, i);
               if (!meetsLimit(o)) {
                  valid = false;
                  break;
               }
            }
         }
         else {
            valid = meetsLimit(value);
         }
      }
      if (!valid) {
         throw new PandoraException(String.format("Exact match queries on " + type + " are limited to %s characters. Shorten your parameters or use a LIKE query instead.", PandoraConstants.getExactMatchStringLimit()));
      }
   }
   
   static boolean meetsLimit(Object obj) {
      // Length is taken from toString, so for a number it counts every character, including a
      // minus sign.
      return obj.toString().length() <= PandoraConstants.getExactMatchStringLimit();
   }
   
   static String limit(String value) {
      if (value.length() > PandoraConstants.getExactMatchStringLimit()) {
         value = value.substring(0, PandoraConstants.getExactMatchStringLimit());
      }
      return value;
   }

}
