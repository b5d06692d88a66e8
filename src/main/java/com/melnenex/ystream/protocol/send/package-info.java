/**
 * Everything in this package is marked internal.
 */
@Internal
package com.melnenex.ystream.protocol.send;

import com.melnenex.ystream.annotate.Internal;
