/*
 * Immutable connection and stream settings, built only through the nested Builder. Builder setters
 * just record values in boxed fields, so null means "not set". build() hands the builder to the
 * private constructor, which checks required fields in declaration order, fills defaults for unset
 * optional ones and throws at the first invalid value. The type parameter ties the config to the
 * deserializer's output type. Getters return the stored values directly.
 */
package com.melnenex.ystream.conf;

import com.melnenex.ystream.annotate.ParameterDesc;
import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.deserializer.Deserializer;
import com.melnenex.ystream.exception.YstreamIllegalArgumentException;
import com.melnenex.ystream.result.Position;
import com.melnenex.ystream.util.CodecUtil;
import com.melnenex.ystream.util.YstreamUtil;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

@Public(desc = "configuration class.")
public final class YstreamConfig<T> {

    /**
     * Maximum length passed to CodecUtil.encodeFixedLengthString when the constructor checks the
     * server name; public so other code can use the same limit.
     */
    public static final int SERVER_NAME_MAX_LEN = 64;
    /**
     * Used when setQueueSize was never called.
     */
    private static final int DEFAULT_QUEUE_SIZE = 128;
    /**
     * Used when setClientResponseTimeout was never called; the setter describes it as seconds.
     */
    private static final int DEFAULT_CLIENT_RESPONSE_TIMEOUT = 60;

    private static final int DEFAULT_POLL_TIMEOUT = 10;

    /**
     * One shared instance, handed to every config built without link properties, so changes made
     * through getConnectProperties() on one such config are seen by all of them.
     */
    private static final Properties DEFAULT_LINK_PROPERTIES = new Properties();

    private static final boolean DEFAULT_FAULT_TOLERANCE = false;
    private static final boolean DEFAULT_SEQUENCE_ENABLE = false;

    private final String host;
    private final String port;
    private final String user;
    private final String password;
    private final String database;
    private final String serverName;
    private final int queueSize;
    private final Deserializer<T> deserializer;
    private final StartMode startMode;
    private final int clientResponseTimeout;
    private final int pollTimeout;

    // Recover position.
    private final Position recoverPosition;

    /**
     * Either the builder's own Properties object or the shared default, never a copy.
     */
    private final Properties properties;

    private final boolean faultTolerance;

    private final boolean enableSequenceNextVal;

    private final boolean mysqlMode;

    /**
     * Steps run in field order and each check may throw, so a build with several bad values
     * reports only the first one reached.
     */
    private YstreamConfig(Builder<T> builder) {
        this.host = YstreamUtil.checkNotNull(builder.host, "host cannot be null!");
        // The port is kept as the caller's string; the lambda only validates it, e.g. "3306" is
        // stored as "3306", "abc" fails the parse and "70000" fails the range test.
        this.port = YstreamUtil.checkArgument(builder.port,
                port -> {
                    int intPort;
                    try {
                        // The null check sits inside the try, so a null port is reported by
                        // checkNotNull, while the catch only turns parse failures into
                        // YstreamIllegalArgumentException.
                        intPort = Integer.parseInt(YstreamUtil.checkNotNull(port, "port cannot be null!"));
                    } catch (NumberFormatException e) {
                        throw new YstreamIllegalArgumentException(
                                String.format("port error %s, port number should be a number.", port));
                    }
                    // Both bounds are inclusive, so 0 and 65535 are accepted.
                    if (intPort >= 0 && intPort <= 65535) {
                        return port;
                    } else {
                        throw new YstreamIllegalArgumentException(String.format("port error %s.", port));
                    }
                });
        this.user = YstreamUtil.checkNotNull(builder.user, "user cannot be null!");
        this.password = YstreamUtil.checkNotNull(builder.password, "password cannot be null!");
        this.serverName = YstreamUtil.checkNotNull(builder.serverName, "connectName cannot be null!");
        // The encoded result is discarded; the call is made only so that its length check can
        // throw out of build().
        YstreamUtil.checkArgument(builder.serverName, connectName -> {
            // NOTE: check length only.
            CodecUtil.encodeFixedLengthString(connectName, StandardCharsets.UTF_8, SERVER_NAME_MAX_LEN + 4, SERVER_NAME_MAX_LEN);
            return connectName;
        });
        // An unset database becomes the empty string rather than null.
        this.database = YstreamUtil.orElse(builder.database, "");
        // Only an unset value gets the default of 128; any value passed to setQueueSize, including
        // 0 or negatives, reaches the check below.
        this.queueSize = YstreamUtil.orElse(builder.queueSize, DEFAULT_QUEUE_SIZE);
        YstreamUtil.checkArgument(this.queueSize, queueSize -> {
            // For example setQueueSize(0) makes build() throw, while 1 is the smallest size
            // accepted.
            if (queueSize <= 0) {
                throw new YstreamIllegalArgumentException("queueSize should not be less than 1!");
            }
            return queueSize;
        });

        this.deserializer = YstreamUtil.checkNotNull(builder.deserializer, "deserializer cannot be null!");
        // Must run before the recover position line, which reads this field rather than the
        // builder's.
        this.startMode = YstreamUtil.orElse(builder.startMode, StartMode.START);

        this.clientResponseTimeout = YstreamUtil.orElse(builder.clientResponseTimeout, DEFAULT_CLIENT_RESPONSE_TIMEOUT);
        // Same rule as queue size: only values of 1 or more pass.
        YstreamUtil.checkArgument(this.clientResponseTimeout, timeout -> {
            if (timeout <= 0) {
                throw new YstreamIllegalArgumentException("backPressureTimeout should not be less than 1!");
            }
            return timeout;
        });

        // Unlike queue size and response timeout, the poll timeout gets no range check here, so
        // the set value is stored as given.
        this.pollTimeout = YstreamUtil.orElse(builder.pollTimeout, DEFAULT_POLL_TIMEOUT);
        // A recover position is required only in RECOVER mode; in START mode any position set on
        // the builder is dropped, so getRecoverPosition() returns null.
        this.recoverPosition = startMode == StartMode.RECOVER ? YstreamUtil.checkNotNull(builder.recoverPosition, "recoverPosition cannot be null!") : null;
        this.properties = YstreamUtil.orElse(builder.properties, DEFAULT_LINK_PROPERTIES);
        // The builder holds Boolean, so null is tested before unboxing to avoid a
        // NullPointerException.
        this.faultTolerance = builder.faultTolerance == null ? DEFAULT_FAULT_TOLERANCE : builder.faultTolerance;
        this.enableSequenceNextVal = builder.enableSequenceNextVal == null ? DEFAULT_SEQUENCE_ENABLE : builder.enableSequenceNextVal;
        // An unset MySQL mode means false.
        this.mysqlMode = builder.mysqlMode == null ? false : builder.mysqlMode;
    }

    public boolean getFaultTolerance() {
        return this.faultTolerance;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The type parameter is inferred from the target, or given explicitly as
     * YstreamConfig.<String>builder() when chaining.
     */
    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public String getDatabase() {
        return database;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public Deserializer<T> getDeserializer() {
        return deserializer;
    }

    public StartMode getStartMode() {
        return startMode;
    }

    public int getClientResponseTimeout() {
        return clientResponseTimeout;
    }

    public int getPollTimeout() {
        return pollTimeout;
    }

    /**
     * Null unless the start mode is RECOVER.
     */
    public Position getRecoverPosition() {
        return recoverPosition;
    }

    /**
     * Returns the stored instance itself, which may be the shared default.
     */
    public Properties getConnectProperties() {
        return properties;
    }

    public boolean isEnableSequenceNextVal() {
        return enableSequenceNextVal;
    }

    public boolean isMysqlMode() {
        return mysqlMode;
    }

    /**
     * Mutable and unvalidated until build(); fields are boxed so an unset optional value stays
     * null and picks up its default in the constructor. build() can be called again after more
     * setters, each time reading the current fields into a new config.
     */
    public static final class Builder<T> {

        private Properties properties;
        private String serverName;
        private Integer queueSize;
        private String host;
        private String port;
        private String user;
        private String password;
        private String database;
        private Deserializer<T> deserializer;
        private StartMode startMode;
        private Position recoverPosition;
        private Integer clientResponseTimeout;
        private Integer pollTimeout;
        private Boolean faultTolerance;
        private Boolean enableSequenceNextVal;
        private Boolean mysqlMode;

        /**
         * Private so instances come only from YstreamConfig.builder().
         */
        private Builder() {
        }

        @ParameterDesc(nullable = false)
        public Builder<T> setServerName(String val) {
            serverName = val;
            return this;
        }

        @ParameterDesc(nullable = true, defaultVal = "128")
        public Builder<T> setQueueSize(int val) {
            queueSize = val;
            return this;
        }

        @ParameterDesc(nullable = true, defaultVal = "false")
        public Builder<T> setFaultTolerance(boolean val) {
            faultTolerance = val;
            return this;
        }

        /**
         * All checks happen here; a missing required field or a bad port, queue size, timeout or
         * server name makes this call throw instead of returning a config.
         */
        public YstreamConfig<T> build() {
            return new YstreamConfig<>(this);
        }

        @ParameterDesc(nullable = false)
        public Builder<T> setHost(String val) {
            host = val;
            return this;
        }

        @ParameterDesc(nullable = false)
        public Builder<T> setPort(String val) {
            port = val;
            return this;
        }

        @ParameterDesc(nullable = false)
        public Builder<T> setUser(String val) {
            user = val;
            return this;
        }

        @ParameterDesc(nullable = false)
        public Builder<T> setPassword(String val) {
            password = val;
            return this;
        }

        @ParameterDesc(nullable = true, defaultVal = "Empty string.")
        public Builder<T> setDatabase(String val) {
            database = val;
            return this;
        }

        @ParameterDesc(nullable = false, desc = "Please refer to this type of comment for details.", defaultVal = "AbstractYstreamResult")
        public Builder<T> setDeserializer(Deserializer<T> deserializer) {
            this.deserializer = deserializer;
            return this;
        }

        @ParameterDesc(nullable = true, defaultVal = "StartMode.START")
        public Builder<T> setStartMode(StartMode val) {
            startMode = val;
            return this;
        }

        @ParameterDesc(nullable = true, desc = "The maximum time(in seconds) the server waits for a response from the client.", defaultVal = "60")
        public Builder<T> setClientResponseTimeout(int val) {
            clientResponseTimeout = val;
            return this;
        }

        @ParameterDesc(nullable = true, desc = "The timeout time(in seconds) to retrieve next result from the blocking queue.", defaultVal = "10")
        public Builder<T> setPollTimeout(int val) {
            pollTimeout = val;
            return this;
        }

        @ParameterDesc(nullable = true, desc = "Recover start position. StartMode.RECOVER need to exist.", defaultVal = "null")
        public Builder<T> setRecoverPosition(Position val) {
            recoverPosition = val;
            return this;
        }

        @ParameterDesc(nullable = true, desc = "Link properties.", defaultVal = "null")
        public Builder<T> setLinkProperties(Properties val) {
            properties = val;
            return this;
        }

        @ParameterDesc(nullable = true, desc = "enable parsing sequence LCRs.", defaultVal = "false")
        public Builder<T> setEnableSequenceNextVal(boolean val) {
            enableSequenceNextVal = val;
            return this;
        }

        @ParameterDesc(nullable = true, desc = "enable mysql mode.", defaultVal = "false")
        public Builder<T> setMysqlMode(boolean val) {
            mysqlMode = val;
            return this;
        }
    }
}
