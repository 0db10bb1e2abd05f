/*
 * Defines request and response messages for an application query, plus four nested record types
 * the response can carry, all built on the protobuf-lite runtime. Each message keeps its values in
 * private fields that only its Builder can change, and the Builder copies its instance before
 * every change and then calls the message's private setters. Output goes through writeTo and
 * getSerializedSize, which both skip zero and empty values and must agree byte for byte. Input
 * goes through the static parseFrom overloads into the MERGE_FROM_STREAM branch of dynamicMethod,
 * which reads one tag at a time and assigns or appends the matching field. Each type shares a
 * single frozen DEFAULT_INSTANCE (parse prototype, builder seed and source of cleared values) and
 * a lazily created PARSER.
 */
package com.alipay.android.iot.iotsdk.transport.schema;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Namespace for every message type and OrBuilder interface below; it has no state of its own, and
 * all its members are static nested types or static methods.
 */
public final class DistributionAppQuery {
    /**
     * Private and empty, so no instance of this holder can be created from outside.
     */
    private DistributionAppQuery() {
    }

    /**
     * The body is empty because no type here declares an extension, so passing a registry through
     * this method leaves the registry exactly as it was.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Read-only view of the five request fields, implemented by both the finished message and its
     * Builder, so code that only reads values can take either one without caring which it has.
     */
    public interface DistributionAppQueryRequestOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>int32 scope = 1;</code>
         */
        int getScope();

        /**
         * <code>string scopeId = 2;</code>
         */
        String getScopeId();

        /**
         * <code>string scopeId = 2;</code>
         */
        ByteString
        getScopeIdBytes();

        /**
         * <code>string sdkVersion = 3;</code>
         */
        String getSdkVersion();

        /**
         * <code>string sdkVersion = 3;</code>
         */
        ByteString
        getSdkVersionBytes();

        /**
         * <code>string osVersion = 4;</code>
         */
        String getOsVersion();

        /**
         * <code>string osVersion = 4;</code>
         */
        ByteString
        getOsVersionBytes();

        /**
         * <code>string osType = 5;</code>
         */
        String getOsType();

        /**
         * <code>string osType = 5;</code>
         */
        ByteString
        getOsTypeBytes();
    }

    /**
     * Request message with one int32 and four string fields, numbered 1 to 5 on the wire. Its
     * setters are private, so outside code changes values only through Builder, which works on a
     * private copy.
     */
    public  static final class DistributionAppQueryRequest extends
            GeneratedMessageLite<
                    DistributionAppQueryRequest, DistributionAppQueryRequest.Builder> implements
            DistributionAppQueryRequestOrBuilder {
        /**
         * Every string field starts as "" and never as null. writeTo, getSerializedSize and VISIT
         * call isEmpty() directly on these fields, so a null left here would throw
         * NullPointerException during serialization or merge.
         */
        private DistributionAppQueryRequest() {
            scopeId_ = "";
            sdkVersion_ = "";
            osVersion_ = "";
            osType_ = "";
        }

        /**
         * The wire key for scope. Combined with varint wire type 0 it gives tag 1<<3|0 = 8, the
         * value MERGE_FROM_STREAM matches to read this field.
         */
        public static final int SCOPE_FIELD_NUMBER = 1;
        /**
         * Defaults to 0, which is also the value treated as absent: writeTo omits it and VISIT
         * reports it as not present.
         */
        private int scope_;

        /**
         * <code>int32 scope = 1;</code>
         */
        @Override
        public int getScope() {
            return scope_;
        }

        /**
         * <code>int32 scope = 1;</code>
         */
        private void setScope(int value) {

            // Reached only from Builder.setScope after copyOnWrite has run. Storing 0 has the same
            // effect on the encoded bytes as clearScope, since a zero scope is not written.
            scope_ = value;
        }

        /**
         * <code>int32 scope = 1;</code>
         */
        private void clearScope() {

            // Resets to the int32 default; an instance holding 0 here produces no field-1 bytes at
            // all.
            scope_ = 0;
        }

        /**
         * Tag for this length-delimited string field is 2<<3|2 = 18.
         */
        public static final int SCOPEID_FIELD_NUMBER = 2;
        /**
         * Holds the decoded text; the constructor and the null checks in both setters keep it
         * non-null.
         */
        private String scopeId_;

        /**
         * <code>string scopeId = 2;</code>
         */
        @Override
        public String getScopeId() {
            return scopeId_;
        }

        /**
         * <code>string scopeId = 2;</code>
         */
        @Override
        public ByteString
        getScopeIdBytes() {
            // Encodes the stored String on every call, so each call allocates a new ByteString.
            // For example "ab" gives two bytes, and the single character "é" also gives two bytes
            // because it needs two in UTF-8.
            return ByteString.copyFromUtf8(scopeId_);
        }

        /**
         * <code>string scopeId = 2;</code>
         */
        private void setScopeId(
                String value) {
            // Calling getClass() on a null reference throws NullPointerException, so null is
            // rejected before the field is assigned and the non-null rule holds.
            value.getClass();
            scopeId_ = value;
        }

        /**
         * <code>string scopeId = 2;</code>
         */
        private void clearScopeId() {

            // The default instance holds "", so clearing restores the empty string, which writeTo
            // then leaves out.
            scopeId_ = getDefaultInstance().getScopeId();
        }

        /**
         * <code>string scopeId = 2;</code>
         */
        private void setScopeIdBytes(
                ByteString value) {
            // Null is rejected first so the UTF-8 check on the next line never receives a null
            // reference.
            value.getClass();
            // Bytes that are not valid UTF-8 cause an exception here, before assignment, so a
            // rejected call leaves the old scopeId in place.
            checkByteStringIsUtf8(value);
            // Decoding happens once, at set time; the field keeps the String form and
            // getScopeIdBytes re-encodes it on each read.
            scopeId_ = value.toStringUtf8();

        }

        /**
         * Tag for this string field is 3<<3|2 = 26.
         */
        public static final int SDKVERSION_FIELD_NUMBER = 3;
        private String sdkVersion_;

        /**
         * <code>string sdkVersion = 3;</code>
         */
        @Override
        public String getSdkVersion() {
            return sdkVersion_;
        }

        /**
         * <code>string sdkVersion = 3;</code>
         */
        @Override
        public ByteString
        getSdkVersionBytes() {
            // Builds a fresh UTF-8 encoding of sdkVersion_ each time, like the other *Bytes
            // getters in this file.
            return ByteString.copyFromUtf8(sdkVersion_);
        }

        /**
         * <code>string sdkVersion = 3;</code>
         */
        private void setSdkVersion(
                String value) {
            // The null check keeps sdkVersion_ non-null, which writeTo relies on when it calls
            // isEmpty() on it.
            value.getClass();
            sdkVersion_ = value;
        }

        /**
         * <code>string sdkVersion = 3;</code>
         */
        private void clearSdkVersion() {

            // Copies "" from the default instance, after which the field drops out of the encoded
            // output.
            sdkVersion_ = getDefaultInstance().getSdkVersion();
        }

        /**
         * <code>string sdkVersion = 3;</code>
         */
        private void setSdkVersionBytes(
                ByteString value) {
            value.getClass();
            // Invalid UTF-8 fails here, before sdkVersion_ is assigned, so the previous value
            // survives the failed call.
            checkByteStringIsUtf8(value);
            sdkVersion_ = value.toStringUtf8();

        }

        /**
         * Tag for this string field is 4<<3|2 = 34.
         */
        public static final int OSVERSION_FIELD_NUMBER = 4;
        private String osVersion_;

        /**
         * <code>string osVersion = 4;</code>
         */
        @Override
        public String getOsVersion() {
            return osVersion_;
        }

        /**
         * <code>string osVersion = 4;</code>
         */
        @Override
        public ByteString
        getOsVersionBytes() {
            // Re-encodes osVersion_ to UTF-8 on each call rather than caching the bytes.
            return ByteString.copyFromUtf8(osVersion_);
        }

        /**
         * <code>string osVersion = 4;</code>
         */
        private void setOsVersion(
                String value) {
            // Rejects null so later isEmpty() calls on osVersion_ cannot throw.
            value.getClass();
            osVersion_ = value;
        }

        /**
         * <code>string osVersion = 4;</code>
         */
        private void clearOsVersion() {

            // Restores "" from the default instance; an empty osVersion is not written.
            osVersion_ = getDefaultInstance().getOsVersion();
        }

        /**
         * <code>string osVersion = 4;</code>
         */
        private void setOsVersionBytes(
                ByteString value) {
            value.getClass();
            // Rejects non-UTF-8 input before decoding, leaving osVersion_ unchanged on failure.
            checkByteStringIsUtf8(value);
            osVersion_ = value.toStringUtf8();

        }

        /**
         * Tag for this string field is 5<<3|2 = 42, the last field number in the request.
         */
        public static final int OSTYPE_FIELD_NUMBER = 5;
        private String osType_;

        /**
         * <code>string osType = 5;</code>
         */
        @Override
        public String getOsType() {
            return osType_;
        }

        /**
         * <code>string osType = 5;</code>
         */
        @Override
        public ByteString
        getOsTypeBytes() {
            // Fresh UTF-8 encoding of osType_ on each call.
            return ByteString.copyFromUtf8(osType_);
        }

        /**
         * <code>string osType = 5;</code>
         */
        private void setOsType(
                String value) {
            // A null argument throws here, keeping osType_ non-null.
            value.getClass();
            osType_ = value;
        }

        /**
         * <code>string osType = 5;</code>
         */
        private void clearOsType() {

            // Resetting to "" makes the field absent on the wire.
            osType_ = getDefaultInstance().getOsType();
        }

        /**
         * <code>string osType = 5;</code>
         */
        private void setOsTypeBytes(
                ByteString value) {
            value.getClass();
            // Only valid UTF-8 bytes are accepted; otherwise the call throws and osType_ keeps its
            // old value.
            checkByteStringIsUtf8(value);
            osType_ = value.toStringUtf8();

        }

        /**
         * Writes present fields in ascending field-number order, skipping any field equal to its
         * default (0 or ""), then appends bytes kept from unrecognized fields. A reader therefore
         * cannot tell a field set to its default from one never set.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // int32 is written as a varint; a negative scope is sign-extended to 64 bits and takes
            // ten value bytes, so scope = -1 costs eleven bytes with its tag.
            if (scope_ != 0) {
                output.writeInt32(1, scope_);
            }
            // Emptiness is tested on the field itself while the value is written through the
            // getter; both return the same String in this class.
            if (!scopeId_.isEmpty()) {
                output.writeString(2, getScopeId());
            }
            if (!sdkVersion_.isEmpty()) {
                output.writeString(3, getSdkVersion());
            }
            if (!osVersion_.isEmpty()) {
                output.writeString(4, getOsVersion());
            }
            if (!osType_.isEmpty()) {
                output.writeString(5, getOsType());
            }
            // Bytes for field numbers this class does not know were kept while parsing and are
            // written back unchanged, so a parse-then-serialize round trip keeps them.
            unknownFields.writeTo(output);
        }

        /**
         * Must count exactly the bytes writeTo emits, under the same per-field conditions, because
         * the library sizes its output from this value. Example: scope = 5 and scopeId = "abc"
         * give computeInt32Size(1,5) = 1+1 = 2 plus computeStringSize(2,"abc") = 1+1+3 = 5, total
         * 7.
         */
        @Override
        public int getSerializedSize() {
            // memoizedSerializedSize is a cache held by the base class; -1 marks it as not yet
            // computed.
            int size = memoizedSerializedSize;
            if (size != -1) {
                // A cached total is returned at once, skipping the per-field work on later calls.
                return size;
            }

            size = 0;
            // Same zero test as writeTo, so an unset scope adds nothing to the size.
            if (scope_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(1, scope_);
            }
            // A string field costs tag byte, varint length and the UTF-8 bytes; computeStringSize
            // works out all three from the String.
            if (!scopeId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getScopeId());
            }
            if (!sdkVersion_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(3, getSdkVersion());
            }
            if (!osVersion_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(4, getOsVersion());
            }
            if (!osType_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(5, getOsType());
            }
            // Unknown-field bytes are counted so the total matches what writeTo appends last.
            size += unknownFields.getSerializedSize();
            // Stores the total so the next call returns it directly.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Every parseFrom overload hands DEFAULT_INSTANCE to the library as a prototype; the
         * library takes a fresh instance from NEW_MUTABLE_INSTANCE and fills it through
         * MERGE_FROM_STREAM, so the shared default is not changed by parsing.
         */
        public static DistributionAppQueryRequest parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * The registry goes on to MERGE_FROM_STREAM, which throws NullPointerException if it is
         * null.
         */
        public static DistributionAppQueryRequest parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Treats the whole array as one message; bytes that do not form a valid encoding raise
         * InvalidProtocolBufferException.
         */
        public static DistributionAppQueryRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DistributionAppQueryRequest parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Reads the stream to its end as a single message, so a stream holding several messages
         * back to back needs parseDelimitedFrom instead.
         */
        public static DistributionAppQueryRequest parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static DistributionAppQueryRequest parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes, letting several requests
         * share one stream; the library returns null when the stream is already at its end.
         */
        public static DistributionAppQueryRequest parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        /**
         * Same as the one-argument form, but the registry is forwarded to the merge loop.
         */
        public static DistributionAppQueryRequest parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads from a caller-owned CodedInputStream, whose position and limits the caller
         * controls.
         */
        public static DistributionAppQueryRequest parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static DistributionAppQueryRequest parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses the remaining bytes of the buffer as one message.
         */
        public static DistributionAppQueryRequest parseFrom(ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DistributionAppQueryRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * createBuilder ends in the NEW_BUILDER branch of dynamicMethod, returning a Builder that
         * starts from the shared defaults.
         */
        public static DistributionAppQueryRequest.Builder newBuilder() {
            return (DistributionAppQueryRequest.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * Produces a builder holding the prototype's values by merging them over the defaults; the
         * prototype itself is left untouched.
         */
        public static DistributionAppQueryRequest.Builder newBuilder(DistributionAppQueryRequest prototype) {
            return (DistributionAppQueryRequest.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }
        /**
         * Mutable front end for the request. It works on an inherited instance field, and each
         * setter calls copyOnWrite before delegating, so later builder calls do not alter a
         * message already returned from build().
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        DistributionAppQueryRequest, DistributionAppQueryRequest.Builder> implements
                DistributionAppQueryRequestOrBuilder {
            /**
             * Seeds the builder with DEFAULT_INSTANCE; the first mutating call swaps in a private
             * copy, so the shared default is not modified.
             */
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>int32 scope = 1;</code>
             */
            @Override

            public int getScope() {
                // Reads go straight to the current instance, with no copy made.
                return instance.getScope();
            }

            /**
             * <code>int32 scope = 1;</code>
             */
            public Builder setScope(int value) {
                // Must run before the delegate call: it replaces a possibly shared instance with a
                // private mutable copy.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).setScope(value);
                // Returning this allows chained calls such as
                // newBuilder().setScope(1).setScopeId("x").
                return this;
            }

            /**
             * <code>int32 scope = 1;</code>
             */
            public Builder clearScope() {
                // Copy first, then reset scope to 0 on the builder's own instance.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).clearScope();
                return this;
            }

            /**
             * <code>string scopeId = 2;</code>
             */
            @Override

            public String getScopeId() {
                // Returns the string held by the current instance; nothing is copied for a read.
                return instance.getScopeId();
            }

            /**
             * <code>string scopeId = 2;</code>
             */
            @Override

            public ByteString
            getScopeIdBytes() {
                // The encoding is done by the message's getter on every call.
                return instance.getScopeIdBytes();
            }

            /**
             * <code>string scopeId = 2;</code>
             */
            public Builder setScopeId(
                    String value) {
                // copyOnWrite runs before the null check inside the message setter, so a null
                // argument throws after the copy while the stored values stay as they were.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).setScopeId(value);
                return this;
            }

            /**
             * <code>string scopeId = 2;</code>
             */
            public Builder clearScopeId() {
                // Clears only the builder's private copy; messages built earlier keep their
                // scopeId.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).clearScopeId();
                return this;
            }

            /**
             * <code>string scopeId = 2;</code>
             */
            public Builder setScopeIdBytes(
                    ByteString value) {
                // Invalid UTF-8 throws from the message setter, leaving scopeId unchanged on the
                // builder.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).setScopeIdBytes(value);
                return this;
            }

            /**
             * <code>string sdkVersion = 3;</code>
             */
            @Override

            public String getSdkVersion() {
                // Reads sdkVersion from the current instance without copying.
                return instance.getSdkVersion();
            }

            /**
             * <code>string sdkVersion = 3;</code>
             */
            @Override

            public ByteString
            getSdkVersionBytes() {
                return instance.getSdkVersionBytes();
            }

            /**
             * <code>string sdkVersion = 3;</code>
             */
            public Builder setSdkVersion(
                    String value) {
                // Copies, then sets; a null value throws inside the message setter.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).setSdkVersion(value);
                return this;
            }

            /**
             * <code>string sdkVersion = 3;</code>
             */
            public Builder clearSdkVersion() {
                // Resets sdkVersion to "" on the builder's copy only.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).clearSdkVersion();
                return this;
            }

            /**
             * <code>string sdkVersion = 3;</code>
             */
            public Builder setSdkVersionBytes(
                    ByteString value) {
                // Bytes are checked for UTF-8 by the message setter before they are stored.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).setSdkVersionBytes(value);
                return this;
            }

            /**
             * <code>string osVersion = 4;</code>
             */
            @Override

            public String getOsVersion() {
                // Plain read of osVersion from the current instance.
                return instance.getOsVersion();
            }

            /**
             * <code>string osVersion = 4;</code>
             */
            @Override

            public ByteString
            getOsVersionBytes() {
                return instance.getOsVersionBytes();
            }

            /**
             * <code>string osVersion = 4;</code>
             */
            public Builder setOsVersion(
                    String value) {
                // Copy-then-delegate, as for every mutating builder method here.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).setOsVersion(value);
                return this;
            }

            /**
             * <code>string osVersion = 4;</code>
             */
            public Builder clearOsVersion() {
                // Restores the empty default on the builder's private instance.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).clearOsVersion();
                return this;
            }

            /**
             * <code>string osVersion = 4;</code>
             */
            public Builder setOsVersionBytes(
                    ByteString value) {
                // Non-UTF-8 bytes are rejected inside the message setter.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).setOsVersionBytes(value);
                return this;
            }

            /**
             * <code>string osType = 5;</code>
             */
            @Override

            public String getOsType() {
                // Plain read of osType from the current instance.
                return instance.getOsType();
            }

            /**
             * <code>string osType = 5;</code>
             */
            @Override

            public ByteString
            getOsTypeBytes() {
                return instance.getOsTypeBytes();
            }

            /**
             * <code>string osType = 5;</code>
             */
            public Builder setOsType(
                    String value) {
                // Copies, then stores osType; null is rejected by the message setter.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).setOsType(value);
                return this;
            }

            /**
             * <code>string osType = 5;</code>
             */
            public Builder clearOsType() {
                // Restores "" for osType on the builder's copy.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).clearOsType();
                return this;
            }

            /**
             * <code>string osType = 5;</code>
             */
            public Builder setOsTypeBytes(
                    ByteString value) {
                // Checked UTF-8 decode of the bytes into osType.
                copyOnWrite();
                ((DistributionAppQueryRequest) instance).setOsTypeBytes(value);
                return this;
            }
        }
        /**
         * Single entry point the library calls for lifecycle work: creating instances and
         * builders, merging, parsing and freezing. The meaning of arg0 and arg1 depends on which
         * method is requested.
         */
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                // A fresh instance with all fields at their defaults; parsing and builders fill it
                // in instead of touching DEFAULT_INSTANCE.
                case NEW_MUTABLE_INSTANCE: {
                    return new DistributionAppQueryRequest();
                }
                // Returns a non-null value without looking at any field.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Nothing to freeze: the request has no list fields, only immutable Strings and an
                // int.
                case MAKE_IMMUTABLE: {
                    return null;
                }
                // Backs newBuilder(); the Builder constructor seeds itself with DEFAULT_INSTANCE.
                case NEW_BUILDER: {
                    return new Builder();
                }
                // arg0 is the visitor and arg1 the other message; each field's result comes from
                // the visitor, given both values and whether each is present.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    DistributionAppQueryRequest other = (DistributionAppQueryRequest) arg1;
                    // Presence is judged by value, so a scope of 0 on either side is reported as
                    // absent to the visitor.
                    scope_ = visitor.visitInt(scope_ != 0, scope_,
                            other.scope_ != 0, other.scope_);
                    // For strings, presence means non-empty; an empty scopeId in the other message
                    // is reported as absent.
                    scopeId_ = visitor.visitString(!scopeId_.isEmpty(), scopeId_,
                            !other.scopeId_.isEmpty(), other.scopeId_);
                    sdkVersion_ = visitor.visitString(!sdkVersion_.isEmpty(), sdkVersion_,
                            !other.sdkVersion_.isEmpty(), other.sdkVersion_);
                    osVersion_ = visitor.visitString(!osVersion_.isEmpty(), osVersion_,
                            !other.osVersion_.isEmpty(), other.osVersion_);
                    osType_ = visitor.visitString(!osType_.isEmpty(), osType_,
                            !other.osType_.isEmpty(), other.osType_);
                    // Returns this so the caller gets back the message that was updated.
                    return this;
                }
                // arg0 is the input and arg1 the extension registry; tags are read and dispatched
                // until the input ends or an end-group tag stops the loop.
                case MERGE_FROM_STREAM: {
                    com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    // A null registry is rejected before any byte is read.
                    if (extensionRegistry == null) {
                        throw new NullPointerException();
                    }
                    boolean done = false;
                    // Runs once per field record; done is set only by tag 0 or by
                    // parseUnknownField returning false.
                    while (!done) {
                        try {
                            // readTag returns 0 at the end of the input, which the first case
                            // below treats as the end of the message.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // 8 = field 1 with varint wire type 0.
                                case 8: {

                                    // A later occurrence overwrites an earlier one: bytes holding
                                    // scope 3 and then scope 9 leave scope_ = 9.
                                    scope_ = input.readInt32();
                                    break;
                                }
                                // 18 = field 2 with wire type 2 (length-delimited).
                                case 18: {
                                    // The read throws if the bytes are not valid UTF-8, so a
                                    // malformed string aborts the parse.
                                    String s = input.readStringRequireUtf8();

                                    scopeId_ = s;
                                    break;
                                }
                                // 26 = field 3, length-delimited.
                                case 26: {
                                    String s = input.readStringRequireUtf8();

                                    sdkVersion_ = s;
                                    break;
                                }
                                // 34 = field 4, length-delimited.
                                case 34: {
                                    String s = input.readStringRequireUtf8();

                                    osVersion_ = s;
                                    break;
                                }
                                // 42 = field 5, length-delimited.
                                case 42: {
                                    String s = input.readStringRequireUtf8();

                                    osType_ = s;
                                    break;
                                }
                                // Covers unknown field numbers and known numbers arriving with a
                                // different wire type; for example scope sent as length-delimited
                                // (tag 10) lands here and is kept as an unknown field rather than
                                // read into scope_.
                                default: {
                                    // parseUnknownField keeps the record in unknownFields; it
                                    // returns false on an end-group tag, which stops the loop.
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // The exception is wrapped in an unchecked one so it can leave
                            // dynamicMethod, with the partly filled message attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Other I/O failures are turned into InvalidProtocolBufferException,
                            // again carrying the partial message.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // The parsed values live in this instance; the returned object is not the
                    // parsed message.
                    return DEFAULT_INSTANCE;
                }
                // Lets the base class reach the shared default without naming the type.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // Double-checked creation: the first test avoids locking once PARSER exists, and
                // the second, under the class lock, stops two threads each creating one.
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (DistributionAppQueryRequest.class) {
                            if (PARSER == null) {
                                // The parser builds new messages starting from the default
                                // instance.
                                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                // Reports the message as initialized on every check.
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                // Nothing to store, since the initialized state above is a constant.
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            // Reached for any MethodToInvoke value not handled by the switch.
            throw new UnsupportedOperationException();
        }


        /**
         * One frozen, empty request shared by the whole process.
         */
        private static final DistributionAppQueryRequest DEFAULT_INSTANCE;
        static {
            // Built with the private constructor, so all strings start as "".
            DistributionAppQueryRequest defaultInstance = new DistributionAppQueryRequest();
            DEFAULT_INSTANCE = defaultInstance;
            // Frozen once, right after assignment and before any other code can obtain it.
            defaultInstance.makeImmutable();
        }

        /**
         * Returns the shared empty request; clear methods read their defaults from it.
         */
        public static DistributionAppQueryRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * volatile so that once one thread assigns the parser, other threads see the fully built
         * object in the double-checked code above.
         */
        private static volatile Parser<DistributionAppQueryRequest> PARSER;

        /**
         * getParserForType goes back through dynamicMethod's GET_PARSER branch, which creates the
         * parser on first use.
         */
        public static Parser<DistributionAppQueryRequest> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only view of the response fields, shared by the message and its Builder. Repeated
     * fields are exposed as a list, a count and an indexed getter.
     */
    public interface DistributionAppQueryResponseOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>int32 code = 1;</code>
         */
        int getCode();

        /**
         * <code>string msg = 2;</code>
         */
        String getMsg();

        /**
         * <code>string msg = 2;</code>
         */
        ByteString
        getMsgBytes();

        /**
         * <code>int32 mainAppType = 3;</code>
         */
        int getMainAppType();

        /**
         * <code>string mainAppId = 4;</code>
         */
        String getMainAppId();

        /**
         * <code>string mainAppId = 4;</code>
         */
        ByteString
        getMainAppIdBytes();

        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        List<TinyApp>
        getTinyAppsList();

        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        TinyApp getTinyApps(int index);

        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        int getTinyAppsCount();

        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        List<NativeApp>
        getNativeAppsList();

        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        NativeApp getNativeApps(int index);

        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        int getNativeAppsCount();

        /**
         * <code>string bootConfig = 7;</code>
         */
        String getBootConfig();

        /**
         * <code>string bootConfig = 7;</code>
         */
        ByteString
        getBootConfigBytes();

        /**
         * <code>int32 nextSyncInterval = 8;</code>
         */
        int getNextSyncInterval();

        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        List<LiteTinyApp>
        getLiteTinyAppsList();

        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        LiteTinyApp getLiteTinyApps(int index);

        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        int getLiteTinyAppsCount();

        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        List<BaseInfo>
        getBaseInfosList();

        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        BaseInfo getBaseInfos(int index);

        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        int getBaseInfosCount();
    }

    /**
     * Response message with four scalar fields, two strings, and four repeated lists of nested
     * records. Setters and list mutators are private and reached only through Builder.
     */
    public  static final class DistributionAppQueryResponse extends
            GeneratedMessageLite<
                    DistributionAppQueryResponse, DistributionAppQueryResponse.Builder> implements
            DistributionAppQueryResponseOrBuilder {
        /**
         * Strings start as "" and lists as the shared empty list, so writeTo and getSerializedSize
         * can call isEmpty() and size() without null checks.
         */
        private DistributionAppQueryResponse() {
            msg_ = "";
            mainAppId_ = "";
            tinyApps_ = emptyProtobufList();
            nativeApps_ = emptyProtobufList();
            bootConfig_ = "";
            liteTinyApps_ = emptyProtobufList();
            baseInfos_ = emptyProtobufList();
        }

        private int bitField0_;

        /**
         * Wire key for code; varint tag 1<<3|0 = 8.
         */
        public static final int CODE_FIELD_NUMBER = 1;
        /**
         * Defaults to 0, which writeTo treats as absent.
         */
        private int code_;

        /**
         * <code>int32 code = 1;</code>
         */
        @Override
        public int getCode() {
            return code_;
        }

        /**
         * <code>int32 code = 1;</code>
         */
        private void setCode(int value) {

            // Only Builder.setCode reaches this, after copyOnWrite. Setting 0 has the same encoded
            // result as clearCode.
            code_ = value;
        }

        /**
         * <code>int32 code = 1;</code>
         */
        private void clearCode() {

            // Back to 0, which drops field 1 from the encoded bytes.
            code_ = 0;
        }

        /**
         * Tag for this string field is 2<<3|2 = 18.
         */
        public static final int MSG_FIELD_NUMBER = 2;
        /**
         * Kept non-null by the constructor and both setters' null checks.
         */
        private String msg_;

        /**
         * <code>string msg = 2;</code>
         */
        @Override
        public String getMsg() {
            return msg_;
        }

        /**
         * <code>string msg = 2;</code>
         */
        @Override
        public ByteString
        getMsgBytes() {
            // Re-encodes msg_ to UTF-8 on each call, allocating a new ByteString every time.
            return ByteString.copyFromUtf8(msg_);
        }

        /**
         * <code>string msg = 2;</code>
         */
        private void setMsg(
                String value) {
            // getClass() throws NullPointerException on null, so msg_ never becomes null.
            value.getClass();
            msg_ = value;
        }

        /**
         * <code>string msg = 2;</code>
         */
        private void clearMsg() {

            // Takes "" from the default instance; the empty msg is then left out of the output.
            msg_ = getDefaultInstance().getMsg();
        }

        /**
         * <code>string msg = 2;</code>
         */
        private void setMsgBytes(
                ByteString value) {
            value.getClass();
            // Invalid UTF-8 throws before assignment, so msg_ keeps its old value on failure.
            checkByteStringIsUtf8(value);
            msg_ = value.toStringUtf8();

        }

        /**
         * Tag for this varint field is 3<<3|0 = 24.
         */
        public static final int MAINAPPTYPE_FIELD_NUMBER = 3;
        /**
         * Defaults to 0, which counts as absent on the wire and in VISIT.
         */
        private int mainAppType_;

        /**
         * <code>int32 mainAppType = 3;</code>
         */
        @Override
        public int getMainAppType() {
            return mainAppType_;
        }

        /**
         * <code>int32 mainAppType = 3;</code>
         */
        private void setMainAppType(int value) {

            // Reached only from the builder. A negative mainAppType is legal and costs ten value
            // bytes as a varint.
            mainAppType_ = value;
        }

        /**
         * <code>int32 mainAppType = 3;</code>
         */
        private void clearMainAppType() {

            // Back to 0, so field 3 is omitted.
            mainAppType_ = 0;
        }

        /**
         * Tag for this string field is 4<<3|2 = 34.
         */
        public static final int MAINAPPID_FIELD_NUMBER = 4;
        private String mainAppId_;

        /**
         * <code>string mainAppId = 4;</code>
         */
        @Override
        public String getMainAppId() {
            return mainAppId_;
        }

        /**
         * <code>string mainAppId = 4;</code>
         */
        @Override
        public ByteString
        getMainAppIdBytes() {
            // Fresh UTF-8 encoding of mainAppId_ on each call.
            return ByteString.copyFromUtf8(mainAppId_);
        }

        /**
         * <code>string mainAppId = 4;</code>
         */
        private void setMainAppId(
                String value) {
            // Rejects null, keeping mainAppId_ safe for isEmpty() calls.
            value.getClass();
            mainAppId_ = value;
        }

        /**
         * <code>string mainAppId = 4;</code>
         */
        private void clearMainAppId() {

            // Restores "" from the default instance.
            mainAppId_ = getDefaultInstance().getMainAppId();
        }

        /**
         * <code>string mainAppId = 4;</code>
         */
        private void setMainAppIdBytes(
                ByteString value) {
            value.getClass();
            // Non-UTF-8 bytes throw here; mainAppId_ stays unchanged.
            checkByteStringIsUtf8(value);
            mainAppId_ = value.toStringUtf8();

        }

        /**
         * Tag for each element is 5<<3|2 = 42; one record per list element.
         */
        public static final int TINYAPPS_FIELD_NUMBER = 5;
        /**
         * Starts as the shared empty list, which cannot be modified; ensureTinyAppsIsMutable swaps
         * in a private copy before any change.
         */
        private Internal.ProtobufList<TinyApp> tinyApps_;

        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        @Override
        public List<TinyApp> getTinyAppsList() {
            // Returns the internal list itself. On a message frozen through MAKE_IMMUTABLE the
            // list rejects changes, so callers cannot alter a built response through it.
            return tinyApps_;
        }

        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        public List<? extends TinyAppOrBuilder>
        getTinyAppsOrBuilderList() {
            // The same list object, typed as the wider OrBuilder element type.
            return tinyApps_;
        }

        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        @Override
        public int getTinyAppsCount() {
            // 0 for a response with no tinyApps, including the default instance.
            return tinyApps_.size();
        }
        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        @Override
        public TinyApp getTinyApps(int index) {
            // Follows the List contract: an index outside 0..count-1 throws
            // IndexOutOfBoundsException.
            return tinyApps_.get(index);
        }
        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        public TinyAppOrBuilder getTinyAppsOrBuilder(
                int index) {
            // Same element as getTinyApps(index), seen through the read-only interface.
            return tinyApps_.get(index);
        }
        /**
         * Called before every change to tinyApps_. The shared empty list and lists frozen by
         * MAKE_IMMUTABLE report isModifiable() as false, and are replaced by a copy instead of
         * being changed in place.
         */
        private void ensureTinyAppsIsMutable() {
            if (!tinyApps_.isModifiable()) {
                // The copy holds the same elements, so the frozen original, which other instances
                // may share, is left intact.
                tinyApps_ =
                        GeneratedMessageLite.mutableCopy(tinyApps_);
            }
        }

        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        private void setTinyApps(
                int index, TinyApp value) {
            // Null elements are rejected first, since writeTo passes each element to writeMessage.
            value.getClass();
            ensureTinyAppsIsMutable();
            // Replaces the element at index; an index outside the list throws.
            tinyApps_.set(index,value);
        }
        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        private void setTinyApps(
                int index, TinyApp.Builder builderForValue) {
            // No null check is made here; the builder is turned into a message at call time, so
            // later changes to that builder do not reach the list.
            ensureTinyAppsIsMutable();
            tinyApps_.set(index,builderForValue.build());
        }
        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        private void addTinyApps(TinyApp value) {
            // Rejects null, then makes the list mutable and appends at the end.
            value.getClass();
            ensureTinyAppsIsMutable();
            // Appended elements are written in list order, so order here is the order on the wire.
            tinyApps_.add(value);
        }
        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        private void addTinyApps(
                int index, TinyApp value) {
            // Null is rejected before the list is copied or changed.
            value.getClass();
            ensureTinyAppsIsMutable();
            // Inserts at index and shifts later elements up by one; index may equal the size,
            // which appends.
            tinyApps_.add(index, value);
        }
        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        private void addTinyApps(
                TinyApp.Builder builderForValue) {
            // Builds the value once and appends the resulting message.
            ensureTinyAppsIsMutable();
            tinyApps_.add(builderForValue.build());
        }
        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        private void addTinyApps(
                int index, TinyApp.Builder builderForValue) {
            ensureTinyAppsIsMutable();
            // Inserts the built message at index, shifting the rest.
            tinyApps_.add(index, builderForValue.build());
        }
        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        private void addAllTinyApps(
                Iterable<? extends TinyApp> values) {
            // The list is made mutable before the library helper appends the values in iteration
            // order.
            ensureTinyAppsIsMutable();
            // The library helper appends each element to tinyApps_ and rejects null elements with
            // an exception.
            AbstractMessageLite.addAll(
                    values, tinyApps_);
        }
        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        private void clearTinyApps() {
            // Swaps in the shared empty list instead of clearing in place, so a list that may be
            // shared with another instance is not emptied.
            tinyApps_ = emptyProtobufList();
        }
        /**
         * <code>repeated TinyApp tinyApps = 5;</code>
         */
        private void removeTinyApps(int index) {
            // Copies the list first if it is frozen or shared, then removes.
            ensureTinyAppsIsMutable();
            // Removes the element at index and shifts later ones down; an out-of-range index
            // throws.
            tinyApps_.remove(index);
        }

        /**
         * Tag for each element is 6<<3|2 = 50.
         */
        public static final int NATIVEAPPS_FIELD_NUMBER = 6;
        /**
         * Starts as the shared immutable empty list; ensureNativeAppsIsMutable copies it before
         * the first change.
         */
        private Internal.ProtobufList<NativeApp> nativeApps_;

        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        @Override
        public List<NativeApp> getNativeAppsList() {
            // Internal list returned directly; after MAKE_IMMUTABLE it rejects modification.
            return nativeApps_;
        }

        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        public List<? extends NativeAppOrBuilder>
        getNativeAppsOrBuilderList() {
            // Same list, typed with the OrBuilder element interface.
            return nativeApps_;
        }

        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        @Override
        public int getNativeAppsCount() {
            // 0 when no nativeApps were set or parsed.
            return nativeApps_.size();
        }
        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        @Override
        public NativeApp getNativeApps(int index) {
            // Out-of-range index throws IndexOutOfBoundsException.
            return nativeApps_.get(index);
        }
        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        public NativeAppOrBuilder getNativeAppsOrBuilder(
                int index) {
            // Returns the element at index through the read-only interface.
            return nativeApps_.get(index);
        }
        /**
         * A frozen or shared list is replaced with a mutable copy, so no other instance sees the
         * change.
         */
        private void ensureNativeAppsIsMutable() {
            if (!nativeApps_.isModifiable()) {
                nativeApps_ =
                        GeneratedMessageLite.mutableCopy(nativeApps_);
            }
        }

        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        private void setNativeApps(
                int index, NativeApp value) {
            // Null is rejected before the list is touched.
            value.getClass();
            ensureNativeAppsIsMutable();
            // Overwrites one element; the list size does not change.
            nativeApps_.set(index,value);
        }
        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        private void setNativeApps(
                int index, NativeApp.Builder builderForValue) {
            // Builds the value now and stores the resulting message at index.
            ensureNativeAppsIsMutable();
            nativeApps_.set(index,builderForValue.build());
        }
        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        private void addNativeApps(NativeApp value) {
            // Rejects null, then appends after making the list mutable.
            value.getClass();
            ensureNativeAppsIsMutable();
            nativeApps_.add(value);
        }
        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        private void addNativeApps(
                int index, NativeApp value) {
            value.getClass();
            ensureNativeAppsIsMutable();
            // Inserts at index; an index equal to the size appends.
            nativeApps_.add(index, value);
        }
        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        private void addNativeApps(
                NativeApp.Builder builderForValue) {
            ensureNativeAppsIsMutable();
            // Appends the message built from the builder at call time.
            nativeApps_.add(builderForValue.build());
        }
        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        private void addNativeApps(
                int index, NativeApp.Builder builderForValue) {
            ensureNativeAppsIsMutable();
            // Inserts the built message at index, shifting later elements up.
            nativeApps_.add(index, builderForValue.build());
        }
        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        private void addAllNativeApps(
                Iterable<? extends NativeApp> values) {
            // Mutable copy first, then the library appends every value in iteration order.
            ensureNativeAppsIsMutable();
            // Null elements in values are rejected by the library helper with an exception.
            AbstractMessageLite.addAll(
                    values, nativeApps_);
        }
        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        private void clearNativeApps() {
            // Uses the shared empty list rather than clearing, so no shared list is emptied.
            nativeApps_ = emptyProtobufList();
        }
        /**
         * <code>repeated NativeApp nativeApps = 6;</code>
         */
        private void removeNativeApps(int index) {
            ensureNativeAppsIsMutable();
            // Removes at index after ensuring a private mutable copy.
            nativeApps_.remove(index);
        }

        /**
         * Tag for this string field is 7<<3|2 = 58.
         */
        public static final int BOOTCONFIG_FIELD_NUMBER = 7;
        /**
         * Kept non-null; "" means absent and is not written.
         */
        private String bootConfig_;

        /**
         * <code>string bootConfig = 7;</code>
         */
        @Override
        public String getBootConfig() {
            return bootConfig_;
        }

        /**
         * <code>string bootConfig = 7;</code>
         */
        @Override
        public ByteString
        getBootConfigBytes() {
            // Encodes bootConfig_ to UTF-8 each time it is called.
            return ByteString.copyFromUtf8(bootConfig_);
        }

        /**
         * <code>string bootConfig = 7;</code>
         */
        private void setBootConfig(
                String value) {
            // A null value throws before bootConfig_ is changed.
            value.getClass();
            bootConfig_ = value;
        }

        /**
         * <code>string bootConfig = 7;</code>
         */
        private void clearBootConfig() {

            // Restores "" from the default instance.
            bootConfig_ = getDefaultInstance().getBootConfig();
        }

        /**
         * <code>string bootConfig = 7;</code>
         */
        private void setBootConfigBytes(
                ByteString value) {
            value.getClass();
            // Invalid UTF-8 throws and bootConfig_ keeps its previous value.
            checkByteStringIsUtf8(value);
            bootConfig_ = value.toStringUtf8();

        }

        /**
         * Tag for this varint field is 8<<3|0 = 64.
         */
        public static final int NEXTSYNCINTERVAL_FIELD_NUMBER = 8;
        /**
         * 0 is both the default and the value treated as absent, so a response cannot send an
         * explicit 0 here.
         */
        private int nextSyncInterval_;

        /**
         * <code>int32 nextSyncInterval = 8;</code>
         */
        @Override
        public int getNextSyncInterval() {
            return nextSyncInterval_;
        }

        /**
         * <code>int32 nextSyncInterval = 8;</code>
         */
        private void setNextSyncInterval(int value) {

            // Reached only through the builder; any int32 is accepted.
            nextSyncInterval_ = value;
        }

        /**
         * <code>int32 nextSyncInterval = 8;</code>
         */
        private void clearNextSyncInterval() {

            // Clearing to 0 removes field 8 from the encoded bytes.
            nextSyncInterval_ = 0;
        }

        /**
         * Tag for each element is 9<<3|2 = 74.
         */
        public static final int LITETINYAPPS_FIELD_NUMBER = 9;
        /**
         * Begins as the shared immutable empty list and is copied before any change.
         */
        private Internal.ProtobufList<LiteTinyApp> liteTinyApps_;

        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        @Override
        public List<LiteTinyApp> getLiteTinyAppsList() {
            // Direct reference to the internal list; after MAKE_IMMUTABLE it cannot be modified.
            return liteTinyApps_;
        }

        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        public List<? extends LiteTinyAppOrBuilder>
        getLiteTinyAppsOrBuilderList() {
            // Same object, typed as a list of the OrBuilder interface.
            return liteTinyApps_;
        }

        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        @Override
        public int getLiteTinyAppsCount() {
            // Number of liteTinyApps; 0 on the default instance.
            return liteTinyApps_.size();
        }
        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        @Override
        public LiteTinyApp getLiteTinyApps(int index) {
            // Index must be within 0..count-1 or the list throws.
            return liteTinyApps_.get(index);
        }
        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        public LiteTinyAppOrBuilder getLiteTinyAppsOrBuilder(
                int index) {
            // Element at index through the read-only interface.
            return liteTinyApps_.get(index);
        }
        /**
         * Replaces a frozen or shared liteTinyApps_ with a private mutable copy before any change.
         */
        private void ensureLiteTinyAppsIsMutable() {
            if (!liteTinyApps_.isModifiable()) {
                liteTinyApps_ =
                        GeneratedMessageLite.mutableCopy(liteTinyApps_);
            }
        }

        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        private void setLiteTinyApps(
                int index, LiteTinyApp value) {
            // Null is rejected ahead of the copy and the set.
            value.getClass();
            ensureLiteTinyAppsIsMutable();
            // Overwrites the element at index.
            liteTinyApps_.set(index,value);
        }
        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        private void setLiteTinyApps(
                int index, LiteTinyApp.Builder builderForValue) {
            ensureLiteTinyAppsIsMutable();
            // The builder's current state is captured by build() now.
            liteTinyApps_.set(index,builderForValue.build());
        }
        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        private void addLiteTinyApps(LiteTinyApp value) {
            value.getClass();
            ensureLiteTinyAppsIsMutable();
            // Appends at the end; the order of appends is the order written by writeTo.
            liteTinyApps_.add(value);
        }
        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        private void addLiteTinyApps(
                int index, LiteTinyApp value) {
            value.getClass();
            ensureLiteTinyAppsIsMutable();
            // Inserts at index and shifts later elements.
            liteTinyApps_.add(index, value);
        }
        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        private void addLiteTinyApps(
                LiteTinyApp.Builder builderForValue) {
            ensureLiteTinyAppsIsMutable();
            // Appends the message built from the builder.
            liteTinyApps_.add(builderForValue.build());
        }
        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        private void addLiteTinyApps(
                int index, LiteTinyApp.Builder builderForValue) {
            ensureLiteTinyAppsIsMutable();
            // Inserts the built message at index.
            liteTinyApps_.add(index, builderForValue.build());
        }
        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        private void addAllLiteTinyApps(
                Iterable<? extends LiteTinyApp> values) {
            ensureLiteTinyAppsIsMutable();
            // The library appends the values in order and rejects null ones.
            AbstractMessageLite.addAll(
                    values, liteTinyApps_);
        }
        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        private void clearLiteTinyApps() {
            // Resets to the shared empty list without touching the old list.
            liteTinyApps_ = emptyProtobufList();
        }
        /**
         * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
         */
        private void removeLiteTinyApps(int index) {
            ensureLiteTinyAppsIsMutable();
            // Removes the element at index after making the list private and mutable.
            liteTinyApps_.remove(index);
        }

        /**
         * Tag for each element is 10<<3|2 = 82.
         */
        public static final int BASEINFOS_FIELD_NUMBER = 10;
        /**
         * Starts as the shared immutable empty list, like the other three repeated fields.
         */
        private Internal.ProtobufList<BaseInfo> baseInfos_;

        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        @Override
        public List<BaseInfo> getBaseInfosList() {
            // Internal list, frozen on built messages by MAKE_IMMUTABLE.
            return baseInfos_;
        }

        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        public List<? extends BaseInfoOrBuilder>
        getBaseInfosOrBuilderList() {
            // Same list typed with BaseInfoOrBuilder.
            return baseInfos_;
        }

        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        @Override
        public int getBaseInfosCount() {
            // 0 when the response holds no baseInfos.
            return baseInfos_.size();
        }
        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        @Override
        public BaseInfo getBaseInfos(int index) {
            // Throws for an index outside the list.
            return baseInfos_.get(index);
        }
        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        public BaseInfoOrBuilder getBaseInfosOrBuilder(
                int index) {
            // Element at index via the read-only interface.
            return baseInfos_.get(index);
        }
        /**
         * Same copy-before-write guard as the other lists, applied to baseInfos_.
         */
        private void ensureBaseInfosIsMutable() {
            if (!baseInfos_.isModifiable()) {
                baseInfos_ =
                        GeneratedMessageLite.mutableCopy(baseInfos_);
            }
        }

        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        private void setBaseInfos(
                int index, BaseInfo value) {
            // Rejects null before copying or changing the list.
            value.getClass();
            ensureBaseInfosIsMutable();
            // Overwrites one element in place in the private copy.
            baseInfos_.set(index,value);
        }
        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        private void setBaseInfos(
                int index, BaseInfo.Builder builderForValue) {
            ensureBaseInfosIsMutable();
            // Stores the message built from the builder at call time.
            baseInfos_.set(index,builderForValue.build());
        }
        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        private void addBaseInfos(BaseInfo value) {
            value.getClass();
            ensureBaseInfosIsMutable();
            // Appends at the end after the null check and the mutability guard.
            baseInfos_.add(value);
        }
        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        private void addBaseInfos(
                int index, BaseInfo value) {
            value.getClass();
            ensureBaseInfosIsMutable();
            // Inserts at index and shifts later elements up.
            baseInfos_.add(index, value);
        }
        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        private void addBaseInfos(
                BaseInfo.Builder builderForValue) {
            ensureBaseInfosIsMutable();
            // Appends a message built now from the builder.
            baseInfos_.add(builderForValue.build());
        }
        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        private void addBaseInfos(
                int index, BaseInfo.Builder builderForValue) {
            ensureBaseInfosIsMutable();
            // Inserts the built message at index.
            baseInfos_.add(index, builderForValue.build());
        }
        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        private void addAllBaseInfos(
                Iterable<? extends BaseInfo> values) {
            ensureBaseInfosIsMutable();
            // Appends all values in iteration order; null elements are rejected by the helper.
            AbstractMessageLite.addAll(
                    values, baseInfos_);
        }
        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        private void clearBaseInfos() {
            // Swaps in the shared empty list rather than clearing the old one.
            baseInfos_ = emptyProtobufList();
        }
        /**
         * <code>repeated BaseInfo baseInfos = 10;</code>
         */
        private void removeBaseInfos(int index) {
            ensureBaseInfosIsMutable();
            // Removes at index; later elements move down by one.
            baseInfos_.remove(index);
        }

        /**
         * Writes fields 1 to 10 in ascending order, so the repeated fields 5 and 6 come between
         * the scalars 4 and 7. Scalars at their default are skipped; each list element gets its
         * own tag and length prefix; an empty list writes nothing.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Zero code is not written.
            if (code_ != 0) {
                output.writeInt32(1, code_);
            }
            if (!msg_.isEmpty()) {
                output.writeString(2, getMsg());
            }
            // A zero mainAppType is omitted, so readers get 0 back either way.
            if (mainAppType_ != 0) {
                output.writeInt32(3, mainAppType_);
            }
            if (!mainAppId_.isEmpty()) {
                output.writeString(4, getMainAppId());
            }
            // Each element becomes one field-5 record: two TinyApps give two separate tag-42
            // records, in list order.
            for (int i = 0; i < tinyApps_.size(); i++) {
                // writeMessage writes the tag, the element's size as a varint and then the
                // element's own bytes, so the nested size must already be correct.
                output.writeMessage(5, tinyApps_.get(i));
            }
            for (int i = 0; i < nativeApps_.size(); i++) {
                output.writeMessage(6, nativeApps_.get(i));
            }
            if (!bootConfig_.isEmpty()) {
                output.writeString(7, getBootConfig());
            }
            // Written only when non-zero.
            if (nextSyncInterval_ != 0) {
                output.writeInt32(8, nextSyncInterval_);
            }
            for (int i = 0; i < liteTinyApps_.size(); i++) {
                output.writeMessage(9, liteTinyApps_.get(i));
            }
            for (int i = 0; i < baseInfos_.size(); i++) {
                output.writeMessage(10, baseInfos_.get(i));
            }
            // Appends the bytes of unknown fields kept from parsing, after all known fields.
            unknownFields.writeTo(output);
        }

        /**
         * Must match writeTo exactly. Example: one TinyApp whose appId is "x" has size 1+1+1 = 3,
         * so computeMessageSize(5, it) = 1 tag + 1 length + 3 = 5, and a response holding only
         * that list element serializes to 5 bytes.
         */
        @Override
        public int getSerializedSize() {
            // Cached total from a previous call, or -1 when not yet computed.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            // Starts from zero and adds each present field under the same tests writeTo uses.
            size = 0;
            if (code_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(1, code_);
            }
            if (!msg_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getMsg());
            }
            if (mainAppType_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(3, mainAppType_);
            }
            if (!mainAppId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(4, getMainAppId());
            }
            // Adds one tag, one varint length and the element size for each list entry; an empty
            // list adds nothing.
            for (int i = 0; i < tinyApps_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(5, tinyApps_.get(i));
            }
            // Same per-element cost for field 6, each element sized through its own
            // getSerializedSize.
            for (int i = 0; i < nativeApps_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(6, nativeApps_.get(i));
            }
            if (!bootConfig_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(7, getBootConfig());
            }
            if (nextSyncInterval_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(8, nextSyncInterval_);
            }
            // Field 9 elements, each with tag, length and body.
            for (int i = 0; i < liteTinyApps_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(9, liteTinyApps_.get(i));
            }
            // Field 10 elements; a BaseInfo with key "k" and value "v" is 6 bytes, so it adds
            // 1+1+6 = 8.
            for (int i = 0; i < baseInfos_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(10, baseInfos_.get(i));
            }
            // Unknown-field bytes are counted to match what writeTo writes last.
            size += unknownFields.getSerializedSize();
            // Stores the total in the cache for later calls.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Parses through the library with DEFAULT_INSTANCE as prototype; nested records are read
         * inside MERGE_FROM_STREAM with each nested type's parser.
         */
        public static DistributionAppQueryResponse parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * The registry is passed down to this loop and into every nested readMessage call.
         */
        public static DistributionAppQueryResponse parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * The whole array must hold exactly one response.
         */
        public static DistributionAppQueryResponse parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DistributionAppQueryResponse parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Consumes the stream to its end as one response.
         */
        public static DistributionAppQueryResponse parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static DistributionAppQueryResponse parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length first, so several responses can follow one another on a stream;
         * null is returned at end of stream.
         */
        public static DistributionAppQueryResponse parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        /**
         * Length-prefixed form that also forwards the registry.
         */
        public static DistributionAppQueryResponse parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Uses the caller's CodedInputStream and its current limits.
         */
        public static DistributionAppQueryResponse parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static DistributionAppQueryResponse parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses the remaining bytes of the buffer.
         */
        public static DistributionAppQueryResponse parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DistributionAppQueryResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * The new builder starts from the shared empty response.
         */
        public static DistributionAppQueryResponse.Builder newBuilder() {
            return (DistributionAppQueryResponse.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * Copies the prototype's fields, including all list elements, into a new builder by
         * merging; the prototype is not changed.
         */
        public static DistributionAppQueryResponse.Builder newBuilder(DistributionAppQueryResponse prototype) {
            return (DistributionAppQueryResponse.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Mutable front end for the response. Each mutator calls copyOnWrite and then the
         * message's private method; list getters hand out read-only views so list changes must
         * come through this class.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        DistributionAppQueryResponse, DistributionAppQueryResponse.Builder> implements
                DistributionAppQueryResponseOrBuilder {
            /**
             * Starts from DEFAULT_INSTANCE; the first mutation replaces it with a private copy.
             */
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>int32 code = 1;</code>
             */
            @Override

            public int getCode() {
                // Reads code from the current instance without copying.
                return instance.getCode();
            }

            /**
             * <code>int32 code = 1;</code>
             */
            public Builder setCode(int value) {
                // Copy first, so a response already built from this builder keeps its code.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setCode(value);
                return this;
            }

            /**
             * <code>int32 code = 1;</code>
             */
            public Builder clearCode() {
                // Resets code to 0 on the builder's copy.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).clearCode();
                return this;
            }

            /**
             * <code>string msg = 2;</code>
             */
            @Override

            public String getMsg() {
                // Read of msg from the current instance.
                return instance.getMsg();
            }

            /**
             * <code>string msg = 2;</code>
             */
            @Override

            public ByteString
            getMsgBytes() {
                // Encoding is done by the message getter on every call.
                return instance.getMsgBytes();
            }

            /**
             * <code>string msg = 2;</code>
             */
            public Builder setMsg(
                    String value) {
                // Null throws from the message setter, after the copy, with msg unchanged.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setMsg(value);
                return this;
            }

            /**
             * <code>string msg = 2;</code>
             */
            public Builder clearMsg() {
                // Restores "" on the builder's private instance.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).clearMsg();
                return this;
            }

            /**
             * <code>string msg = 2;</code>
             */
            public Builder setMsgBytes(
                    ByteString value) {
                // The message setter checks UTF-8 before storing.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setMsgBytes(value);
                return this;
            }

            /**
             * <code>int32 mainAppType = 3;</code>
             */
            @Override

            public int getMainAppType() {
                // Read of mainAppType without copying.
                return instance.getMainAppType();
            }

            /**
             * <code>int32 mainAppType = 3;</code>
             */
            public Builder setMainAppType(int value) {
                // Copy, then store the new mainAppType.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setMainAppType(value);
                return this;
            }

            /**
             * <code>int32 mainAppType = 3;</code>
             */
            public Builder clearMainAppType() {
                // Resets mainAppType to 0.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).clearMainAppType();
                return this;
            }

            /**
             * <code>string mainAppId = 4;</code>
             */
            @Override

            public String getMainAppId() {
                // Read of mainAppId from the current instance.
                return instance.getMainAppId();
            }

            /**
             * <code>string mainAppId = 4;</code>
             */
            @Override

            public ByteString
            getMainAppIdBytes() {
                // UTF-8 bytes built by the message on each call.
                return instance.getMainAppIdBytes();
            }

            /**
             * <code>string mainAppId = 4;</code>
             */
            public Builder setMainAppId(
                    String value) {
                // Copy, then store; null is rejected inside the message.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setMainAppId(value);
                return this;
            }

            /**
             * <code>string mainAppId = 4;</code>
             */
            public Builder clearMainAppId() {
                // Resets mainAppId to "" on the private copy.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).clearMainAppId();
                return this;
            }

            /**
             * <code>string mainAppId = 4;</code>
             */
            public Builder setMainAppIdBytes(
                    ByteString value) {
                // Validated UTF-8 decode into mainAppId.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setMainAppIdBytes(value);
                return this;
            }

            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            @Override
            public List<TinyApp> getTinyAppsList() {
                // Wraps the list in a read-only view, so callers cannot add or remove elements
                // without going through copyOnWrite.
                return Collections.unmodifiableList(
                        instance.getTinyAppsList());
            }

            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            @Override
            public int getTinyAppsCount() {
                // Count taken from the current instance.
                return instance.getTinyAppsCount();
            }
            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            @Override
            public TinyApp getTinyApps(int index) {
                // Indexed read; throws for an index outside the list.
                return instance.getTinyApps(index);
            }
            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            public Builder setTinyApps(
                    int index, TinyApp value) {
                // Copies the message, which also keeps its list reference; the message then copies
                // the list itself if it is frozen.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setTinyApps(index, value);
                return this;
            }
            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            public Builder setTinyApps(
                    int index, TinyApp.Builder builderForValue) {
                // Builds the given builder now and stores the result at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setTinyApps(index, builderForValue);
                return this;
            }
            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            public Builder addTinyApps(TinyApp value) {
                // Appends to the builder's private list; the null check happens in the message
                // method.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addTinyApps(value);
                return this;
            }
            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            public Builder addTinyApps(
                    int index, TinyApp value) {
                // Inserts at index on the private copy.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addTinyApps(index, value);
                return this;
            }
            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            public Builder addTinyApps(
                    TinyApp.Builder builderForValue) {
                // Appends the message built from builderForValue.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addTinyApps(builderForValue);
                return this;
            }
            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            public Builder addTinyApps(
                    int index, TinyApp.Builder builderForValue) {
                // Inserts the built message at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addTinyApps(index, builderForValue);
                return this;
            }
            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            public Builder addAllTinyApps(
                    Iterable<? extends TinyApp> values) {
                // Appends all values in iteration order; a null element throws from the library
                // helper.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addAllTinyApps(values);
                return this;
            }
            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            public Builder clearTinyApps() {
                // Empties tinyApps on the builder's instance by swapping in the shared empty list.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).clearTinyApps();
                return this;
            }
            /**
             * <code>repeated TinyApp tinyApps = 5;</code>
             */
            public Builder removeTinyApps(int index) {
                // Removes one element; later indexes shift down.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).removeTinyApps(index);
                return this;
            }

            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            @Override
            public List<NativeApp> getNativeAppsList() {
                // Read-only view of nativeApps from the current instance.
                return Collections.unmodifiableList(
                        instance.getNativeAppsList());
            }

            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            @Override
            public int getNativeAppsCount() {
                // Number of nativeApps in the current instance.
                return instance.getNativeAppsCount();
            }
            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            @Override
            public NativeApp getNativeApps(int index) {
                // Indexed read of nativeApps.
                return instance.getNativeApps(index);
            }
            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            public Builder setNativeApps(
                    int index, NativeApp value) {
                // Copy-on-write, then overwrite the element at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setNativeApps(index, value);
                return this;
            }
            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            public Builder setNativeApps(
                    int index, NativeApp.Builder builderForValue) {
                // Stores the message built from builderForValue at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setNativeApps(index, builderForValue);
                return this;
            }
            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            public Builder addNativeApps(NativeApp value) {
                // Appends one NativeApp after copying.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addNativeApps(value);
                return this;
            }
            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            public Builder addNativeApps(
                    int index, NativeApp value) {
                // Inserts at index after copying.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addNativeApps(index, value);
                return this;
            }
            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            public Builder addNativeApps(
                    NativeApp.Builder builderForValue) {
                // Appends a message built now from the builder.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addNativeApps(builderForValue);
                return this;
            }
            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            public Builder addNativeApps(
                    int index, NativeApp.Builder builderForValue) {
                // Inserts a message built now at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addNativeApps(index, builderForValue);
                return this;
            }
            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            public Builder addAllNativeApps(
                    Iterable<? extends NativeApp> values) {
                // Appends every value in order; null elements are rejected.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addAllNativeApps(values);
                return this;
            }
            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            public Builder clearNativeApps() {
                // Resets nativeApps to the shared empty list.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).clearNativeApps();
                return this;
            }
            /**
             * <code>repeated NativeApp nativeApps = 6;</code>
             */
            public Builder removeNativeApps(int index) {
                // Removes the element at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).removeNativeApps(index);
                return this;
            }

            /**
             * <code>string bootConfig = 7;</code>
             */
            @Override

            public String getBootConfig() {
                // Read of bootConfig from the current instance.
                return instance.getBootConfig();
            }

            /**
             * <code>string bootConfig = 7;</code>
             */
            @Override

            public ByteString
            getBootConfigBytes() {
                // Encoded by the message getter on each call.
                return instance.getBootConfigBytes();
            }

            /**
             * <code>string bootConfig = 7;</code>
             */
            public Builder setBootConfig(
                    String value) {
                // Copy, then set; null throws inside the message setter.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setBootConfig(value);
                return this;
            }

            /**
             * <code>string bootConfig = 7;</code>
             */
            public Builder clearBootConfig() {
                // Restores "" for bootConfig.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).clearBootConfig();
                return this;
            }

            /**
             * <code>string bootConfig = 7;</code>
             */
            public Builder setBootConfigBytes(
                    ByteString value) {
                // Checks UTF-8 in the message setter, then stores.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setBootConfigBytes(value);
                return this;
            }

            /**
             * <code>int32 nextSyncInterval = 8;</code>
             */
            @Override

            public int getNextSyncInterval() {
                // Read of nextSyncInterval.
                return instance.getNextSyncInterval();
            }

            /**
             * <code>int32 nextSyncInterval = 8;</code>
             */
            public Builder setNextSyncInterval(int value) {
                // Copy, then store; 0 makes field 8 absent on the wire.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setNextSyncInterval(value);
                return this;
            }

            /**
             * <code>int32 nextSyncInterval = 8;</code>
             */
            public Builder clearNextSyncInterval() {
                // Resets nextSyncInterval to 0.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).clearNextSyncInterval();
                return this;
            }

            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            @Override
            public List<LiteTinyApp> getLiteTinyAppsList() {
                // Read-only view of liteTinyApps.
                return Collections.unmodifiableList(
                        instance.getLiteTinyAppsList());
            }

            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            @Override
            public int getLiteTinyAppsCount() {
                // Count of liteTinyApps in the current instance.
                return instance.getLiteTinyAppsCount();
            }
            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            @Override
            public LiteTinyApp getLiteTinyApps(int index) {
                // Indexed read of liteTinyApps.
                return instance.getLiteTinyApps(index);
            }
            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            public Builder setLiteTinyApps(
                    int index, LiteTinyApp value) {
                // Copy, then overwrite the element at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setLiteTinyApps(index, value);
                return this;
            }
            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            public Builder setLiteTinyApps(
                    int index, LiteTinyApp.Builder builderForValue) {
                // Stores a message built now at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setLiteTinyApps(index, builderForValue);
                return this;
            }
            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            public Builder addLiteTinyApps(LiteTinyApp value) {
                // Appends one LiteTinyApp to the private list.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addLiteTinyApps(value);
                return this;
            }
            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            public Builder addLiteTinyApps(
                    int index, LiteTinyApp value) {
                // Inserts at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addLiteTinyApps(index, value);
                return this;
            }
            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            public Builder addLiteTinyApps(
                    LiteTinyApp.Builder builderForValue) {
                // Appends the message built from the builder.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addLiteTinyApps(builderForValue);
                return this;
            }
            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            public Builder addLiteTinyApps(
                    int index, LiteTinyApp.Builder builderForValue) {
                // Inserts a built message at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addLiteTinyApps(index, builderForValue);
                return this;
            }
            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            public Builder addAllLiteTinyApps(
                    Iterable<? extends LiteTinyApp> values) {
                // Appends all values in iteration order.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addAllLiteTinyApps(values);
                return this;
            }
            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            public Builder clearLiteTinyApps() {
                // Resets liteTinyApps to the shared empty list.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).clearLiteTinyApps();
                return this;
            }
            /**
             * <code>repeated LiteTinyApp liteTinyApps = 9;</code>
             */
            public Builder removeLiteTinyApps(int index) {
                // Removes one element at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).removeLiteTinyApps(index);
                return this;
            }

            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            @Override
            public List<BaseInfo> getBaseInfosList() {
                // Read-only view of baseInfos.
                return Collections.unmodifiableList(
                        instance.getBaseInfosList());
            }

            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            @Override
            public int getBaseInfosCount() {
                // Count of baseInfos.
                return instance.getBaseInfosCount();
            }
            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            @Override
            public BaseInfo getBaseInfos(int index) {
                // Indexed read of baseInfos.
                return instance.getBaseInfos(index);
            }
            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            public Builder setBaseInfos(
                    int index, BaseInfo value) {
                // Copy, then replace the element at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setBaseInfos(index, value);
                return this;
            }
            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            public Builder setBaseInfos(
                    int index, BaseInfo.Builder builderForValue) {
                // Stores a message built now at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).setBaseInfos(index, builderForValue);
                return this;
            }
            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            public Builder addBaseInfos(BaseInfo value) {
                // Appends one BaseInfo to the private list.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addBaseInfos(value);
                return this;
            }
            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            public Builder addBaseInfos(
                    int index, BaseInfo value) {
                // Inserts at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addBaseInfos(index, value);
                return this;
            }
            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            public Builder addBaseInfos(
                    BaseInfo.Builder builderForValue) {
                // Appends the built message.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addBaseInfos(builderForValue);
                return this;
            }
            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            public Builder addBaseInfos(
                    int index, BaseInfo.Builder builderForValue) {
                // Inserts the built message at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addBaseInfos(index, builderForValue);
                return this;
            }
            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            public Builder addAllBaseInfos(
                    Iterable<? extends BaseInfo> values) {
                // Appends every value; null elements are rejected by the helper.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).addAllBaseInfos(values);
                return this;
            }
            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            public Builder clearBaseInfos() {
                // Resets baseInfos to the shared empty list.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).clearBaseInfos();
                return this;
            }
            /**
             * <code>repeated BaseInfo baseInfos = 10;</code>
             */
            public Builder removeBaseInfos(int index) {
                // Removes the element at index.
                copyOnWrite();
                ((DistributionAppQueryResponse) instance).removeBaseInfos(index);
                return this;
            }
        }
        /**
         * Lifecycle dispatch for the response; it differs from the request in freezing four lists
         * and in parsing nested messages.
         */
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                // Fresh response with empty strings, zero scalars and the shared empty lists.
                case NEW_MUTABLE_INSTANCE: {
                    return new DistributionAppQueryResponse();
                }
                // Returns a non-null value without examining fields.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Freezes all four lists, so a built response cannot be changed through its list
                // getters; a later builder change goes through ensure*IsMutable and copies the
                // list first.
                case MAKE_IMMUTABLE: {
                    tinyApps_.makeImmutable();
                    nativeApps_.makeImmutable();
                    liteTinyApps_.makeImmutable();
                    baseInfos_.makeImmutable();
                    return null;
                }
                // Backs newBuilder(); the Builder is seeded with DEFAULT_INSTANCE.
                case NEW_BUILDER: {
                    return new Builder();
                }
                // arg0 is the visitor and arg1 the other response; scalars are passed with a
                // presence flag and lists are handed over whole.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    DistributionAppQueryResponse other = (DistributionAppQueryResponse) arg1;
                    // Presence for ints means non-zero, so a code of 0 in other is reported as
                    // absent.
                    code_ = visitor.visitInt(code_ != 0, code_,
                            other.code_ != 0, other.code_);
                    msg_ = visitor.visitString(!msg_.isEmpty(), msg_,
                            !other.msg_.isEmpty(), other.msg_);
                    mainAppType_ = visitor.visitInt(mainAppType_ != 0, mainAppType_,
                            other.mainAppType_ != 0, other.mainAppType_);
                    mainAppId_ = visitor.visitString(!mainAppId_.isEmpty(), mainAppId_,
                            !other.mainAppId_.isEmpty(), other.mainAppId_);
                    // The visitor combines the two tinyApps lists and returns the list to keep.
                    tinyApps_= visitor.visitList(tinyApps_, other.tinyApps_);
                    nativeApps_= visitor.visitList(nativeApps_, other.nativeApps_);
                    bootConfig_ = visitor.visitString(!bootConfig_.isEmpty(), bootConfig_,
                            !other.bootConfig_.isEmpty(), other.bootConfig_);
                    // The presence flags are computed into locals first; the test is the same
                    // non-zero rule used for the other ints.
                    boolean thisHasNextSyncInterval=nextSyncInterval_ != 0;
                    boolean otherHasNextSyncInterval=other.nextSyncInterval_ != 0;
                    nextSyncInterval_ = visitor.visitInt(thisHasNextSyncInterval, nextSyncInterval_,otherHasNextSyncInterval,other.nextSyncInterval_);
                    // liteTinyApps lists are combined by the visitor, like the other repeated
                    // fields.
                    liteTinyApps_= visitor.visitList(liteTinyApps_, other.liteTinyApps_);
                    baseInfos_= visitor.visitList(baseInfos_, other.baseInfos_);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // Reads tags until end of input, assigning scalars and appending one element per
                // repeated-field record.
                case MERGE_FROM_STREAM: {
                    com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    // The registry is needed for every nested readMessage call, so null is
                    // rejected up front.
                    if (extensionRegistry == null) {
                        throw new NullPointerException();
                    }
                    boolean done = false;
                    while (!done) {
                        try {
                            // 0 means the input has ended.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // 8 = field 1 (code), varint.
                                case 8: {

                                    code_ = input.readInt32();
                                    break;
                                }
                                // 18 = field 2 (msg), length-delimited; the bytes must be valid
                                // UTF-8.
                                case 18: {
                                    String s = input.readStringRequireUtf8();

                                    msg_ = s;
                                    break;
                                }
                                // 24 = field 3 (mainAppType), varint; a repeat overwrites the
                                // earlier value.
                                case 24: {

                                    mainAppType_ = input.readInt32();
                                    break;
                                }
                                // 34 = field 4 (mainAppId), length-delimited string.
                                case 34: {
                                    String s = input.readStringRequireUtf8();

                                    mainAppId_ = s;
                                    break;
                                }
                                // 42 = field 5; each record adds one TinyApp, so three such
                                // records yield a list of three in input order.
                                case 42: {
                                    // The list starts out as the shared immutable empty list, so
                                    // it must be copied before the first add.
                                    if (!tinyApps_.isModifiable()) {
                                        tinyApps_ =
                                                GeneratedMessageLite.mutableCopy(tinyApps_);
                                    }
                                    // readMessage reads the length prefix, limits reading to that
                                    // many bytes and parses them with TinyApp's parser and the
                                    // same registry.
                                    tinyApps_.add(
                                            input.readMessage(TinyApp.parser(), extensionRegistry));
                                    break;
                                }
                                // 50 = field 6; one NativeApp appended per record, after making
                                // the list mutable.
                                case 50: {
                                    if (!nativeApps_.isModifiable()) {
                                        nativeApps_ =
                                                GeneratedMessageLite.mutableCopy(nativeApps_);
                                    }
                                    nativeApps_.add(
                                            input.readMessage(NativeApp.parser(), extensionRegistry));
                                    break;
                                }
                                // 58 = field 7 (bootConfig), UTF-8 string.
                                case 58: {
                                    String s = input.readStringRequireUtf8();

                                    bootConfig_ = s;
                                    break;
                                }
                                // 64 = field 8 (nextSyncInterval), varint.
                                case 64: {

                                    nextSyncInterval_ = input.readInt32();
                                    break;
                                }
                                // 74 = field 9; each record appends one LiteTinyApp.
                                case 74: {
                                    if (!liteTinyApps_.isModifiable()) {
                                        liteTinyApps_ =
                                                GeneratedMessageLite.mutableCopy(liteTinyApps_);
                                    }
                                    liteTinyApps_.add(
                                            input.readMessage(LiteTinyApp.parser(), extensionRegistry));
                                    break;
                                }
                                // 82 = field 10; each record appends one BaseInfo.
                                case 82: {
                                    if (!baseInfos_.isModifiable()) {
                                        baseInfos_ =
                                                GeneratedMessageLite.mutableCopy(baseInfos_);
                                    }
                                    baseInfos_.add(
                                            input.readMessage(BaseInfo.parser(), extensionRegistry));
                                    break;
                                }
                                // Unrecognized numbers, and known numbers with a different wire
                                // type, are kept in unknownFields; false from parseUnknownField
                                // means an end-group tag and stops the loop.
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the parse error in an unchecked exception, with the partly
                            // read response attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Other I/O errors become InvalidProtocolBufferException carrying the
                            // partial response.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // The parsed data is in this instance; the returned object is not it.
                    return DEFAULT_INSTANCE;
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // Lazily creates one parser per process, using double-checked locking on the
                // class.
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (DistributionAppQueryResponse.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                // The response is reported as initialized on every check.
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            // Any MethodToInvoke value not listed above ends here.
            throw new UnsupportedOperationException();
        }


        /**
         * Shared frozen empty response used as prototype, builder seed and clear source.
         */
        private static final DistributionAppQueryResponse DEFAULT_INSTANCE;
        static {
            // All strings "", all scalars 0, all lists the shared empty list.
            DistributionAppQueryResponse defaultInstance = new DistributionAppQueryResponse();
            DEFAULT_INSTANCE = defaultInstance;
            // Freezes the instance, which also freezes its four lists through MAKE_IMMUTABLE.
            defaultInstance.makeImmutable();
        }

        /**
         * Returns the shared empty response.
         */
        public static DistributionAppQueryResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * volatile so the parser assigned in GET_PARSER is seen fully built by other threads.
         */
        private static volatile Parser<DistributionAppQueryResponse> PARSER;

        /**
         * Resolves through GET_PARSER on first use.
         */
        public static Parser<DistributionAppQueryResponse> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only view of the eleven LiteTinyApp fields, shared by the message and its Builder.
     */
    public interface LiteTinyAppOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>string targetId = 1;</code>
         */
        String getTargetId();

        /**
         * <code>string targetId = 1;</code>
         */
        ByteString
        getTargetIdBytes();

        /**
         * <code>string appId = 2;</code>
         */
        String getAppId();

        /**
         * <code>string appId = 2;</code>
         */
        ByteString
        getAppIdBytes();

        /**
         * <code>string version = 3;</code>
         */
        String getVersion();

        /**
         * <code>string version = 3;</code>
         */
        ByteString
        getVersionBytes();

        /**
         * <code>string downloadUrl = 4;</code>
         */
        String getDownloadUrl();

        /**
         * <code>string downloadUrl = 4;</code>
         */
        ByteString
        getDownloadUrlBytes();

        /**
         * <code>string msg = 5;</code>
         */
        String getMsg();

        /**
         * <code>string msg = 5;</code>
         */
        ByteString
        getMsgBytes();

        /**
         * <code>string taskId = 6;</code>
         */
        String getTaskId();

        /**
         * <code>string taskId = 6;</code>
         */
        ByteString
        getTaskIdBytes();

        /**
         * <code>int32 action = 7;</code>
         */
        int getAction();

        /**
         * <code>string flag = 8;</code>
         */
        String getFlag();

        /**
         * <code>string flag = 8;</code>
         */
        ByteString
        getFlagBytes();

        /**
         * <code>int64 fileSize = 9;</code>
         */
        long getFileSize();

        /**
         * <code>string md5 = 10;</code>
         */
        String getMd5();

        /**
         * <code>string md5 = 10;</code>
         */
        ByteString
        getMd5Bytes();

        /**
         * <code>string appAction = 11;</code>
         */
        String getAppAction();

        /**
         * <code>string appAction = 11;</code>
         */
        ByteString
        getAppActionBytes();
    }

    /**
     * Record with nine strings, one int32 and one int64, numbered 1 to 11; appended to the
     * response's liteTinyApps list. Values change only through its Builder.
     */
    public  static final class LiteTinyApp extends
            GeneratedMessageLite<
                    LiteTinyApp, LiteTinyApp.Builder> implements
            LiteTinyAppOrBuilder {
        /**
         * Each of the nine strings starts as "", so isEmpty() checks in writeTo, sizing and VISIT
         * never meet null.
         */
        private LiteTinyApp() {
            targetId_ = "";
            appId_ = "";
            version_ = "";
            downloadUrl_ = "";
            msg_ = "";
            taskId_ = "";
            flag_ = "";
            md5_ = "";
            appAction_ = "";
        }

        /**
         * Tag for this string field is 1<<3|2 = 10.
         */
        public static final int TARGETID_FIELD_NUMBER = 1;
        /**
         * Kept non-null; "" means absent on the wire.
         */
        private String targetId_;

        /**
         * <code>string targetId = 1;</code>
         */
        @Override
        public String getTargetId() {
            return targetId_;
        }

        /**
         * <code>string targetId = 1;</code>
         */
        @Override
        public ByteString
        getTargetIdBytes() {
            // Fresh UTF-8 encoding of targetId_ per call.
            return ByteString.copyFromUtf8(targetId_);
        }

        /**
         * <code>string targetId = 1;</code>
         */
        private void setTargetId(
                String value) {
            // Rejects null via getClass(), protecting later isEmpty() calls.
            value.getClass();
            targetId_ = value;
        }

        /**
         * <code>string targetId = 1;</code>
         */
        private void clearTargetId() {

            // Restores "" from the default instance, dropping field 1 from output.
            targetId_ = getDefaultInstance().getTargetId();
        }

        /**
         * <code>string targetId = 1;</code>
         */
        private void setTargetIdBytes(
                ByteString value) {
            // Null check first so the UTF-8 check below always gets a real ByteString.
            value.getClass();
            // Non-UTF-8 bytes throw before targetId_ changes.
            checkByteStringIsUtf8(value);
            targetId_ = value.toStringUtf8();

        }

        /**
         * Tag for this string field is 2<<3|2 = 18.
         */
        public static final int APPID_FIELD_NUMBER = 2;
        private String appId_;

        /**
         * <code>string appId = 2;</code>
         */
        @Override
        public String getAppId() {
            return appId_;
        }

        /**
         * <code>string appId = 2;</code>
         */
        @Override
        public ByteString
        getAppIdBytes() {
            // Encodes appId_ anew on every call.
            return ByteString.copyFromUtf8(appId_);
        }

        /**
         * <code>string appId = 2;</code>
         */
        private void setAppId(
                String value) {
            // Null is rejected before appId_ is assigned.
            value.getClass();
            appId_ = value;
        }

        /**
         * <code>string appId = 2;</code>
         */
        private void clearAppId() {

            // Resets appId to "".
            appId_ = getDefaultInstance().getAppId();
        }

        /**
         * <code>string appId = 2;</code>
         */
        private void setAppIdBytes(
                ByteString value) {
            value.getClass();
            // Invalid UTF-8 leaves appId_ as it was.
            checkByteStringIsUtf8(value);
            appId_ = value.toStringUtf8();

        }

        /**
         * Tag for this string field is 3<<3|2 = 26.
         */
        public static final int VERSION_FIELD_NUMBER = 3;
        private String version_;

        /**
         * <code>string version = 3;</code>
         */
        @Override
        public String getVersion() {
            return version_;
        }

        /**
         * <code>string version = 3;</code>
         */
        @Override
        public ByteString
        getVersionBytes() {
            // Fresh UTF-8 bytes for version_ on each call.
            return ByteString.copyFromUtf8(version_);
        }

        /**
         * <code>string version = 3;</code>
         */
        private void setVersion(
                String value) {
            // Keeps version_ non-null.
            value.getClass();
            version_ = value;
        }

        /**
         * <code>string version = 3;</code>
         */
        private void clearVersion() {

            // Resets to "", so field 3 is not written.
            version_ = getDefaultInstance().getVersion();
        }

        /**
         * <code>string version = 3;</code>
         */
        private void setVersionBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 is checked before version_ is replaced.
            checkByteStringIsUtf8(value);
            version_ = value.toStringUtf8();

        }

        /**
         * Tag for this string field is 4<<3|2 = 34.
         */
        public static final int DOWNLOADURL_FIELD_NUMBER = 4;
        private String downloadUrl_;

        /**
         * <code>string downloadUrl = 4;</code>
         */
        @Override
        public String getDownloadUrl() {
            return downloadUrl_;
        }

        /**
         * <code>string downloadUrl = 4;</code>
         */
        @Override
        public ByteString
        getDownloadUrlBytes() {
            // Encodes downloadUrl_ on each call.
            return ByteString.copyFromUtf8(downloadUrl_);
        }

        /**
         * <code>string downloadUrl = 4;</code>
         */
        private void setDownloadUrl(
                String value) {
            // A null argument throws; downloadUrl_ stays non-null.
            value.getClass();
            downloadUrl_ = value;
        }

        /**
         * <code>string downloadUrl = 4;</code>
         */
        private void clearDownloadUrl() {

            // Resets downloadUrl to "".
            downloadUrl_ = getDefaultInstance().getDownloadUrl();
        }

        /**
         * <code>string downloadUrl = 4;</code>
         */
        private void setDownloadUrlBytes(
                ByteString value) {
            value.getClass();
            // Rejects bytes that are not valid UTF-8.
            checkByteStringIsUtf8(value);
            downloadUrl_ = value.toStringUtf8();

        }

        /**
         * Tag for this string field is 5<<3|2 = 42.
         */
        public static final int MSG_FIELD_NUMBER = 5;
        private String msg_;

        /**
         * <code>string msg = 5;</code>
         */
        @Override
        public String getMsg() {
            return msg_;
        }

        /**
         * <code>string msg = 5;</code>
         */
        @Override
        public ByteString
        getMsgBytes() {
            // Encodes msg_ on each call.
            return ByteString.copyFromUtf8(msg_);
        }

        /**
         * <code>string msg = 5;</code>
         */
        private void setMsg(
                String value) {
            // Rejects null for msg.
            value.getClass();
            msg_ = value;
        }

        /**
         * <code>string msg = 5;</code>
         */
        private void clearMsg() {

            // Resets msg to "".
            msg_ = getDefaultInstance().getMsg();
        }

        /**
         * <code>string msg = 5;</code>
         */
        private void setMsgBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before msg_ is replaced.
            checkByteStringIsUtf8(value);
            msg_ = value.toStringUtf8();

        }

        /**
         * Tag for this string field is 6<<3|2 = 50.
         */
        public static final int TASKID_FIELD_NUMBER = 6;
        private String taskId_;

        /**
         * <code>string taskId = 6;</code>
         */
        @Override
        public String getTaskId() {
            return taskId_;
        }

        /**
         * <code>string taskId = 6;</code>
         */
        @Override
        public ByteString
        getTaskIdBytes() {
            // Encodes taskId_ on each call.
            return ByteString.copyFromUtf8(taskId_);
        }

        /**
         * <code>string taskId = 6;</code>
         */
        private void setTaskId(
                String value) {
            // Rejects null for taskId.
            value.getClass();
            taskId_ = value;
        }

        /**
         * <code>string taskId = 6;</code>
         */
        private void clearTaskId() {

            // Resets taskId to "".
            taskId_ = getDefaultInstance().getTaskId();
        }

        /**
         * <code>string taskId = 6;</code>
         */
        private void setTaskIdBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before taskId_ is replaced.
            checkByteStringIsUtf8(value);
            taskId_ = value.toStringUtf8();

        }

        /**
         * Tag for this varint field is 7<<3|0 = 56.
         */
        public static final int ACTION_FIELD_NUMBER = 7;
        /**
         * 0 is the default and counts as absent.
         */
        private int action_;

        /**
         * <code>int32 action = 7;</code>
         */
        @Override
        public int getAction() {
            return action_;
        }

        /**
         * <code>int32 action = 7;</code>
         */
        private void setAction(int value) {

            // Any int32 is accepted; negatives take ten value bytes on the wire.
            action_ = value;
        }

        /**
         * <code>int32 action = 7;</code>
         */
        private void clearAction() {

            // Back to 0, so field 7 is omitted.
            action_ = 0;
        }

        /**
         * Tag for this string field is 8<<3|2 = 66.
         */
        public static final int FLAG_FIELD_NUMBER = 8;
        private String flag_;

        /**
         * <code>string flag = 8;</code>
         */
        @Override
        public String getFlag() {
            return flag_;
        }

        /**
         * <code>string flag = 8;</code>
         */
        @Override
        public ByteString
        getFlagBytes() {
            // Encodes flag_ on each call.
            return ByteString.copyFromUtf8(flag_);
        }

        /**
         * <code>string flag = 8;</code>
         */
        private void setFlag(
                String value) {
            // Rejects null for flag.
            value.getClass();
            flag_ = value;
        }

        /**
         * <code>string flag = 8;</code>
         */
        private void clearFlag() {

            // Resets flag to "".
            flag_ = getDefaultInstance().getFlag();
        }

        /**
         * <code>string flag = 8;</code>
         */
        private void setFlagBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before flag_ is replaced.
            checkByteStringIsUtf8(value);
            flag_ = value.toStringUtf8();

        }

        /**
         * Tag for this int64 varint field is 9<<3|0 = 72.
         */
        public static final int FILESIZE_FIELD_NUMBER = 9;
        /**
         * A long on the wire as a varint; 0L is both the default and absent.
         */
        private long fileSize_;

        /**
         * <code>int64 fileSize = 9;</code>
         */
        @Override
        public long getFileSize() {
            return fileSize_;
        }

        /**
         * <code>int64 fileSize = 9;</code>
         */
        private void setFileSize(long value) {

            // Accepts any long; larger values take more varint bytes, for example 300 takes two.
            fileSize_ = value;
        }

        /**
         * <code>int64 fileSize = 9;</code>
         */
        private void clearFileSize() {

            // Back to 0L, so field 9 is omitted.
            fileSize_ = 0L;
        }

        /**
         * Tag for this string field is 10<<3|2 = 82.
         */
        public static final int MD5_FIELD_NUMBER = 10;
        private String md5_;

        /**
         * <code>string md5 = 10;</code>
         */
        @Override
        public String getMd5() {
            return md5_;
        }

        /**
         * <code>string md5 = 10;</code>
         */
        @Override
        public ByteString
        getMd5Bytes() {
            // Encodes md5_ on each call.
            return ByteString.copyFromUtf8(md5_);
        }

        /**
         * <code>string md5 = 10;</code>
         */
        private void setMd5(
                String value) {
            // Rejects null for md5.
            value.getClass();
            md5_ = value;
        }

        /**
         * <code>string md5 = 10;</code>
         */
        private void clearMd5() {

            // Resets md5 to "".
            md5_ = getDefaultInstance().getMd5();
        }

        /**
         * <code>string md5 = 10;</code>
         */
        private void setMd5Bytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before md5_ is replaced.
            checkByteStringIsUtf8(value);
            md5_ = value.toStringUtf8();

        }

        /**
         * Tag for this string field is 11<<3|2 = 90.
         */
        public static final int APPACTION_FIELD_NUMBER = 11;
        private String appAction_;

        /**
         * <code>string appAction = 11;</code>
         */
        @Override
        public String getAppAction() {
            return appAction_;
        }

        /**
         * <code>string appAction = 11;</code>
         */
        @Override
        public ByteString
        getAppActionBytes() {
            // Encodes appAction_ on each call.
            return ByteString.copyFromUtf8(appAction_);
        }

        /**
         * <code>string appAction = 11;</code>
         */
        private void setAppAction(
                String value) {
            // Rejects null for appAction.
            value.getClass();
            appAction_ = value;
        }

        /**
         * <code>string appAction = 11;</code>
         */
        private void clearAppAction() {

            // Resets appAction to "".
            appAction_ = getDefaultInstance().getAppAction();
        }

        /**
         * <code>string appAction = 11;</code>
         */
        private void setAppActionBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before appAction_ is replaced.
            checkByteStringIsUtf8(value);
            appAction_ = value.toStringUtf8();

        }

        /**
         * Writes fields 1 to 11 in ascending order, skipping "" strings, a zero action and a zero
         * fileSize, then appends unknown-field bytes.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Empty targetId is skipped, as are the other eight empty strings below.
            if (!targetId_.isEmpty()) {
                output.writeString(1, getTargetId());
            }
            if (!appId_.isEmpty()) {
                output.writeString(2, getAppId());
            }
            if (!version_.isEmpty()) {
                output.writeString(3, getVersion());
            }
            if (!downloadUrl_.isEmpty()) {
                output.writeString(4, getDownloadUrl());
            }
            if (!msg_.isEmpty()) {
                output.writeString(5, getMsg());
            }
            if (!taskId_.isEmpty()) {
                output.writeString(6, getTaskId());
            }
            // action is written as an int32 varint only when non-zero.
            if (action_ != 0) {
                output.writeInt32(7, action_);
            }
            if (!flag_.isEmpty()) {
                output.writeString(8, getFlag());
            }
            // The int64 test compares against 0L; a negative fileSize is still written.
            if (fileSize_ != 0L) {
                // Example: fileSize 300 encodes as tag 72 plus two varint bytes, three bytes in
                // total.
                output.writeInt64(9, fileSize_);
            }
            if (!md5_.isEmpty()) {
                output.writeString(10, getMd5());
            }
            if (!appAction_.isEmpty()) {
                output.writeString(11, getAppAction());
            }
            // Unknown-field bytes go last.
            unknownFields.writeTo(output);
        }

        /**
         * Adds the same fields under the same tests as writeTo. Example: appId "a" (1+1+1 = 3)
         * plus fileSize 300 (1+2 = 3) gives 6.
         */
        @Override
        public int getSerializedSize() {
            // Cached value, or -1 if not yet computed.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            // Each present string adds tag, length varint and UTF-8 length.
            if (!targetId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(1, getTargetId());
            }
            if (!appId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getAppId());
            }
            if (!version_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(3, getVersion());
            }
            if (!downloadUrl_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(4, getDownloadUrl());
            }
            if (!msg_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(5, getMsg());
            }
            if (!taskId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(6, getTaskId());
            }
            // int32 size; a negative action counts as eleven bytes with its tag.
            if (action_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(7, action_);
            }
            if (!flag_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(8, getFlag());
            }
            // Same 0L test as writeTo.
            if (fileSize_ != 0L) {
                // computeInt64Size counts the tag plus the varint length of the value.
                size += CodedOutputStream
                        .computeInt64Size(9, fileSize_);
            }
            if (!md5_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(10, getMd5());
            }
            if (!appAction_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(11, getAppAction());
            }
            // Counts the unknown-field bytes written at the end.
            size += unknownFields.getSerializedSize();
            // Caches the total.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Parses through the library using DEFAULT_INSTANCE as prototype; the response uses
         * LiteTinyApp.parser() for nested records instead.
         */
        public static LiteTinyApp parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * Forwards the registry to MERGE_FROM_STREAM, which rejects null.
         */
        public static LiteTinyApp parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * One LiteTinyApp from the whole array.
         */
        public static LiteTinyApp parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static LiteTinyApp parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Reads the stream to its end as one record.
         */
        public static LiteTinyApp parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static LiteTinyApp parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Length-prefixed read; null at end of stream.
         */
        public static LiteTinyApp parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        /**
         * Length-prefixed read with a registry.
         */
        public static LiteTinyApp parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads from the caller's CodedInputStream.
         */
        public static LiteTinyApp parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static LiteTinyApp parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses the buffer's remaining bytes.
         */
        public static LiteTinyApp parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static LiteTinyApp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * New builder starting from the shared empty record.
         */
        public static LiteTinyApp.Builder newBuilder() {
            return (LiteTinyApp.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * New builder holding the prototype's values; the prototype is unchanged.
         */
        public static LiteTinyApp.Builder newBuilder(LiteTinyApp prototype) {
            return (LiteTinyApp.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Mutable front end for LiteTinyApp; each mutator copies the instance and then calls the
         * private message method.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        LiteTinyApp, LiteTinyApp.Builder> implements
                LiteTinyAppOrBuilder {
            /**
             * Seeded with DEFAULT_INSTANCE until the first mutation copies it.
             */
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>string targetId = 1;</code>
             */
            @Override

            public String getTargetId() {
                // Read from the current instance; no copy.
                return instance.getTargetId();
            }

            /**
             * <code>string targetId = 1;</code>
             */
            @Override

            public ByteString
            getTargetIdBytes() {
                return instance.getTargetIdBytes();
            }

            /**
             * <code>string targetId = 1;</code>
             */
            public Builder setTargetId(
                    String value) {
                // Copy, then set; null throws inside the message setter.
                copyOnWrite();
                ((LiteTinyApp) instance).setTargetId(value);
                return this;
            }

            /**
             * <code>string targetId = 1;</code>
             */
            public Builder clearTargetId() {
                // Resets targetId on the builder's copy.
                copyOnWrite();
                ((LiteTinyApp) instance).clearTargetId();
                return this;
            }

            /**
             * <code>string targetId = 1;</code>
             */
            public Builder setTargetIdBytes(
                    ByteString value) {
                // UTF-8 is checked by the message setter.
                copyOnWrite();
                ((LiteTinyApp) instance).setTargetIdBytes(value);
                return this;
            }

            /**
             * <code>string appId = 2;</code>
             */
            @Override

            public String getAppId() {
                return instance.getAppId();
            }

            /**
             * <code>string appId = 2;</code>
             */
            @Override

            public ByteString
            getAppIdBytes() {
                return instance.getAppIdBytes();
            }

            /**
             * <code>string appId = 2;</code>
             */
            public Builder setAppId(
                    String value) {
                // Copy, then set appId.
                copyOnWrite();
                ((LiteTinyApp) instance).setAppId(value);
                return this;
            }

            /**
             * <code>string appId = 2;</code>
             */
            public Builder clearAppId() {
                // Resets appId to "".
                copyOnWrite();
                ((LiteTinyApp) instance).clearAppId();
                return this;
            }

            /**
             * <code>string appId = 2;</code>
             */
            public Builder setAppIdBytes(
                    ByteString value) {
                // Checked UTF-8 decode into appId.
                copyOnWrite();
                ((LiteTinyApp) instance).setAppIdBytes(value);
                return this;
            }

            /**
             * <code>string version = 3;</code>
             */
            @Override

            public String getVersion() {
                return instance.getVersion();
            }

            /**
             * <code>string version = 3;</code>
             */
            @Override

            public ByteString
            getVersionBytes() {
                return instance.getVersionBytes();
            }

            /**
             * <code>string version = 3;</code>
             */
            public Builder setVersion(
                    String value) {
                // Copy, then set version.
                copyOnWrite();
                ((LiteTinyApp) instance).setVersion(value);
                return this;
            }

            /**
             * <code>string version = 3;</code>
             */
            public Builder clearVersion() {
                // Resets version to "".
                copyOnWrite();
                ((LiteTinyApp) instance).clearVersion();
                return this;
            }

            /**
             * <code>string version = 3;</code>
             */
            public Builder setVersionBytes(
                    ByteString value) {
                // Checked UTF-8 decode into version.
                copyOnWrite();
                ((LiteTinyApp) instance).setVersionBytes(value);
                return this;
            }

            /**
             * <code>string downloadUrl = 4;</code>
             */
            @Override

            public String getDownloadUrl() {
                return instance.getDownloadUrl();
            }

            /**
             * <code>string downloadUrl = 4;</code>
             */
            @Override

            public ByteString
            getDownloadUrlBytes() {
                return instance.getDownloadUrlBytes();
            }

            /**
             * <code>string downloadUrl = 4;</code>
             */
            public Builder setDownloadUrl(
                    String value) {
                // Copy, then set downloadUrl.
                copyOnWrite();
                ((LiteTinyApp) instance).setDownloadUrl(value);
                return this;
            }

            /**
             * <code>string downloadUrl = 4;</code>
             */
            public Builder clearDownloadUrl() {
                // Resets downloadUrl to "".
                copyOnWrite();
                ((LiteTinyApp) instance).clearDownloadUrl();
                return this;
            }

            /**
             * <code>string downloadUrl = 4;</code>
             */
            public Builder setDownloadUrlBytes(
                    ByteString value) {
                // Checked UTF-8 decode into downloadUrl.
                copyOnWrite();
                ((LiteTinyApp) instance).setDownloadUrlBytes(value);
                return this;
            }

            /**
             * <code>string msg = 5;</code>
             */
            @Override

            public String getMsg() {
                return instance.getMsg();
            }

            /**
             * <code>string msg = 5;</code>
             */
            @Override

            public ByteString
            getMsgBytes() {
                return instance.getMsgBytes();
            }

            /**
             * <code>string msg = 5;</code>
             */
            public Builder setMsg(
                    String value) {
                // Copy, then set msg.
                copyOnWrite();
                ((LiteTinyApp) instance).setMsg(value);
                return this;
            }

            /**
             * <code>string msg = 5;</code>
             */
            public Builder clearMsg() {
                // Resets msg to "".
                copyOnWrite();
                ((LiteTinyApp) instance).clearMsg();
                return this;
            }

            /**
             * <code>string msg = 5;</code>
             */
            public Builder setMsgBytes(
                    ByteString value) {
                // Checked UTF-8 decode into msg.
                copyOnWrite();
                ((LiteTinyApp) instance).setMsgBytes(value);
                return this;
            }

            /**
             * <code>string taskId = 6;</code>
             */
            @Override

            public String getTaskId() {
                return instance.getTaskId();
            }

            /**
             * <code>string taskId = 6;</code>
             */
            @Override

            public ByteString
            getTaskIdBytes() {
                return instance.getTaskIdBytes();
            }

            /**
             * <code>string taskId = 6;</code>
             */
            public Builder setTaskId(
                    String value) {
                // Copy, then set taskId.
                copyOnWrite();
                ((LiteTinyApp) instance).setTaskId(value);
                return this;
            }

            /**
             * <code>string taskId = 6;</code>
             */
            public Builder clearTaskId() {
                // Resets taskId to "".
                copyOnWrite();
                ((LiteTinyApp) instance).clearTaskId();
                return this;
            }

            /**
             * <code>string taskId = 6;</code>
             */
            public Builder setTaskIdBytes(
                    ByteString value) {
                // Checked UTF-8 decode into taskId.
                copyOnWrite();
                ((LiteTinyApp) instance).setTaskIdBytes(value);
                return this;
            }

            /**
             * <code>int32 action = 7;</code>
             */
            @Override

            public int getAction() {
                return instance.getAction();
            }

            /**
             * <code>int32 action = 7;</code>
             */
            public Builder setAction(int value) {
                // Copy, then set action; 0 makes it absent on the wire.
                copyOnWrite();
                ((LiteTinyApp) instance).setAction(value);
                return this;
            }

            /**
             * <code>int32 action = 7;</code>
             */
            public Builder clearAction() {
                // Resets action to 0.
                copyOnWrite();
                ((LiteTinyApp) instance).clearAction();
                return this;
            }

            /**
             * <code>string flag = 8;</code>
             */
            @Override

            public String getFlag() {
                return instance.getFlag();
            }

            /**
             * <code>string flag = 8;</code>
             */
            @Override

            public ByteString
            getFlagBytes() {
                return instance.getFlagBytes();
            }

            /**
             * <code>string flag = 8;</code>
             */
            public Builder setFlag(
                    String value) {
                // Copy, then set flag.
                copyOnWrite();
                ((LiteTinyApp) instance).setFlag(value);
                return this;
            }

            /**
             * <code>string flag = 8;</code>
             */
            public Builder clearFlag() {
                // Resets flag to "".
                copyOnWrite();
                ((LiteTinyApp) instance).clearFlag();
                return this;
            }

            /**
             * <code>string flag = 8;</code>
             */
            public Builder setFlagBytes(
                    ByteString value) {
                // Checked UTF-8 decode into flag.
                copyOnWrite();
                ((LiteTinyApp) instance).setFlagBytes(value);
                return this;
            }

            /**
             * <code>int64 fileSize = 9;</code>
             */
            @Override

            public long getFileSize() {
                return instance.getFileSize();
            }

            /**
             * <code>int64 fileSize = 9;</code>
             */
            public Builder setFileSize(long value) {
                // Copy, then set fileSize.
                copyOnWrite();
                ((LiteTinyApp) instance).setFileSize(value);
                return this;
            }

            /**
             * <code>int64 fileSize = 9;</code>
             */
            public Builder clearFileSize() {
                // Resets fileSize to 0L.
                copyOnWrite();
                ((LiteTinyApp) instance).clearFileSize();
                return this;
            }

            /**
             * <code>string md5 = 10;</code>
             */
            @Override

            public String getMd5() {
                return instance.getMd5();
            }

            /**
             * <code>string md5 = 10;</code>
             */
            @Override

            public ByteString
            getMd5Bytes() {
                return instance.getMd5Bytes();
            }

            /**
             * <code>string md5 = 10;</code>
             */
            public Builder setMd5(
                    String value) {
                // Copy, then set md5.
                copyOnWrite();
                ((LiteTinyApp) instance).setMd5(value);
                return this;
            }

            /**
             * <code>string md5 = 10;</code>
             */
            public Builder clearMd5() {
                // Resets md5 to "".
                copyOnWrite();
                ((LiteTinyApp) instance).clearMd5();
                return this;
            }

            /**
             * <code>string md5 = 10;</code>
             */
            public Builder setMd5Bytes(
                    ByteString value) {
                // Checked UTF-8 decode into md5.
                copyOnWrite();
                ((LiteTinyApp) instance).setMd5Bytes(value);
                return this;
            }

            /**
             * <code>string appAction = 11;</code>
             */
            @Override

            public String getAppAction() {
                return instance.getAppAction();
            }

            /**
             * <code>string appAction = 11;</code>
             */
            @Override

            public ByteString
            getAppActionBytes() {
                return instance.getAppActionBytes();
            }

            /**
             * <code>string appAction = 11;</code>
             */
            public Builder setAppAction(
                    String value) {
                // Copy, then set appAction.
                copyOnWrite();
                ((LiteTinyApp) instance).setAppAction(value);
                return this;
            }

            /**
             * <code>string appAction = 11;</code>
             */
            public Builder clearAppAction() {
                // Resets appAction to "".
                copyOnWrite();
                ((LiteTinyApp) instance).clearAppAction();
                return this;
            }

            /**
             * <code>string appAction = 11;</code>
             */
            public Builder setAppActionBytes(
                    ByteString value) {
                // Checked UTF-8 decode into appAction.
                copyOnWrite();
                ((LiteTinyApp) instance).setAppActionBytes(value);
                return this;
            }
        }
        /**
         * Lifecycle dispatch for LiteTinyApp; it has no lists, so freezing has nothing to do.
         */
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                // Fresh record with every field at its default.
                case NEW_MUTABLE_INSTANCE: {
                    return new LiteTinyApp();
                }
                // Non-null result; no field is examined.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Nothing to freeze: every field is a String or a primitive.
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                // Passes each field pair to the visitor with presence flags.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    LiteTinyApp other = (LiteTinyApp) arg1;
                    // Empty strings count as absent on either side.
                    targetId_ = visitor.visitString(!targetId_.isEmpty(), targetId_,
                            !other.targetId_.isEmpty(), other.targetId_);
                    appId_ = visitor.visitString(!appId_.isEmpty(), appId_,
                            !other.appId_.isEmpty(), other.appId_);
                    version_ = visitor.visitString(!version_.isEmpty(), version_,
                            !other.version_.isEmpty(), other.version_);
                    downloadUrl_ = visitor.visitString(!downloadUrl_.isEmpty(), downloadUrl_,
                            !other.downloadUrl_.isEmpty(), other.downloadUrl_);
                    msg_ = visitor.visitString(!msg_.isEmpty(), msg_,
                            !other.msg_.isEmpty(), other.msg_);
                    taskId_ = visitor.visitString(!taskId_.isEmpty(), taskId_,
                            !other.taskId_.isEmpty(), other.taskId_);
                    // Presence flags for action are taken into locals; non-zero means present.
                    boolean thisHasAction=action_ != 0;
                    boolean otherHasAction=other.action_ != 0;
                    action_ = visitor.visitInt(thisHasAction, action_,otherHasAction,other.action_);
                    flag_ = visitor.visitString(!flag_.isEmpty(), flag_,
                            !other.flag_.isEmpty(), other.flag_);
                    // For the long field, presence means non-zero when compared with 0L.
                    boolean thisHasFileSize=fileSize_ != 0L;
                    boolean otherHasFileSize=other.fileSize_ != 0L;
                    // visitLong handles the int64 field the way visitInt handles int32 ones.
                    fileSize_ = visitor.visitLong(thisHasFileSize, fileSize_,otherHasFileSize,other.fileSize_);
                    md5_ = visitor.visitString(!md5_.isEmpty(), md5_,
                            !other.md5_.isEmpty(), other.md5_);
                    appAction_ = visitor.visitString(!appAction_.isEmpty(), appAction_,
                            !other.appAction_.isEmpty(), other.appAction_);
                    return this;
                }
                // Reads tags until the end of the input, assigning one field per record; later
                // records overwrite earlier ones.
                case MERGE_FROM_STREAM: {
                    com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    // Null registry is rejected before reading.
                    if (extensionRegistry == null) {
                        throw new NullPointerException();
                    }
                    boolean done = false;
                    while (!done) {
                        try {
                            // readTag yields 0 at end of input.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // 10 = field 1 (targetId), length-delimited.
                                case 10: {
                                    String s = input.readStringRequireUtf8();

                                    targetId_ = s;
                                    break;
                                }
                                // 18 = field 2 (appId).
                                case 18: {
                                    String s = input.readStringRequireUtf8();

                                    appId_ = s;
                                    break;
                                }
                                // 26 = field 3 (version).
                                case 26: {
                                    String s = input.readStringRequireUtf8();

                                    version_ = s;
                                    break;
                                }
                                // 34 = field 4 (downloadUrl).
                                case 34: {
                                    String s = input.readStringRequireUtf8();

                                    downloadUrl_ = s;
                                    break;
                                }
                                // 42 = field 5 (msg).
                                case 42: {
                                    String s = input.readStringRequireUtf8();

                                    msg_ = s;
                                    break;
                                }
                                // 50 = field 6 (taskId).
                                case 50: {
                                    String s = input.readStringRequireUtf8();

                                    taskId_ = s;
                                    break;
                                }
                                // 56 = field 7 (action), varint.
                                case 56: {

                                    action_ = input.readInt32();
                                    break;
                                }
                                // 66 = field 8 (flag).
                                case 66: {
                                    String s = input.readStringRequireUtf8();

                                    flag_ = s;
                                    break;
                                }
                                // 72 = field 9 (fileSize), varint.
                                case 72: {

                                    // Reads a 64-bit varint; values beyond int range keep their
                                    // full width.
                                    fileSize_ = input.readInt64();
                                    break;
                                }
                                // 82 = field 10 (md5).
                                case 82: {
                                    String s = input.readStringRequireUtf8();

                                    md5_ = s;
                                    break;
                                }
                                // 90 = field 11 (appAction).
                                case 90: {
                                    String s = input.readStringRequireUtf8();

                                    appAction_ = s;
                                    break;
                                }
                                // Any other tag is stored in unknownFields; false stops the loop
                                // on an end-group tag.
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the parse error in an unchecked exception carrying the partial
                            // record.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Other I/O errors become InvalidProtocolBufferException with the
                            // partial record.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // The result is in this instance, not in the returned object.
                    return DEFAULT_INSTANCE;
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // Creates the parser once, with double-checked locking on LiteTinyApp.class.
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (LiteTinyApp.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                // Reported as initialized on every check.
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            // Reached for any unlisted MethodToInvoke value.
            throw new UnsupportedOperationException();
        }


        /**
         * Shared frozen empty LiteTinyApp.
         */
        private static final LiteTinyApp DEFAULT_INSTANCE;
        static {
            // Built with the private constructor, so all strings start as "".
            LiteTinyApp defaultInstance = new LiteTinyApp();
            DEFAULT_INSTANCE = defaultInstance;
            // Frozen before any other code can reach it.
            defaultInstance.makeImmutable();
        }

        /**
         * Shared empty record; clear methods copy their defaults from it.
         */
        public static LiteTinyApp getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * volatile for safe publication in the double-checked code.
         */
        private static volatile Parser<LiteTinyApp> PARSER;

        /**
         * Goes through GET_PARSER; the response's parse loop calls this for field 9 records.
         */
        public static Parser<LiteTinyApp> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only view of a key and value pair, shared by BaseInfo and its Builder.
     */
    public interface BaseInfoOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>string key = 1;</code>
         */
        String getKey();

        /**
         * <code>string key = 1;</code>
         */
        ByteString
        getKeyBytes();

        /**
         * <code>string value = 2;</code>
         */
        String getValue();

        /**
         * <code>string value = 2;</code>
         */
        ByteString
        getValueBytes();
    }

    /**
     * Two-string record appended to the response's baseInfos list; an empty key or value is simply
     * not written.
     */
    public  static final class BaseInfo extends
            GeneratedMessageLite<
                    BaseInfo, BaseInfo.Builder> implements
            BaseInfoOrBuilder {
        /**
         * Both strings start as "" so the isEmpty() checks below never meet null.
         */
        private BaseInfo() {
            key_ = "";
            value_ = "";
        }

        /**
         * Tag for key is 1<<3|2 = 10.
         */
        public static final int KEY_FIELD_NUMBER = 1;
        /**
         * Kept non-null; "" means absent.
         */
        private String key_;

        /**
         * <code>string key = 1;</code>
         */
        @Override
        public String getKey() {
            return key_;
        }

        /**
         * <code>string key = 1;</code>
         */
        @Override
        public ByteString
        getKeyBytes() {
            // Encodes key_ to UTF-8 on each call.
            return ByteString.copyFromUtf8(key_);
        }

        /**
         * <code>string key = 1;</code>
         */
        private void setKey(
                String value) {
            // Rejects null for key.
            value.getClass();
            key_ = value;
        }

        /**
         * <code>string key = 1;</code>
         */
        private void clearKey() {

            // Resets key to "".
            key_ = getDefaultInstance().getKey();
        }

        /**
         * <code>string key = 1;</code>
         */
        private void setKeyBytes(
                ByteString value) {
            value.getClass();
            // Invalid UTF-8 throws before key_ changes.
            checkByteStringIsUtf8(value);
            key_ = value.toStringUtf8();

        }

        /**
         * Tag for value is 2<<3|2 = 18.
         */
        public static final int VALUE_FIELD_NUMBER = 2;
        /**
         * Kept non-null; "" means absent.
         */
        private String value_;

        /**
         * <code>string value = 2;</code>
         */
        @Override
        public String getValue() {
            return value_;
        }

        /**
         * <code>string value = 2;</code>
         */
        @Override
        public ByteString
        getValueBytes() {
            // Encodes value_ to UTF-8 on each call.
            return ByteString.copyFromUtf8(value_);
        }

        /**
         * <code>string value = 2;</code>
         */
        private void setValue(
                String value) {
            // Here the parameter is named value like the field's getter; getClass() rejects null
            // before assignment.
            value.getClass();
            value_ = value;
        }

        /**
         * <code>string value = 2;</code>
         */
        private void clearValue() {

            // Resets value to "".
            value_ = getDefaultInstance().getValue();
        }

        /**
         * <code>string value = 2;</code>
         */
        private void setValueBytes(
                ByteString value) {
            value.getClass();
            // Invalid UTF-8 throws before value_ changes.
            checkByteStringIsUtf8(value);
            value_ = value.toStringUtf8();

        }

        /**
         * Writes key then value, each only when non-empty, then unknown-field bytes.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // An empty key is skipped, so a pair with only a value encodes just field 2.
            if (!key_.isEmpty()) {
                output.writeString(1, getKey());
            }
            if (!value_.isEmpty()) {
                output.writeString(2, getValue());
            }
            // Unknown-field bytes are appended last.
            unknownFields.writeTo(output);
        }

        /**
         * Example: key "k" and value "v" give 3 + 3 = 6 bytes.
         */
        @Override
        public int getSerializedSize() {
            // Cached total, or -1 if not yet computed.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            // Each present string adds tag, length and UTF-8 bytes.
            if (!key_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(1, getKey());
            }
            if (!value_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getValue());
            }
            // Adds unknown-field bytes to match writeTo.
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Library parse with DEFAULT_INSTANCE as prototype.
         */
        public static BaseInfo parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * Registry forwarded; null is rejected by the merge loop.
         */
        public static BaseInfo parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Exactly one BaseInfo from the array.
         */
        public static BaseInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static BaseInfo parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Reads the whole stream as one record.
         */
        public static BaseInfo parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static BaseInfo parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Length-prefixed read; null at end of stream.
         */
        public static BaseInfo parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static BaseInfo parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads from the caller's CodedInputStream.
         */
        public static BaseInfo parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static BaseInfo parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses the buffer's remaining bytes.
         */
        public static BaseInfo parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static BaseInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * New builder from the shared empty pair.
         */
        public static BaseInfo.Builder newBuilder() {
            return (BaseInfo.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * New builder holding the prototype's key and value.
         */
        public static BaseInfo.Builder newBuilder(BaseInfo prototype) {
            return (BaseInfo.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Mutable front end for BaseInfo, using copy-on-write like the other builders here.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        BaseInfo, BaseInfo.Builder> implements
                BaseInfoOrBuilder {
            /**
             * Starts from DEFAULT_INSTANCE.
             */
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>string key = 1;</code>
             */
            @Override

            public String getKey() {
                // Read of key from the current instance.
                return instance.getKey();
            }

            /**
             * <code>string key = 1;</code>
             */
            @Override

            public ByteString
            getKeyBytes() {
                return instance.getKeyBytes();
            }

            /**
             * <code>string key = 1;</code>
             */
            public Builder setKey(
                    String value) {
                // Copy, then set key; null throws in the message setter.
                copyOnWrite();
                ((BaseInfo) instance).setKey(value);
                return this;
            }

            /**
             * <code>string key = 1;</code>
             */
            public Builder clearKey() {
                // Resets key to "".
                copyOnWrite();
                ((BaseInfo) instance).clearKey();
                return this;
            }

            /**
             * <code>string key = 1;</code>
             */
            public Builder setKeyBytes(
                    ByteString value) {
                // Checked UTF-8 decode into key.
                copyOnWrite();
                ((BaseInfo) instance).setKeyBytes(value);
                return this;
            }

            /**
             * <code>string value = 2;</code>
             */
            @Override

            public String getValue() {
                // Read of value from the current instance.
                return instance.getValue();
            }

            /**
             * <code>string value = 2;</code>
             */
            @Override

            public ByteString
            getValueBytes() {
                return instance.getValueBytes();
            }

            /**
             * <code>string value = 2;</code>
             */
            public Builder setValue(
                    String value) {
                // Copy, then set value.
                copyOnWrite();
                ((BaseInfo) instance).setValue(value);
                return this;
            }

            /**
             * <code>string value = 2;</code>
             */
            public Builder clearValue() {
                // Resets value to "".
                copyOnWrite();
                ((BaseInfo) instance).clearValue();
                return this;
            }

            /**
             * <code>string value = 2;</code>
             */
            public Builder setValueBytes(
                    ByteString value) {
                // Checked UTF-8 decode into value.
                copyOnWrite();
                ((BaseInfo) instance).setValueBytes(value);
                return this;
            }
        }
        /**
         * Lifecycle dispatch for BaseInfo.
         */
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                // Fresh pair with both strings "".
                case NEW_MUTABLE_INSTANCE: {
                    return new BaseInfo();
                }
                // Non-null result; no field is examined.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Nothing to freeze: two Strings only.
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                // Visits key then value, empty meaning absent.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    BaseInfo other = (BaseInfo) arg1;
                    key_ = visitor.visitString(!key_.isEmpty(), key_,
                            !other.key_.isEmpty(), other.key_);
                    value_ = visitor.visitString(!value_.isEmpty(), value_,
                            !other.value_.isEmpty(), other.value_);
                    return this;
                }
                // Reads key and value records until end of input.
                case MERGE_FROM_STREAM: {
                    com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    // Null registry is rejected first.
                    if (extensionRegistry == null) {
                        throw new NullPointerException();
                    }
                    boolean done = false;
                    while (!done) {
                        try {
                            // 0 marks end of input.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // 10 = field 1 (key).
                                case 10: {
                                    String s = input.readStringRequireUtf8();

                                    key_ = s;
                                    break;
                                }
                                // 18 = field 2 (value).
                                case 18: {
                                    String s = input.readStringRequireUtf8();

                                    value_ = s;
                                    break;
                                }
                                // Other tags are kept as unknown fields.
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the error with the partial pair attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // I/O errors become InvalidProtocolBufferException with the partial
                            // pair.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // Parsed values are in this instance.
                    return DEFAULT_INSTANCE;
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // One parser per process via double-checked locking.
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (BaseInfo.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                // Reported as initialized on every check.
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            // Unlisted MethodToInvoke values end here.
            throw new UnsupportedOperationException();
        }


        /**
         * Shared frozen empty pair.
         */
        private static final BaseInfo DEFAULT_INSTANCE;
        static {
            // Both strings "" from the private constructor.
            BaseInfo defaultInstance = new BaseInfo();
            DEFAULT_INSTANCE = defaultInstance;
            // Frozen before publication to callers.
            defaultInstance.makeImmutable();
        }

        /**
         * Shared empty pair; clear methods take "" from it.
         */
        public static BaseInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * volatile for the double-checked parser creation.
         */
        private static volatile Parser<BaseInfo> PARSER;

        /**
         * Resolves via GET_PARSER; the response's field 10 parsing uses it.
         */
        public static Parser<BaseInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only view of NativeApp's twelve fields, shared by the message and its Builder.
     */
    public interface NativeAppOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>string targetId = 1;</code>
         */
        String getTargetId();

        /**
         * <code>string targetId = 1;</code>
         */
        ByteString
        getTargetIdBytes();

        /**
         * <code>string appid = 2;</code>
         */
        String getAppid();

        /**
         * <code>string appid = 2;</code>
         */
        ByteString
        getAppidBytes();

        /**
         * <code>string version = 3;</code>
         */
        String getVersion();

        /**
         * <code>string version = 3;</code>
         */
        ByteString
        getVersionBytes();

        /**
         * <code>string downloadUrl = 4;</code>
         */
        String getDownloadUrl();

        /**
         * <code>string downloadUrl = 4;</code>
         */
        ByteString
        getDownloadUrlBytes();

        /**
         * <code>string msg = 5;</code>
         */
        String getMsg();

        /**
         * <code>string msg = 5;</code>
         */
        ByteString
        getMsgBytes();

        /**
         * <code>string taskId = 6;</code>
         */
        String getTaskId();

        /**
         * <code>string taskId = 6;</code>
         */
        ByteString
        getTaskIdBytes();

        /**
         * <code>int32 action = 7;</code>
         */
        int getAction();

        /**
         * <code>string flag = 8;</code>
         */
        String getFlag();

        /**
         * <code>string flag = 8;</code>
         */
        ByteString
        getFlagBytes();

        /**
         * <code>int64 fileSize = 9;</code>
         */
        long getFileSize();

        /**
         * <code>string md5 = 10;</code>
         */
        String getMd5();

        /**
         * <code>string md5 = 10;</code>
         */
        ByteString
        getMd5Bytes();

        /**
         * <code>string appAction = 11;</code>
         */
        String getAppAction();

        /**
         * <code>string appAction = 11;</code>
         */
        ByteString
        getAppActionBytes();

        /**
         * <code>string appName = 12;</code>
         */
        String getAppName();

        /**
         * <code>string appName = 12;</code>
         */
        ByteString
        getAppNameBytes();
    }

    /**
     * Record with ten strings, one int32 and one int64, numbered 1 to 12; appended to the
     * response's nativeApps list. Its field 2 is appid, spelled differently from LiteTinyApp's
     * appId.
     */
    public  static final class NativeApp extends
            GeneratedMessageLite<
                    NativeApp, NativeApp.Builder> implements
            NativeAppOrBuilder {
        /**
         * All ten strings start as "" so isEmpty() never meets null.
         */
        private NativeApp() {
            targetId_ = "";
            appid_ = "";
            version_ = "";
            downloadUrl_ = "";
            msg_ = "";
            taskId_ = "";
            flag_ = "";
            md5_ = "";
            appAction_ = "";
            appName_ = "";
        }

        /**
         * Tag for targetId is 1<<3|2 = 10.
         */
        public static final int TARGETID_FIELD_NUMBER = 1;
        /**
         * Kept non-null; "" is absent.
         */
        private String targetId_;

        /**
         * <code>string targetId = 1;</code>
         */
        @Override
        public String getTargetId() {
            return targetId_;
        }

        /**
         * <code>string targetId = 1;</code>
         */
        @Override
        public ByteString
        getTargetIdBytes() {
            // Encodes targetId_ on each call.
            return ByteString.copyFromUtf8(targetId_);
        }

        /**
         * <code>string targetId = 1;</code>
         */
        private void setTargetId(
                String value) {
            // Rejects null for targetId.
            value.getClass();
            targetId_ = value;
        }

        /**
         * <code>string targetId = 1;</code>
         */
        private void clearTargetId() {

            // Resets targetId to "".
            targetId_ = getDefaultInstance().getTargetId();
        }

        /**
         * <code>string targetId = 1;</code>
         */
        private void setTargetIdBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before targetId_ changes.
            checkByteStringIsUtf8(value);
            targetId_ = value.toStringUtf8();

        }

        /**
         * Tag for appid is 2<<3|2 = 18.
         */
        public static final int APPID_FIELD_NUMBER = 2;
        /**
         * Kept non-null; "" is absent.
         */
        private String appid_;

        /**
         * <code>string appid = 2;</code>
         */
        @Override
        public String getAppid() {
            return appid_;
        }

        /**
         * <code>string appid = 2;</code>
         */
        @Override
        public ByteString
        getAppidBytes() {
            // Encodes appid_ on each call.
            return ByteString.copyFromUtf8(appid_);
        }

        /**
         * <code>string appid = 2;</code>
         */
        private void setAppid(
                String value) {
            // Rejects null for appid.
            value.getClass();
            appid_ = value;
        }

        /**
         * <code>string appid = 2;</code>
         */
        private void clearAppid() {

            // Resets appid to "".
            appid_ = getDefaultInstance().getAppid();
        }

        /**
         * <code>string appid = 2;</code>
         */
        private void setAppidBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before appid_ changes.
            checkByteStringIsUtf8(value);
            appid_ = value.toStringUtf8();

        }

        /**
         * Tag for version is 3<<3|2 = 26.
         */
        public static final int VERSION_FIELD_NUMBER = 3;
        private String version_;

        /**
         * <code>string version = 3;</code>
         */
        @Override
        public String getVersion() {
            return version_;
        }

        /**
         * <code>string version = 3;</code>
         */
        @Override
        public ByteString
        getVersionBytes() {
            // Encodes version_ on each call.
            return ByteString.copyFromUtf8(version_);
        }

        /**
         * <code>string version = 3;</code>
         */
        private void setVersion(
                String value) {
            // Rejects null for version.
            value.getClass();
            version_ = value;
        }

        /**
         * <code>string version = 3;</code>
         */
        private void clearVersion() {

            // Resets version to "".
            version_ = getDefaultInstance().getVersion();
        }

        /**
         * <code>string version = 3;</code>
         */
        private void setVersionBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before version_ changes.
            checkByteStringIsUtf8(value);
            version_ = value.toStringUtf8();

        }

        /**
         * Tag for downloadUrl is 4<<3|2 = 34.
         */
        public static final int DOWNLOADURL_FIELD_NUMBER = 4;
        private String downloadUrl_;

        /**
         * <code>string downloadUrl = 4;</code>
         */
        @Override
        public String getDownloadUrl() {
            return downloadUrl_;
        }

        /**
         * <code>string downloadUrl = 4;</code>
         */
        @Override
        public ByteString
        getDownloadUrlBytes() {
            // Encodes downloadUrl_ on each call.
            return ByteString.copyFromUtf8(downloadUrl_);
        }

        /**
         * <code>string downloadUrl = 4;</code>
         */
        private void setDownloadUrl(
                String value) {
            // Rejects null for downloadUrl.
            value.getClass();
            downloadUrl_ = value;
        }

        /**
         * <code>string downloadUrl = 4;</code>
         */
        private void clearDownloadUrl() {

            // Resets downloadUrl to "".
            downloadUrl_ = getDefaultInstance().getDownloadUrl();
        }

        /**
         * <code>string downloadUrl = 4;</code>
         */
        private void setDownloadUrlBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before downloadUrl_ changes.
            checkByteStringIsUtf8(value);
            downloadUrl_ = value.toStringUtf8();

        }

        /**
         * Tag for msg is 5<<3|2 = 42.
         */
        public static final int MSG_FIELD_NUMBER = 5;
        private String msg_;

        /**
         * <code>string msg = 5;</code>
         */
        @Override
        public String getMsg() {
            return msg_;
        }

        /**
         * <code>string msg = 5;</code>
         */
        @Override
        public ByteString
        getMsgBytes() {
            // Encodes msg_ on each call.
            return ByteString.copyFromUtf8(msg_);
        }

        /**
         * <code>string msg = 5;</code>
         */
        private void setMsg(
                String value) {
            // Rejects null for msg.
            value.getClass();
            msg_ = value;
        }

        /**
         * <code>string msg = 5;</code>
         */
        private void clearMsg() {

            // Resets msg to "".
            msg_ = getDefaultInstance().getMsg();
        }

        /**
         * <code>string msg = 5;</code>
         */
        private void setMsgBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before msg_ changes.
            checkByteStringIsUtf8(value);
            msg_ = value.toStringUtf8();

        }

        /**
         * Tag for taskId is 6<<3|2 = 50.
         */
        public static final int TASKID_FIELD_NUMBER = 6;
        private String taskId_;

        /**
         * <code>string taskId = 6;</code>
         */
        @Override
        public String getTaskId() {
            return taskId_;
        }

        /**
         * <code>string taskId = 6;</code>
         */
        @Override
        public ByteString
        getTaskIdBytes() {
            // Encodes taskId_ on each call.
            return ByteString.copyFromUtf8(taskId_);
        }

        /**
         * <code>string taskId = 6;</code>
         */
        private void setTaskId(
                String value) {
            // Rejects null for taskId.
            value.getClass();
            taskId_ = value;
        }

        /**
         * <code>string taskId = 6;</code>
         */
        private void clearTaskId() {

            // Resets taskId to "".
            taskId_ = getDefaultInstance().getTaskId();
        }

        /**
         * <code>string taskId = 6;</code>
         */
        private void setTaskIdBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before taskId_ changes.
            checkByteStringIsUtf8(value);
            taskId_ = value.toStringUtf8();

        }

        /**
         * Tag for action is 7<<3|0 = 56.
         */
        public static final int ACTION_FIELD_NUMBER = 7;
        /**
         * 0 is the default and counts as absent.
         */
        private int action_;

        /**
         * <code>int32 action = 7;</code>
         */
        @Override
        public int getAction() {
            return action_;
        }

        /**
         * <code>int32 action = 7;</code>
         */
        private void setAction(int value) {

            // Any int32 is accepted.
            action_ = value;
        }

        /**
         * <code>int32 action = 7;</code>
         */
        private void clearAction() {

            // Back to 0, so field 7 is omitted.
            action_ = 0;
        }

        /**
         * Tag for flag is 8<<3|2 = 66.
         */
        public static final int FLAG_FIELD_NUMBER = 8;
        private String flag_;

        /**
         * <code>string flag = 8;</code>
         */
        @Override
        public String getFlag() {
            return flag_;
        }

        /**
         * <code>string flag = 8;</code>
         */
        @Override
        public ByteString
        getFlagBytes() {
            // Encodes flag_ on each call.
            return ByteString.copyFromUtf8(flag_);
        }

        /**
         * <code>string flag = 8;</code>
         */
        private void setFlag(
                String value) {
            // Rejects null for flag.
            value.getClass();
            flag_ = value;
        }

        /**
         * <code>string flag = 8;</code>
         */
        private void clearFlag() {

            // Resets flag to "".
            flag_ = getDefaultInstance().getFlag();
        }

        /**
         * <code>string flag = 8;</code>
         */
        private void setFlagBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before flag_ changes.
            checkByteStringIsUtf8(value);
            flag_ = value.toStringUtf8();

        }

        /**
         * Tag for fileSize is 9<<3|0 = 72.
         */
        public static final int FILESIZE_FIELD_NUMBER = 9;
        /**
         * int64 varint; 0L is default and absent.
         */
        private long fileSize_;

        /**
         * <code>int64 fileSize = 9;</code>
         */
        @Override
        public long getFileSize() {
            return fileSize_;
        }

        /**
         * <code>int64 fileSize = 9;</code>
         */
        private void setFileSize(long value) {

            // Any long is accepted.
            fileSize_ = value;
        }

        /**
         * <code>int64 fileSize = 9;</code>
         */
        private void clearFileSize() {

            // Back to 0L, so field 9 is omitted.
            fileSize_ = 0L;
        }

        /**
         * Tag for md5 is 10<<3|2 = 82.
         */
        public static final int MD5_FIELD_NUMBER = 10;
        private String md5_;

        /**
         * <code>string md5 = 10;</code>
         */
        @Override
        public String getMd5() {
            return md5_;
        }

        /**
         * <code>string md5 = 10;</code>
         */
        @Override
        public ByteString
        getMd5Bytes() {
            // Encodes md5_ on each call.
            return ByteString.copyFromUtf8(md5_);
        }

        /**
         * <code>string md5 = 10;</code>
         */
        private void setMd5(
                String value) {
            // Rejects null for md5.
            value.getClass();
            md5_ = value;
        }

        /**
         * <code>string md5 = 10;</code>
         */
        private void clearMd5() {

            // Resets md5 to "".
            md5_ = getDefaultInstance().getMd5();
        }

        /**
         * <code>string md5 = 10;</code>
         */
        private void setMd5Bytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before md5_ changes.
            checkByteStringIsUtf8(value);
            md5_ = value.toStringUtf8();

        }

        /**
         * Tag for appAction is 11<<3|2 = 90.
         */
        public static final int APPACTION_FIELD_NUMBER = 11;
        private String appAction_;

        /**
         * <code>string appAction = 11;</code>
         */
        @Override
        public String getAppAction() {
            return appAction_;
        }

        /**
         * <code>string appAction = 11;</code>
         */
        @Override
        public ByteString
        getAppActionBytes() {
            // Encodes appAction_ on each call.
            return ByteString.copyFromUtf8(appAction_);
        }

        /**
         * <code>string appAction = 11;</code>
         */
        private void setAppAction(
                String value) {
            // Rejects null for appAction.
            value.getClass();
            appAction_ = value;
        }

        /**
         * <code>string appAction = 11;</code>
         */
        private void clearAppAction() {

            // Resets appAction to "".
            appAction_ = getDefaultInstance().getAppAction();
        }

        /**
         * <code>string appAction = 11;</code>
         */
        private void setAppActionBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before appAction_ changes.
            checkByteStringIsUtf8(value);
            appAction_ = value.toStringUtf8();

        }

        /**
         * Tag for appName is 12<<3|2 = 98, the highest field number in this record.
         */
        public static final int APPNAME_FIELD_NUMBER = 12;
        /**
         * Kept non-null; "" is absent.
         */
        private String appName_;

        /**
         * <code>string appName = 12;</code>
         */
        @Override
        public String getAppName() {
            return appName_;
        }

        /**
         * <code>string appName = 12;</code>
         */
        @Override
        public ByteString
        getAppNameBytes() {
            // Encodes appName_ on each call.
            return ByteString.copyFromUtf8(appName_);
        }

        /**
         * <code>string appName = 12;</code>
         */
        private void setAppName(
                String value) {
            // Rejects null for appName.
            value.getClass();
            appName_ = value;
        }

        /**
         * <code>string appName = 12;</code>
         */
        private void clearAppName() {

            // Resets appName to "".
            appName_ = getDefaultInstance().getAppName();
        }

        /**
         * <code>string appName = 12;</code>
         */
        private void setAppNameBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before appName_ changes.
            checkByteStringIsUtf8(value);
            appName_ = value.toStringUtf8();

        }

        /**
         * Writes fields 1 to 12 in ascending order, skipping defaults, then unknown-field bytes.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Empty strings are skipped here and for every string field below.
            if (!targetId_.isEmpty()) {
                output.writeString(1, getTargetId());
            }
            if (!appid_.isEmpty()) {
                output.writeString(2, getAppid());
            }
            if (!version_.isEmpty()) {
                output.writeString(3, getVersion());
            }
            if (!downloadUrl_.isEmpty()) {
                output.writeString(4, getDownloadUrl());
            }
            if (!msg_.isEmpty()) {
                output.writeString(5, getMsg());
            }
            if (!taskId_.isEmpty()) {
                output.writeString(6, getTaskId());
            }
            // Non-zero action only.
            if (action_ != 0) {
                output.writeInt32(7, action_);
            }
            if (!flag_.isEmpty()) {
                output.writeString(8, getFlag());
            }
            // Non-zero fileSize only, compared against 0L.
            if (fileSize_ != 0L) {
                output.writeInt64(9, fileSize_);
            }
            if (!md5_.isEmpty()) {
                output.writeString(10, getMd5());
            }
            if (!appAction_.isEmpty()) {
                output.writeString(11, getAppAction());
            }
            // appName comes last among known fields.
            if (!appName_.isEmpty()) {
                output.writeString(12, getAppName());
            }
            // Unknown-field bytes are appended after appName.
            unknownFields.writeTo(output);
        }

        /**
         * Same fields, same tests as writeTo. Example: appid "ab" (1+1+2 = 4) plus action 1 (1+1 =
         * 2) gives 6.
         */
        @Override
        public int getSerializedSize() {
            // Cached total, or -1 when not computed yet.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            // Strings add tag, length and UTF-8 bytes when non-empty.
            if (!targetId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(1, getTargetId());
            }
            if (!appid_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getAppid());
            }
            if (!version_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(3, getVersion());
            }
            if (!downloadUrl_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(4, getDownloadUrl());
            }
            if (!msg_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(5, getMsg());
            }
            if (!taskId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(6, getTaskId());
            }
            // Non-zero action adds its tag and varint size.
            if (action_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(7, action_);
            }
            if (!flag_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(8, getFlag());
            }
            // Non-zero fileSize adds its tag and varint size.
            if (fileSize_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(9, fileSize_);
            }
            if (!md5_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(10, getMd5());
            }
            if (!appAction_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(11, getAppAction());
            }
            // Field 12 still fits a one-byte tag, since 98 is below 128.
            if (!appName_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(12, getAppName());
            }
            // Adds unknown-field bytes.
            size += unknownFields.getSerializedSize();
            // Caches the total.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Library parse with DEFAULT_INSTANCE as prototype; the response uses NativeApp.parser()
         * for field 6.
         */
        public static NativeApp parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * Registry forwarded to the merge loop, which rejects null.
         */
        public static NativeApp parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * One NativeApp from the array.
         */
        public static NativeApp parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static NativeApp parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Reads the whole stream as one record.
         */
        public static NativeApp parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static NativeApp parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Length-prefixed read; null at end of stream.
         */
        public static NativeApp parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static NativeApp parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads from the caller's CodedInputStream.
         */
        public static NativeApp parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static NativeApp parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses the buffer's remaining bytes.
         */
        public static NativeApp parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static NativeApp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * New builder from the shared empty record.
         */
        public static NativeApp.Builder newBuilder() {
            return (NativeApp.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * New builder holding the prototype's values.
         */
        public static NativeApp.Builder newBuilder(NativeApp prototype) {
            return (NativeApp.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Mutable front end for NativeApp with copy-on-write on each mutator.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        NativeApp, NativeApp.Builder> implements
                NativeAppOrBuilder {
            /**
             * Starts from DEFAULT_INSTANCE.
             */
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>string targetId = 1;</code>
             */
            @Override

            public String getTargetId() {
                // Read from the current instance.
                return instance.getTargetId();
            }

            /**
             * <code>string targetId = 1;</code>
             */
            @Override

            public ByteString
            getTargetIdBytes() {
                return instance.getTargetIdBytes();
            }

            /**
             * <code>string targetId = 1;</code>
             */
            public Builder setTargetId(
                    String value) {
                // Copy, then set targetId.
                copyOnWrite();
                ((NativeApp) instance).setTargetId(value);
                return this;
            }

            /**
             * <code>string targetId = 1;</code>
             */
            public Builder clearTargetId() {
                // Resets targetId to "".
                copyOnWrite();
                ((NativeApp) instance).clearTargetId();
                return this;
            }

            /**
             * <code>string targetId = 1;</code>
             */
            public Builder setTargetIdBytes(
                    ByteString value) {
                // Checked UTF-8 decode into targetId.
                copyOnWrite();
                ((NativeApp) instance).setTargetIdBytes(value);
                return this;
            }

            /**
             * <code>string appid = 2;</code>
             */
            @Override

            public String getAppid() {
                return instance.getAppid();
            }

            /**
             * <code>string appid = 2;</code>
             */
            @Override

            public ByteString
            getAppidBytes() {
                return instance.getAppidBytes();
            }

            /**
             * <code>string appid = 2;</code>
             */
            public Builder setAppid(
                    String value) {
                // Copy, then set appid.
                copyOnWrite();
                ((NativeApp) instance).setAppid(value);
                return this;
            }

            /**
             * <code>string appid = 2;</code>
             */
            public Builder clearAppid() {
                // Resets appid to "".
                copyOnWrite();
                ((NativeApp) instance).clearAppid();
                return this;
            }

            /**
             * <code>string appid = 2;</code>
             */
            public Builder setAppidBytes(
                    ByteString value) {
                // Checked UTF-8 decode into appid.
                copyOnWrite();
                ((NativeApp) instance).setAppidBytes(value);
                return this;
            }

            /**
             * <code>string version = 3;</code>
             */
            @Override

            public String getVersion() {
                return instance.getVersion();
            }

            /**
             * <code>string version = 3;</code>
             */
            @Override

            public ByteString
            getVersionBytes() {
                return instance.getVersionBytes();
            }

            /**
             * <code>string version = 3;</code>
             */
            public Builder setVersion(
                    String value) {
                // Copy, then set version.
                copyOnWrite();
                ((NativeApp) instance).setVersion(value);
                return this;
            }

            /**
             * <code>string version = 3;</code>
             */
            public Builder clearVersion() {
                // Resets version to "".
                copyOnWrite();
                ((NativeApp) instance).clearVersion();
                return this;
            }

            /**
             * <code>string version = 3;</code>
             */
            public Builder setVersionBytes(
                    ByteString value) {
                // Checked UTF-8 decode into version.
                copyOnWrite();
                ((NativeApp) instance).setVersionBytes(value);
                return this;
            }

            /**
             * <code>string downloadUrl = 4;</code>
             */
            @Override

            public String getDownloadUrl() {
                return instance.getDownloadUrl();
            }

            /**
             * <code>string downloadUrl = 4;</code>
             */
            @Override

            public ByteString
            getDownloadUrlBytes() {
                return instance.getDownloadUrlBytes();
            }

            /**
             * <code>string downloadUrl = 4;</code>
             */
            public Builder setDownloadUrl(
                    String value) {
                // Copy, then set downloadUrl.
                copyOnWrite();
                ((NativeApp) instance).setDownloadUrl(value);
                return this;
            }

            /**
             * <code>string downloadUrl = 4;</code>
             */
            public Builder clearDownloadUrl() {
                // Resets downloadUrl to "".
                copyOnWrite();
                ((NativeApp) instance).clearDownloadUrl();
                return this;
            }

            /**
             * <code>string downloadUrl = 4;</code>
             */
            public Builder setDownloadUrlBytes(
                    ByteString value) {
                // Checked UTF-8 decode into downloadUrl.
                copyOnWrite();
                ((NativeApp) instance).setDownloadUrlBytes(value);
                return this;
            }

            /**
             * <code>string msg = 5;</code>
             */
            @Override

            public String getMsg() {
                return instance.getMsg();
            }

            /**
             * <code>string msg = 5;</code>
             */
            @Override

            public ByteString
            getMsgBytes() {
                return instance.getMsgBytes();
            }

            /**
             * <code>string msg = 5;</code>
             */
            public Builder setMsg(
                    String value) {
                // Copy, then set msg.
                copyOnWrite();
                ((NativeApp) instance).setMsg(value);
                return this;
            }

            /**
             * <code>string msg = 5;</code>
             */
            public Builder clearMsg() {
                // Resets msg to "".
                copyOnWrite();
                ((NativeApp) instance).clearMsg();
                return this;
            }

            /**
             * <code>string msg = 5;</code>
             */
            public Builder setMsgBytes(
                    ByteString value) {
                // Checked UTF-8 decode into msg.
                copyOnWrite();
                ((NativeApp) instance).setMsgBytes(value);
                return this;
            }

            /**
             * <code>string taskId = 6;</code>
             */
            @Override

            public String getTaskId() {
                return instance.getTaskId();
            }

            /**
             * <code>string taskId = 6;</code>
             */
            @Override

            public ByteString
            getTaskIdBytes() {
                return instance.getTaskIdBytes();
            }

            /**
             * <code>string taskId = 6;</code>
             */
            public Builder setTaskId(
                    String value) {
                // Copy, then set taskId.
                copyOnWrite();
                ((NativeApp) instance).setTaskId(value);
                return this;
            }

            /**
             * <code>string taskId = 6;</code>
             */
            public Builder clearTaskId() {
                // Resets taskId to "".
                copyOnWrite();
                ((NativeApp) instance).clearTaskId();
                return this;
            }

            /**
             * <code>string taskId = 6;</code>
             */
            public Builder setTaskIdBytes(
                    ByteString value) {
                // Checked UTF-8 decode into taskId.
                copyOnWrite();
                ((NativeApp) instance).setTaskIdBytes(value);
                return this;
            }

            /**
             * <code>int32 action = 7;</code>
             */
            @Override

            public int getAction() {
                return instance.getAction();
            }

            /**
             * <code>int32 action = 7;</code>
             */
            public Builder setAction(int value) {
                // Copy, then set action.
                copyOnWrite();
                ((NativeApp) instance).setAction(value);
                return this;
            }

            /**
             * <code>int32 action = 7;</code>
             */
            public Builder clearAction() {
                // Resets action to 0.
                copyOnWrite();
                ((NativeApp) instance).clearAction();
                return this;
            }

            /**
             * <code>string flag = 8;</code>
             */
            @Override

            public String getFlag() {
                return instance.getFlag();
            }

            /**
             * <code>string flag = 8;</code>
             */
            @Override

            public ByteString
            getFlagBytes() {
                return instance.getFlagBytes();
            }

            /**
             * <code>string flag = 8;</code>
             */
            public Builder setFlag(
                    String value) {
                // Copy, then set flag.
                copyOnWrite();
                ((NativeApp) instance).setFlag(value);
                return this;
            }

            /**
             * <code>string flag = 8;</code>
             */
            public Builder clearFlag() {
                // Resets flag to "".
                copyOnWrite();
                ((NativeApp) instance).clearFlag();
                return this;
            }

            /**
             * <code>string flag = 8;</code>
             */
            public Builder setFlagBytes(
                    ByteString value) {
                // Checked UTF-8 decode into flag.
                copyOnWrite();
                ((NativeApp) instance).setFlagBytes(value);
                return this;
            }

            /**
             * <code>int64 fileSize = 9;</code>
             */
            @Override

            public long getFileSize() {
                return instance.getFileSize();
            }

            /**
             * <code>int64 fileSize = 9;</code>
             */
            public Builder setFileSize(long value) {
                // Copy, then set fileSize.
                copyOnWrite();
                ((NativeApp) instance).setFileSize(value);
                return this;
            }

            /**
             * <code>int64 fileSize = 9;</code>
             */
            public Builder clearFileSize() {
                // Resets fileSize to 0L.
                copyOnWrite();
                ((NativeApp) instance).clearFileSize();
                return this;
            }

            /**
             * <code>string md5 = 10;</code>
             */
            @Override

            public String getMd5() {
                return instance.getMd5();
            }

            /**
             * <code>string md5 = 10;</code>
             */
            @Override

            public ByteString
            getMd5Bytes() {
                return instance.getMd5Bytes();
            }

            /**
             * <code>string md5 = 10;</code>
             */
            public Builder setMd5(
                    String value) {
                // Copy, then set md5.
                copyOnWrite();
                ((NativeApp) instance).setMd5(value);
                return this;
            }

            /**
             * <code>string md5 = 10;</code>
             */
            public Builder clearMd5() {
                // Resets md5 to "".
                copyOnWrite();
                ((NativeApp) instance).clearMd5();
                return this;
            }

            /**
             * <code>string md5 = 10;</code>
             */
            public Builder setMd5Bytes(
                    ByteString value) {
                // Checked UTF-8 decode into md5.
                copyOnWrite();
                ((NativeApp) instance).setMd5Bytes(value);
                return this;
            }

            /**
             * <code>string appAction = 11;</code>
             */
            @Override

            public String getAppAction() {
                return instance.getAppAction();
            }

            /**
             * <code>string appAction = 11;</code>
             */
            @Override

            public ByteString
            getAppActionBytes() {
                return instance.getAppActionBytes();
            }

            /**
             * <code>string appAction = 11;</code>
             */
            public Builder setAppAction(
                    String value) {
                // Copy, then set appAction.
                copyOnWrite();
                ((NativeApp) instance).setAppAction(value);
                return this;
            }

            /**
             * <code>string appAction = 11;</code>
             */
            public Builder clearAppAction() {
                // Resets appAction to "".
                copyOnWrite();
                ((NativeApp) instance).clearAppAction();
                return this;
            }

            /**
             * <code>string appAction = 11;</code>
             */
            public Builder setAppActionBytes(
                    ByteString value) {
                // Checked UTF-8 decode into appAction.
                copyOnWrite();
                ((NativeApp) instance).setAppActionBytes(value);
                return this;
            }

            /**
             * <code>string appName = 12;</code>
             */
            @Override

            public String getAppName() {
                return instance.getAppName();
            }

            /**
             * <code>string appName = 12;</code>
             */
            @Override

            public ByteString
            getAppNameBytes() {
                return instance.getAppNameBytes();
            }

            /**
             * <code>string appName = 12;</code>
             */
            public Builder setAppName(
                    String value) {
                // Copy, then set appName.
                copyOnWrite();
                ((NativeApp) instance).setAppName(value);
                return this;
            }

            /**
             * <code>string appName = 12;</code>
             */
            public Builder clearAppName() {
                // Resets appName to "".
                copyOnWrite();
                ((NativeApp) instance).clearAppName();
                return this;
            }

            /**
             * <code>string appName = 12;</code>
             */
            public Builder setAppNameBytes(
                    ByteString value) {
                // Checked UTF-8 decode into appName.
                copyOnWrite();
                ((NativeApp) instance).setAppNameBytes(value);
                return this;
            }
        }
        /**
         * Lifecycle dispatch for NativeApp; like LiteTinyApp, it has no lists to freeze.
         */
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                // Fresh record with every field at its default.
                case NEW_MUTABLE_INSTANCE: {
                    return new NativeApp();
                }
                // Non-null result; no field is examined.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Nothing to freeze: only Strings and primitives.
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                // Visits all twelve fields, with presence meaning non-empty or non-zero.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    NativeApp other = (NativeApp) arg1;
                    targetId_ = visitor.visitString(!targetId_.isEmpty(), targetId_,
                            !other.targetId_.isEmpty(), other.targetId_);
                    // The lower-case appid field is visited like any other string.
                    appid_ = visitor.visitString(!appid_.isEmpty(), appid_,
                            !other.appid_.isEmpty(), other.appid_);
                    version_ = visitor.visitString(!version_.isEmpty(), version_,
                            !other.version_.isEmpty(), other.version_);
                    downloadUrl_ = visitor.visitString(!downloadUrl_.isEmpty(), downloadUrl_,
                            !other.downloadUrl_.isEmpty(), other.downloadUrl_);
                    msg_ = visitor.visitString(!msg_.isEmpty(), msg_,
                            !other.msg_.isEmpty(), other.msg_);
                    taskId_ = visitor.visitString(!taskId_.isEmpty(), taskId_,
                            !other.taskId_.isEmpty(), other.taskId_);
                    // action presence is the non-zero test.
                    boolean thisHasAction=action_ != 0;
                    boolean otherHasAction=other.action_ != 0;
                    action_ = visitor.visitInt(thisHasAction, action_,otherHasAction,other.action_);
                    flag_ = visitor.visitString(!flag_.isEmpty(), flag_,
                            !other.flag_.isEmpty(), other.flag_);
                    // fileSize presence is the non-zero test against 0L.
                    boolean thisHasFileSize=fileSize_ != 0L;
                    boolean otherHasFileSize=other.fileSize_ != 0L;
                    fileSize_ = visitor.visitLong(thisHasFileSize, fileSize_,otherHasFileSize,other.fileSize_);
                    md5_ = visitor.visitString(!md5_.isEmpty(), md5_,
                            !other.md5_.isEmpty(), other.md5_);
                    appAction_ = visitor.visitString(!appAction_.isEmpty(), appAction_,
                            !other.appAction_.isEmpty(), other.appAction_);
                    // appName is the last field visited.
                    appName_ = visitor.visitString(!appName_.isEmpty(), appName_,
                            !other.appName_.isEmpty(), other.appName_);
                    return this;
                }
                // Reads tags until the end of input; a later record for the same field overwrites
                // an earlier one.
                case MERGE_FROM_STREAM: {
                    com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    // Null registry is rejected first.
                    if (extensionRegistry == null) {
                        throw new NullPointerException();
                    }
                    boolean done = false;
                    while (!done) {
                        try {
                            // 0 marks end of input.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // 10 = field 1 (targetId).
                                case 10: {
                                    String s = input.readStringRequireUtf8();

                                    targetId_ = s;
                                    break;
                                }
                                // 18 = field 2 (appid).
                                case 18: {
                                    String s = input.readStringRequireUtf8();

                                    appid_ = s;
                                    break;
                                }
                                // 26 = field 3 (version).
                                case 26: {
                                    String s = input.readStringRequireUtf8();

                                    version_ = s;
                                    break;
                                }
                                // 34 = field 4 (downloadUrl).
                                case 34: {
                                    String s = input.readStringRequireUtf8();

                                    downloadUrl_ = s;
                                    break;
                                }
                                // 42 = field 5 (msg).
                                case 42: {
                                    String s = input.readStringRequireUtf8();

                                    msg_ = s;
                                    break;
                                }
                                // 50 = field 6 (taskId).
                                case 50: {
                                    String s = input.readStringRequireUtf8();

                                    taskId_ = s;
                                    break;
                                }
                                // 56 = field 7 (action), varint.
                                case 56: {

                                    action_ = input.readInt32();
                                    break;
                                }
                                // 66 = field 8 (flag).
                                case 66: {
                                    String s = input.readStringRequireUtf8();

                                    flag_ = s;
                                    break;
                                }
                                // 72 = field 9 (fileSize), 64-bit varint.
                                case 72: {

                                    fileSize_ = input.readInt64();
                                    break;
                                }
                                // 82 = field 10 (md5).
                                case 82: {
                                    String s = input.readStringRequireUtf8();

                                    md5_ = s;
                                    break;
                                }
                                // 90 = field 11 (appAction).
                                case 90: {
                                    String s = input.readStringRequireUtf8();

                                    appAction_ = s;
                                    break;
                                }
                                // 98 = field 12 (appName); a LiteTinyApp parser would keep this
                                // same record as an unknown field.
                                case 98: {
                                    String s = input.readStringRequireUtf8();

                                    appName_ = s;
                                    break;
                                }
                                // Unmatched tags are kept as unknown fields.
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the error with the partial record attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // I/O errors become InvalidProtocolBufferException with the partial
                            // record.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // Parsed values are in this instance.
                    return DEFAULT_INSTANCE;
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // One parser per process via double-checked locking on NativeApp.class.
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (NativeApp.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                // Reported as initialized on every check.
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            // Unlisted MethodToInvoke values end here.
            throw new UnsupportedOperationException();
        }


        /**
         * Shared frozen empty NativeApp.
         */
        private static final NativeApp DEFAULT_INSTANCE;
        static {
            // All ten strings "" from the private constructor.
            NativeApp defaultInstance = new NativeApp();
            DEFAULT_INSTANCE = defaultInstance;
            // Frozen before publication.
            defaultInstance.makeImmutable();
        }

        /**
         * Shared empty record; clear methods take defaults from it.
         */
        public static NativeApp getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * volatile for the double-checked creation.
         */
        private static volatile Parser<NativeApp> PARSER;

        /**
         * Resolves via GET_PARSER; the response's field 6 parsing uses it.
         */
        public static Parser<NativeApp> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only view of TinyApp's four fields, shared by the message and its Builder.
     */
    public interface TinyAppOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>string appId = 1;</code>
         */
        String getAppId();

        /**
         * <code>string appId = 1;</code>
         */
        ByteString
        getAppIdBytes();

        /**
         * <code>string versionCode = 2;</code>
         */
        String getVersionCode();

        /**
         * <code>string versionCode = 2;</code>
         */
        ByteString
        getVersionCodeBytes();

        /**
         * <code>string taskId = 3;</code>
         */
        String getTaskId();

        /**
         * <code>string taskId = 3;</code>
         */
        ByteString
        getTaskIdBytes();

        /**
         * <code>int32 action = 4;</code>
         */
        int getAction();
    }

    /**
     * Smallest nested record: three strings and one int32, numbered 1 to 4, appended to the
     * response's tinyApps list.
     */
    public  static final class TinyApp extends
            GeneratedMessageLite<
                    TinyApp, TinyApp.Builder> implements
            TinyAppOrBuilder {
        /**
         * The three strings start as "", keeping them safe for isEmpty().
         */
        private TinyApp() {
            appId_ = "";
            versionCode_ = "";
            taskId_ = "";
        }

        /**
         * Tag for appId is 1<<3|2 = 10.
         */
        public static final int APPID_FIELD_NUMBER = 1;
        /**
         * Kept non-null; "" is absent.
         */
        private String appId_;

        /**
         * <code>string appId = 1;</code>
         */
        @Override
        public String getAppId() {
            return appId_;
        }

        /**
         * <code>string appId = 1;</code>
         */
        @Override
        public ByteString
        getAppIdBytes() {
            // Encodes appId_ on each call.
            return ByteString.copyFromUtf8(appId_);
        }

        /**
         * <code>string appId = 1;</code>
         */
        private void setAppId(
                String value) {
            // Rejects null for appId.
            value.getClass();
            appId_ = value;
        }

        /**
         * <code>string appId = 1;</code>
         */
        private void clearAppId() {

            // Resets appId to "".
            appId_ = getDefaultInstance().getAppId();
        }

        /**
         * <code>string appId = 1;</code>
         */
        private void setAppIdBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before appId_ changes.
            checkByteStringIsUtf8(value);
            appId_ = value.toStringUtf8();

        }

        /**
         * Tag for versionCode is 2<<3|2 = 18.
         */
        public static final int VERSIONCODE_FIELD_NUMBER = 2;
        /**
         * A string despite its name; kept non-null, "" is absent.
         */
        private String versionCode_;

        /**
         * <code>string versionCode = 2;</code>
         */
        @Override
        public String getVersionCode() {
            return versionCode_;
        }

        /**
         * <code>string versionCode = 2;</code>
         */
        @Override
        public ByteString
        getVersionCodeBytes() {
            // Encodes versionCode_ on each call.
            return ByteString.copyFromUtf8(versionCode_);
        }

        /**
         * <code>string versionCode = 2;</code>
         */
        private void setVersionCode(
                String value) {
            // Rejects null for versionCode.
            value.getClass();
            versionCode_ = value;
        }

        /**
         * <code>string versionCode = 2;</code>
         */
        private void clearVersionCode() {

            // Resets versionCode to "".
            versionCode_ = getDefaultInstance().getVersionCode();
        }

        /**
         * <code>string versionCode = 2;</code>
         */
        private void setVersionCodeBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before versionCode_ changes.
            checkByteStringIsUtf8(value);
            versionCode_ = value.toStringUtf8();

        }

        /**
         * Tag for taskId is 3<<3|2 = 26.
         */
        public static final int TASKID_FIELD_NUMBER = 3;
        /**
         * Kept non-null; "" is absent.
         */
        private String taskId_;

        /**
         * <code>string taskId = 3;</code>
         */
        @Override
        public String getTaskId() {
            return taskId_;
        }

        /**
         * <code>string taskId = 3;</code>
         */
        @Override
        public ByteString
        getTaskIdBytes() {
            // Encodes taskId_ on each call.
            return ByteString.copyFromUtf8(taskId_);
        }

        /**
         * <code>string taskId = 3;</code>
         */
        private void setTaskId(
                String value) {
            // Rejects null for taskId.
            value.getClass();
            taskId_ = value;
        }

        /**
         * <code>string taskId = 3;</code>
         */
        private void clearTaskId() {

            // Resets taskId to "".
            taskId_ = getDefaultInstance().getTaskId();
        }

        /**
         * <code>string taskId = 3;</code>
         */
        private void setTaskIdBytes(
                ByteString value) {
            value.getClass();
            // UTF-8 check before taskId_ changes.
            checkByteStringIsUtf8(value);
            taskId_ = value.toStringUtf8();

        }

        /**
         * Field 4 here, not 7 as in the other records; tag is 4<<3|0 = 32.
         */
        public static final int ACTION_FIELD_NUMBER = 4;
        /**
         * 0 is the default and counts as absent.
         */
        private int action_;

        /**
         * <code>int32 action = 4;</code>
         */
        @Override
        public int getAction() {
            return action_;
        }

        /**
         * <code>int32 action = 4;</code>
         */
        private void setAction(int value) {

            // Any int32 is accepted.
            action_ = value;
        }

        /**
         * <code>int32 action = 4;</code>
         */
        private void clearAction() {

            // Back to 0, so field 4 is omitted.
            action_ = 0;
        }

        /**
         * Writes appId, versionCode, taskId and action in that order when non-default, then
         * unknown-field bytes.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Empty appId is skipped.
            if (!appId_.isEmpty()) {
                output.writeString(1, getAppId());
            }
            if (!versionCode_.isEmpty()) {
                output.writeString(2, getVersionCode());
            }
            if (!taskId_.isEmpty()) {
                output.writeString(3, getTaskId());
            }
            // action is written only when non-zero.
            if (action_ != 0) {
                output.writeInt32(4, action_);
            }
            // Unknown-field bytes go last.
            unknownFields.writeTo(output);
        }

        /**
         * Example: appId "x" alone gives 1+1+1 = 3 bytes, the element size used inside the
         * response's field 5.
         */
        @Override
        public int getSerializedSize() {
            // Cached total, or -1 if not yet computed.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            // Present strings add tag, length and UTF-8 bytes.
            if (!appId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(1, getAppId());
            }
            if (!versionCode_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getVersionCode());
            }
            if (!taskId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(3, getTaskId());
            }
            // Non-zero action adds tag plus varint size.
            if (action_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(4, action_);
            }
            // Adds unknown-field bytes.
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Library parse with DEFAULT_INSTANCE as prototype; the response uses TinyApp.parser() for
         * field 5.
         */
        public static TinyApp parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * Registry forwarded to the merge loop, which rejects null.
         */
        public static TinyApp parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * One TinyApp from the array.
         */
        public static TinyApp parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TinyApp parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Reads the whole stream as one record.
         */
        public static TinyApp parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static TinyApp parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Length-prefixed read; null at end of stream.
         */
        public static TinyApp parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static TinyApp parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads from the caller's CodedInputStream.
         */
        public static TinyApp parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static TinyApp parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses the buffer's remaining bytes.
         */
        public static TinyApp parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TinyApp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * New builder from the shared empty record.
         */
        public static TinyApp.Builder newBuilder() {
            return (TinyApp.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * New builder holding the prototype's values.
         */
        public static TinyApp.Builder newBuilder(TinyApp prototype) {
            return (TinyApp.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Mutable front end for TinyApp with copy-on-write on each mutator.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        TinyApp, TinyApp.Builder> implements
                TinyAppOrBuilder {
            /**
             * Starts from DEFAULT_INSTANCE.
             */
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>string appId = 1;</code>
             */
            @Override

            public String getAppId() {
                // Read from the current instance.
                return instance.getAppId();
            }

            /**
             * <code>string appId = 1;</code>
             */
            @Override

            public ByteString
            getAppIdBytes() {
                return instance.getAppIdBytes();
            }

            /**
             * <code>string appId = 1;</code>
             */
            public Builder setAppId(
                    String value) {
                // Copy, then set appId.
                copyOnWrite();
                ((TinyApp) instance).setAppId(value);
                return this;
            }

            /**
             * <code>string appId = 1;</code>
             */
            public Builder clearAppId() {
                // Resets appId to "".
                copyOnWrite();
                ((TinyApp) instance).clearAppId();
                return this;
            }

            /**
             * <code>string appId = 1;</code>
             */
            public Builder setAppIdBytes(
                    ByteString value) {
                // Checked UTF-8 decode into appId.
                copyOnWrite();
                ((TinyApp) instance).setAppIdBytes(value);
                return this;
            }

            /**
             * <code>string versionCode = 2;</code>
             */
            @Override

            public String getVersionCode() {
                return instance.getVersionCode();
            }

            /**
             * <code>string versionCode = 2;</code>
             */
            @Override

            public ByteString
            getVersionCodeBytes() {
                return instance.getVersionCodeBytes();
            }

            /**
             * <code>string versionCode = 2;</code>
             */
            public Builder setVersionCode(
                    String value) {
                // Copy, then set versionCode.
                copyOnWrite();
                ((TinyApp) instance).setVersionCode(value);
                return this;
            }

            /**
             * <code>string versionCode = 2;</code>
             */
            public Builder clearVersionCode() {
                // Resets versionCode to "".
                copyOnWrite();
                ((TinyApp) instance).clearVersionCode();
                return this;
            }

            /**
             * <code>string versionCode = 2;</code>
             */
            public Builder setVersionCodeBytes(
                    ByteString value) {
                // Checked UTF-8 decode into versionCode.
                copyOnWrite();
                ((TinyApp) instance).setVersionCodeBytes(value);
                return this;
            }

            /**
             * <code>string taskId = 3;</code>
             */
            @Override

            public String getTaskId() {
                return instance.getTaskId();
            }

            /**
             * <code>string taskId = 3;</code>
             */
            @Override

            public ByteString
            getTaskIdBytes() {
                return instance.getTaskIdBytes();
            }

            /**
             * <code>string taskId = 3;</code>
             */
            public Builder setTaskId(
                    String value) {
                // Copy, then set taskId.
                copyOnWrite();
                ((TinyApp) instance).setTaskId(value);
                return this;
            }

            /**
             * <code>string taskId = 3;</code>
             */
            public Builder clearTaskId() {
                // Resets taskId to "".
                copyOnWrite();
                ((TinyApp) instance).clearTaskId();
                return this;
            }

            /**
             * <code>string taskId = 3;</code>
             */
            public Builder setTaskIdBytes(
                    ByteString value) {
                // Checked UTF-8 decode into taskId.
                copyOnWrite();
                ((TinyApp) instance).setTaskIdBytes(value);
                return this;
            }

            /**
             * <code>int32 action = 4;</code>
             */
            @Override

            public int getAction() {
                return instance.getAction();
            }

            /**
             * <code>int32 action = 4;</code>
             */
            public Builder setAction(int value) {
                // Copy, then set action.
                copyOnWrite();
                ((TinyApp) instance).setAction(value);
                return this;
            }

            /**
             * <code>int32 action = 4;</code>
             */
            public Builder clearAction() {
                // Resets action to 0.
                copyOnWrite();
                ((TinyApp) instance).clearAction();
                return this;
            }
        }
        /**
         * Lifecycle dispatch for TinyApp.
         */
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                // Fresh record with every field at its default.
                case NEW_MUTABLE_INSTANCE: {
                    return new TinyApp();
                }
                // Non-null result; no field is examined.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Nothing to freeze.
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                // Visits the four fields, with presence meaning non-empty or non-zero.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    TinyApp other = (TinyApp) arg1;
                    // Empty appId counts as absent on either side.
                    appId_ = visitor.visitString(!appId_.isEmpty(), appId_,
                            !other.appId_.isEmpty(), other.appId_);
                    versionCode_ = visitor.visitString(!versionCode_.isEmpty(), versionCode_,
                            !other.versionCode_.isEmpty(), other.versionCode_);
                    taskId_ = visitor.visitString(!taskId_.isEmpty(), taskId_,
                            !other.taskId_.isEmpty(), other.taskId_);
                    // action presence is the non-zero test.
                    boolean thisHasAction=action_ != 0;
                    boolean otherHasAction=other.action_ != 0;
                    // The visitor picks the resulting action.
                    action_ = visitor.visitInt(thisHasAction, action_,otherHasAction,other.action_);
                    return this;
                }
                // Reads tags until end of input; later records overwrite earlier ones.
                case MERGE_FROM_STREAM: {
                    com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    // Null registry is rejected first.
                    if (extensionRegistry == null) {
                        throw new NullPointerException();
                    }
                    boolean done = false;
                    while (!done) {
                        try {
                            // 0 marks end of input.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // 10 = field 1 (appId).
                                case 10: {
                                    String s = input.readStringRequireUtf8();

                                    appId_ = s;
                                    break;
                                }
                                // 18 = field 2 (versionCode).
                                case 18: {
                                    String s = input.readStringRequireUtf8();

                                    versionCode_ = s;
                                    break;
                                }
                                // 26 = field 3 (taskId).
                                case 26: {
                                    String s = input.readStringRequireUtf8();

                                    taskId_ = s;
                                    break;
                                }
                                // 32 = field 4 (action), varint; a tag 56 record, action's number
                                // in the other records, is kept as unknown here.
                                case 32: {

                                    action_ = input.readInt32();
                                    break;
                                }
                                // Unmatched tags are kept as unknown fields.
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the error with the partial record attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // I/O errors become InvalidProtocolBufferException with the partial
                            // record.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // Parsed values are in this instance.
                    return DEFAULT_INSTANCE;
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // One parser per process via double-checked locking on TinyApp.class.
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (TinyApp.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                // Reported as initialized on every check.
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            // Unlisted MethodToInvoke values end here.
            throw new UnsupportedOperationException();
        }


        /**
         * Shared frozen empty TinyApp.
         */
        private static final TinyApp DEFAULT_INSTANCE;
        static {
            // All three strings "" from the private constructor.
            TinyApp defaultInstance = new TinyApp();
            DEFAULT_INSTANCE = defaultInstance;
            // Frozen before publication.
            defaultInstance.makeImmutable();
        }

        /**
         * Shared empty record; clear methods take defaults from it.
         */
        public static TinyApp getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * volatile for the double-checked creation.
         */
        private static volatile Parser<TinyApp> PARSER;

        /**
         * Resolves via GET_PARSER; the response's field 5 parsing uses it.
         */
        public static Parser<TinyApp> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
