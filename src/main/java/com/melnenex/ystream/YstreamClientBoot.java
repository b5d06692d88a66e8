package com.melnenex.ystream;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.exception.YstreamException;
import com.melnenex.ystream.result.Position;

import java.nio.charset.Charset;

@Public(desc = "Through this class, you can get Ystream instances to read YashanDB logic logs.")
public interface YstreamClientBoot<T> extends AutoCloseable {
    /**
     * Each call returns a new, unopened client.
     */
    static <T> YstreamClientBoot<T> getClient() {
        return DefaultYstreamClientBoot.getInstance();
    }

    /**
     * Open the Listener.
     *
     * @param ystreamConfig Config.
     * @throws YstreamException open failed
     */
    void open(YstreamConfig<T> ystreamConfig) throws YstreamException;

    /**
     * Obtain an object.
     *
     * @return null, timeout. not null, Object
     * @throws YstreamException     YashanDb exception.
     * @throws InterruptedException next interrupted.
     */
    T next() throws YstreamException, InterruptedException;

    /**
     * Sets the position applied by YashanDb.
     *
     * @param appliedPosition applied position.
     */
    void setAppliedPosition(Position appliedPosition);

    /**
     * Obtain the character set. When the next interface is executed, the character set is obtained.
     *
     * @return charset.
     */
    Charset getCharset();

    /**
     * Obtain the national character set. When the next interface is executed, the national character set is obtained.
     *
     * @return national charset.
     */
    Charset getNationalCharset();

    /**
     * Shutting down the instance. You are advised to set appliedPosition before closing.
     */
    @Override
    void close();
}
