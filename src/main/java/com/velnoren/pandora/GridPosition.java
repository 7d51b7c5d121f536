/*
 * Holds a row and a column and converts them to and from "row,column" text, as in "3,4".
 */
package com.velnoren.pandora;

/**
 * A cell of a grid. Its text form is "row,column".
 */
public class GridPosition {

   private final int _row;
   private final int _column;

   public GridPosition(int row, int column) {
      _row = row;
      _column = column;
   }

   public int getRow() {
      return _row;
   }

   public int getColumn() {
      return _column;
   }

   public static GridPosition valueOf(String text) {
      // parseInt rejects spaces, so "3, 4" throws NumberFormatException, and text with no comma
      // throws ArrayIndexOutOfBoundsException.
      String[] parts = text.split(",");
      return new GridPosition(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
   }

   @Override
   public String toString() {
      return _row + "," + _column;
   }

}
