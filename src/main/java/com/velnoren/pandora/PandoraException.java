package com.velnoren.pandora;

/**
 * Checked exception for failures in reading, writing or querying property values.
 */
public class PandoraException extends Exception {

   public PandoraException(String message) {
      super(message);
   }

   public PandoraException(String message, Throwable cause) {
      super(message, cause);
   }

}
