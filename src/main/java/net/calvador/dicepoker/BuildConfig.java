package net.calvador.dicepoker;

/**
 * Build config for the project.
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
}
