/*
 * Mutable builder for TableMetadata with a package-private constructor, reached through
 * TableMetadata.editor() or edit().
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.util.YstreamUtil;

import java.nio.charset.Charset;
import java.util.List;

@Public
public final class TableMetadataEditor {
    private List<Column> columns;
    private Charset charset;
    private Charset nationalCharset;

    TableMetadataEditor() {}

    public TableMetadataEditor setColumns(final List<Column> columns) {
        this.columns = columns;
        return this;
    }

    public TableMetadataEditor setCharset(final Charset charset) {
        this.charset = charset;
        return this;
    }

    public TableMetadataEditor setNationalCharset(final Charset nationalCharset) {
        this.nationalCharset = nationalCharset;
        return this;
    }

    public TableMetadata create() {
        // Columns are checked here before construction, while the two charsets are checked only by
        // the TableMetadata constructor.
        YstreamUtil.checkNotNull(columns, "columns cannot be null");
        return new TableMetadata(columns, charset, nationalCharset);
    }
}
