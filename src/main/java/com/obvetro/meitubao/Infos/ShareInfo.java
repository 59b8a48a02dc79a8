/*
 * Wraps a single ShareInfoBean of share texts and links; the outer object only holds and swaps
 * that bean. The bean's three constructors fill a growing set of fields: title and links first,
 * then the invite value. share_imag_url and inviteText can only be filled through setters and stay
 * null otherwise.
 */
package com.obvetro.meitubao.Infos;

public class ShareInfo {

    /**
     * Null if null was passed to the constructor or setter; getShareInfo returns it as is.
     */
    private ShareInfoBean shareInfo;

    public ShareInfo(ShareInfoBean shareInfo) {
        this.shareInfo = shareInfo;
    }

    public ShareInfoBean getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfoBean shareInfo) {
        this.shareInfo = shareInfo;
    }

    public static class ShareInfoBean {

        private String shareUrl;
        private String text;
        private String title;
        private String invite_friend_url;
        private String invite;
        private String share_imag_url;
        private String inviteText;

        /**
         * Takes text before shareUrl, so swapping the first two arguments silently mixes up
         * message and link; invite stays null.
         */
        public ShareInfoBean(String text, String shareUrl, String title, String invite_friend_url) {
            this.text = text;
            this.shareUrl = shareUrl;
            this.title = title;
            this.invite_friend_url = invite_friend_url;
        }

        /**
         * Leaves invite_friend_url, invite, share_imag_url and inviteText null.
         */
        public ShareInfoBean(String text, String shareUrl, String title) {
            this.text = text;
            this.shareUrl = shareUrl;
            this.title = title;
        }

        /**
         * The widest constructor; only share_imag_url and inviteText remain null afterwards.
         */
        public ShareInfoBean(String text, String shareUrl, String title, String invite_friend_url, String invite) {
            this.text = text;
            this.shareUrl = shareUrl;
            this.title = title;
            this.invite_friend_url = invite_friend_url;
            this.invite = invite;
        }

        public String getInvite() {
            return invite;
        }

        public void setInvite(String invite) {
            this.invite = invite;
        }

        public String getInviteText() {
            return inviteText;
        }

        public void setInviteText(String inviteText) {
            this.inviteText = inviteText;
        }

        /**
         * Accessor names keep the fields' underscores, matching invite_friend_url and
         * share_imag_url exactly.
         */
        public String getInvite_friend_url() {
            return invite_friend_url;
        }

        public void setInvite_friend_url(String invite_friend_url) {
            this.invite_friend_url = invite_friend_url;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getShare_imag_url() {
            return share_imag_url;
        }

        public void setShare_imag_url(String share_imag_url) {
            this.share_imag_url = share_imag_url;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
