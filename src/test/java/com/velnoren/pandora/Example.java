/*
 * Builds an in-memory index of four people through the type converters, prints the names that each
 * kind of filter matches, then prints all names sorted by birth year. The index method writes each
 * value through the converter chosen from that value. The find method reads one property back from
 * each hit through the converter of a given class. A property missing from a map gets no fields at
 * all, which makes that document an empty when sorting.
 */
package com.velnoren.pandora;

import com.velnoren.pandora.lucene.PandoraConstants;
import com.velnoren.pandora.lucene.serialize.FilterHelper;
import com.velnoren.pandora.lucene.serialize.TypeConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.store.RAMDirectory;

/**
 * Indexes a few documents through TypeConverter in an index held in memory, runs a filter of each
 * kind and a sort, and prints what it found. The tests use its index and find methods.
 */
public class Example {

   public static void main(String[] args) throws Exception {
      IndexSearcher searcher = index(
            values("name", "Albert Einstein", "born", 1879, "note", "Relativity: a well-known theory"),
            values("name", "Marie Curie", "born", 1867, "note", "Radioactivity (two Nobel prizes)"),
            values("name", "Isaac Newton", "born", 1643, "note", "Laws of motion and gravity"),
            values("name", "Ada Lovelace", "note", "The first program"));
      // Built once because it is used on its own and inside the not filter; by its inclusive
      // bounds, 1879 and 1867 fall in and 1643 does not.
      Query born1800s = TypeConverter.getFilter(Integer.class, new PandoraFilter.Between<>("born", 1800, 1899, true));
      print(searcher, "name is 'marie curie'", TypeConverter.getFilter(String.class, new PandoraFilter.Contains<>("name", "marie curie")));
      // An array value makes the Contains match any of its names.
      print(searcher, "name is any of 'Isaac Newton', 'ada lovelace'", TypeConverter.getFilter(String.class, new PandoraFilter.Contains<>("name", new String[] { "Isaac Newton", "ada lovelace" })));
      print(searcher, "born 1800 to 1899", born1800s);
      print(searcher, "born after 1870", TypeConverter.getFilter(Integer.class, new PandoraFilter.GreaterThan<>("born", 1870, false)));
      print(searcher, "born before 1700", TypeConverter.getFilter(Integer.class, new PandoraFilter.LessThan<>("born", 1700, false)));
      print(searcher, "note like 'theory | (nobel'", TypeConverter.getFilter(String.class, new PandoraFilter.Like<>("note", "theory | (nobel")));
      // The minus in "well-known" follows a letter, so it is text rather than NOT.
      print(searcher, "note like 'relativ* well-known'", TypeConverter.getFilter(String.class, new PandoraFilter.Like<>("note", "relativ* well-known")));
      // Both minuses start a word, so both words are excluded.
      print(searcher, "note like '-motion -program'", TypeConverter.getFilter(String.class, new PandoraFilter.Like<>("note", "-motion -program")));
      // The index field is named directly, in the "property[type]" form that the int converter
      // writes for "born".
      print(searcher, "born is empty", FilterHelper.createEmptyFilter("born[int]"));
      print(searcher, "not born 1800 to 1899", FilterHelper.createNotFilter(born1800s));
      // With reverse true and emptyFirst false, the years descend and Ada Lovelace, who has no
      // born value, comes last.
      System.out.println("all, by year of birth, newest first, empties last: " + find(searcher, new MatchAllDocsQuery(),
            new Sort(TypeConverter.getSortFields(Integer.class, "born", true, false)), String.class, "name"));
   }

   public static Map<String, Object> values(Object... propertiesAndValues) {
      Map<String, Object> values = new LinkedHashMap<>();
      for (int i = 0; i < propertiesAndValues.length; i += 2) {
         // Arguments alternate name then value. An odd count throws
         // ArrayIndexOutOfBoundsException, and a repeated name keeps its first position but takes
         // the last value.
         values.put((String) propertiesAndValues[i], propertiesAndValues[i + 1]);
      }
      return values;
   }

   /**
    * Writes each map of property values as a document, through the converter of each value.
    */
   @SafeVarargs
   public static IndexSearcher index(Map<String, Object>... documents) throws Exception {
      RAMDirectory directory = new RAMDirectory();
      // Closing the writer at the end of the try commits the documents, so the reader opened below
      // sees them.
      try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(PandoraConstants.getTextAnalyzer()))) {
         for (Map<String, Object> values : documents) {
            Document document = new Document();
            for (Map.Entry<String, Object> value : values.entrySet()) {
               // No converter is called for a property absent from the map, so that document gets
               // no field for it.
               TypeConverter.get(value.getValue()).write(value.getValue(), value.getKey(), document);
            }
            writer.addDocument(document);
         }
      }
      return new IndexSearcher(DirectoryReader.open(directory));
   }

   /**
    * The values of one property in the documents that match, in the sort's order or else in the
    * order they were indexed.
    */
   public static List<Object> find(IndexSearcher searcher, Query query, Sort sort, Class type, String property) throws Exception {
      List<Object> found = new ArrayList<>();
      // Only the first 100 hits are read.
      for (ScoreDoc hit : searcher.search(query, 100, sort == null ? Sort.INDEXORDER : sort).scoreDocs) {
         // searcher.doc holds only stored fields, and read narrows them to the property's index
         // field, adding null for a document without that property.
         found.add(TypeConverter.get(type).read(searcher.doc(hit.doc).getFields(), property));
      }
      return found;
   }

   private static void print(IndexSearcher searcher, String label, Query query) throws Exception {
      System.out.println(label + ": " + find(searcher, query, null, String.class, "name"));
   }

}
