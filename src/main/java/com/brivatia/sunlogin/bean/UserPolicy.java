/*
 * Records agreement state for an agreement and a privacy policy: whether the user agreed, whether
 * each policy has been updated, and a long update time for each. The setters return this, so a
 * value is built as one chain such as new UserPolicy().setAgreement(true).setAgreeUpdateTime(t).
 */
package com.brivatia.sunlogin.bean;

/**
 * <p>描述：隐私政策描述</p>
 **/
public class UserPolicy {

    /**
     * The boolean getters keep the is prefix while the setters drop it, e.g. isUpdatePrivate pairs
     * with setUpdatePrivate.
     */
    private boolean isAgreement;
    private boolean isUpdateAgreement;
    /**
     * Both times are plain longs that start at 0 until set. The code gives them no unit and does
     * no conversion.
     */
    private long agreeUpdateTime;
    private boolean isUpdatePrivate;
    private long privateUpdateTime;

    public boolean isAgreement() {
        return isAgreement;
    }

    public UserPolicy setAgreement(boolean agreement) {
        isAgreement = agreement;
        return this;
    }

    public boolean isUpdateAgreement() {
        return isUpdateAgreement;
    }

    public UserPolicy setUpdateAgreement(boolean updateAgreement) {
        isUpdateAgreement = updateAgreement;
        return this;
    }

    public long getAgreeUpdateTime() {
        return agreeUpdateTime;
    }

    public UserPolicy setAgreeUpdateTime(long agreeUpdateTime) {
        this.agreeUpdateTime = agreeUpdateTime;
        return this;
    }

    public boolean isUpdatePrivate() {
        return isUpdatePrivate;
    }

    public UserPolicy setUpdatePrivate(boolean updatePrivate) {
        isUpdatePrivate = updatePrivate;
        return this;
    }

    public long getPrivateUpdateTime() {
        return privateUpdateTime;
    }

    public UserPolicy setPrivateUpdateTime(long privateUpdateTime) {
        this.privateUpdateTime = privateUpdateTime;
        return this;
    }

    @Override
    public String toString() {
        return "UserPolicy{" +
                "isAgreement=" + isAgreement +
                ", isUpdateAgreement=" + isUpdateAgreement +
                ", agreeUpdateTime=" + agreeUpdateTime +
                ", isUpdatePrivate=" + isUpdatePrivate +
                ", privateUpdateTime=" + privateUpdateTime +
                '}';
    }
}
