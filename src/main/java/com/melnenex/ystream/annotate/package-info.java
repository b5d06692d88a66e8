/**
 * Applies the Public marker to this annotation package itself.
 */
@Public
package com.melnenex.ystream.annotate;
