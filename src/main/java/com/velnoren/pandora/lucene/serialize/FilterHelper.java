package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.lucene.PandoraConstants;
import com.velnoren.pandora.lucene.analysis.PunctuationQueryHelper;

import java.math.BigInteger;
import java.util.List;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.TermsQuery;
import org.apache.lucene.queryparser.flexible.core.QueryNodeException;
import org.apache.lucene.queryparser.flexible.standard.StandardQueryParser;
import org.apache.lucene.queryparser.flexible.standard.config.StandardQueryConfigHandler.Operator;
import org.apache.lucene.queryparser.simple.SimpleQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BooleanQuery.Builder;
import org.apache.lucene.search.DocValuesRewriteMethod;
import org.apache.lucene.search.FieldValueQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;

/**
 * Static factories that turn PandoraFilter values into Lucene queries.
 */
public class FilterHelper {

   /**
    * Protected so the class is used through its static methods, not as an instance.
    */
   protected FilterHelper() {
   }

   /**
    * Values are first converted to fieldClass with ConvertUtils, so the query kind follows the
    * field's type, not the filter value's type. This throws UnsupportedOperationException for
    * other filter kinds, and for value types that have no range mapping.
    */
   public static <T> Query createSimpleQuery(String field, Class fieldClass, PandoraFilter<T> parameters) {
      Query query = null;
      if (parameters instanceof PandoraFilter.Contains) {
         PandoraFilter.Contains<T> params = (PandoraFilter.Contains<T>) parameters;
         Object val = ConvertUtils.convert(params.getValue(), fieldClass);
         query = createContainsQuery(field, val);
      } else if (parameters instanceof PandoraFilter.Between) {
         PandoraFilter.Between<T> params = (PandoraFilter.Between<T>) parameters;
         Object valFrom = ConvertUtils.convert(params.getFrom(), fieldClass);
         Object valTo = ConvertUtils.convert(params.getTo(), fieldClass);
         query = createRangeQuery(field, valFrom, valTo, params.isIncluding());
      } else if (parameters instanceof PandoraFilter.GreaterThan) {
         PandoraFilter.GreaterThan<T> params = (PandoraFilter.GreaterThan<T>) parameters;
         Object val = ConvertUtils.convert(params.getValue(), fieldClass);
         query = createGreaterQuery(field, val, params.isIncluding());
      } else if (parameters instanceof PandoraFilter.LessThan) {
         PandoraFilter.LessThan<T> params = (PandoraFilter.LessThan<T>) parameters;
         Object val = ConvertUtils.convert(params.getValue(), fieldClass);
         query = createLessQuery(field, val, params.isIncluding());
      }

      if (query != null) {
         return query;
      }

      throw new UnsupportedOperationException("This type of filter is not supported: " + parameters.toString());
   }

   /**
    * The runtime class of the filter value picks the query kind here, because no conversion is
    * done.
    */
   public static <T> Query createSimpleQuery(String field, PandoraFilter<T> parameters) {
      Query query = null;
      if (parameters instanceof PandoraFilter.Contains) {
         PandoraFilter.Contains<T> params = (PandoraFilter.Contains<T>) parameters;
         query = createContainsQuery(field, params.getValue());
      } else if (parameters instanceof PandoraFilter.Between) {
         PandoraFilter.Between<T> params = (PandoraFilter.Between<T>) parameters;
         query = createRangeQuery(field, params.getFrom(), params.getTo(), params.isIncluding());
      } else if (parameters instanceof PandoraFilter.GreaterThan) {
         PandoraFilter.GreaterThan<T> params = (PandoraFilter.GreaterThan<T>) parameters;
         query = createGreaterQuery(field, params.getValue(), params.isIncluding());
      } else if (parameters instanceof PandoraFilter.LessThan) {
         PandoraFilter.LessThan<T> params = (PandoraFilter.LessThan<T>) parameters;
         query = createLessQuery(field, params.getValue(), params.isIncluding());
      }

      if (query != null) {
         return query;
      }

      throw new UnsupportedOperationException("This type of filter is not supported: " + parameters.toString());
   }
   
   /**
    * The class comes from 'from', or from 'to' when 'from' is null. If both are null this throws
    * NullPointerException. Both bounds must be of that class, and 'include' applies to both ends.
    */
   private static <T> Query createRangeQuery(String property, T from, T to, boolean include) {
      Class clazz = null;
      if (from != null) {
         clazz = from.getClass();
      } else {
         clazz = to.getClass();
      }

      if (clazz == String.class) {
         // Searches on string type are case-insensitive, so force lower case
         return TermRangeQuery.newStringRange(property, from == null ? null : ((String)from).toLowerCase(), to == null ? null : ((String)to).toLowerCase(), include, include);
      } else if (clazz == Integer.class) {
         return NumericRangeQuery.newIntRange(property, (Integer)from, (Integer)to, include, include);
      } else if (clazz == Double.class) {
         return NumericRangeQuery.newDoubleRange(property, (Double)from, (Double)to, include, include);
      } else if (clazz == Long.class) {
         return NumericRangeQuery.newLongRange(property, (Long)from, (Long)to, include, include);
      } else if (clazz == Float.class) {
         return NumericRangeQuery.newFloatRange(property, (Float)from, (Float)to, include, include);
      } else if (clazz == BigInteger.class) {
         // The indexed keys are unpadded text, where 10 sorts before 9, so the range runs over the
         // zero-padded sort values in the doc values instead.
         TermRangeQuery query = TermRangeQuery.newStringRange(property, from == null ? null : BigIntegerConverter.padValue((BigInteger)from), to == null ? null : BigIntegerConverter.padValue((BigInteger)to), include, include);
         query.setRewriteMethod(new DocValuesRewriteMethod());
         return query;
      }
      
      // Unlisted types give null, which createSimpleQuery turns into
      // UnsupportedOperationException.
      return null;
   }

   private static <T> Query createGreaterQuery(String property, T from, boolean include) {
      // A null upper bound leaves the range open above, in both TermRangeQuery and
      // NumericRangeQuery.
      return createRangeQuery(property, from, null, include);
   }
   
   private static <T> Query createLessQuery(String property, T to, boolean include) {
      // A null lower bound leaves the range open below.
      return createRangeQuery(property, null, to, include);
   }
   
   @SuppressWarnings("unchecked")
   private static <T> Query createContainsQuery(String property, T value) {
      // A null value throws NullPointerException here.
      if (value.getClass() == String.class) {
         // Standard string search creates tokens from value, which may or may not be what you want
         // Instead, we search on the whole field -- but ignoring case so that con matches Con and con
         return new TermQuery(new Term(property, ((String)value).toLowerCase()));
      } else {
         // For non-strings, an inclusive range from value to value acts as an exact match.
         return createRangeQuery(property, value, value, true);
      }
   }
   
   protected static Query createTermsQuery(List<Term> terms) {
      return new TermsQuery(terms);
   }
   
   /**
    * An empty array builds a BooleanQuery with no clauses, which matches no documents.
    */
   public static Query createOrQuery(Query ... queries) {
      Builder builder = new BooleanQuery.Builder();
      for (Query filter : queries) {
         builder.add(filter, Occur.SHOULD);
      }
      return builder.build();
   }
   
   /**
    * FILTER clauses must all match but add nothing to the score. An empty array matches no
    * documents.
    */
   public static Query createAndFilter(Query ... queries) {
      Builder builder = new BooleanQuery.Builder();
      for (Query filter : queries) {
         builder.add(filter, Occur.FILTER);
      }
      return builder.build();
   }
   
   public static Query createAndNotFilter(Query andQuery, Query notQuery) {
      Builder builder = new BooleanQuery.Builder();
      // MUST_NOT can only exclude documents from a positive clause, so andQuery supplies the set
      // to subtract from.
      builder.add(andQuery, Occur.FILTER);
      builder.add(notQuery, Occur.MUST_NOT);
      return builder.build();
   }
   
   public static Query createNotFilter(Query notQuery) {
      // Match-all is the positive set, because a MUST_NOT clause on its own matches nothing.
      return createAndNotFilter(new MatchAllDocsQuery(), notQuery);
   }
   
   public static Query createEmptyFilter(String field) {
      // FieldValueQuery matches documents that have doc values for the field. "Empty" therefore
      // means no doc values for that field.
      return createAndNotFilter(new MatchAllDocsQuery(), new FieldValueQuery(field));
   }
   
   public static Query createNotEmptyFilter(String field) {
      return new FieldValueQuery(field);
   }
   
   public static Query createMatchNothingFilter() {
      return new MatchNoDocsQuery();
   }

   /**
    * Use the {@link PunctuationQueryHelper} to translate punctuation characters in search terms and then run the query
    * using a {@link StandardQueryParser}.
    * 
    * @param field            text field to search
    * @param queryString      text to search for
    * @return                 Query
    * @throws PandoraException exception
    */
   public static Query createLikeQuery(String field, String queryString) throws PandoraException {
      // Punctuation is translated before the pipe rewrite and the parse, so the parser sees only
      // the translated text.
      queryString = PunctuationQueryHelper.translate(queryString);
      return createLikeQueryWithStandardParser(field, queryString);
   }

   /**
    * {@link SimpleQueryParser} does not support mulitword phrase queries without + signs everywhere. 
    * 
    * "albert einstein good physicist" gets intepreted as ("albert" OR "einstein good physicist"), which is not what we want.
    * 
    * @param field            Lucene field to search
    * @param queryString   For like queries. use *, ?, and | to indicate fuzzy, wildcard, OR
    * @return
    * @throws PandoraException
    */
   private static Query createLikeQueryWithSimpleParser(String field, String queryString) throws PandoraException {
      SimpleQueryParser parser = new SimpleQueryParser(PandoraConstants.getTextAnalyzer(), field);
      parser.setDefaultOperator(Occur.MUST);
      Query query = parser.parse(queryString);
      return query;
   }

   /**
    * Standard query parser, while clunkier, does the exact parse we want to allow. This is the updated version of the
    * @see createLikeQueryWithSimpleParser
    * @param field         Lucene field to search
    * @param queryString   For like queries. use *, ?, | to indicate fuzzy, wildcard, OR; surround in quotes for phrase search
    * @return
    * @throws PandoraException
    */
   private static Query createLikeQueryWithStandardParser(String field, String queryString) throws PandoraException {
      try {
         // This must run before parsing, because the standard parser reads OR only from "||".
         queryString = singleToDoublePipe(queryString);

         StandardQueryParser parser = new StandardQueryParser(PandoraConstants.getTextAnalyzer());
         // AND as the default means every unquoted word is required. For example, "albert
         // einstein" needs both words.
         parser.setDefaultOperator(Operator.AND);
         // Lets queries such as "*son" parse instead of failing.
         parser.setAllowLeadingWildcard(true); // Allow queries starting with a wildcard

         Query query = parser.parse(queryString, field);
         // Only the top-level BooleanQuery is rewritten. Nested groups made only of NOT clauses
         // are left as they are.
         query = fixOnlyNotClauses(query);
         
         return query;
      } catch (QueryNodeException ex) {
         // The message shows the query after the pipe rewrite, not the caller's original text.
         throw new PandoraException(String.format("Error creating Like query for field %s and query %s.", field, queryString), ex);
      }
   }
   
   /**
    * Lucene boolean queries do not support must_not-only clauses. BooleanClause.Occur.MUST_NOT means "there can be absolutely no documents matching this query, 
    * but compute a score based on remaining clauses." We want the opposite of this, which is basically to do a "match all docs" and a must_not of the supplied queries.
    *  
    */
   private static Query fixOnlyNotClauses(Query query) {
      if (query instanceof BooleanQuery) {
         BooleanQuery bool = ((BooleanQuery)query);
         boolean allNots = true;
         for (BooleanClause clause : bool) {
            if (clause.getOccur() != Occur.MUST_NOT) {
               allNots = false;
               break;
            }
         }

         // A BooleanQuery with no clauses also leaves allNots true, so it becomes a match-all
         // query.
         if (allNots) {
            Builder builder = new Builder();
            // FILTER adds the match-all set without changing scores from the copied clauses.
            builder.add(new MatchAllDocsQuery(), Occur.FILTER);
            for (BooleanClause clause : bool) {
               builder.add(clause);
            }
            query = builder.build();
         }
         
         return query;
      } else {
         return query;
      }
   }

   /**
    * Lucene Standard query parser requires double piping for OR clauses. We stick with the user friendly single pipe
    * by reformatted the query prior to parsing it.
    */
   private static String singleToDoublePipe(String text) {
      // the following replace finds one or more whitespace characters followed by a pipe that is not itself followed
      // by another pipe, and replaces them with a single space, a double pipe and a space. Examples:
      //
      // a | b -> a ||  b
      // a      |       b -> a ||        b
      // a      |b -> a || b  (the parser reads "||b" as one word, so a space follows the pipes)
      // a||b -> a||b  // no change

      text = text.replaceAll("\\s+\\|(?![\\|])", " || ");
      // A pipe with no whitespace before it, as in "a|b", is left unchanged.
      return text;
   }

}
