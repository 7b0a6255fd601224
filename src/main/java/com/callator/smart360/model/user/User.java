/*
 * User record whose overloaded constructors fill only the fields one request needs: id, mobile,
 * mobile with password, or id with new and old passwords.
 */
package com.callator.smart360.model.user;

/**
 * 用户信息（字段名即服务器JSON键名）
 */
public class User {
    private Integer id;
    private String mobile;
    private String password;
    private String name;
    private String imgUrl;
    private String verifyCode;
    private String newPassword;
    private String oldPassword;

    public User() {
    }

    /**
     * Passing a bare null to a one-argument constructor is ambiguous between Integer and String
     * and does not compile; cast the null.
     */
    public User(Integer id) {
        this.id = id;
    }

    public User(String mobile) {
        this.mobile = mobile;
    }

    public User(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }

    /**
     * The arguments go new password first, then old; swapping them changes which value becomes the
     * new password.
     */
    public User(Integer id, String newPassword, String oldPassword) {
        this.id = id;
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
    }

    /**
     * The setters only overwrite fields; none clears the others, so a reused object keeps earlier
     * values.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
