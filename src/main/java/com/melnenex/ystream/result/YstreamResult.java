/*
 * Marker interface with no methods; YstreamLcrInterface extends it, so every change record shares
 * this type.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

@Public
public interface YstreamResult {
}
