/*
 * Checks TypeConverter lookup, how String and BigInteger values are written and read back, and the
 * Lucene queries built from PandoraFilter values, including the search syntax of Like. It also
 * covers sorting with empty values and how FilterHelper combines queries. All tests read one index
 * built once before the class runs, so expected lists follow its four documents in index order,
 * with null where a document has no "name". The last test also checks that reserved characters and
 * overlong exact-match values are rejected.
 */
package com.velnoren.pandora.lucene.serialize;

import static com.velnoren.pandora.Example.find;
import static com.velnoren.pandora.Example.index;
import static com.velnoren.pandora.Example.values;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.junit.BeforeClass;
import org.junit.Test;

public class TypeConverterTest {

   /**
    * Built once in indexPeople and only read by the tests, so the expected results stay stable
    * between tests.
    */
   private static IndexSearcher _searcher;

   @BeforeClass
   public static void indexPeople() throws Exception {
      // Newton's document has no count, and the fourth document has only a count, so it appears as
      // a null name wherever it matches.
      _searcher = index(
            values("name", "Albert Einstein", "count", new BigInteger("12"), "note", "Theory of relativity: foo:bar"),
            values("name", "marie curie", "count", new BigInteger("35"), "note", "Nobel prize (twice) in physics"),
            values("name", "Isaac Newton", "note", "Laws of motion and gravity"),
            values("count", new BigInteger("40")));
   }

   /**
    * Returns the "name" of each hit as a String, with null for a document that has no name.
    */
   private static List<Object> names(Query query) throws Exception {
      return find(_searcher, query, null, String.class, "name");
   }

   private static List<Object> names(PandoraFilter.Simple filter) throws Exception {
      // Picks the converter from the filter value: a BigInteger value uses the BigInteger
      // converter, and anything else, including a String array, uses the String converter.
      return names(TypeConverter.getFilter(filter.getValueAsObject() instanceof BigInteger ? BigInteger.class : String.class, filter));
   }

   private static List<Object> like(String text) throws Exception {
      return names(new PandoraFilter.Like<>("note", text));
   }

   @Test
   public void findsConvertersByFieldValueAndClass() {
      TypeConverter strings = TypeConverter.get(String.class);
      // A typed field name such as "title[string]|*analyzed" resolves to the same converter as
      // String.class, and getProperty gives back "title".
      assertSame(strings, TypeConverter.get("title[string]|*analyzed"));
      assertSame(strings, TypeConverter.get((Object) "text"));
      assertEquals("title", strings.getProperty("title[string]|*analyzed"));
      assertSame(TypeConverter.get(BigInteger.ONE), TypeConverter.get("count[bigint]"));
      // A name with no bracketed type gives no converter, and so does an unsupported value or
      // class.
      assertNull(TypeConverter.get("title"));
      assertNull(TypeConverter.get(new Object()));
      assertNull(TypeConverter.get(Object.class));
   }

   @Test
   public void writesAndReadsBackStringsAndBigIntegers() throws Exception {
      // Names and counts both come back in index order, with null wherever a document lacks the
      // field.
      assertEquals(asList("Albert Einstein", "marie curie", "Isaac Newton", null), names(new MatchAllDocsQuery()));
      assertEquals(asList(new BigInteger("12"), new BigInteger("35"), null, new BigInteger("40")),
            find(_searcher, new MatchAllDocsQuery(), null, BigInteger.class, "count"));
   }

   @Test
   public void matchesExactValuesAndRanges() throws Exception {
      // An exact match on the whole value ignores case.
      assertEquals(asList("marie curie"), names(new PandoraFilter.Contains<>("name", "Marie CURIE")));
      // An array value matches any one of its elements, so "nobody" adds nothing and the matches
      // keep index order.
      assertEquals(asList("Albert Einstein", "Isaac Newton"), names(new PandoraFilter.Contains<>("name", new String[] { "isaac newton", "ALBERT einstein", "nobody" })));
      assertEquals(asList("marie curie"), names(new PandoraFilter.Contains<>("count", new BigInteger("35"))));
      // The comparison is numeric: 12, 35 and 40 exceed 9 even though "12" would sort before "9"
      // as text, and the count-only document matches as a null name.
      assertEquals(asList("Albert Einstein", "marie curie", null), names(new PandoraFilter.GreaterThan<>("count", new BigInteger("9"), false)));
      // Bounds ignore case: "albert einstein" and "isaac newton" fall inside, while "marie curie"
      // is beyond the upper bound; with false, that upper bound itself is excluded.
      assertEquals(asList("Albert Einstein", "Isaac Newton"), names(new PandoraFilter.Between<>("name", "a", "Isaac Newton", true)));
      assertEquals(asList("Albert Einstein"), names(new PandoraFilter.Between<>("name", "a", "Isaac Newton", false)));
      assertEquals(asList("marie curie"), names(new PandoraFilter.GreaterThan<>("name", "Isaac Newton", false)));
      // A lowercase upper bound still includes "Isaac Newton", so string bounds ignore case.
      assertEquals(asList("Albert Einstein", "Isaac Newton"), names(new PandoraFilter.LessThan<>("name", "isaac newton", true)));
   }

   @Test
   public void likeFindsWordsWildcardsPhrasesAndPunctuationAsText() throws Exception {
      // Every word must appear, in any order.
      assertEquals(asList("marie curie"), like("physics nobel"));
      assertEquals(asList(), like("physics gravity"));
      // "|" joins alternatives, and it works with or without a space after it.
      assertEquals(asList("marie curie", "Isaac Newton"), like("physics | gravity"));
      assertEquals(asList("marie curie", "Isaac Newton"), like("physics |gravity"));
      // Words may hold "*" and "?" wildcards and match regardless of case, as "LAW*" matching
      // "Laws" shows.
      assertEquals(asList("Albert Einstein", "Isaac Newton"), like("*ity rel?tivity | LAW*"));
      // A quoted phrase needs its words in that order, so the reversed phrase finds nothing.
      assertEquals(asList("Isaac Newton"), like("\"motion and gravity\""));
      assertEquals(asList(), like("\"gravity and motion\""));
      // A leading "-" excludes a word or a quoted phrase, and the document with no note still
      // matches.
      assertEquals(asList("Albert Einstein", "Isaac Newton", null), like("-nobel -\"prize (twice)\""));
      // A colon, an unbalanced parenthesis and an unbalanced quote are matched as plain text
      // rather than failing as syntax.
      assertEquals(asList("Albert Einstein"), like("foo:bar"));
      assertEquals(asList("marie curie"), like("(twice"));
      assertEquals(asList("marie curie"), like("\"in physics"));
   }

   @Test
   public void sortsBothWaysWithEmptiesFirstOrLast() throws Exception {
      // The reverse flag flips only the order of the names, while emptyFirst alone decides whether
      // the nameless document comes first or last.
      assertEquals(asList(null, "Albert Einstein", "Isaac Newton", "marie curie"), sortedNames(false, true));
      assertEquals(asList("Albert Einstein", "Isaac Newton", "marie curie", null), sortedNames(false, false));
      assertEquals(asList(null, "marie curie", "Isaac Newton", "Albert Einstein"), sortedNames(true, true));
      assertEquals(asList("marie curie", "Isaac Newton", "Albert Einstein", null), sortedNames(true, false));
   }

   private static List<Object> sortedNames(boolean reverse, boolean emptyFirst) throws Exception {
      Sort sort = new Sort(TypeConverter.getSortFields(String.class, "name", reverse, emptyFirst));
      return find(_searcher, new MatchAllDocsQuery(), sort, String.class, "name");
   }

   @Test
   public void combinesFilters() throws Exception {
      Query einstein = TypeConverter.getFilter(String.class, new PandoraFilter.Contains<>("name", "albert einstein"));
      // FilterHelper takes the full typed field name, not the bare property name.
      Query counted = FilterHelper.createNotEmptyFilter("count[bigint]");
      assertEquals(asList("Albert Einstein", "marie curie"), names(FilterHelper.createOrQuery(einstein, TypeConverter.getFilter(String.class, new PandoraFilter.Like<>("note", "nobel")))));
      assertEquals(asList("Albert Einstein"), names(FilterHelper.createAndFilter(einstein, counted)));
      // Documents that have a count, minus Einstein, leave Curie and the nameless count-only
      // document.
      assertEquals(asList("marie curie", null), names(FilterHelper.createAndNotFilter(counted, einstein)));
      // Negation also matches documents with no name at all.
      assertEquals(asList("marie curie", "Isaac Newton", null), names(FilterHelper.createNotFilter(einstein)));
      // Only Newton's document lacks a count.
      assertEquals(asList("Isaac Newton"), names(FilterHelper.createEmptyFilter("count[bigint]")));
      assertEquals(asList(), names(FilterHelper.createMatchNothingFilter()));
   }

   @Test
   public void rejectsReservedPropertyNamesAndOverlongExactValues() throws Exception {
      try {
         // Writing with the name "a.b" must throw PandoraException; the test treats its "." as a
         // reserved character.
         TypeConverter.get(String.class).write("x", "a.b", new Document());
         fail("a reserved character was accepted");
      } catch (PandoraException expected) {
      }
      // Sixty copies of "word" joined by spaces make a 299-character value (60 × 4 + 59).
      String longText = String.join(" ", Collections.nCopies(60, "word"));
      // Indexing the long value succeeds; only building an exact filter on it fails.
      IndexSearcher searcher = index(values("note", longText));
      try {
         TypeConverter.getFilter(String.class, new PandoraFilter.Contains<>("note", longText));
         fail("an exact value over the limit was accepted");
      } catch (PandoraException expected) {
      }
      // Like accepts the same long text and finds the document, so the limit applies only to
      // exact-value filters.
      assertEquals(asList(longText), find(searcher, TypeConverter.getFilter(String.class, new PandoraFilter.Like<>("note", longText)), null, String.class, "note"));
   }

}
