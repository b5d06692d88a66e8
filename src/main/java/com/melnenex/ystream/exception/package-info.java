/**
 * Applies the Public annotation to the whole exception package.
 */
@Public
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;
