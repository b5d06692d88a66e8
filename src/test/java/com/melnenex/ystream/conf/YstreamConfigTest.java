/*
 * Checks what YstreamConfig.Builder.build rejects and what it fills in. complete() gives a builder
 * that passes. Each rejection test changes one setting through assertRejected, and build must then
 * throw YstreamIllegalArgumentException with a message holding the given fragment. The other tests
 * build the config and read the values back.
 */
package com.melnenex.ystream.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnenex.ystream.deserializer.DefaultDeserializer;
import com.melnenex.ystream.exception.YstreamIllegalArgumentException;
import com.melnenex.ystream.result.Position;
import com.melnenex.ystream.result.YstreamLcrInterface;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class YstreamConfigTest {
    /**
     * Host, port, user, password, server name and deserializer are all set here, so a failure in
     * assertRejected comes from the one change a test applies.
     */
    private static YstreamConfig.Builder<YstreamLcrInterface> complete() {
        return YstreamConfig.<YstreamLcrInterface>builder()
                .setHost("127.0.0.1")
                .setPort("15432")
                .setUser("u")
                .setPassword("p")
                .setServerName("SRV")
                .setDeserializer(new DefaultDeserializer());
    }

    private static void assertRejected(String message, Consumer<YstreamConfig.Builder<YstreamLcrInterface>> change) {
        YstreamConfig.Builder<YstreamLcrInterface> builder = complete();
        change.accept(builder);
        // The match uses contains, so the fragment may be part of a longer message, and the whole
        // actual message is shown when it does not match.
        String actual = assertThrows(YstreamIllegalArgumentException.class, builder::build).getMessage();
        assertTrue(actual.contains(message), actual);
    }

    @Test
    void requiredFieldsMustBeSet() {
        assertRejected("host cannot be null!", b -> b.setHost(null));
        assertRejected("user cannot be null!", b -> b.setUser(null));
        assertRejected("password cannot be null!", b -> b.setPassword(null));
        // A null server name is reported under the name connectName.
        assertRejected("connectName cannot be null!", b -> b.setServerName(null));
        assertRejected("deserializer cannot be null!", b -> b.setDeserializer(null));
    }

    @Test
    void portMustBeANumberFrom0To65535() {
        assertRejected("should be a number", b -> b.setPort("abc"));
        // 65536 and -1 lie just outside 0 to 65535. The last line shows that 65535 itself is
        // accepted and kept as the same string.
        assertRejected("port error 65536.", b -> b.setPort("65536"));
        assertRejected("port error -1.", b -> b.setPort("-1"));
        assertEquals("65535", complete().setPort("65535").build().getPort());
    }

    @Test
    void serverNameHoldsAtMost64Utf8Bytes() {
        // 32 copies of é, 2 bytes each in UTF-8, make 64 bytes and pass; one more "x" makes 65
        // bytes and fails.
        String max = new String(new char[32]).replace('\0', 'é');
        assertEquals(max, complete().setServerName(max).build().getServerName());
        assertRejected("String length overflow", b -> b.setServerName(max + "x"));
    }

    @Test
    void sizesAndTimeoutsMustBeAtLeastOne() {
        assertRejected("queueSize should not be less than 1!", b -> b.setQueueSize(0));
        // A zero client response timeout is reported as backPressureTimeout.
        assertRejected("backPressureTimeout should not be less than 1!", b -> b.setClientResponseTimeout(0));
    }

    @Test
    void recoverNeedsARecoverPosition() {
        assertRejected("recoverPosition cannot be null!", b -> b.setStartMode(StartMode.RECOVER));
        assertEquals(Position.POSITION_UNSET, complete().setStartMode(StartMode.RECOVER)
                .setRecoverPosition(Position.POSITION_UNSET).build().getRecoverPosition());
    }

    @Test
    void unsetFieldsGetDefaults() {
        // A recover position is given here, but with the default START mode it reads back as null.
        YstreamConfig<YstreamLcrInterface> config = complete().setRecoverPosition(Position.POSITION_UNSET).build();
        assertEquals(128, config.getQueueSize());
        assertEquals(10, config.getPollTimeout());
        assertEquals(60, config.getClientResponseTimeout());
        assertEquals("", config.getDatabase());
        assertEquals(StartMode.START, config.getStartMode());
        assertNull(config.getRecoverPosition());
    }
}
