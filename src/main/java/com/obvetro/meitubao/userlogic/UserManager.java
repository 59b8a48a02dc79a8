package com.obvetro.meitubao.userlogic;

/**
 * 当前用户，与UserSessionManager相同
 */
public class UserManager extends UserSessionManager {
}
