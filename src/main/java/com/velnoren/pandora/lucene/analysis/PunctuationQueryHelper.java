package com.velnoren.pandora.lucene.analysis;

import org.apache.commons.lang3.StringUtils;

/**
 * Escapes the punctuation in a LIKE value that the standard query parser would read as syntax, so
 * that it matches as text. Only the LIKE syntax stays: * and ? wildcards, | for OR, quotes for a
 * phrase and a leading - for NOT.
 */
public class PunctuationQueryHelper {

   private static final String SYNTAX = "\\+-!():^[]{}~&/<>=";

   /**
    * Protected so the class is used through its static methods, not as an instance.
    */
   protected PunctuationQueryHelper() {
   }

   public static String translate(String text) {
      // An unmatched quote would fail the parse, so the last quote is escaped when the count is odd.
      int unmatchedQuote = StringUtils.countMatches(text, '"') % 2 == 1 ? text.lastIndexOf('"') : -1;
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         // A minus that starts a word is NOT. Elsewhere, as in "well-known", it is text.
         boolean not = c == '-' && (i == 0 || Character.isWhitespace(text.charAt(i - 1)))
               && i + 1 < text.length() && !Character.isWhitespace(text.charAt(i + 1));
         if ((SYNTAX.indexOf(c) >= 0 && !not) || i == unmatchedQuote) {
            builder.append('\\');
         }
         builder.append(c);
      }
      return builder.toString();
   }

}
