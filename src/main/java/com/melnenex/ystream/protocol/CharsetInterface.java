/*
 * Declares a setter for the charset an implementer uses, with UTF-8 as the shared default.
 */
package com.melnenex.ystream.protocol;

import com.melnenex.ystream.annotate.Internal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * CharsetInterface
 */
@Internal
public interface CharsetInterface {
    Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    /**
     * setCharset
     *
     * @param charset charset
     */
    void setCharset(Charset charset);
}
