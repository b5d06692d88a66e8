/**
 * Marks the whole receive packet package with the Internal annotation.
 */
@Internal
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
