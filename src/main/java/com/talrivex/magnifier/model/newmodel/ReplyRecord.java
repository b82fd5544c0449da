package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 * A page of the user's feedback, newest first, each with the reply to it if there is one.
 */
public class ReplyRecord {

    private List<ReplyRecordEntity> onlist;

    public List<ReplyRecordEntity> getOnlist() {
        return onlist;
    }

    /**
     * One feedback: the question and when it was sent, and the answer and when it came.
     */
    public static class ReplyRecordEntity {

        private String content;
        private String subTime;
        private boolean haveReply;
        private String message;
        private String answerTime;

        public String getContent() {
            return content;
        }

        public String getSubTime() {
            return subTime;
        }

        public boolean isHaveReply() {
            return haveReply;
        }

        public String getMessage() {
            return message;
        }

        public String getAnswerTime() {
            return answerTime;
        }
    }

    /**
     * Whether a reply has come that the user has not read yet: 1 yes, 0 no.
     */
    public static class ReplyRecordIsRead {

        private int isbool;

        public int getIsbool() {
            return isbool;
        }
    }
}
