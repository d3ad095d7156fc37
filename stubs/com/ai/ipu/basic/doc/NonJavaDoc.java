// Stand-in for the IPU basic library (com.ai.ipu.basic), which can't be had here:
// only the members that this project calls.
package com.ai.ipu.basic.doc;

/**
 * Marker of classes left out of the Javadoc
 */
public @interface NonJavaDoc {
}
