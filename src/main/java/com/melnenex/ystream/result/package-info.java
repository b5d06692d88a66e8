/**
 * Marks the whole result package public, with a description string.
 */
@Public(desc = "'next()' return default value.")
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
