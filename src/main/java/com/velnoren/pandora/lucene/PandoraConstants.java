package com.velnoren.pandora.lucene;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.util.CharArraySet;

/**
 * Settings shared by the index writers and the query builders.
 */
public class PandoraConstants {

   private static final int EXACT_MATCH_STRING_LIMIT = 256;
   /**
    * Documents are indexed and LIKE queries parsed with this analyzer. It keeps stop words, so a
    * query made only of them still finds its text.
    */
   private static final Analyzer TEXT_ANALYZER = new StandardAnalyzer(CharArraySet.EMPTY_SET);

   protected PandoraConstants() {
   }

   /**
    * Exact-match keys are cut to this many characters.
    */
   public static int getExactMatchStringLimit() {
      return EXACT_MATCH_STRING_LIMIT;
   }

   public static Analyzer getTextAnalyzer() {
      return TEXT_ANALYZER;
   }

}
