/**
 * Marks the whole util package with the Internal annotation.
 */
@Internal
package com.melnenex.ystream.util;

import com.melnenex.ystream.annotate.Internal;
