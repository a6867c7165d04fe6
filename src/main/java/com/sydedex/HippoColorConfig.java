// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex;

import android.graphics.Color;

/**
 * The chat screens' colours. Utils.initHippoConfig sets all 23 slots (a to w) with hex strings; the
 * agent code reads six of them through the getters. The slot names follow the colour each slot gets
 * at that call site (the shrunk setter names say nothing more); the six read slots are action bar
 * (a), action bar text (b), primary text (n), secondary text (p), icon (t) and status bar (w).
 */
public class HippoColorConfig {

    private final int actionBarColor;
    private final int actionBarTextColor;
    private final int ownMessageBackgroundColor;
    private final int otherMessageBackgroundColor;
    private final int borderColor;
    private final int chatBackgroundColor;
    private final int inputHintColor;
    private final int inputBackgroundColor;
    private final int dateTextColor;
    private final int messageReadColor;
    private final int ownMessageTextColor;
    private final int ownMessageSecondaryTextColor;
    private final int otherMessageTextColor;
    private final int primaryTextColor;
    private final int buttonTextColor;
    private final int secondaryTextColor;
    private final int inputTextColor;
    private final int typingTextColor;
    private final int themeColor;
    private final int iconColor;
    private final int listBackgroundColor;
    private final int dividerColor;
    private final int statusBarColor;

    private HippoColorConfig(Builder b) {
        actionBarColor = parse(b.actionBarColor);
        actionBarTextColor = parse(b.actionBarTextColor);
        ownMessageBackgroundColor = parse(b.ownMessageBackgroundColor);
        otherMessageBackgroundColor = parse(b.otherMessageBackgroundColor);
        borderColor = parse(b.borderColor);
        chatBackgroundColor = parse(b.chatBackgroundColor);
        inputHintColor = parse(b.inputHintColor);
        inputBackgroundColor = parse(b.inputBackgroundColor);
        dateTextColor = parse(b.dateTextColor);
        messageReadColor = parse(b.messageReadColor);
        ownMessageTextColor = parse(b.ownMessageTextColor);
        ownMessageSecondaryTextColor = parse(b.ownMessageSecondaryTextColor);
        otherMessageTextColor = parse(b.otherMessageTextColor);
        primaryTextColor = parse(b.primaryTextColor);
        buttonTextColor = parse(b.buttonTextColor);
        secondaryTextColor = parse(b.secondaryTextColor);
        inputTextColor = parse(b.inputTextColor);
        typingTextColor = parse(b.typingTextColor);
        themeColor = parse(b.themeColor);
        iconColor = parse(b.iconColor);
        listBackgroundColor = parse(b.listBackgroundColor);
        dividerColor = parse(b.dividerColor);
        statusBarColor = parse(b.statusBarColor);
    }

    /** A slot that was never set stays 0 (transparent). */
    private static int parse(String hex) {
        return hex == null ? Color.TRANSPARENT : Color.parseColor(hex);
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getActionBarColor() {
        return actionBarColor;
    }

    public int getActionBarTextColor() {
        return actionBarTextColor;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public static class Builder {
        private String actionBarColor;
        private String actionBarTextColor;
        private String ownMessageBackgroundColor;
        private String otherMessageBackgroundColor;
        private String borderColor;
        private String chatBackgroundColor;
        private String inputHintColor;
        private String inputBackgroundColor;
        private String dateTextColor;
        private String messageReadColor;
        private String ownMessageTextColor;
        private String ownMessageSecondaryTextColor;
        private String otherMessageTextColor;
        private String primaryTextColor;
        private String buttonTextColor;
        private String secondaryTextColor;
        private String inputTextColor;
        private String typingTextColor;
        private String themeColor;
        private String iconColor;
        private String listBackgroundColor;
        private String dividerColor;
        private String statusBarColor;

        /** Action bar (primary) colour. */
        public Builder a(String hex) { actionBarColor = hex; return this; }
        /** Action bar text. */
        public Builder b(String hex) { actionBarTextColor = hex; return this; }
        /** Background of the person's own messages. */
        public Builder c(String hex) { ownMessageBackgroundColor = hex; return this; }
        /** Background of the other side's messages. */
        public Builder d(String hex) { otherMessageBackgroundColor = hex; return this; }
        /** Borders. */
        public Builder e(String hex) { borderColor = hex; return this; }
        /** Chat background. */
        public Builder f(String hex) { chatBackgroundColor = hex; return this; }
        /** Hint of the message input. */
        public Builder g(String hex) { inputHintColor = hex; return this; }
        /** Background of the message input. */
        public Builder h(String hex) { inputBackgroundColor = hex; return this; }
        /** Date labels. */
        public Builder i(String hex) { dateTextColor = hex; return this; }
        /** Read mark. */
        public Builder j(String hex) { messageReadColor = hex; return this; }
        /** Text of the person's own messages. */
        public Builder k(String hex) { ownMessageTextColor = hex; return this; }
        /** Secondary text (time) of the person's own messages. */
        public Builder l(String hex) { ownMessageSecondaryTextColor = hex; return this; }
        /** Text of the other side's messages. */
        public Builder m(String hex) { otherMessageTextColor = hex; return this; }
        /** Primary text (getPrimaryTextColor). */
        public Builder n(String hex) { primaryTextColor = hex; return this; }
        /** Button text. */
        public Builder o(String hex) { buttonTextColor = hex; return this; }
        /** Secondary text (getSecondaryTextColor). */
        public Builder p(String hex) { secondaryTextColor = hex; return this; }
        /** Text of the message input. */
        public Builder q(String hex) { inputTextColor = hex; return this; }
        /** "Typing" indicator text. */
        public Builder r(String hex) { typingTextColor = hex; return this; }
        /** Theme colour. */
        public Builder s(String hex) { themeColor = hex; return this; }
        /** Icons (getIconColor). */
        public Builder t(String hex) { iconColor = hex; return this; }
        /** List background. */
        public Builder u(String hex) { listBackgroundColor = hex; return this; }
        /** Dividers. */
        public Builder v(String hex) { dividerColor = hex; return this; }
        /** Status bar (getStatusBarColor). */
        public Builder w(String hex) { statusBarColor = hex; return this; }

        /** Builds; each set slot goes through Color.parseColor, which throws on a malformed string. */
        public HippoColorConfig build() {
            return new HippoColorConfig(this);
        }
    }
}
