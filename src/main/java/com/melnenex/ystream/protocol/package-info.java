/**
 * Marks the whole protocol package with the Internal annotation.
 */
@Internal
package com.melnenex.ystream.protocol;

import com.melnenex.ystream.annotate.Internal;
