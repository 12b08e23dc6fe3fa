/* Stand-in for the Facebook SDK (served only as AARs): a game request's content. */
package com.facebook.share.model;

public final class GameRequestContent {

    private final String mTitle;
    private final String mData;
    private final String mTo;
    private final String mMessage;

    private GameRequestContent(Builder builder) {
        mTitle = builder.mTitle;
        mData = builder.mData;
        mTo = builder.mTo;
        mMessage = builder.mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getData() {
        return mData;
    }

    public String getTo() {
        return mTo;
    }

    public String getMessage() {
        return mMessage;
    }

    public static class Builder {
        private String mTitle;
        private String mData;
        private String mTo;
        private String mMessage;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setData(String data) {
            mData = data;
            return this;
        }

        public Builder setTo(String to) {
            mTo = to;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
