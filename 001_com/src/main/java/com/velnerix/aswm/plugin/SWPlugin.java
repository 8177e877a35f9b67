/*
 * Empty class with no fields or methods.
 */
package com.velnerix.aswm.plugin;

public class SWPlugin {
}
