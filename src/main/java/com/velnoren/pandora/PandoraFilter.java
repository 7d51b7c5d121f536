package com.velnoren.pandora;

/**
 * The filter model: each filter names a property and the value that the property is tested
 * against.
 */
public abstract class PandoraFilter<T> {

   /**
    * A filter on one property. A Contains whose value is an array matches any of its elements.
    */
   public abstract static class Simple<T> extends PandoraFilter<T> {

      private final String _property;
      private final T _value;

      protected Simple(String property, T value) {
         _property = property;
         _value = value;
      }

      public String getProperty() {
         return _property;
      }

      public T getValue() {
         return _value;
      }

      public Object getValueAsObject() {
         return _value;
      }

      @Override
      public String toString() {
         return getClass().getSimpleName() + " " + _property + " " + _value;
      }
   }

   /**
    * Exact match.
    */
   public static class Contains<T> extends Simple<T> {
      public Contains(String property, T value) {
         super(property, value);
      }
   }

   /**
    * Text search: words, * and ? wildcards, | for OR, quotes for a phrase and a leading - for NOT.
    */
   public static class Like<T> extends Simple<T> {
      public Like(String property, T value) {
         super(property, value);
      }
   }

   /**
    * A filter with bounds, where 'including' applies to each bound.
    */
   public abstract static class Range<T> extends Simple<T> {

      private final boolean _including;

      protected Range(String property, T value, boolean including) {
         super(property, value);
         _including = including;
      }

      public boolean isIncluding() {
         return _including;
      }
   }

   /**
    * Range from the value to another. A null bound leaves that end open.
    */
   public static class Between<T> extends Range<T> {

      private final T _to;

      public Between(String property, T from, T to, boolean including) {
         super(property, from, including);
         _to = to;
      }

      public T getFrom() {
         return getValue();
      }

      public T getTo() {
         return _to;
      }

      @Override
      public String toString() {
         return super.toString() + " " + _to;
      }
   }

   public static class GreaterThan<T> extends Range<T> {
      public GreaterThan(String property, T value, boolean including) {
         super(property, value, including);
      }
   }

   public static class LessThan<T> extends Range<T> {
      public LessThan(String property, T value, boolean including) {
         super(property, value, including);
      }
   }

}
