package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import java.math.BigInteger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;

/**
 * Converter for BigInteger properties. Each value is written four ways: a lower-cased exact-match
 * key, a zero-padded sort value, the stored decimal text and a tokenized field for LIKE queries.
 */
class BigIntegerConverter extends AbstractTypeConverter<BigInteger> {
   
   protected static final String ANALYZED_COLUMN = "*analyzed";

   private FieldType _analyzedType;

   /**
    * Create a new converter for BigIntegers.
    */
   
   public BigIntegerConverter() {
      super("bigint", BigInteger.class);
   }
   
   @Override
   protected void writeImpl(BigInteger value, String property, Document to) throws PandoraException {
      String paddedValue = padValue(value);    
      String fieldName = getIndexField(property);
      
      // Indexing field set so search results are normalized to lower case, but values are stored with case intact
      String keyword = StringConverter.limit(value + "").toLowerCase();
      StringField indexField = new StringField(fieldName, keyword, Field.Store.NO);
      to.add(indexField);

      // Sorting is done on a zero-padded copy of the value
      to.add(SortHelper.createStringDocValueField(fieldName, paddedValue));
      
      // Store original value
      StoredField storeField = new StoredField(fieldName, value + "");
      to.add(storeField);

      // Create tokenized field
      Field analyzedField = new Field(getAnalyzedField(property), value + "", getAnalyzedFieldType());
      to.add(analyzedField);
   }

   @Override
   protected BigInteger readImpl(IndexableField field) throws PandoraException {
      // Parses the stored unpadded decimal text. Text that is not a valid integer makes this throw
      // NumberFormatException.
      return new BigInteger(field.stringValue());
   }

   /**
    * Zero-padding to 256 digits lets a string sort put values in numeric order. For example, 42
    * becomes 254 zeros followed by "42". A negative value is "-" and the padded 10^256 + value, so
    * it sorts below zero and -2 below -1. Values longer than 256 digits are not padded or cut.
    */
   static String padValue(BigInteger value) {
      return value.signum() < 0 ? "-" + String.format("%0256d", BigInteger.TEN.pow(256).add(value)) : String.format("%0256d", value);
   }

   private String getAnalyzedField(String property) {
      StringBuilder builder = new StringBuilder(getIndexField(property));
      builder.append(SEPARATOR);
      builder.append(ANALYZED_COLUMN);
      return builder.toString();
   }
   
   private FieldType getAnalyzedFieldType() {
      // Built on first use and frozen, so every Field created later shares one settings object
      // that cannot be changed.
      if (_analyzedType == null) {
         _analyzedType = new FieldType();
         _analyzedType.setStored(false);
         _analyzedType.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
         _analyzedType.setTokenized(true);
         _analyzedType.setStoreTermVectors(true);
         _analyzedType.setStoreTermVectorPositions(true);
         _analyzedType.setStoreTermVectorOffsets(true);
         _analyzedType.freeze();
      }
      return _analyzedType;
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
         // The length check applies only to exact-match filters, because the index key was cut to
         // the same limit. LIKE queries on the analyzed field have no limit.
         StringConverter.checkLimit(parameters, "BigIntegers");
         return FilterHelper.createSimpleQuery(field, getClassType(), parameters);
      }
   }
   
   @Override
   protected SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
      return new SortField[] { SortHelper.createStringSortField(getIndexField(property), reverse, emptyFirst) };
   }
   
}
