package com.zenvitor.async.digital.masbaha.utilities;

/**
 * Empty helper class; the player screen only constructs it.
 */
public class Utilities {
}
