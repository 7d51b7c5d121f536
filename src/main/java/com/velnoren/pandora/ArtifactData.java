package com.velnoren.pandora;

/**
 * A reference to an artifact by its type and id. Its text form is "type:id"; the id may hold
 * colons, the type may not.
 */
public class ArtifactData {

   private final String _type;
   private final String _id;

   public ArtifactData(String type, String id) {
      _type = type;
      _id = id;
   }

   public String getType() {
      return _type;
   }

   public String getId() {
      return _id;
   }

   public static ArtifactData valueOf(String text) {
      int colon = text.indexOf(':');
      return new ArtifactData(text.substring(0, colon), text.substring(colon + 1));
   }

   @Override
   public String toString() {
      return _type + ":" + _id;
   }

}
