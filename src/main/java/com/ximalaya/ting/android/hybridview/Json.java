/*
 * Builds a JSON object as text by appending "name":value, pairs after an opening brace. The caller
 * drops the last comma and closes the brace, as NativeResponse.buildFallbackJson does.
 */
package com.ximalaya.ting.android.hybridview;

public final class Json {

    public static final class JsonBuilder {
        StringBuilder builder;

        public JsonBuilder() {
            this.builder = new StringBuilder();
            appendOpenBrace();
        }

        public JsonBuilder(int capacity) {
            this.builder = new StringBuilder(capacity);
            appendOpenBrace();
        }

        private void appendOpenBrace() {
            builder.append("{");
        }

        public final void put(String name, Object value) {
            builder.append("\"").append(name).append("\":");

            final String valueString = String.valueOf(value);
            // Numbers, booleans and values whose text starts with { or [ are written raw.
            // Everything else, including null as "null", is wrapped in quotes as it is; for
            // example put("ret", -1L) appends "ret":-1,
            if (Integer.class.isInstance(value) || Long.class.isInstance(value) ||
                    valueString.startsWith("{") || valueString.startsWith("[") ||
                    Float.class.isInstance(value) || Double.class.isInstance(value) ||
                    Boolean.class.isInstance(value)) {
                builder.append(value);
            } else {
                builder.append("\"").append(value).append("\"");
            }

            builder.append(",");
        }

        /**
         * Always quotes the value, so JSON-looking text stays a string.
         */
        public final void putQuoted(String name, Object value) {
            builder.append("\"").append(name).append("\":");
            final String valueString = String.valueOf(value);
            builder.append("\"").append(valueString).append("\"");
            builder.append(",");
        }
    }
}
