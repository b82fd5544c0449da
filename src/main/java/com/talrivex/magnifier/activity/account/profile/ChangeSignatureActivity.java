package com.talrivex.magnifier.activity.account.profile;

import com.talrivex.magnifier.R;

import unnamed.UserSession;

/**
 * Changes the signature, which may be left empty, on the nickname's form.
 */
public class ChangeSignatureActivity extends ChangeNicknameActivity {

    @Override
    protected int titleId() {
        return R.string.change_signature;
    }

    /**
     * At most 60, where a Chinese character counts 2.
     */
    @Override
    protected int maxLength() {
        return 60;
    }

    @Override
    protected String current() {
        return UserSession.getInstance().getSignature();
    }

    @Override
    protected boolean accept(String text) {
        return true;
    }

    @Override
    protected String path() {
        return "/lt-interface/api/user/updateSignature";
    }

    @Override
    protected String paramName() {
        return "signature";
    }

    @Override
    protected void keep(String text) {
        UserSession.getInstance().setSignature(text);
    }
}
