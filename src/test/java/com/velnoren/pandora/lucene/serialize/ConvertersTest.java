/*
 * Checks that TypeConverter writes values to a Lucene index and reads them back unchanged, and
 * that its filters and sort fields behave correctly for each supported value type. Each test
 * builds an index with Example.index and values, then reads field "v" back with find, in index
 * order unless a Sort is given. Numbers and dates are checked against exact, range and one-sided
 * filters and sorted both ways around a document that has no value. Text-form types are checked
 * for case-insensitive matching and ascending sort, and byte arrays and maps for storage only.
 */
package com.velnoren.pandora.lucene.serialize;

import static com.velnoren.pandora.Example.find;
import static com.velnoren.pandora.Example.index;
import static com.velnoren.pandora.Example.values;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velnoren.pandora.ArtifactData;
import com.velnoren.pandora.DateRange;
import com.velnoren.pandora.Geography;
import com.velnoren.pandora.GridPosition;
import com.velnoren.pandora.PandoraFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.junit.Test;

public class ConvertersTest {

   /**
    * Reads field "v" as the given type from every hit, in the order the searcher returns them.
    */
   private static List<Object> found(IndexSearcher searcher, Query query, Sort sort, Class type) throws Exception {
      return find(searcher, query, sort, type, "v");
   }

   /**
    * Builds a Sort on field "v" from whatever sort fields TypeConverter supplies for the type.
    */
   private static Sort sort(Class type, boolean reverse, boolean emptyFirst) {
      return new Sort(TypeConverter.getSortFields(type, "v", reverse, emptyFirst));
   }

   @Test
   public void numbersAndDatesReadBackMatchRangesAndSort() throws Exception {
      // Each row holds three values of one type in ascending order, so v[0] is the smallest and
      // v[2] the largest.
      Object[][] ascending = { { 1, 5, 10 }, { 1L, 5L, 10L }, { -1.5, 5.5, 10.5 }, { -1.5f, 5.5f, 10.5f }, { new Date(-1000), new Date(5000), new Date(10000) } };
      for (Object[] v : ascending) {
         Class type = v[0].getClass();
         // Documents go in out of order, as v[1], v[2], a document with no "v", then v[0], so an
         // unsorted read shows index order and a sorted read shows real reordering.
         IndexSearcher searcher = index(values("v", v[1]), values("v", v[2]), values("id", "empty"), values("v", v[0]));
         // The null is the document that has only "id", read back as an absent value.
         assertEquals(asList(v[1], v[2], null, v[0]), found(searcher, new MatchAllDocsQuery(), null, type));
         assertEquals(asList(v[1]), found(searcher, TypeConverter.getFilter(type, new PandoraFilter.Contains<>("v", v[1])), null, type));
         // With true, both bounds are included, so v[0] and v[1] match; they come back in index
         // order, so v[1] comes first.
         assertEquals(asList(v[1], v[0]), found(searcher, TypeConverter.getFilter(type, new PandoraFilter.Between<>("v", v[0], v[1], true)), null, type));
         // With false, v[1] itself is left out, so only the larger v[2] matches.
         assertEquals(asList(v[2]), found(searcher, TypeConverter.getFilter(type, new PandoraFilter.GreaterThan<>("v", v[1], false)), null, type));
         assertEquals(asList(v[0]), found(searcher, TypeConverter.getFilter(type, new PandoraFilter.LessThan<>("v", v[1], false)), null, type));
         // Setting emptyFirst puts the valueless document ahead of every value.
         assertEquals(asList(null, v[0], v[1], v[2]), found(searcher, new MatchAllDocsQuery(), sort(type, false, true), type));
         // Reversed with emptyFirst off, the values run from largest to smallest and the empty
         // document comes last.
         assertEquals(asList(v[2], v[1], v[0], null), found(searcher, new MatchAllDocsQuery(), sort(type, true, false), type));
      }
      IndexSearcher searcher = index(values("v", 5));
      // A Contains value given as the text "5" still matches the stored integer 5.
      assertEquals(asList(5), found(searcher, TypeConverter.getFilter(Integer.class, new PandoraFilter.Contains<>("v", "5")), null, Integer.class));
   }

   @Test
   public void textFormValuesReadBackMatchIgnoringCaseAndSort() throws Exception {
      // This instant ends the first range and starts the second, so the two ranges touch.
      Date start = new Date(1767225600000L);
      // In each pair, v[0] sorts before v[1] by this test's expectation, so an ascending sort must
      // swap the index order.
      Object[][] ascending = { { false, true }, { new DateRange(new Date(0), start), new DateRange(start, new Date(1769904000000L)) },
            { new Geography(-1.5, 2), new Geography(10, 20.25) }, { new GridPosition(1, 12), new GridPosition(3, 4) },
            { new ArtifactData("Doc", "ab:1"), new ArtifactData("Image", "7") }, { Pair.of("A", "b,c"), Pair.of("b", "") } };
      for (Object[] v : ascending) {
         Class type = v[0].getClass();
         IndexSearcher searcher = index(values("v", v[1]), values("v", v[0]));
         // Values are compared by their toString form rather than by equality.
         assertEquals(asList(v[1].toString(), v[0].toString()), texts(type, found(searcher, new MatchAllDocsQuery(), null, type)));
         // Upper-casing the text form still finds v[1], which shows that exact matching on these
         // types ignores case.
         assertEquals(asList(v[1].toString()), texts(type, found(searcher, TypeConverter.getFilter(type, new PandoraFilter.Contains<>("v", v[1].toString().toUpperCase())), null, type)));
         assertEquals(asList(v[0].toString(), v[1].toString()), texts(type, found(searcher, new MatchAllDocsQuery(), sort(type, false, false), type)));
      }
   }

   /**
    * Asserts that each value was rebuilt as the requested type before reducing it to its text
    * form.
    */
   private static List<String> texts(Class type, List<Object> values) {
      List<String> texts = new ArrayList<>();
      for (Object value : values) {
         assertTrue(type.isInstance(value));
         texts.add(value.toString());
      }
      return texts;
   }

   @Test
   public void blobsAndMapsAreOnlyStored() throws Exception {
      byte[] bytes = { 1, 2, 3 };
      Map<String, Integer> map = Collections.singletonMap("a", 1);
      // The first document stores the byte array and the second stores the map.
      IndexSearcher searcher = index(values("v", bytes), values("v", map));
      // assertArrayEquals is needed because arrays do not compare by content with equals.
      assertArrayEquals(bytes, (byte[]) found(searcher, new MatchAllDocsQuery(), null, byte[].class).get(0));
      assertEquals(map, found(searcher, new MatchAllDocsQuery(), null, Map.class).get(1));
      for (Class type : new Class[] { byte[].class, Map.class }) {
         // No sort fields come back, so these types cannot be sorted, and building a filter on
         // them must throw UnsupportedOperationException.
         assertEquals(0, TypeConverter.getSortFields(type, "v", false, false).length);
         try {
            TypeConverter.getFilter(type, new PandoraFilter.Contains<>("v", "a"));
            fail("a filter on " + type + " was accepted");
         } catch (UnsupportedOperationException expected) {
         }
      }
   }

}
