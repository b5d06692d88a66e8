/**
 * Marks the deserializer package with the Public annotation and a description.
 */
@Public(desc = "The type of data returned by 'next()' is determined by this package.")
package com.melnenex.ystream.deserializer;

import com.melnenex.ystream.annotate.Public;
