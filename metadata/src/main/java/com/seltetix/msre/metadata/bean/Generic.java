/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package com.seltetix.msre.metadata.bean;

public class Generic {
}
