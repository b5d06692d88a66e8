/**
 * Marks the metadata package as public API with a description.
 */
@Public(desc = "Describe the metadata information necessary to provide users with and deserialize the data.")
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;
