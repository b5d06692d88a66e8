/**
 * Marks the configuration package with the Public annotation and a description.
 */
@Public(desc = "Describes the Ystream configuration.")
package com.melnenex.ystream.conf;

import com.melnenex.ystream.annotate.Public;
