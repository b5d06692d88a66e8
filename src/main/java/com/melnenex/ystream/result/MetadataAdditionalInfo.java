/*
 * Common return type for parsed extra metadata; each result reports which kind it is.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

@Public
public interface MetadataAdditionalInfo {

    MetadataAdditionalInfoType getType();
}
